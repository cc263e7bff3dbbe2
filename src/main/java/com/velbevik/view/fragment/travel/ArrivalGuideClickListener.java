/*
 * Captures one flight's arrival details when built and replays them into
 * FlightDetailDialog.showArrivalAirport on each click. Nothing is read from the view or the dialog
 * at click time, so the values used are those from when the listener was created, even if the
 * flight data is refreshed later.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import org.json.JSONObject;

/**
 * Shim class for onClick(View) method: opens the arrival airport guide, or its map.
 */
final class ArrivalGuideClickListener implements View.OnClickListener {
    private final FlightDetailDialog owner;
    private final JSONObject airport;
    private final String status;
    private final String gate;
    private final String estimatedDate;
    private final String date;
    private final boolean hasGate;
    private final JSONObject data;
    private final String terminal;
    private final int flightId;

    public ArrivalGuideClickListener(FlightDetailDialog owner, JSONObject airport, String status, String gate, String estimatedDate,
            String date, boolean hasGate, JSONObject data, String terminal, int flightId) {
        this.owner = owner;
        this.airport = airport;
        this.status = status;
        this.gate = gate;
        this.estimatedDate = estimatedDate;
        this.date = date;
        this.hasGate = hasGate;
        this.data = data;
        this.terminal = terminal;
        this.flightId = flightId;
    }


    @Override
    public final void onClick(View view) {
        // The owning dialog goes in as the first argument because the opener is static; the choice
        // between guide and map is made there, not here.
        FlightDetailDialog.showArrivalAirport(owner, airport, status, gate, estimatedDate, date, hasGate, data, terminal, flightId);
    }
}
