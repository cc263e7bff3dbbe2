/*
 * Holds one icon object built from a drawable. On each draw it passes the zoom, the canvas and an
 * origin to icon.a; the origin comes from the bounding box's minimum longitude and maximum
 * latitude. setPosition and setPositionWithIcon give the icon its point, and a() passes null to
 * it. Drawing and the position updates share the instance lock.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.velbevik.osm.bounds.BoundingBox;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.android.maps.MapView;

public class MarkerOverlay implements org.mapsforge.android.maps.c.d {
    protected final MapView mapView;
    protected final org.mapsforge.android.maps.c.c icon;
    /**
     * This value is returned by c() and is the only thing equals compares, so two overlays with
     * the same index count as equal.
     */
    private final int layerIndex;

    public MarkerOverlay(final MapView mapView, final Drawable drawable, final int layerIndex) {
        this.mapView = mapView;
        this.icon = new org.mapsforge.android.maps.c.c(drawable);
        this.layerIndex = layerIndex;
    }

    @Override
    public synchronized void a(final BoundingBox boundingBox, final byte zoomLevel, final Canvas canvas) {
        if (this.icon == null || this.icon.b() == null) {
            return;
        }

        final double originX = org.mapsforge.a.b.b.g(boundingBox.minLongitude, zoomLevel);
        final double originY = org.mapsforge.a.b.b.a(boundingBox.maxLatitude, zoomLevel);
        final org.mapsforge.a.a.c origin = new org.mapsforge.a.a.c(originX, originY);
        this.icon.a(zoomLevel, canvas, origin);
    }

    @Override
    public void a() {
        if (this.icon == null) {
            return;
        }
        this.icon.a((GeoPoint) null);
        this.icon.b((Drawable) null);
    }

    @Override
    public final int b() {
        return 2147483645;
    }

    @Override
    public final int c() {
        return this.layerIndex;
    }

    @Override
    public final boolean a(final MotionEvent motionEvent, final MapView view) {
        return false;
    }

    @Override
    public final boolean a(final MapView mapView) {
        return false;
    }

    public final void setPosition(final Location location) {
        // A null location is ignored, and the previous point stays in place.
        if (location == null) {
            return;
        }

        synchronized (this) {
            final GeoPoint geoPoint = toGeoPoint(location);
            this.icon.a(geoPoint);
            // Unlike setPositionWithIcon, this method always passes the point to the map
            // position's a(); there is no flag to skip it.
            this.mapView.getMapViewPosition().a(geoPoint);
        }
    }

    /**
     * Only latitude and longitude are kept; the Location's altitude, accuracy and bearing are
     * dropped.
     */
    public static GeoPoint toGeoPoint(final Location location) {
        return new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    public void setPositionWithIcon(final Location location, final Drawable drawable, final boolean center, final boolean redraw) {
        synchronized (this) {
            // location must not be null, because toGeoPoint reads it directly. center decides
            // whether the map position also receives the point.
            final GeoPoint geoPoint = toGeoPoint(location);
            this.icon.a(geoPoint);
            this.icon.b(drawable);
            if (center) {
                this.mapView.getMapViewPosition().a(geoPoint);
            }
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof org.mapsforge.android.maps.c.d) {
            return this.layerIndex == ((org.mapsforge.android.maps.c.d) o).c();
        }
        return false;
    }
}
