/*
 * Calls FlightDetailDialog.openRouteToAirport with the dialog captured at construction for every
 * click.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/**
 * Shim class for onClick(View) method
 */
final class TrackClickListener implements View.OnClickListener {
    private final FlightDetailDialog owner;

    public TrackClickListener(FlightDetailDialog owner) {
        this.owner = owner;
    }


    @Override
    public final void onClick(View view) {
        FlightDetailDialog.openRouteToAirport(owner);
    }
}
