// Stand-in for mapsforge's projection: geo points to screen pixels of a map view.
package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.core.model.GeoPoint;

public class h {
    private final MapView mapView;

    h(MapView mapView) {
        this.mapView = mapView;
    }

    // The screen pixel of the point, into out (or a new Point when out is null).
    public Point a(GeoPoint point, Point out) {
        if (point == null) {
            return null;
        }
        b_2 position = mapView.getMapViewPosition();
        byte zoom = position.b();
        GeoPoint center = position.getCenter();
        double x = org.mapsforge.a.b.b.g(point.getLongitude(), zoom) - org.mapsforge.a.b.b.g(center.getLongitude(), zoom);
        double y = org.mapsforge.a.b.b.a(point.getLatitude(), zoom) - org.mapsforge.a.b.b.a(center.getLatitude(), zoom);
        Point result = out != null ? out : new Point();
        result.x = (int) (x + mapView.getWidth() / 2.0);
        result.y = (int) (y + mapView.getHeight() / 2.0);
        return result;
    }

    // The geo point at a screen pixel.
    public GeoPoint a(int x, int y) {
        b_2 position = mapView.getMapViewPosition();
        byte zoom = position.b();
        GeoPoint center = position.getCenter();
        double px = org.mapsforge.a.b.b.g(center.getLongitude(), zoom) + x - mapView.getWidth() / 2.0;
        double py = org.mapsforge.a.b.b.a(center.getLatitude(), zoom) + y - mapView.getHeight() / 2.0;
        return new GeoPoint(org.mapsforge.a.b.b.pixelYToLatitude(py, zoom), org.mapsforge.a.b.b.pixelXToLongitude(px, zoom));
    }
}
