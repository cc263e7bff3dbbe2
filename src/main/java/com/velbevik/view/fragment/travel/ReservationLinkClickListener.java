/*
 * Click listener that stores a TransportInfoDialog, a name string and an info JSONObject, then
 * calls TransportInfoDialog.openEditForm with all three whenever the view is clicked.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import org.json.JSONObject;

/** Forwards link clicks to {@link TransportInfoDialog}. */
final class ReservationLinkClickListener implements View.OnClickListener {
	private final TransportInfoDialog dialog;
	private final String name;
	private final JSONObject info;

	public ReservationLinkClickListener(
			TransportInfoDialog dialog,
			String name,
			JSONObject info) {

		this.dialog = dialog;
		this.name = name;
		this.info = info;
	}

	@Override
	public final void onClick(View view) {
		TransportInfoDialog.openEditForm(dialog, name, info);
	}
}
