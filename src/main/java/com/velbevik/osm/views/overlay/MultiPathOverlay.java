/*
 * Draws several separate polylines with one translucent purple stroke, 5 dp wide, with round joins
 * and caps. Each inner list of GeoPoints becomes one Path whose coordinates are taken relative to
 * the given origin. Null inner lists are skipped, and empty ones add nothing.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.velbevik.tools.AppUtils;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MultiPathOverlay implements org.mapsforge.android.maps.c.g {
    private List<ArrayList<GeoPoint>> paths;
    private Paint strokePaint = new Paint();

    public MultiPathOverlay(List<ArrayList<GeoPoint>> paths) {
        this.strokePaint.setStrokeWidth(AppUtils.dpToPx(5));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setAntiAlias(true);
        // setARGB on the next line replaces this alpha, so the stroke ends up at alpha 150.
        this.strokePaint.setAlpha(110);
        this.strokePaint.setARGB(150, 147, 39, 127);

        if (paths == null) {
            this.paths = Collections.synchronizedList(new ArrayList<ArrayList<GeoPoint>>());
        } else {
            // Only the outer list is copied; the inner point lists are still shared with the
            // caller.
            this.paths = Collections.synchronizedList(new ArrayList<ArrayList<GeoPoint>>(paths));
        }
    }

    @Override
    public synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c origin) {
        double latitude;
        float fx;
        float fy;
        GeoPoint geoPoint;
        Path path = new Path();
        // A synchronized list must be locked by hand while it is iterated; otherwise a concurrent
        // change can break the for-each loop.
        synchronized (paths) {
            for (final List<GeoPoint> pathPoints : paths) {
              if (pathPoints == null) continue;
                // One Path is reset and reused for every polyline, so each drawPath call gets only
                // the current list's points.
                path.reset();
                int len = pathPoints.size();
                if (len > 0) {
                    latitude  = pathPoints.get(0).getLatitude();
                    fx = (float) (org.mapsforge.a.b.b.g(pathPoints.get(0).getLongitude(), zoomLevel) - origin.a);
                    fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
                    path.moveTo(fx, fy);
                    int i = 1;
                    while (i < len) {
                        geoPoint = pathPoints.get(i);
                        latitude = geoPoint.getLatitude();
                        fx = (float) (org.mapsforge.a.b.b.g(geoPoint.getLongitude(), zoomLevel) - origin.a);
                        fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
                        path.lineTo(fx, fy);
                        i++;
                    }
                    canvas.drawPath(path, this.strokePaint);
                }
            }

        // Reports true once every list has been walked.
        return true;
        }
    }
}
