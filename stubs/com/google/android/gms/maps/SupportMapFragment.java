// Stand-in for Google Maps' SupportMapFragment on the support library: its view (MapSurface) draws
// no tiles, only the map's markers and the my-location dot; the map is ready at once.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private MapSurface surface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surface = new MapSurface(inflater.getContext());
        surface.show(map);
        return surface;
    }

    /**
     * The callback runs inside this call, before any view exists, unlike Maps, which calls back
     * later.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap();
        if (surface != null) surface.show(map);
        callback.onMapReady(map);
    }
}
