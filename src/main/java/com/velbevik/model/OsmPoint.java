/*
 * Map point built from an AirportPoi, copying its coordinates and name, with the selected flag as
 * visible and guideSku as address; a(Location) moves it in place and does nothing for null.
 */
package com.velbevik.model;

import android.location.Location;

import com.velbevik.osm.bounds.AirportPoi;

public final class OsmPoint extends org.mapsforge.core.model.GeoPoint {
    public String name;
    String address;
    public boolean visible;

    public OsmPoint(AirportPoi extendedGeoPoint) {
        super(extendedGeoPoint.getLatitude(), extendedGeoPoint.getLongitude());
        this.name = extendedGeoPoint.name;
        this.visible = extendedGeoPoint.selected;
        this.address = extendedGeoPoint.guideSku;
    }

    // Moves this point to the given location
    @Override
    public final void a(Location location) {
        if (location == null) return;
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
    }
}
