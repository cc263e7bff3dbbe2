/*
 * Closes the invitation dialog when the view it is attached to is clicked, by calling the dialog's
 * dismiss.
 */
package com.velbevik.view.fragment.travel.flightalert;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	private final FlightAlertInvitationDialog dialog;

	public BackClickListener(FlightAlertInvitationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
