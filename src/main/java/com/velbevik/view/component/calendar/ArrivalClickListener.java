/*
 * Click handler for the arrival date box of a TowDateFragment. It opens a range date picker seeded
 * with the fragment's arrival time and its min and max limits.
 */
package com.velbevik.view.component.calendar;

import android.view.View;

import com.velbevik.AppNavigator;

final class ArrivalClickListener implements View.OnClickListener {

	private final TowDateFragment fragment;

	public ArrivalClickListener (final TowDateFragment hdrdf) {
		this.fragment = hdrdf;
	}

	@Override
	public final void onClick(View v) {
		AppNavigator.showDatePickerWithRange(fragment.getChildFragmentManager(), true,
				fragment.arrivalMillis, false, fragment.minDate,
				fragment.maxDate);
	}
}
