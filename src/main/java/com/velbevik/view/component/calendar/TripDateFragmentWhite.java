/*
 * Date picker variant that inflates the white trip date layout and always selects a date range.
 */
package com.velbevik.view.component.calendar;

import ar.gob.buenosaires.baturismo.R;

public class TripDateFragmentWhite extends DatePickerFragment {

	@Override
	protected final int getLayoutResId() { return R.layout.trip_date_fragment_white; }

	@Override
	protected final boolean isRangeSelection() { return true; }
}
