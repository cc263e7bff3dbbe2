// Stand-in for mapsforge's overlay layer: draws into the visible box, handles taps, and is ordered
// by b() and identified by c().
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.velbevik.osm.bounds.BoundingBox;

import org.mapsforge.android.maps.MapView;

public interface d {
    void a(BoundingBox boundingBox, byte zoomLevel, Canvas canvas);

    void a();

    int b();

    int c();

    boolean a(MotionEvent event, MapView mapView);

    boolean a(MapView mapView);
}
