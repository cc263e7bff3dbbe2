/*
 * Groups the map view setup calls, which leave the view as it is, with the building of route
 * polylines. createPolyline turns the Android colour resource into the float RGBA array the
 * polyline takes, and turns the line width from dp into pixels.
 */
package com.velbevik.tools;

import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.map.SKMapSurfaceViewIMap;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKPolyline;

import java.util.List;

/**
 * Settings of the offline map view and the lines drawn on it.
 */
public final class MapSettingsHelper {

    private MapSettingsHelper() {
    }

    /** The offline map keeps its own default style: nothing is changed. */
    public static void applyDefaultMapSettings(SKMapSurfaceViewIMap mapView) {
    }

    /** The day style is the offline map's default, with or without the offline map: nothing is changed. */
    public static void applyDayMapSettings(SKMapSurfaceViewIMap mapView, boolean offlineMap) {
    }

    /** A route line through the coordinates, in the route colour, 4 dp wide. */
    public static SKPolyline createPolyline(int id, List<SKCoordinate> coordinates, Resources resources) {
        SKPolyline polyline = new SKPolyline();
        polyline.setIdentifier(id);
        polyline.setNodes(coordinates);
        // A null theme resolves the colour without theme attributes.
        int color = ResourcesCompat.getColor(resources, R.color.route_line_core, null);
        // Android packs colours as 0xAARRGGBB, and each byte is shifted out and divided by 255, so
        // 0xFF336699 gives red 0.2, green 0.4, blue 0.6 and alpha 1.0, with alpha moved to the
        // end.
        polyline.setColor(new float[]{((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f, ((color >>> 24) & 0xFF) / 255f});
        // E.g. a density of 2.625 gives 4 × 2.625 = 10.5, which rounds to 11 pixels.
        polyline.setLineSize(Math.round(4 * resources.getDisplayMetrics().density));
        return polyline;
    }
}
