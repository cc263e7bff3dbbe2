/*
 * Hides the fragment's balloon, which also resets the map padding, whenever the user taps empty
 * map area.
 */
package com.velbevik.view.fragment.map.markers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MapClickListener implements GoogleMap.OnMapClickListener {
	private final MarkerMapFragment fragment;

	public MapClickListener(MarkerMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onMapClick(LatLng latLng) {
		fragment.hideBalloon();
	}
}
