/*
 * Wraps a marker options object as an immutable cluster item. The public constructor copies the
 * position, title, snippet and icon out of the options. The interface accessors a() through d()
 * return latitude, longitude, title and snippet to the clustering code, and getIcon returns the
 * stored icon for drawing.
 */
package com.velbevik.view.fragment.map.cluster;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.sharewire.googlemapsclustering.ClusterItem;

public final class ClusterMarker implements ClusterItem {
    private final BitmapDescriptor icon;
    private final LatLng position;
    private final String snippet;
    private final String title;

    /**
     * Calls getPosition() twice, so the options must already have a position set or construction
     * fails.
     */
    public ClusterMarker(MarkerOptions markerOptions) {
        this(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude, markerOptions.getTitle(), markerOptions.getSnippet(), markerOptions.getIcon());
    }

    private ClusterMarker(double lat, double lng, String title, String snippet, BitmapDescriptor icon) {
        this.position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
    }

    @Override
    public final double a() {
        return this.position.latitude;
    }

    @Override
    public final double b() {
        return this.position.longitude;
    }

    @Override
    public final String c() {
        return this.title;
    }

    @Override
    public final String d() {
        return this.snippet;
    }

    public final BitmapDescriptor getIcon() {
        return this.icon;
    }
}
