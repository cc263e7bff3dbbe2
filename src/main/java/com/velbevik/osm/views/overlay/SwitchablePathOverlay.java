/*
 * Holds either a RouteOverlay or a plain PathOverlay, chosen once by isActive. Each draw call is
 * forwarded to its drawPath with the same zoom, canvas and origin.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;

import org.mapsforge.core.model.GeoPoint;

import java.util.List;

public final class SwitchablePathOverlay implements org.mapsforge.android.maps.c.g {
    private PathOverlay overlay;

    public SwitchablePathOverlay(final List<GeoPoint> points, boolean isActive) {
        if (isActive) {
            this.overlay = new RouteOverlay(points);
        } else {
            this.overlay = new PathOverlay(points);
        }
    }

    @Override
    public synchronized boolean a(final byte zoomLevel, final Canvas canvas, final org.mapsforge.a.a.c origin) {
        if (this.overlay == null) {
            return false;
        }

        this.overlay.drawPath(canvas, zoomLevel, origin);
        // Reports true whenever drawPath was called.
        return true;
    }
}
