/*
 * Overrides the path drawing with one red polyline through every non-null point, at alpha 120.
 * When anchor is set and anchor.i() is true, the path runs from the anchor through every point and
 * back to the anchor. Otherwise it starts at the first point.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Path;

import com.velbevik.osm.bounds.AirportPoi;

import org.mapsforge.core.model.GeoPoint;

import java.util.Collection;

public final class RouteOverlay extends PathOverlay {
    /**
     * This public field is read on every draw, so a newly assigned anchor shows from the next
     * frame on.
     */
    public AirportPoi anchor;

    public RouteOverlay(Collection<GeoPoint> points) {
        super(points);
    }

    @Override
    protected final void drawPath(Canvas canvas, byte zoomLevel, org.mapsforge.a.a.c origin) {
        // Locking the synchronized list also covers the for-each iteration below.
        synchronized (points) {
            if (points.size() < 2) { return; }

            double latitude;
            float fx;
            float fy;
            GeoPoint geoPoint;

            // A fresh Path is made for each draw, unlike the reused Path fields in PathOverlay.
            Path path = new Path();
            path.reset();

            boolean moveTo = false;

            if (anchor != null && anchor.i()) {
                latitude = anchor.getLatitude();

                fx = (float) (org.mapsforge.a.b.b.g(anchor.getLongitude(), zoomLevel) - origin.a);
                fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
                path.moveTo(fx, fy);
            } else if (points.size() > 0) {
                geoPoint = points.get(0);
                latitude = geoPoint.getLatitude();

                fx = (float) (org.mapsforge.a.b.b.g(geoPoint.getLongitude(), zoomLevel) - origin.a);
                fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
                path.moveTo(fx, fy);
            } else {
                moveTo = true;
            }

            // Null entries are skipped, so the points on either side of a gap are joined directly.
            for (GeoPoint point : points) {
                if (point == null) {
                    continue;
                }
                latitude = point.getLatitude();

                fx = (float) (org.mapsforge.a.b.b.g(point.getLongitude(), zoomLevel) - origin.a);
                fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);

                if (moveTo) {
                    path.moveTo(fx, fy);
                } else {
                    path.lineTo(fx, fy);
                }
            }

            if (anchor != null && anchor.i()) {
                latitude = anchor.getLatitude();

                fx = (float) (org.mapsforge.a.b.b.g(anchor.getLongitude(), zoomLevel) - origin.a);
                fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
                path.lineTo(fx, fy);
            }

            // setAlpha after setARGB leaves the colour red at alpha 120 rather than 100.
            strokePaint.setARGB(100, 255, 0, 0);

            strokePaint.setAlpha(120);
            canvas.drawPath(path, strokePaint);
        }
    }
}
