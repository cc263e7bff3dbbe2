/*
 * Click listener that stores a FlightDetailDialog and a JSONObject reference and passes both to
 * FlightDetailDialog.openTransportForm when clicked, so later changes to that object are seen.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import org.json.JSONObject;

/** Forwards clicks with JSON data to {@link FlightDetailDialog}. */
final class JsonClickListener implements View.OnClickListener {
	private final FlightDetailDialog dialog;
	private final JSONObject json;

	public JsonClickListener(FlightDetailDialog dialog, JSONObject json) {
		this.dialog = dialog;
		this.json = json;
	}

	@Override
	public final void onClick(View view) {
		FlightDetailDialog.openTransportForm(dialog, json);
	}
}
