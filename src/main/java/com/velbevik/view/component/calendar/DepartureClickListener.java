/*
 * Click handler for the departure date box of a TowDateFragment. It opens the range date picker
 * with the departure flag, seeded with the departure time and the fragment's limits.
 */
package com.velbevik.view.component.calendar;

import android.view.View;

import com.velbevik.AppNavigator;

final class DepartureClickListener implements View.OnClickListener {

	private final TowDateFragment fragment;

	public DepartureClickListener (final TowDateFragment trip2DatesFragment) {
		this.fragment = trip2DatesFragment;
	}

	@Override
	public final void onClick(View v) {
		AppNavigator.showDatePickerWithRange(fragment.getChildFragmentManager(), false,
				fragment.departureMillis, false, fragment.minDate,
				fragment.maxDate);
	}
}
