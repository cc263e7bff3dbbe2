/*
 * On completion of a Play services Task, whether it succeeded or failed, passes the task to
 * ChatThreadDialog.handleThreadLoadComplete. It also passes the dialog, the Firestore instance and
 * the ChatMessage captured at construction, so the handler gets its whole context in one call.
 */
package com.velbevik.view.fragment.bubble.listener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.velbevik.view.fragment.chat.thread.ChatMessage;

final class ThreadLoadCompleteListener implements OnCompleteListener
{

    private final ChatThreadDialog value;
    private final FirebaseFirestore key;
    private final ChatMessage info;
    
    public ThreadLoadCompleteListener(final ChatThreadDialog dialog, final FirebaseFirestore db, final ChatMessage mInfo) {
        this.value = dialog;
        this.info = mInfo;
        this.key = db;
    }

    @Override
    public final void onComplete(final Task task) {
        ChatThreadDialog.handleThreadLoadComplete(this.value, this.key, this.info, task);
    }
}
