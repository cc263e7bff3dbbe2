package com.velbevik.view.fragment.dialog;

import android.view.View;

/**
 * Listener for the save button in geofence settings.
 */
final class SaveClickListener implements View.OnClickListener {
	/**
	 * The dialog whose geofencing will be enabled
	 */
	private final GeofenceSettingsDialog owner;

	/**
	 * Builds a {@code SaveClickListener} for the given owner
	 *
	 * @param pOwner the dialog whose geofencing will be enabled
	 */
	public SaveClickListener(final GeofenceSettingsDialog pOwner) {
		owner = pOwner;
	}

	@Override
	public final void onClick(final View pView) {
		// Delegates to enableGeofence, which may instead show a permission prompt.
		owner.enableGeofence();
	}
}
