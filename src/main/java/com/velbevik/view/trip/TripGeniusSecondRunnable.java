/*
 * Runnable that, when run, calls TripGeniusActivity.runGenius on the activity captured at
 * construction.
 */
package com.velbevik.view.trip;

final class TripGeniusSecondRunnable implements Runnable {
    private final TripGeniusActivity activity;

    public TripGeniusSecondRunnable(TripGeniusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TripGeniusActivity.runGenius(activity);
    }
}
