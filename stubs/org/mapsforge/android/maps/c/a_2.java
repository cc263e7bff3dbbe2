// Stand-in for mapsforge's circle item: a circle of a radius in metres around a geo point.
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.mapsforge.core.model.GeoPoint;

public class a_2 implements g {
    private GeoPoint center;
    private float radius;
    private final Paint fill;
    private final Paint stroke;

    public a_2(Paint fill, Paint stroke) {
        this.fill = fill;
        this.stroke = stroke;
    }

    public synchronized void a(GeoPoint center) {
        this.center = center;
    }

    public synchronized void a(float radiusMeters) {
        this.radius = radiusMeters;
    }

    @Override
    public synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c origin) {
        if (center == null || radius < 0 || (fill == null && stroke == null)) {
            return false;
        }
        double x = org.mapsforge.a.b.b.g(center.getLongitude(), zoomLevel) - origin.a;
        double y = org.mapsforge.a.b.b.a(center.getLatitude(), zoomLevel) - origin.b;
        // Metres per pixel at this latitude.
        double metersPerPixel = Math.cos(Math.toRadians(center.getLatitude())) * 2 * Math.PI * 6378137
                / org.mapsforge.a.b.b.mapSize(zoomLevel);
        float r = (float) (radius / metersPerPixel);
        if (fill != null) canvas.drawCircle((float) x, (float) y, r, fill);
        if (stroke != null) canvas.drawCircle((float) x, (float) y, r, stroke);
        return true;
    }
}
