package com.velbevik.view.fragment.poi.detail;

/**
 * Runnable that forwards to TourDetailFragment's loading hook on the owner.
 */
final class LoadRunnable implements Runnable {
    private final TourDetailFragment owner;

    public LoadRunnable(final TourDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TourDetailFragment.uncheckTripToggle(this.owner);
    }
}
