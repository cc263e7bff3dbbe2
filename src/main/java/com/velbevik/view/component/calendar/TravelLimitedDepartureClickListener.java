/*
 * Departure click handler for a TowDateTravelLimitedFragment. It opens the range date picker with
 * the departure flag, seeded with the departure time and the limits the fragment fills from the
 * main travel.
 */
package com.velbevik.view.component.calendar;

import android.view.View;

import com.velbevik.AppNavigator;

final class TravelLimitedDepartureClickListener implements View.OnClickListener {

	private final TowDateTravelLimitedFragment fragment;

	public TravelLimitedDepartureClickListener (final TowDateTravelLimitedFragment trip2DatesFragment) {
		this.fragment = trip2DatesFragment;
	}

	@Override
	public final void onClick(View v) {
		AppNavigator.showDatePickerWithRange(fragment.getChildFragmentManager(), false,
                fragment.departureMillis, false, fragment.minDate,
                fragment.maxDate);
	}
}
