/*
 * Step run by the dialog's RepeatingTask: it rewrites the delay title through updateDelayText
 * while the dialog is still active.
 */
package com.velbevik.view.fragment.airport;

final class UpdateDelayRunnable
        implements Runnable {
    private final AirportGuideDialog dialog;

    public UpdateDelayRunnable(final AirportGuideDialog dlg) {
        super();
        this.dialog = dlg;
    }


    public final void run() {
        if (!this.dialog.isInactive()) {
            this.dialog.updateDelayText();
        }
    }
}
