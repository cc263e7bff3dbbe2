/*
 * Shows the device position with three parts: an accuracy circle drawn with two blue paints, an
 * orientation arrow whose rotation setAccuracy sets, and the drawable passed to the constructor.
 * updateLocation pushes each new Location into all three parts. It calls l() on the overlay
 * controller only when the old or the new position lies in the visible area. A null Location hides
 * everything until show() or a later non-null update. Drawing, show, getLastLocation and the
 * locked part of updateLocation share the instance lock.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.GeoUtils;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.android.maps.MapView;

public final class LocationOverlay implements org.mapsforge.android.maps.c.d {
    private final org.mapsforge.android.maps.c.c locationCircle;
    private final org.mapsforge.android.maps.c.a_2 accuracyCircle;
    private final RotatedDrawableOverlay orientationArrow;
    private final MapView mapView;

    private boolean visible;
    private Location lastLocation;
    private final int layerIndex;

    private boolean pendingCenter;

    public LocationOverlay(Context context, MapView mapView, Drawable drawable) {
        // The fill paint uses alpha 48, and createStrokePaint adds an outline paint at alpha 128,
        // two dp wide.
        this(context, mapView, drawable, createPaint(Paint.Style.FILL, 48), createStrokePaint());
    }

    private LocationOverlay(Context context, MapView mapView, Drawable drawable, Paint fillPaint, Paint strokePaint) {
        this.mapView = mapView;

        this.locationCircle = new org.mapsforge.android.maps.c.c(drawable);
        this.accuracyCircle = new org.mapsforge.android.maps.c.a_2(fillPaint, strokePaint);

        drawable = context.getResources().getDrawable(R.drawable.orientation_gps_new);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // These bounds put the image's bottom-centre at the drawable's own coordinate origin, with
        // the image extending h pixels above it.
        drawable.setBounds(-w / 2, -h, w / 2, 0);
        this.orientationArrow = new RotatedDrawableOverlay(drawable);

        this.layerIndex = 16;
    }

    private static Paint createStrokePaint() {
        Paint paint = createPaint(Paint.Style.STROKE, 128);
        paint.setStrokeWidth(AppUtils.dpToPx(2));
        return paint;
    }

    private static Paint createPaint(Paint.Style style, int alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(Color.BLUE);
        // Alpha is set after setColor because setColor replaces the whole ARGB value, including
        // the opaque alpha of Color.BLUE.
        paint.setAlpha(alpha);
        return paint;
    }

    @Override
    public synchronized void a(BoundingBox boundingBox, byte zoomLevel, Canvas canvas) {
        if (!visible) {
            return;
        }

        double originX = org.mapsforge.a.b.b.g(boundingBox.minLongitude, zoomLevel);
        double originY = org.mapsforge.a.b.b.a(boundingBox.maxLatitude, zoomLevel);
        org.mapsforge.a.a.c origin = new org.mapsforge.a.a.c(originX, originY);

        // Painting happens in this order, so the constructor's drawable lands over the arrow, and
        // both land over the accuracy circle.
        this.accuracyCircle.a(zoomLevel, canvas, origin);
        this.orientationArrow.a(zoomLevel, canvas, origin);
        this.locationCircle.a(zoomLevel, canvas, origin);
    }

    @Override
    public void a() {
    }

    @Override
    public int b() {
        return 2147483646;
    }

    @Override
    public int c() {
        return layerIndex;
    }

    public synchronized boolean show() {
        visible = true;
        pendingCenter = false;
        return true;
    }

    public synchronized Location getLastLocation() {
        return lastLocation;
    }

    public final void updateLocation(final Location location) {
        // visible is written before the null check, so a null location hides the overlay but keeps
        // lastLocation and the three parts' positions.
        visible = location != null;
        if (location == null) { return; }

        // whether the previous location lies inside the visible map area
        final boolean wasVisible = this.mapView.getMapViewPosition().a().containsLocation(this.lastLocation);

        synchronized (this) {
            // An unchanged location returns here without updating the parts or calling l().
            if (GeoUtils.sameLocation(lastLocation, location)) { return; }

            lastLocation = location;
            GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());

            this.locationCircle.a(geoPoint);
            this.accuracyCircle.a(geoPoint);
            this.accuracyCircle.a(location.getAccuracy());

            this.orientationArrow.setLocation(geoPoint);

            // When pendingCenter is set, the point is passed once to the map position's a() and
            // the flag is cleared; show() also clears it.
            if (pendingCenter) {
                pendingCenter = false;
                mapView.getMapViewPosition().a(geoPoint);
            }
        }

        // l() is called only if the marker was or now is inside the visible area, so moves that
        // stay off-screen skip it.
        if (wasVisible || this.mapView.getMapViewPosition().a().containsLocation(location)) {
            this.mapView.getOverlayController().l();
        }
    }

    public void setAccuracy(float azimuthInDegrees) {
        // Only the arrow's rotation changes here, and l() is not called.
        this.orientationArrow.setRotation(azimuthInDegrees);
    }

    @Override
    public boolean a(MotionEvent event, MapView mapView) {
        return false;
    }

    @Override
    public boolean a(MapView mapView) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on c(), so any c.d reporting layer 16 equals this overlay,
        // whatever its class.
        if (obj instanceof org.mapsforge.android.maps.c.d == false) { return false; }
        return this.layerIndex == ((org.mapsforge.android.maps.c.d) obj).c();
    }
}
