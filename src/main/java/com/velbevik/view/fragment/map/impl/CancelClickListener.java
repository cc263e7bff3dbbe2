/*
 * Handles taps on the cancel view by calling onStateSaved on the owning RouteMapFragment, which
 * clears the shown route and its banners.
 */
package com.velbevik.view.fragment.map.impl;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private final RouteMapFragment routeFragment;

    public CancelClickListener(
            RouteMapFragment parentFragment) {
        super();
        this.routeFragment = parentFragment;
    }

    @Override
    public void onClick(View v) {
        routeFragment.onStateSaved();
    }
}
