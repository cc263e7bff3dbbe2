/*
 * When a Play services Task completes, whether it succeeded or failed, hands the raw task and the
 * captured dialog to ChatThreadDialog.handleResultComplete.
 */
package com.velbevik.view.fragment.bubble.listener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class ResultCompleteListener implements OnCompleteListener
{
    private final ChatThreadDialog value;
    
    public ResultCompleteListener(final ChatThreadDialog dialog) {
        this.value = dialog;
    }
    
    @Override
    public final void onComplete(final Task task) {
        ChatThreadDialog.handleResultComplete(this.value, task);
    }
}
