// Stand-in for the offline map SDK's map surface: a plain view that draws no map. It holds the
// camera (centre and zoom), the annotations and the polylines handed to it, and does the Web
// Mercator arithmetic (256-pixel tiles) for regions, boxes and projections.
package com.zentatec.ngx.map;

import android.content.Context;
import android.view.View;

import com.zentatec.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SKMapSurfaceView extends View {
    private static final double EARTH_RADIUS = 6378137.0;
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 19f;

    private final SKMapSettings mapSettings = new SKMapSettings();
    private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<>();
    private final List<SKPolyline> polylines = new ArrayList<>();
    private SKCoordinate center = new SKCoordinate(0, 0);
    private float zoom = MIN_ZOOM;
    private SKCoordinate currentPosition;

    public SKMapSurfaceView(Context context) {
        super(context);
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    public SKCoordinate getMapCenter() {
        return new SKCoordinate(center.getLatitude(), center.getLongitude());
    }

    public float getZoomLevel() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * The duration is ignored and the centre moves at once, unlike the SDK, whose
     * animateToLocation animates the map to the location over that many milliseconds.
     */
    public void animateToLocation(SKCoordinate location, int duration) {
        center = new SKCoordinate(location.getLatitude(), location.getLongitude());
    }

    /**
     * The animated flag is ignored and the centre and zoom change at once, unlike the SDK, which
     * can animate the move to the new region.
     */
    public void changeMapVisibleRegion(SKCoordinateRegion region, boolean animated) {
        animateToLocation(region.getCenter(), 0);
        setZoom(region.getZoomLevel());
    }

    public SKCoordinateRegion getCurrentMapRegion() {
        return new SKCoordinateRegion(getMapCenter(), zoom);
    }

    public void setPositionAsCurrent(SKCoordinate position, float accuracy, boolean center) {
        this.currentPosition = position;
        if (center) animateToLocation(position, 0);
    }

    public SKCoordinate getCurrentPosition() {
        return currentPosition;
    }

    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
        annotations.put(annotation.getUniqueID(), annotation);
    }

    public void deleteAnnotation(int uniqueId) {
        annotations.remove(uniqueId);
    }

    public List<SKAnnotation> getAllAnnotations() {
        return new ArrayList<>(annotations.values());
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
    }

    public void addPolyline(SKPolyline polyline) {
        polylines.add(polyline);
    }

    public List<SKPolyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clearAllOverlays() {
        polylines.clear();
    }

    public void zoomInAt(SKScreenPoint point) {
        animateToLocation(pointToCoordinate(point), 0);
        setZoom(zoom + 1);
    }

    // Metres in Web Mercator (EPSG:3857).
    public double[] gpsToMercator(SKCoordinate c) {
        double x = Math.toRadians(c.getLongitude()) * EARTH_RADIUS;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(c.getLatitude()) / 2)) * EARTH_RADIUS;
        return new double[]{x, y};
    }

    public SKCoordinate mercatorToGps(double x, double y) {
        double lon = Math.toDegrees(x / EARTH_RADIUS);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
        return new SKCoordinate(lat, lon);
    }

    // The box the view shows for the region, from the view's size.
    public SKBoundingBox getBoundingBoxForRegion(SKCoordinateRegion region) {
        double scale = 256 * Math.pow(2, region.getZoomLevel());
        double cx = pixelX(region.getCenter().getLongitude(), scale);
        double cy = pixelY(region.getCenter().getLatitude(), scale);
        double halfW = getWidth() / 2.0;
        double halfH = getHeight() / 2.0;
        return new SKBoundingBox(
                new SKCoordinate(latitude(cy - halfH, scale), longitude(cx - halfW, scale)),
                new SKCoordinate(latitude(cy + halfH, scale), longitude(cx + halfW, scale)));
    }

    // Centres on the box and picks the largest whole zoom at which it fits inside the paddings.
    public void fitBoundingBox(SKBoundingBox box, int left, int top, int right, int bottom) {
        SKCoordinate tl = box.getTopLeft();
        SKCoordinate br = box.getBottomRight();
        double w = Math.max(1, getWidth() - left - right);
        double h = Math.max(1, getHeight() - top - bottom);
        float fit = MIN_ZOOM;
        for (float z = MAX_ZOOM; z >= MIN_ZOOM; z--) {
            double scale = 256 * Math.pow(2, z);
            double bw = Math.abs(pixelX(br.getLongitude(), scale) - pixelX(tl.getLongitude(), scale));
            double bh = Math.abs(pixelY(br.getLatitude(), scale) - pixelY(tl.getLatitude(), scale));
            if (bw <= w && bh <= h) {
                fit = z;
                break;
            }
        }
        double scale = 256 * Math.pow(2, fit);
        double cx = (pixelX(tl.getLongitude(), scale) + pixelX(br.getLongitude(), scale)) / 2;
        double cy = (pixelY(tl.getLatitude(), scale) + pixelY(br.getLatitude(), scale)) / 2;
        center = new SKCoordinate(latitude(cy, scale), longitude(cx, scale));
        zoom = fit;
    }

    private SKCoordinate pointToCoordinate(SKScreenPoint point) {
        double scale = 256 * Math.pow(2, zoom);
        double x = pixelX(center.getLongitude(), scale) + point.getX() - getWidth() / 2.0;
        double y = pixelY(center.getLatitude(), scale) + point.getY() - getHeight() / 2.0;
        return new SKCoordinate(latitude(y, scale), longitude(x, scale));
    }

    private static double pixelX(double longitude, double scale) {
        return (longitude + 180) / 360 * scale;
    }

    private static double pixelY(double latitude, double scale) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
    }

    private static double longitude(double x, double scale) {
        return x / scale * 360 - 180;
    }

    private static double latitude(double y, double scale) {
        double n = Math.PI - 2 * Math.PI * y / scale;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
