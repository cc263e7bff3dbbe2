/*
 * Handles the device's last known location once it is fetched, and picks where to center the
 * dialog's map. It tries the center passed in the dialog's arguments first, then the device fix,
 * and uses zoom 13 in both cases. If neither applies, it shows a prompt dialog at most once,
 * guarded by a stored preference flag. The map child fragment is looked up by tag on each call
 * rather than held.
 */
package com.velbevik.view.fragment.map;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.tasks.OnSuccessListener;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.travel.location.RememberLocationDialog;

import org.mapsforge.core.model.GeoPoint;

final class LastLocationSuccessListener implements OnSuccessListener {
    private final ScheduleRouteDialog dialog;

    LastLocationSuccessListener(final ScheduleRouteDialog dialog) {
        this.dialog = dialog;
    }

    public final void onSuccess(final Object result) {
        // A result arriving after the dialog was closed is dropped.
        if (dialog.getActivity() == null) {
            return;
        }
        // Casting a null result succeeds, so a missing last fix reaches the checks below as null.
        final Location locationResult = (Location) result;
        Bundle mArgs = dialog.getArguments();

        // Reads the center the dialog was opened with; a missing key yields -500 for that
        // coordinate.
        final GeoPoint mapCenter = new GeoPoint(mArgs.getDouble("center_latitude_key", -500), mArgs.getDouble("center_longitude_key", -500));
        // Center on the given point if it is valid
        if (mapCenter.i()) {
            // The map fragment may not be attached yet, in which case centering is silently
            // skipped.
            final BaseMapFragment mapFragment = (BaseMapFragment)dialog.getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
            if(mapFragment != null) {
                mapFragment.centerOnWithZoom(mapCenter.g(), (byte) 13);
            }
        } else if (GeoUtils.isValidLocation(locationResult)) {
            final BaseMapFragment mapFragment = (BaseMapFragment)dialog.getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
            if(mapFragment != null) {
                mapFragment.centerOnWithZoom(locationResult, (byte) 13);
            }
        } else {
            final AppPreferences preferences = AppPreferences.getInstance(dialog.getContext());
            // The flag is set before the dialog is displayed, so later calls never show it again.
            if(!preferences.getBooleanPref("KEY_FIRST_TIME_SHOW")) {
                preferences.putBoolean("KEY_FIRST_TIME_SHOW", true);
                RememberLocationDialog.display(dialog.getActivity().getSupportFragmentManager());
            }
        }
    }
}
