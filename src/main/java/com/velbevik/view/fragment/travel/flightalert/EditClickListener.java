/*
 * Toggles the invitation dialog's edit mode on click, passing false as the second argument so the
 * rows are refreshed.
 */
package com.velbevik.view.fragment.travel.flightalert;

import android.view.View;

final class EditClickListener implements View.OnClickListener {

	private final FlightAlertInvitationDialog dialog;

	public EditClickListener(FlightAlertInvitationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.setEditing(!dialog.editing, false);
	}
}
