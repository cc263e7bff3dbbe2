/*
 * When the GoogleMap is ready, this installs the click listener that hides balloons, then
 * onMapLoaded sets the info window adapter, then startLocationTracking fills the counts and posts
 * the load, and finally the map view is resumed.
 */
package com.velbevik.view.fragment.map.markers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.velbevik.map.google.GoogleMtripMap;

final class JournalMapReadyCallback
    implements OnMapReadyCallback
{
    public JournalMapReadyCallback(final JournalMapFragment fragment)
    {
        m_fragment = fragment;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap)
    {
        googleMap.setOnMapClickListener(new JournalMapClickListener(m_fragment));
        m_fragment.onMapLoaded();
        m_fragment.startLocationTracking();
        ((GoogleMtripMap) m_fragment.mapView).resume();
    }

    private final JournalMapFragment m_fragment;
}
