/*
 * Click listener holding a TransportInfoDialog; each click calls
 * TransportInfoDialog.requestLocationForRoute with it and does not call dismiss itself.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/** Forwards clicks to {@link TransportInfoDialog}. */
final class ReservationDismissClickListener implements View.OnClickListener {
	private final TransportInfoDialog dialog;

	public ReservationDismissClickListener(TransportInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		TransportInfoDialog.requestLocationForRoute(dialog);
	}
}
