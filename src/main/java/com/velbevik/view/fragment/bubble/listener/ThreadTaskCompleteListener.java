package com.velbevik.view.fragment.bubble.listener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velbevik.view.fragment.chat.thread.ChatMessage;

/**
 * On completion of a Play services Task, whether it succeeded or failed, passes the raw task to
 * ChatThreadDialog.handleThreadTaskComplete, together with the dialog and the ChatMessage captured
 * at construction.
 */
final class ThreadTaskCompleteListener implements OnCompleteListener
{

    private final ChatThreadDialog key;
    private final ChatMessage info;
    
    public ThreadTaskCompleteListener(final ChatThreadDialog dialog, final ChatMessage mInfo) {
        this.key = dialog;
        this.info = mInfo;
    }
    
    @Override
    public final void onComplete(Task task) {

        ChatThreadDialog.handleThreadTaskComplete(this.key, this.info, task);
    }
}
