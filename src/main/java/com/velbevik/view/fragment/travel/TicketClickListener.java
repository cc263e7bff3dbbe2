/*
 * Forwards every click to FlightDetailDialog.openManageFlight, passing the dialog, text, JSON and
 * context captured at construction in that order; the clicked view is ignored.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * Shim class for onClick(View) method
 */
final class TicketClickListener implements View.OnClickListener {
    private final FlightDetailDialog owner;
    private final String text;
    private final JSONObject json;
    private final Context context;

    public TicketClickListener(FlightDetailDialog owner, String text, JSONObject json,
            Context context) {
        this.owner = owner;
        this.text = text;
        this.json = json;
        this.context = context;
    }


    @Override
    public final void onClick(View view) {
        FlightDetailDialog.openManageFlight(owner, text, json, context);
    }
}
