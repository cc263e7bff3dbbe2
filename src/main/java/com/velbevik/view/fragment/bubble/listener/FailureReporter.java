/*
 * Forwards any failure reported by a Play services Task to the static
 * ChatThreadDialog.reportFailure. It holds no state, so the single INSTANCE can be reused.
 */
package com.velbevik.view.fragment.bubble.listener;

import com.google.android.gms.tasks.OnFailureListener;

final class FailureReporter implements OnFailureListener
{
    public static final FailureReporter INSTANCE;
    
    public FailureReporter() {
    }
    
    @Override
    public final void onFailure(final Exception ex) {
        ChatThreadDialog.reportFailure(ex);
    }
    
    static {
        INSTANCE = new FailureReporter();
    }
}
