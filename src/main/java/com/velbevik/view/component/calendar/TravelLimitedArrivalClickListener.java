/*
 * Arrival click handler for a TowDateTravelLimitedFragment. It opens the range date picker in that
 * fragment's child fragment manager, seeded with its arrival time and the limits it fills from the
 * main travel.
 */
package com.velbevik.view.component.calendar;

import android.view.View;

import com.velbevik.AppNavigator;

final class TravelLimitedArrivalClickListener implements View.OnClickListener {

	private final TowDateTravelLimitedFragment fragment;

	public TravelLimitedArrivalClickListener (final TowDateTravelLimitedFragment trip2DatesFragment) {
		this.fragment = trip2DatesFragment;
	}

	@Override
	public final void onClick(final View v) {
		AppNavigator.showDatePickerWithRange(fragment.getChildFragmentManager(), true,
                fragment.arrivalMillis, false, fragment.minDate,
                fragment.maxDate);
	}
}
