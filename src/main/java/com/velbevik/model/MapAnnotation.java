/*
 * Map annotation that adds highlight, selection, visibility and dirty flags plus a zoom level,
 * optionally placed at a marker's position.
 */
package com.velbevik.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zentatec.ngx.map.SKAnnotation;

public final class MapAnnotation extends SKAnnotation
{
    public boolean highlighted;
    public boolean selected;
    public boolean visible;
    public boolean dirty;
    public int zoomLevel;


    public MapAnnotation(Marker marker, int uniqueId)
    {
        super(uniqueId);
        highlighted = false;
        selected = false;
        visible = false;

        LatLng pos = marker.getPosition();
        // The marker position is converted only when present; otherwise no location is set here.
        if (pos != null) setLocation(org.mapsforge.core.model.GeoPoint.a(pos));
    }


    public MapAnnotation(int uniqueId)
    {
        super(uniqueId);
        highlighted = false;
        selected = false;
        visible = false;
    }


    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof MapAnnotation)) return false;
        MapAnnotation other = (MapAnnotation) o;
        // Equal only with the same unique ID and the same visible flag, so a shown copy and a
        // hidden copy differ.
        return this.getUniqueID() == other.getUniqueID() && this.visible == other.visible;
    }
}
