/*
 * Runnable that, when run, calls TripActivitySwitchActivity.hideLoadingDialog on the activity it
 * captured.
 */
package com.velbevik.view.trip;

final class TripSwitchRunnable implements Runnable {
    private final TripActivitySwitchActivity activity;

    public TripSwitchRunnable(TripActivitySwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TripActivitySwitchActivity.hideLoadingDialog(activity);
    }
}
