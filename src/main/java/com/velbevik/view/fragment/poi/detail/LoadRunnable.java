package com.velbevik.view.fragment.poi.detail;

/**
 * Runnable that forwards to PoiDetailFragment2's loading hook on the owner.
 */
final class LoadRunnable implements Runnable {
    private final PoiDetailFragment2 owner;

    public LoadRunnable(final PoiDetailFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        PoiDetailFragment2.uncheckTripToggle(this.owner);
    }
}
