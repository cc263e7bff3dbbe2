/*
 * Geographic helpers for the map screens: distances and a bearing between points, validity checks
 * on coordinates, distance text in metric or imperial units, and a zoom and centre that fit points
 * into a map view. The two fit methods gather a latitude/longitude box and pass it to
 * computeViewParams. computeViewParams turns the box's diagonal and the view's pixel size into
 * {zoom, centreLat, centreLon}.
 */
package com.velbevik.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.view.ViewConfiguration;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.osm.views.map.GateOverlay;

import org.mapsforge.core.model.GeoPoint;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class GeoUtils {

    /**
     * Builds a box of half-side zoomLevel * 0.00001 degrees around the point, e.g. zoomLevel 100
     * gives lat ± 0.001 and lon ± 0.001; a null point gives null.
     */
    public static BoundingBox toBounds(GeoPoint point, double zoomLevel) {
        if (point == null) {
            return null;
        }
        double lat = point.getLatitude();
        double lon = point.getLongitude();
        double dist = zoomLevel * 0.00001;
        return new BoundingBox(lat - dist, lat + dist, lon - dist, lon + dist);
    }

    /**
     * Exact double comparison of latitude, longitude and accuracy; either argument null gives
     * false.
     */
    public static boolean sameLocation(Location l1, Location l2) {
        return (l1 != null && l2 != null && l1.getLatitude() == l2.getLatitude() && l1.getLongitude() == l2.getLongitude() && l1.getAccuracy() ==  l2.getAccuracy());
    }

    public static boolean samePoint(GeoPoint gp1, GeoPoint gp2) {
        return (gp1 != null && gp2 != null && gp1.getLatitude() == gp2.getLatitude() && gp1.getLongitude() == gp2.getLongitude());
    }

    /**
     * Location.distanceBetween writes the distance in metres into result[0] as a float, which is
     * widened to double.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    /**
     * Returns radians. nlon is the distance along the parallel at lat2 between the two longitudes,
     * by the spherical law of cosines with radius 6378137 m, negated when lon1 < lon2. acos of its
     * ratio to the direct distance gives 0..π, mirrored to 2π − value when lat1 < lat2. Coincident
     * points return 0 before the division.
     */
    public static double bearingBetween(GeoPoint p1, GeoPoint p2) {
        double lat1 = p1.getLatitude();
        double lon1 = p1.getLongitude();
        double lat2 = p2.getLatitude();
        double lon2 = p2.getLongitude();
        double distanceE = GeoUtils.distanceMeters(lat1, lon1, lat2, lon2);
        if (distanceE == 0) {
            return 0;
        }
        double nlon = 0;
        if (lon1 != lon2) {
            double lat2rad = lat2 * 3.1415926536 / 180.0;
            double cosLat2 = Math.cos(lat2rad);
            double sinLat2 = Math.sin(lat2rad);
            double prodCosLat2 = cosLat2 * cosLat2 * Math.cos((lon1 - lon2) * 3.1415926536 / 180.0);
            nlon = Math.acos(sinLat2 * sinLat2 + prodCosLat2) * 6378137.0;
            if(lon1 < lon2) {
                nlon = -nlon;
            }
        }
        double result = Math.acos(nlon / distanceE);
        return (lat1 < lat2) ? 6.2831853072 - result : result;     
    }

    /**
     * -1 marks a missing point, since a real distance is never negative.
     */
    public static double distanceBetween(GeoPoint p1, GeoPoint p2) {
        if (p1 != null && p2 != null) {
            return GeoUtils.distanceMeters(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude());
        } else {
            return -1;
        }
    }

    /**
     * Treats the argument as the cosine of a central angle and scales that angle by the Earth
     * radius, e.g. 1 gives 0 m.
     */
    public static double arcToMeters(double dist) {
        return 6378137.0 * Math.acos(dist);
    }

    /**
     * Imperial uses feet up to 200 m (150 m / 0.3048 ≈ 492 ft), then miles with twoDecimalFormat
     * below one mile (800 m → 0.497) and intFormat beyond. Metric uses metres up to 500 m, then km
     * with twoDecimalFormat below 1000 m (750 m → 0.75) and intFormat from 1000 m.
     */
    public static String formatDistance(Context ctx, double distanceMeters, boolean metricsUnits) {
        DecimalFormat intFormat;
        String distanceUnit;
        double factor = 1609.344;
        if (!metricsUnits) {
            if (distanceMeters <= 200) {
                factor = 0.304799999536704;
                intFormat = AppPreferences.getInstance(ctx).intFormat;
                distanceUnit = ctx.getString(R.string.ft);
            } else {
                factor = 1609.344;
                if (distanceMeters < factor) {
                    intFormat = AppPreferences.getInstance(ctx).twoDecimalFormat;
                } else {
                    intFormat = AppPreferences.getInstance(ctx).intFormat;
                }
                distanceUnit = ctx.getString(R.string.mi);
            }
        } else {
            distanceUnit = ctx.getString(R.string.Km);
            if (distanceMeters <= 500) {
                factor = 1;
                distanceUnit = ctx.getString(R.string.m);
                intFormat = AppPreferences.getInstance(ctx).intFormat;
            } else if (distanceMeters < 1000) {
                factor = 1000;
                intFormat = AppPreferences.getInstance(ctx).twoDecimalFormat;
            } else {
                factor = 1000;
                intFormat = AppPreferences.getInstance(ctx).intFormat;
            }
        }
        double value = distanceMeters / factor;
        return intFormat.format(value) + " " + distanceUnit;
    }

    /**
     * Only points inside the view's tile definition count; the extremes start at out-of-range
     * sentinels that the first counted point replaces, and a null list skips the loop.
     */
    public static double[] computeFitView(java.util.List<GeoPoint> geoPoints, BaseMapView mapView) {
        BoundingBox tileRect = mapView.getMapTileDef();
        double latMax = -10000, lonMax = -1000, latMin = 10000, lonMin = 10000;
        for (int i = 0; geoPoints != null && i < geoPoints.size(); i++) {
            GeoPoint geoPoint = geoPoints.get(i);
            if (!tileRect.containsPoint(geoPoint)) {
                continue;
            }
            double lat = geoPoint.getLatitude();
            latMin = Math.min(latMin, lat);
            latMax = Math.max(latMax, lat);
            double lon = geoPoint.getLongitude();
            lonMin = Math.min(lonMin, lon);
            lonMax = Math.max(lonMax, lon);
        }
        return GeoUtils.computeViewParams(mapView, latMin, latMax, lonMin, lonMax, false);
    }

    /**
     * Zoom is round(17 − log2(diagonalMetres * 3.3 / diagonalPixels)), then capped at the zoom
     * controls' maximum; e.g. 5000 m over a 1000 px diagonal gives 17 − log2(16.5) ≈ 12.96 → 13.
     */
    public static double[] computeViewParams(BaseMapView mapView, double latMin, double latMax, double lonMin, double lonMax, boolean tileDef) {
        double dist = GeoUtils.distanceMeters(latMin, lonMin, latMax, lonMax);
        long w = mapView.getMeasuredWidth();
        long h = mapView.getMeasuredHeight();
        // An unmeasured 0×0 view falls back to the screen size kept in AppPreferences, with half
        // the height for a GateOverlay.
        if(w == h && h == 0){
            AppPreferences prefs = AppPreferences.getInstance(mapView.getApplicationContext());
            h = mapView instanceof GateOverlay ? prefs.screenHeight / 2 : prefs.screenHeight;
            w = prefs.screenWidth;
        }
        double diameter = Math.sqrt(w * w + h * h);
        int maxZoomLevel = mapView.getMapZoomControls().a();
        int zoom = (int)Math.round(17 - Math.log(dist * 3.3 / diameter) / Math.log(2));
        if(zoom > maxZoomLevel) {
            zoom = maxZoomLevel;
        }
        double centerLat = (latMax + latMin) / 2.0;
        double centerLon = (lonMax + lonMin) / 2.0;
        // With tileDef the result skips the tile-definition checks below, so it may lie outside
        // the map area or below its minimum zoom.
        if (tileDef) {
            return new double[] {zoom, centerLat, centerLon};
        }
        BoundingBox tileRect = mapView.getMapTileDef();
        int minZoom = tileRect.minZoom;
        boolean inside = tileRect.containsCoordinates(centerLat, centerLon);
        // A centre inside the tile definition keeps the computed zoom, raised to minZoom if lower;
        // a centre outside is replaced by the definition's own centre at minZoom.
        if (inside) {
            zoom = zoom < minZoom ? minZoom : zoom;
            return new double[] {zoom, centerLat, centerLon};
        } else {
            GeoPoint center = tileRect.getCenter();
            return new double[] {minZoom, center.getLatitude(), center.getLongitude()};
        }
    }

    /**
     * Unlike computeFitView, every point counts and null lines are skipped; tileDef true leaves
     * the result unclamped.
     */
    public static double[] computeFitViewForLines(ArrayList<ArrayList<GeoPoint>> lines, BaseMapView map) {
        double latMin = 10000, latMax = -10000, lonMin = 10000, lonMax = -1000;
        for (ArrayList<GeoPoint> arrayList : lines) {
            if (arrayList != null){
                for(GeoPoint geoPoint : arrayList){
                    double lat = geoPoint.getLatitude();
                    latMin = Math.min(latMin, lat);
                    latMax = Math.max(latMax, lat);
                    double lon = geoPoint.getLongitude();
                    lonMin = Math.min(lonMin, lon);
                    lonMax = Math.max(lonMax, lon);
                }
            }
        }
        return computeViewParams(map, latMin, latMax, lonMin, lonMax, true);
    }

    public static boolean isValidLocation(Location l){
        return l != null && isValidCoordinate(l.getLatitude(), l.getLongitude());
    }

    /**
     * Rejects NaN, the exact point (0, 0), and either coordinate equal to -500.
     */
    public static boolean isValidCoordinate(double lat, double lon) {
        return !Double.isNaN(lat) && !Double.isNaN(lon) && !(lat == 0 && lon == 0) && lat != -500 && lon != -500;
    }

    public static boolean isValidPoint(GeoPoint point) {
        return point != null && isValidCoordinate(point.getLatitude(), point.getLongitude());
    }

    /**
     * Lays the view out at its current measured size and reads its drawing cache into a new
     * bitmap; the cache is enabled only around that read.
     */
    public static BitmapDrawable viewToDrawable(Context ctx, View v) {
        v.measure(View.MeasureSpec.getSize(v.getMeasuredWidth()), View.MeasureSpec.getSize(v.getMeasuredHeight()));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        BitmapDrawable drawable = new BitmapDrawable(ctx.getResources(), bitmap);
        v.setDrawingCacheEnabled(false);
        return drawable;
    }

    
    /**
     * Only a BitmapDrawable is accepted; any other Drawable type throws ClassCastException.
     */
    public static Bitmap drawableToBitmap(Drawable d) {
        return ((BitmapDrawable) d).getBitmap();
    }

    /**
     * Prefers the external files directory, uses internal files when getExternalFilesDir returns
     * null, and always ends the path with a slash.
     */
    public static String getMapCacheDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        final String nativeFilesDir = "SKMaps";
        String mapsFolder;
        if (dir != null) {
            mapsFolder = dir.toString() + "/" + nativeFilesDir + "/";
        } else {
            mapsFolder = context.getFilesDir().toString() + "/" + nativeFilesDir + "/";
        }
        
        return mapsFolder;
    }

    /**
     * Linear, e.g. zoom 16 gives 1.1 * 16 / 80 = 0.22.
     */
    public static double scaleForZoom(double zoomLevel) {
        return (1.1 * zoomLevel / 80.0);
    }

    public static final Pattern commaPattern = Pattern.compile(",");
    /**
     * The pipe is escaped because an unescaped | means alternation in a regex.
     */
    public static final Pattern pipePattern = Pattern.compile("\\|");
    /**
     * Read once, when the class is initialised.
     */
    public static final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();



}
