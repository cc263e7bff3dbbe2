/*
 * Passes the Google map, once the map request completes, to MarkerMapFragment.onGoogleMapReady
 * together with the fragment that requested it.
 */
package com.velbevik.view.fragment.map.markers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class MapReadyCallback implements OnMapReadyCallback {
	private final MarkerMapFragment mapFragment;

	public MapReadyCallback(MarkerMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}

	@Override
	public final void onMapReady(GoogleMap map) {
		MarkerMapFragment.onGoogleMapReady(mapFragment, map);
	}
}
