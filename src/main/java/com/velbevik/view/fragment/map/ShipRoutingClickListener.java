/*
 * Passes a click to MapShipRoutingFragment's static click handler for the stored fragment,
 * ignoring which view was clicked.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

final class ShipRoutingClickListener implements View.OnClickListener{
    private final MapShipRoutingFragment fragment;

    public ShipRoutingClickListener(final MapShipRoutingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MapShipRoutingFragment.handleClick(fragment);
    }
}
