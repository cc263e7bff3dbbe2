/*
 * Click handler for the picker's set button. It reads the centre of the map child tagged
 * CURRENT_FRAGMENT_MAP and passes its latitude and longitude to the parent fragment if that
 * implements OnPositionPickedListener, otherwise to the activity if that does, then dismisses the
 * dialog.
 */
package com.velbevik.view.fragment.map;

import android.support.v4.app.FragmentManager;
import android.view.View;

import org.mapsforge.core.model.GeoPoint;

final class PositionSetListener implements View.OnClickListener {
	private final PositionPickerDialog pickerDialog;

	public PositionSetListener(final PositionPickerDialog dialog) {
		this.pickerDialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		FragmentManager manager = pickerDialog.getChildFragmentManager();
		BaseMapFragment fragment = (BaseMapFragment) manager.findFragmentByTag("CURRENT_FRAGMENT_MAP");

		if (fragment != null) {
			GeoPoint centerPoint = fragment.getCenterPoint();

			// A null centre, as when the map is not built yet, reports nothing and leaves the
			// dialog open.
			if (centerPoint != null) {

				if (pickerDialog.getParentFragment() instanceof PositionPickerDialog.OnPositionPickedListener) {
					((PositionPickerDialog.OnPositionPickedListener) pickerDialog.getParentFragment()).onPositionPicked(centerPoint.getLatitude(), centerPoint.getLongitude());
				} else if (pickerDialog.getActivity() instanceof PositionPickerDialog.OnPositionPickedListener) {
					((PositionPickerDialog.OnPositionPickedListener) pickerDialog.getActivity()).onPositionPicked(centerPoint.getLatitude(), centerPoint.getLongitude());
				}

				// Dismisses even when neither the parent nor the activity implements the listener,
				// in which case the pick is dropped.
				pickerDialog.dismiss();
			}
		}
	}
}
