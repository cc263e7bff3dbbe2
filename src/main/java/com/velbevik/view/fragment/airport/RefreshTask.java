/*
 * Timer task that, unless the dialog is inactive, starts the dialog's repeating refresh of its
 * delay title.
 */
package com.velbevik.view.fragment.airport;

import java.util.TimerTask;

final class RefreshTask
        extends TimerTask {
    final AirportGuideDialog dialog;

    RefreshTask(final AirportGuideDialog d) {
        super();
        this.dialog = d;
    }


    @Override
    public final void run() {
        if (this.dialog.isInactive()) {
            return;
        }

        this.dialog.refreshTask.start();
    }
}
