// Stand-in for mapsforge's map view position: the centre and zoom of a map view, and the box it
// shows.
package org.mapsforge.android.maps;

import com.velbevik.osm.bounds.BoundingBox;

import org.mapsforge.core.model.GeoPoint;

public class b_2 {
    private final MapView mapView;
    private GeoPoint center = new GeoPoint(0, 0);
    private byte zoomLevel;

    b_2(MapView mapView) {
        this.mapView = mapView;
    }

    public synchronized GeoPoint getCenter() {
        return center;
    }

    // The box the view shows, from its size.
    public synchronized BoundingBox a() {
        byte zoomLevel = b();
        double cx = org.mapsforge.a.b.b.g(center.getLongitude(), zoomLevel);
        double cy = org.mapsforge.a.b.b.a(center.getLatitude(), zoomLevel);
        double halfW = mapView.getWidth() / 2.0;
        double halfH = mapView.getHeight() / 2.0;
        return new BoundingBox(
                org.mapsforge.a.b.b.pixelYToLatitude(cy + halfH, zoomLevel),
                org.mapsforge.a.b.b.pixelYToLatitude(cy - halfH, zoomLevel),
                org.mapsforge.a.b.b.pixelXToLongitude(cx - halfW, zoomLevel),
                org.mapsforge.a.b.b.pixelXToLongitude(cx + halfW, zoomLevel));
    }

    // The zoom, kept within the zoom controls' range (which the map's limits may narrow later).
    public synchronized byte b() {
        return mapView.getMapZoomControls().clamp(zoomLevel);
    }

    public void a(byte zoomLevel) {
        synchronized (this) {
            this.zoomLevel = mapView.getMapZoomControls().clamp(zoomLevel);
        }
        mapView.k();
    }

    public void a(GeoPoint center) {
        synchronized (this) {
            this.center = new GeoPoint(center.getLatitude(), center.getLongitude());
        }
        mapView.k();
    }

    // Moves to the point; the stand-in does not animate.
    public void b(GeoPoint center) {
        a(center);
    }

    public void a(double latitude, double longitude) {
        a(new GeoPoint(latitude, longitude));
    }

    public void a(org.mapsforge.a.a.b mapPosition) {
        synchronized (this) {
            this.center = new GeoPoint(mapPosition.a.getLatitude(), mapPosition.a.getLongitude());
            this.zoomLevel = mapView.getMapZoomControls().clamp(mapPosition.b);
        }
        mapView.k();
    }
}
