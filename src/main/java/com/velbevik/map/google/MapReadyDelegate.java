/*
 * Runs when Google Maps delivers the map for a GoogleMtripMap. It stores the map in the fragment,
 * turns off the toolbar, indoor picker, rotation, my-location button and compass, and applies the
 * raw gmap_style resource. When a location permission exists, it also enables the my-location
 * layer.
 */
package com.velbevik.map.google;

import android.annotation.SuppressLint;
import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.velbevik.tools.AppUtils;

final class MapReadyDelegate implements OnMapReadyCallback {
    private final GoogleMtripMap mapFragment;
    private final OnMapReadyCallback callback;

    public MapReadyDelegate(GoogleMtripMap mapFragment, OnMapReadyCallback callback) {
        this.mapFragment = mapFragment;
        this.callback = callback;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onMapReady(GoogleMap googleMap) {
        try {
            // Assigned first so the fragment's methods work even if a later setup step throws.
            mapFragment.googleMap = googleMap;
            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setIndoorLevelPickerEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setCompassEnabled(false);

            Context context = mapFragment.getContext();
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(context, R.raw.gmap_style);
            googleMap.setMapStyle(style);

            if (AppUtils.hasAnyLocationPermission(context)) {
                googleMap.setMyLocationEnabled(true);
            }

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        // Kept outside the try, so a setup failure, which is only logged, still lets the caller's
        // callback run once the map has loaded.
        googleMap.setOnMapLoadedCallback(new MapLoadedDelegate(callback, googleMap));
    }
}
