// Stand-in for the offline map SDK's map holder: a frame with the map surface and a callout. It
// keeps the listeners the app sets; the surface counts as created once the holder is attached.
package com.zentatec.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKCompassListener;
import com.zentatec.ngx.map.maplistener.SKCurrentPositionSelectedListener;
import com.zentatec.ngx.map.maplistener.SKMapInternationalisationListener;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.map.maplistener.SKObjectSelectedListener;
import com.zentatec.ngx.map.maplistener.SKPanListener;
import com.zentatec.ngx.map.maplistener.SKZoomListener;

public class SKMapViewHolder extends FrameLayout {

    public enum SKAttributionPosition {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    private final SKMapSurfaceView mapSurfaceView;
    private final SKCalloutView calloutView;
    private SKAttributionPosition attributionPosition;
    private boolean paused;
    private SKMapSurfaceCreatedListener surfaceCreatedListener;
    private SKAnnotationListener annotationListener;
    private SKMapTapListener tapListener;
    private SKCompassListener compassListener;
    private SKPanListener panListener;
    private SKZoomListener zoomListener;
    private SKMapRegionChangedListener regionChangedListener;
    private SKCurrentPositionSelectedListener currentPositionSelectedListener;
    private SKObjectSelectedListener objectSelectedListener;
    private SKMapInternationalisationListener internationalisationListener;

    public SKMapViewHolder(Context context) {
        this(context, null);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context);
        addView(mapSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        calloutView = new SKCalloutView(context);
        addView(calloutView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceCreatedListener != null) surfaceCreatedListener.onSurfaceCreated(this);
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public SKCalloutView getCalloutView() {
        return calloutView;
    }

    public void setAttributionsLayout(Context context, SKAttributionPosition position) {
        this.attributionPosition = position;
    }

    public SKAttributionPosition getAttributionPosition() {
        return attributionPosition;
    }

    /**
     * Only sets the flag that isPaused reads, and the map surface keeps drawing; the SDK's holder
     * pauses the map's rendering here.
     */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setMapSurfaceCreatedListener(SKMapSurfaceCreatedListener l) {
        surfaceCreatedListener = l;
        if (l != null && isAttachedToWindow()) l.onSurfaceCreated(this);
    }

    /**
     * These setters only store the listener: nothing in this stub ever calls the annotation, tap,
     * compass, pan, zoom, region, position, object or internationalisation listeners, whereas the
     * SDK's map view reports user gestures and map changes to them.
     */
    public void setMapAnnotationListener(SKAnnotationListener l) { annotationListener = l; }
    public void setMapTapListener(SKMapTapListener l) { tapListener = l; }
    public void setCompassListener(SKCompassListener l) { compassListener = l; }
    public void setPanListener(SKPanListener l) { panListener = l; }
    public void setZoomListener(SKZoomListener l) { zoomListener = l; }
    public void setMapRegionChangedListener(SKMapRegionChangedListener l) { regionChangedListener = l; }
    public void setCurrentPositionSelectedListener(SKCurrentPositionSelectedListener l) { currentPositionSelectedListener = l; }
    public void setObjectSelectedListener(SKObjectSelectedListener l) { objectSelectedListener = l; }
    public void setInternationalisationListener(SKMapInternationalisationListener l) { internationalisationListener = l; }

    public SKAnnotationListener getMapAnnotationListener() { return annotationListener; }
    public SKMapTapListener getMapTapListener() { return tapListener; }
    public SKMapRegionChangedListener getMapRegionChangedListener() { return regionChangedListener; }
}
