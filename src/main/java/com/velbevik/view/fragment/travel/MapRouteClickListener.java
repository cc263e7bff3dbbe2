/*
 * Handles a tap on the map route button by asking the dialog for the current location, tagged with
 * that button's id. The answer is handled in onLocationResult.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import ar.gob.buenosaires.baturismo.R;

final class MapRouteClickListener implements View.OnClickListener {
    private final TransportDetailDialog fragment;

    public MapRouteClickListener(TransportDetailDialog fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.requestCurrentLocation(R.id.mapRouteBtn, true);
    }
}
