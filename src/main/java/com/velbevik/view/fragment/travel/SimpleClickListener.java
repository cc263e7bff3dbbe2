/*
 * Click listener holding a FlightDetailDialog; each click calls FlightDetailDialog.openLumoSite
 * with that dialog and ignores the view.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/** Forwards clicks to {@link FlightDetailDialog}. */
final class SimpleClickListener implements View.OnClickListener {
	private final FlightDetailDialog dialog;

	public SimpleClickListener(FlightDetailDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		FlightDetailDialog.openLumoSite(dialog);
	}
}
