package com.velbevik.view.fragment.poi.detail;

/**
 * Runnable that forwards to TourDetailFragment's refresh hook on the owner.
 */
final class RefreshRunnable implements Runnable {
    private final TourDetailFragment owner;

    public RefreshRunnable(final TourDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TourDetailFragment.checkTripToggle(this.owner);
    }
}
