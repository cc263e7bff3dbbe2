// Stand-in for mapsforge's Mercator projection: degrees to world pixels for 256-pixel tiles.
package org.mapsforge.a.b;

public final class b {
    private b() {
    }

    public static long mapSize(byte zoomLevel) {
        return 256L << zoomLevel;
    }

    // Longitude to pixel x.
    public static double g(double longitude, byte zoomLevel) {
        return (longitude + 180) / 360 * mapSize(zoomLevel);
    }

    // Latitude to pixel y.
    public static double a(double latitude, byte zoomLevel) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mapSize(zoomLevel);
    }

    // Pixel x to longitude.
    public static double pixelXToLongitude(double x, byte zoomLevel) {
        return 360 * (x / mapSize(zoomLevel) - 0.5);
    }

    // Pixel y to latitude.
    public static double pixelYToLatitude(double y, byte zoomLevel) {
        double n = 0.5 - y / mapSize(zoomLevel);
        return 90 - 360 * Math.atan(Math.exp(-n * 2 * Math.PI)) / Math.PI;
    }
}
