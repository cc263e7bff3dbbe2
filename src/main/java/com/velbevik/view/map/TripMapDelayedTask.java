/*
 * Captures an activity and an index so that TripMapActivity.selectGalleryItem is called with them
 * whenever this runnable is run.
 */
package com.velbevik.view.map;

/**
 * Runnable that hands a position over to TripMapActivity.
 */
 final class TripMapDelayedTask implements Runnable {
    private final TripMapActivity activity;
    private final int position;

    public TripMapDelayedTask(TripMapActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        TripMapActivity.selectGalleryItem(this.activity, this.position);
    }
}
