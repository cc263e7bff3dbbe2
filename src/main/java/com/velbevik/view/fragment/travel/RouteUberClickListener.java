/*
 * Handles a tap on the ride button by asking UberRideLauncher for a ride. The start point is the
 * dialog's departure coordinates plus a text address built from the booking, and the destination
 * is the arrival airport.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import com.velbevik.ride.UberRideLauncher;
import com.velbevik.tools.CommonUtils;

import org.json.JSONObject;

final class RouteUberClickListener implements View.OnClickListener {
    private final TransportDetailDialog fragment;
    private final JSONObject transportDetails;
    private final String uberApiKey;

    public RouteUberClickListener(TransportDetailDialog fragment, JSONObject transportDetails, String uakey) {
        this.fragment = fragment;
        this.transportDetails = transportDetails;
        this.uberApiKey = uakey;
    }

    @Override
    public final void onClick(View v) {
        // A non-blank city is appended after a comma: "12 Main St" with "Springfield" becomes "12
        // Main St, Springfield". A blank address with a city gives ", Springfield".
        String departureAddress = transportDetails.optString("departure_address");
        final String departureCity = transportDetails.optString("departure_city");
        if (!CommonUtils.isBlank(departureCity)) {
            departureAddress = departureAddress + ", " + departureCity;
        }

        // The location is read when the button is tapped. It holds -500 for both coordinates when
        // the booking had none, and in that case the button was enabled only because a departure
        // airport name exists.
        UberRideLauncher.requestRide(
                fragment.location,
                departureAddress,
                uberApiKey,
                transportDetails.optString("arrival_airport"),
                fragment.getContext()
        );
    }
}
