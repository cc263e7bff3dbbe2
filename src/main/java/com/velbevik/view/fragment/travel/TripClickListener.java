/*
 * Click listener that captures a FlightDetailDialog, a long trip id, a name, an info JSONObject
 * and a Context, and forwards all five in that order to FlightDetailDialog.openFlightCheckIn on
 * each click. Nothing is read from the clicked view.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Forwards clicks with trip data to {@link FlightDetailDialog}. */
final class TripClickListener implements View.OnClickListener {
	private final FlightDetailDialog dialog;
	private final long tripId;
	private final String name;
	private final JSONObject info;
	private final Context context;

	public TripClickListener(
			FlightDetailDialog dialog,
			long tripId,
			String name,
			JSONObject info,
			Context context) {

		this.dialog = dialog;
		this.tripId = tripId;
		this.name = name;
		this.info = info;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		FlightDetailDialog.openFlightCheckIn(dialog, tripId, name, info, context);
	}
}
