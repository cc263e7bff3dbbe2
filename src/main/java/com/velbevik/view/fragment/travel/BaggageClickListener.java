/*
 * Binds a baggage protection offer and the flight it belongs to into a click listener; a click
 * calls TransportOptionsTask.openBaggageInsurance with the same argument order the transfer and
 * lounge listeners use for their openers.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import com.velbevik.dao.entity.Ancillary;

/** Forwards clicks on the baggage protection offer to {@link TransportOptionsTask}. */
final class BaggageClickListener implements View.OnClickListener {
	private final TransportOptionsTask task;
	private final Ancillary ancillary;
	private final String airportCode;
	private final String transportNumber;
	private final String departureDate;
	private final String reservationRef;
	private final String airline;

	/**
	 * The offer source is not part of the link, so it is not kept.
	 */
	public BaggageClickListener(
			TransportOptionsTask task,
			Ancillary ancillary,
			String offerSource,
			String airportCode,
			String transportNumber,
			String departureDate,
			String reservationRef,
			String airline) {

		// None of the values is checked or copied, so a null reaches the opener unchanged.
		this.task = task;
		this.ancillary = ancillary;
		this.airportCode = airportCode;
		this.transportNumber = transportNumber;
		this.departureDate = departureDate;
		this.reservationRef = reservationRef;
		this.airline = airline;
	}

	@Override
	public final void onClick(View view) {
		// The view argument is unused, so the same offer opens whichever view carries the
		// listener.
		TransportOptionsTask.openBaggageInsurance(task, ancillary, airportCode, transportNumber, departureDate, reservationRef, airline);
	}
}
