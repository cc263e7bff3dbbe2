/*
 * Click listener that binds a FlightDetailDialog to a fixed index chosen at construction and, on
 * each click, passes both to FlightDetailDialog.showFlightDetails.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/** Forwards clicks with an index to {@link FlightDetailDialog}. */
final class IndexClickListener implements View.OnClickListener {
	private final FlightDetailDialog dialog;
	private final int index;

	public IndexClickListener(FlightDetailDialog dialog, int index) {
		this.dialog = dialog;
		this.index = index;
	}

	@Override
	public final void onClick(View view) {
		FlightDetailDialog.showFlightDetails(dialog, index);
	}
}
