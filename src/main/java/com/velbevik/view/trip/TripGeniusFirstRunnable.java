/*
 * Runnable that, when run, calls TripGeniusActivity.onGeniusFinished on the activity captured at
 * construction.
 */
package com.velbevik.view.trip;

final class TripGeniusFirstRunnable implements Runnable {
    private final TripGeniusActivity activity;

    public TripGeniusFirstRunnable(TripGeniusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TripGeniusActivity.onGeniusFinished(activity);
    }
}
