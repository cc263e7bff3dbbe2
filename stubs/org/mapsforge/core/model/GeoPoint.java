// Stand-in for mapsforge's geo point: a map coordinate (latitude/longitude in degrees), with the
// helpers that turn locations and LatLngs into map coordinates and back.
package org.mapsforge.core.model;

import android.location.Location;
import android.media.ExifInterface;

import com.google.android.gms.maps.model.LatLng;
import com.zentatec.ngx.SKCoordinate;

public class GeoPoint extends SKCoordinate {

    // Whether the point is the selected one of its overlay.
    public boolean selected;

    public GeoPoint() {
        super();
    }

    public GeoPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public GeoPoint(SKCoordinate other) {
        super(other.getLatitude(), other.getLongitude());
    }

    public GeoPoint(LatLng latLng) {
        super(latLng.latitude, latLng.longitude);
    }

    public GeoPoint(Location location) {
        super(location.getLatitude(), location.getLongitude());
    }

    // From the "latitude;longitude" text that j() writes; other text gives 0,0 (no position).
    public GeoPoint(String text) {
        super();
        String[] parts = text == null ? new String[0] : text.split(";");
        if (parts.length == 2) {
            setLatitude(Double.parseDouble(parts[0].trim()));
            setLongitude(Double.parseDouble(parts[1].trim()));
        }
    }

    // From the GPS tags of a picture; without them 0,0 (no position).
    public GeoPoint(ExifInterface exif) {
        super();
        float[] latLong = new float[2];
        if (exif != null && exif.getLatLong(latLong)) {
            setLatitude(latLong[0]);
            setLongitude(latLong[1]);
        }
    }

    // This point as "latitude;longitude".
    public String j() {
        return getLatitude() + ";" + getLongitude();
    }

    // Whether this is a real position: numbers in range, and not 0,0 (which marks "no position").
    public boolean i() {
        double lat = getLatitude();
        double lon = getLongitude();
        return !Double.isNaN(lat) && !Double.isNaN(lon) && lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180
                && !(lat == 0 && lon == 0);
    }

    // This point as a location.
    public Location g() {
        return a(this);
    }

    // This point as a LatLng.
    public LatLng h() {
        return new LatLng(getLatitude(), getLongitude());
    }

    // Great-circle distance in metres to the given point.
    public double c(double latitude, double longitude) {
        double lat1 = Math.toRadians(getLatitude());
        double lat2 = Math.toRadians(latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(longitude - getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // Moves this point to the given location
    public void a(Location location) {
        if (location == null) return;
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
    }

    public static GeoPoint a(double latitude, double longitude) {
        return new GeoPoint(latitude, longitude);
    }

    public static GeoPoint b(double latitude, double longitude) {
        return new GeoPoint(latitude, longitude);
    }

    public static GeoPoint a(LatLng latLng) {
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    public static GeoPoint b(Location location) {
        return new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    public static Location a(SKCoordinate coordinate) {
        Location location = new Location("");
        location.setLatitude(coordinate.getLatitude());
        location.setLongitude(coordinate.getLongitude());
        return location;
    }
}
