/*
 * Click listener that captures an AirportInfoTask, a TravelState and an address JSONObject when
 * constructed, and hands all three to AirportInfoTask.showGroundTransport on each click; the
 * clicked view is not used.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import com.velbevik.view.fragment.travel.state.TravelState;

import org.json.JSONObject;

/** Forwards address clicks to {@link AirportInfoTask}. */
final class AddressClickListener implements View.OnClickListener {
	private final AirportInfoTask task;
	private final TravelState state;
	private final JSONObject address;

	public AddressClickListener(
			AirportInfoTask task,
			TravelState state,
			JSONObject address) {

		this.task = task;
		this.state = state;
		this.address = address;
	}

	@Override
	public final void onClick(View view) {
		AirportInfoTask.showGroundTransport(task, state, address);
	}
}
