/*
 * Forwards the map-loaded event to an OnMapReadyCallback, passing the map captured at
 * construction; a null callback makes the event do nothing.
 */
package com.velbevik.map.google;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class MapLoadedDelegate implements GoogleMap.OnMapLoadedCallback {
    private final OnMapReadyCallback callback;
    private final GoogleMap map;

    public MapLoadedDelegate(OnMapReadyCallback callback, GoogleMap map) {
        this.callback = callback;
        this.map = map;
    }

    @Override
    public final void onMapLoaded() {
        if (callback != null) {
            callback.onMapReady(map);
        }
    }
}
