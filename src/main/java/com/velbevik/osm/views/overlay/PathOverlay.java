/*
 * Draws a polyline through GeoPoints, with runs of TilePoint entries in black and runs of other
 * points in blue, all at alpha 120 with a 15 px round stroke. drawPath walks the list once.
 * lineToMarkers and addRegularPoints extend the current segment across a run. drawSegment ends a
 * run at the first point of the next run and starts the next segment there. The points are copied
 * into a synchronized list, and drawPath locks it for the whole pass.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.velbevik.model.TilePoint;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PathOverlay {
    protected final List<GeoPoint> points;
    protected final Paint strokePaint = new Paint();
    final Path fullPath = new Path();
    final Path segmentPath = new Path();

    public PathOverlay(Collection<GeoPoint> points) {
        this.strokePaint.setStrokeWidth(15);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setAlpha(110);

        if (points == null) {
            this.points = Collections.synchronizedList(new ArrayList<GeoPoint>());
        } else {
            // The caller's collection is copied, so later changes to it do not affect what is
            // drawn.
            this.points = Collections.synchronizedList(new ArrayList<GeoPoint>(points));
        }
    }

    protected void drawPath(Canvas canvas, byte zoomLevel, org.mapsforge.a.a.c origin) {
        synchronized (points) {
            int count = points.size();
            if (count < 2) { return; }

            double latitude;

            float fx;
            float fy;

            segmentPath.rewind();

            if (points.size() > 0) {
                GeoPoint geoPoint;
                int len = points.size();
                for (int i = 0; i < len;) {
                    geoPoint = points.get(i);
                    segmentPath.reset();

                    // From the second pass on, i points at the start of a new run. The link from
                    // the previous run's last point to it is drawn on its own, in blue.
                    if (i > 0 && i < len) {
                        latitude = points.get(i - 1).getLatitude();
                        fx = (float) (org.mapsforge.a.b.b.g(points.get(i - 1).getLongitude(), zoomLevel) - origin.a);
                        fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
                        segmentPath.moveTo(fx, fy);

                        latitude = geoPoint.getLatitude();
                        fx = (float) (org.mapsforge.a.b.b.g(geoPoint.getLongitude(), zoomLevel) - origin.a);
                        fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
                        segmentPath.lineTo(fx, fy);

                        strokePaint.setColor(Color.BLUE);
                        strokePaint.setAlpha(120);
                        canvas.drawPath(segmentPath, strokePaint);
                    } else {
                        latitude = geoPoint.getLatitude();
                        fx = (float) (org.mapsforge.a.b.b.g(geoPoint.getLongitude(), zoomLevel) - origin.a);
                        fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
                        segmentPath.moveTo(fx, fy);
                    }
                    i += 1;

                    // The run type comes from the point just consumed. Example with T,T,R,R, where
                    // T is a TilePoint: moveTo T0, then lineToMarkers adds T1 and stops at index
                    // 2. drawSegment draws T0-T1-R2 in black and restarts at R2. addRegularPoints
                    // adds R3 and sets blue, so R2-R3 is drawn in blue and the loop ends at 4.
                    if (geoPoint instanceof TilePoint) {
                        // line through the following run of markers
                        i = lineToMarkers(len, i, segmentPath, zoomLevel, origin);

                        if (i < len) {
                            // switching to regular points
                            i = drawSegment(canvas, i, segmentPath, zoomLevel, origin);

                            i = addRegularPoints(len, i, segmentPath, zoomLevel, origin);
                        }
                        // setColor in the helpers resets alpha to the colour's own, so 120 is
                        // applied again before every draw. Each draw in this loop follows a
                        // setColor made in the same pass, so no colour carries over from an
                        // earlier frame.
                        strokePaint.setAlpha(120);
                        canvas.drawPath(segmentPath, strokePaint);
                    } else {
                        i = addRegularPoints(len, i, segmentPath, zoomLevel, origin);

                        if (i < len) {
                            // switching to markers
                            i = drawSegment(canvas, i, segmentPath, zoomLevel, origin);
                            i = lineToMarkers(len, i, segmentPath, zoomLevel, origin);
                        }

                        strokePaint.setAlpha(120);
                        canvas.drawPath(segmentPath, strokePaint);
                    }
                }
            }

            // fullPath is rebuilt from every point, whatever its type: it moves to the first point
            // and lines to the rest.
            fullPath.rewind();
            for (int i = 0; i < count; ++i) {
                GeoPoint geoPoint = points.get(i);
                latitude = geoPoint.getLatitude();

                fx = (float) (org.mapsforge.a.b.b.g(geoPoint.getLongitude(), zoomLevel) - origin.a);
                fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);

                if (i == 0) {
                    fullPath.moveTo(fx, fy);
                } else {
                    fullPath.lineTo(fx, fy);
                }
            }
        }
    }

    private int lineToMarkers(int len, int i, Path segmentPath, byte zoomLevel, org.mapsforge.a.a.c origin) {
        float fx;
        float fy;
        double latitude;
        GeoPoint geoPoint;

        // Stops at the first non-TilePoint, or at len, and returns that index, leaving black set
        // for the run just added.
        while (i < len) {
            geoPoint = points.get(i);
            if (geoPoint instanceof TilePoint == false) {
                break;
            }
            latitude = geoPoint.getLatitude();
            fx = (float) (org.mapsforge.a.b.b.g(geoPoint.getLongitude(), zoomLevel) - origin.a);
            fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
            segmentPath.lineTo(fx, fy);

            i++;
        }

        strokePaint.setColor(Color.BLACK);
        return i;
    }

    /**
     * Draws the segment up to point i in the colour the preceding helper set, then restarts the
     * path at point i so the next run starts exactly where this one ended. It returns i+1 because
     * point i is already in the new path.
     */
    private int drawSegment(Canvas canvas, int i, Path segmentPath, byte zoomLevel, org.mapsforge.a.a.c origin) {
        float fx;
        float fy;
        double latitude;// draw previous segment and start a new one
        latitude = points.get(i).getLatitude();
        fx = (float) (org.mapsforge.a.b.b.g(points.get(i).getLongitude(), zoomLevel) - origin.a);
        fy = (float) (org.mapsforge.a.b.b.a(latitude, zoomLevel) - origin.b);
        segmentPath.lineTo(fx, fy);
        strokePaint.setAlpha(120);
        canvas.drawPath(segmentPath, strokePaint);
        segmentPath.reset();
        segmentPath.moveTo(fx, fy);

        return i+1;
    }

    private int addRegularPoints(int len, int i, Path segmentPath, byte zoomLevel, org.mapsforge.a.a.c origin) {
        float fx;
        float fy;
        GeoPoint geoPoint;

        // Works like lineToMarkers, but extends across non-TilePoint entries and leaves blue set.
        while (i < len) {
            geoPoint = points.get(i);
            if (geoPoint instanceof TilePoint) {
                break;
            }

            fx = (float) (org.mapsforge.a.b.b.g(geoPoint.getLongitude(), zoomLevel) - origin.a);
            fy = (float) (org.mapsforge.a.b.b.a(geoPoint.getLatitude(), zoomLevel) - origin.b);
            segmentPath.lineTo(fx, fy);

            i++;
        }
        strokePaint.setColor(Color.BLUE);
        return i;
    }
}
