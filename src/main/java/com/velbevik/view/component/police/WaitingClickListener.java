/*
 * A click listener that WaitingButton puts on its target view; each click starts the owner's
 * current task, with canStart checked, unless no task is set.
 */
package com.velbevik.view.component.police;

import android.view.View;

final class WaitingClickListener  implements View.OnClickListener {

    private final WaitingButton owner;

    public WaitingClickListener(WaitingButton owner) {
        this.owner = owner;
    }


    @Override
    public final void onClick(View v) {
        // The task is read at click time, so a task set after inflation is used.
        WaitingButton.WaitingTask waitingTask = owner.waitingTask;
        if (waitingTask != null) {
            owner.runTask(waitingTask,false);
        }
    }


}
