/*
 * Forwards every click to FlightDetailDialog.showAmenities with the dialog and JSON captured at
 * construction; the clicked view is ignored.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import org.json.JSONObject;

/**
 * Shim class for onClick(View) method
 */
final class InfoClickListener implements View.OnClickListener {
    private final FlightDetailDialog owner;
    private final JSONObject json;

    public InfoClickListener(FlightDetailDialog owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }


    @Override
    public final void onClick(View view) {
        FlightDetailDialog.showAmenities(owner, json);
    }
}
