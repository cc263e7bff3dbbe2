// Stand-in for mapsforge's map view: a plain view that draws no map tiles. It keeps the camera
// (its position), the zoom controls, the projection and the overlays, draws the overlays over an
// empty background and hands taps to them.
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.velbevik.osm.bounds.BoundingBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends ViewGroup {

    // Redraws the overlays of its map view.
    public static class OverlayController {
        private final MapView mapView;

        OverlayController(MapView mapView) {
            this.mapView = mapView;
        }

        public void l() {
            mapView.postInvalidate();
        }
    }

    private final List<org.mapsforge.android.maps.c.d> overlays =
            Collections.synchronizedList(new ArrayList<org.mapsforge.android.maps.c.d>());
    private final d zoomControls = new d();
    private final b_2 mapViewPosition;
    private final h projection;
    private final OverlayController overlayController;
    private final org.mapsforge.c.b.c mapDatabase = new org.mapsforge.c.b.c();
    private boolean builtInZoomControls;
    private java.io.File mapFile;
    private double[] mapLimits;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mapViewPosition = new b_2(this);
        projection = new h(this);
        overlayController = new OverlayController(this);
    }

    public List<org.mapsforge.android.maps.c.d> getOverlays() {
        return overlays;
    }

    public b_2 getMapViewPosition() {
        return mapViewPosition;
    }

    public h getProjection() {
        return projection;
    }

    public d getMapZoomControls() {
        return zoomControls;
    }

    public OverlayController getOverlayController() {
        return overlayController;
    }

    public org.mapsforge.c.b.c getMapDatabase() {
        return mapDatabase;
    }

    /**
     * Only the flag is stored, and this stub never shows zoom buttons, unlike mapsforge's MapView,
     * where turning on built-in zoom controls puts zoom buttons on the map.
     */
    public void setBuiltInZoomControls(boolean enabled) {
        this.builtInZoomControls = enabled;
    }

    public boolean isBuiltInZoomControls() {
        return builtInZoomControls;
    }

    public byte getZoomLevelMax() {
        return zoomControls.getZoomLevelMax();
    }

    // Limits the map to the box north, south, east, west and centres it there.
    public void a(double maxLatitude, double minLatitude, double maxLongitude, double minLongitude) {
        mapLimits = new double[]{maxLatitude, minLatitude, maxLongitude, minLongitude};
        mapViewPosition.a((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
    }

    public double[] getMapLimits() {
        return mapLimits == null ? null : mapLimits.clone();
    }

    // Sets the map file; rendering its tiles is not rebuilt, so the file is only kept. The data
    // shown over the map is then reloaded.
    public void a(java.io.File file) {
        this.mapFile = file;
        l();
    }

    public java.io.File getMapFile() {
        return mapFile;
    }

    // Reloads the data shown over the map; subclasses fill it in.
    public void l() {
    }

    // Redraws the map.
    public void k() {
        postInvalidate();
    }

    // Whether the view has been destroyed.
    public boolean n() {
        return destroyed;
    }

    // Destroys the view: every overlay is released and removed.
    public void c() {
        destroyed = true;
        synchronized (overlays) {
            for (org.mapsforge.android.maps.c.d overlay : overlays) {
                overlay.a();
            }
            overlays.clear();
        }
    }

    // Hands a touch to the overlays, topmost first.
    public boolean a(MotionEvent event) {
        List<org.mapsforge.android.maps.c.d> copy;
        synchronized (overlays) {
            copy = new ArrayList<>(overlays);
        }
        for (int i = copy.size() - 1; i >= 0; i--) {
            if (copy.get(i).a(event, this)) {
                return copy.get(i).a(this);
            }
        }
        return false;
    }

    // Redraws after the overlay took a touch.
    public void a(org.mapsforge.android.maps.c.d overlay) {
        k();
    }

    // A tap (the finger lifted) goes to the overlays; the touch is taken from its start.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger reaches the overlays, and the map is never dragged or pinch-zoomed
        // here, unlike mapsforge's MapView, which pans and zooms the map on touch gestures.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            a(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BoundingBox box = mapViewPosition.a();
        byte zoom = mapViewPosition.b();
        List<org.mapsforge.android.maps.c.d> copy;
        synchronized (overlays) {
            copy = new ArrayList<>(overlays);
        }
        for (org.mapsforge.android.maps.c.d overlay : copy) {
            overlay.a(box, zoom, canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
