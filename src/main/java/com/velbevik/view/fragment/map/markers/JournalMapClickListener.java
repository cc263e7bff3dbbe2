/*
 * A map click listener for JournalMapFragment: a tap on the map outside any marker hides the open
 * balloon, whichever point was tapped.
 */
package com.velbevik.view.fragment.map.markers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class JournalMapClickListener
    implements GoogleMap.OnMapClickListener
{
    public JournalMapClickListener(final JournalMapFragment fragment)
    {
        m_fragment = fragment;
    }

    @Override
    public void onMapClick(final LatLng latLng)
    {
        m_fragment.hideBalloon();
    }

    private final JournalMapFragment m_fragment;
}
