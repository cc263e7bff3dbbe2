package com.velbevik.map;

import android.location.Location;

import com.velbevik.osm.bounds.BoundingBox;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.a.a.b;

/**
 * Zoom levels are bytes; the SDK's float zoom is truncated to a whole level.
 */
public interface MapControl {

    void pause();

    /**
     * Centers the map on the location with the given zoom level.
     */
    void zoomToLocation(Location location, byte zoomLevel);

    /**
     * Shows the region of the given map definition.
     */
    void showMapDef(BoundingBox bbox, boolean drawShadow, boolean horizontalMap);

    void resume();

    void destroy();

    GeoPoint getCenterPoint();

    byte getZoomLevel();

    b getMapPosition();

    /**
     * The map implementation leaves this empty.
     */
    void setEnableMyLocation(boolean track);

    /**
     * A null location is allowed; the map implementation then reports a placeholder position.
     */
    void onLocationFound(Location location, boolean animateto);
}
