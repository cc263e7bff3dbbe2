/*
 * Forwards a click to LocateOnMapActivity.confirmLocation with the activity and location source
 * fixed at construction, so every click reports the same pair.
 */
package com.velbevik.view.map;

import android.view.View;

import com.velbevik.mode.LocationSource;

/**
 * Click listener that hands its location source over to LocateOnMapActivity.
 */
final class LocateOnMapClickListener implements View.OnClickListener {
    private final LocateOnMapActivity activity;
    private final LocationSource target;

    public LocateOnMapClickListener(LocateOnMapActivity activity, LocationSource target) {
        this.activity = activity;
        this.target = target;
    }

    /**
     * The clicked view is ignored; only the stored pair is used.
     */
    @Override
    public final void onClick(View view) {
        LocateOnMapActivity.confirmLocation(this.activity, this.target);
    }
}
