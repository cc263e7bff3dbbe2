// Stand-in for mapsforge's list overlay: a layer that draws a list of overlay items.
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.velbevik.osm.bounds.BoundingBox;

import org.mapsforge.android.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b implements d {
    private final List<g> items = Collections.synchronizedList(new ArrayList<g>());

    // The items, to add to or remove from.
    public final List<g> e() {
        return items;
    }

    // Removes all items.
    public final void d() {
        items.clear();
    }

    @Override
    public void a(BoundingBox boundingBox, byte zoomLevel, Canvas canvas) {
        org.mapsforge.a.a.c origin = new org.mapsforge.a.a.c(
                org.mapsforge.a.b.b.g(boundingBox.minLongitude, zoomLevel),
                org.mapsforge.a.b.b.a(boundingBox.maxLatitude, zoomLevel));
        synchronized (items) {
            for (g item : items) {
                item.a(zoomLevel, canvas, origin);
            }
        }
    }

    @Override
    public void a() {
    }

    @Override
    public int b() {
        return 0;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public boolean a(MotionEvent event, MapView mapView) {
        return false;
    }

    @Override
    public boolean a(MapView mapView) {
        return false;
    }
}
