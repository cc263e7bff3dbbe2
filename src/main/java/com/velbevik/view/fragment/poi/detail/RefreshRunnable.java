package com.velbevik.view.fragment.poi.detail;

/**
 * Runnable that forwards to PoiDetailFragment2's refresh hook on the owner.
 */
final class RefreshRunnable implements Runnable {
    private final PoiDetailFragment2 owner;

    public RefreshRunnable(final PoiDetailFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        PoiDetailFragment2.checkTripToggle(this.owner);
    }
}
