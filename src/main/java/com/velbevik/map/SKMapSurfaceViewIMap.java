/*
 * Adapts a map view holder to the MapControl interface, forwarding pause, resume, zoom, centering
 * and GPS position reports to the surface view it holds, and caching marker views for reuse. Most
 * methods fetch the surface view first and return early, or return null, when it is absent.
 * showMapDef records the bounding box before that check, so getMapDef keeps the last definition
 * even when nothing is drawn. destroy clears annotations, overlays and routes, then sets
 * markerViews and annotationViews to null, after which their getters return null. Marker views are
 * cached by their text and annotation views by marker type.
 */
package com.velbevik.map;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.routing.SKRouteManager;

import java.util.HashMap;
import java.util.List;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.a.a.b;

/**
 * A view for accessing and manipulating the {@link SKMapSurfaceView} through an {@link MapControl}
 *
 */
public class SKMapSurfaceViewIMap extends SKMapViewHolder implements MapControl {

    /**
     * Big marker views keyed only by their text; final and never cleared by destroy, so
     * getBigMarkerView keeps serving cached views after it.
     */
    private final HashMap<String, View> bigMarkerViews = new HashMap<String, View>();

    /**
     * Annotation balloon views keyed by marker type; destroy sets this to null, and
     * getAnnotationView then returns null.
     */
    private SparseArray<View> annotationViews = new SparseArray<View>();

    /**
     * Set true by destroy; both constructors start it at false.
     */
    private boolean destroyed = false;

    /**
     * Last map definition shown or set.
     */
    private BoundingBox mapDef;

    /**
     * Measured height of the first created marker view, -1 until measured.
     */
    private int markerOffset = -1;
    /**
     * Small marker views keyed only by their text; destroy sets this to null, and getMarkerView
     * then returns null.
     */
    private HashMap<String, View> markerViews = new HashMap<String, View>();

    /**
     * Both constructors end in initAttributions, so the attribution layout sits at the bottom
     * right whichever constructor creates the view.
     */
    public SKMapSurfaceViewIMap(Context context) {
        super(context);
        destroyed = false;
        initAttributions();
    }

    public SKMapSurfaceViewIMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        destroyed = false;
        initAttributions();
    }

    private void initAttributions() {
        setAttributionsLayout(getContext(), SKAttributionPosition.BOTTOM_RIGHT);
    }

    public SKMapSettings getMapSettings() {
        final SKMapSurfaceView surfaceView = getMapSurfaceView();
        if (surfaceView == null) {
            return null;
        }
        return surfaceView.getMapSettings();
    }

    @Override
    public final void pause() {
        onPause();
    }

    @Override
    public b getMapPosition() {
        final GeoPoint center = getCenterPoint();
        if (center == null) {
            return null;
        }
        return new b(center, getZoomLevel());
    }

    @Override
    public final void zoomToLocation(Location location, byte newZoom) {
        final SKMapSurfaceView mapSurfaceView = getMapSurfaceView();
        if (mapSurfaceView == null) {
            return;
        }
        // A null location leaves the map unchanged.
        if (location != null) {
            final SKCoordinate coordinate = GeoPoint.b(location);
            // The region change sets the zoom without animation; animateToLocation then centres on
            // the same coordinate.
            SKCoordinateRegion region = new SKCoordinateRegion(coordinate, newZoom);
            mapSurfaceView.changeMapVisibleRegion(region, false);
            mapSurfaceView.animateToLocation(coordinate, 0);
        }
    }

    @Override
    public final void showMapDef(BoundingBox bbox, boolean fitToWidth, boolean horizontalOriented) {
        // Stored before the surface view check, so the definition is remembered even when it
        // cannot be shown yet.
        mapDef = bbox;
        final SKMapSurfaceView mapSurfaceView = getMapSurfaceView();
        if (mapSurfaceView == null) {
            return;
        }

        final GeoPoint center = bbox.getCenter();
        // The zoom is taken from bbox.maxZoom, not computed from the size of the box, and
        // fitToWidth and horizontalOriented are not read.
        final SKCoordinateRegion region = new SKCoordinateRegion(center, bbox.maxZoom);
        mapSurfaceView.changeMapVisibleRegion(region, false);
        mapSurfaceView.animateToLocation(center, 0);
    }

    @Override
    public final void onLocationFound(Location location, boolean animate) {
        if (getMapSurfaceView() == null) {
            return;
        }
        // With no location, a position at latitude -1 and longitude -1 is reported to the
        // positioner and the map is not moved.
        if (location == null) {
            final Location unknownLocation = new Location(
                    "android.location.PROVIDERS_CHANGED");
            unknownLocation.setLatitude(-1D);
            unknownLocation.setLongitude(-1D);
            SKPositionerManager positionerService = SKPositionerManager.getInstance();
            SKPosition position = new SKPosition(unknownLocation);
            positionerService.reportNewGPSPosition(position);
        } else {
            new StringBuilder("  onLocationFound on map ").append(location);
            AppUtils.noOpK();
            SKPositionerManager positioner = SKPositionerManager.getInstance();
            SKPosition newPosition = new SKPosition(location);
            positioner.reportNewGPSPosition(newPosition);
            SKCoordinate coordinate = GeoPoint.b(location);
            // The surface view is fetched again after reporting the position and checked before
            // use.
            final SKMapSurfaceView mapSurfaceView = getMapSurfaceView();
            if (mapSurfaceView != null) {
                // Marks the coordinate as the current position, animating only when animate is
                // true.
                mapSurfaceView.setPositionAsCurrent(coordinate, 0f, animate);
            }
        }
    }

    @Override
    public void setEnableMyLocation(boolean enable) {
    }

    @Override
    public final void resume() {
        onResume();
    }

    @Override
    public final void destroy() {
        // clearOverlays runs first, while the surface view can still be reached; the caches are
        // dropped afterwards.
        destroyed = true;
        clearOverlays();
        mapDef = null;
        if (markerViews != null) {
            markerViews.clear();
            markerViews = null;
        }
        if (annotationViews != null) {
            annotationViews.clear();
            annotationViews = null;
        }
    }

    public final void clearOverlays() {
        getClass().getName();
        new EmptyHolder();
        final SKMapSurfaceView mapSurfaceView = getMapSurfaceView();
        if (mapSurfaceView != null) {
            // Annotations, custom POIs and overlays are removed only when a surface view exists,
            // but the route cache and current route are cleared in every case.
            mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
            mapSurfaceView.clearAllOverlays();
        }
        SKRouteManager.getInstance().clearAllRoutesFromCache();
        SKRouteManager.getInstance().clearCurrentRoute();
    }

    /**
     * Does nothing when zoom is false; when true it re-zooms at the current level, so only the
     * centre changes.
     */
    public final void centerOnLocation(Location location, boolean zoom) {
        if (zoom) {
            zoomToLocation(location, getZoomLevel());
        }
    }

    @Override
    public byte getZoomLevel() {
        final SKMapSurfaceView surfaceView = getMapSurfaceView();
        // Casting the float to int drops the fraction, so a zoom of 14.7 returns 14.
        float zoom = surfaceView.getZoomLevel();
        return (byte) ((int) zoom);
    }

    public void setZoomLevel(byte zoom) {
        final SKMapSurfaceView surfaceView = getMapSurfaceView();
        surfaceView.setZoom(zoom);
    }

    @Override
    public GeoPoint getCenterPoint() {
        final SKMapSurfaceView mapSurfaceView = getMapSurfaceView();
        if (mapSurfaceView == null) {
            return null;
        }
        final SKCoordinate mapCenter = mapSurfaceView.getMapCenter();
        return new GeoPoint(mapCenter);
    }

    // Centres the map on the point at the given zoom.
    public final void setCenter(SKCoordinate center, byte zoomLevel) {
        final SKMapSurfaceView mapSurfaceView = getMapSurfaceView();
        if (mapSurfaceView == null) {
            return;
        }
        mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(center, zoomLevel), false);
    }

    public final void centerOnCoordinate(SKCoordinate coordinate) {
        // getZoomLevelMin returns 19, so this zooms to level 18.
        zoomToLocation(GeoPoint.a(coordinate), (byte) (getZoomLevelMin() - 1));
    }

    public BoundingBox getMapDef() {
        return mapDef;
    }

    public void setMapDef(BoundingBox mapDef) {
        this.mapDef = mapDef;
    }

    /**
     * Fixed values: the maximum is 1 and the minimum is 19.
     */
    public byte getZoomLevelMax() {
        return 1;
    }

    public byte getZoomLevelMin() {
        return 19;
    }

    public void setZoom(int zentatecZoom) {
        final SKMapSurfaceView surfaceView = getMapSurfaceView();
        if (surfaceView == null) {
            return;
        }
        surfaceView.setZoom(zentatecZoom);
    }

    public final void addAnnotation(SKAnnotation annotation) {
        final SKMapSurfaceView surfaceView = getMapSurfaceView();
        if (surfaceView == null) {
            return;
        }
        // Added without animation; addAnnotationAnimated lets the caller choose the settings.
        surfaceView.addAnnotation(
                annotation, SKAnimationSettings.ANIMATION_NONE);
    }

    public final void removeAnnotation(int id) {
        final SKMapSurfaceView surfaceView = getMapSurfaceView();
        if (surfaceView == null) {
            return;
        }
        surfaceView.deleteAnnotation(id);
    }

    public final View getBigMarkerView(int provider, int markerType, String text) {
        if (bigMarkerViews == null) {
            return null;
        }
        // The key is the text alone, so a later call with the same text but a different provider
        // or markerType returns the first view built.
        View view = bigMarkerViews.get(text);
        if (view == null) {
            Typeface markerFont = null;
            // Only provider 900002 gets the font from FontManager.getMtripFont; any other provider
            // passes a null font.
            if (provider == 900002) {
                markerFont = FontManager.getMtripFont(getContext());
            }
            // Built from marker_big_layout; unlike getMarkerView, this path never measures
            // markerOffset.
            view = BalloonMarkerFactory.createScaledVectorMarkerView(markerType, text, getContext(), markerFont, R.layout.marker_big_layout);
            bigMarkerViews.put(text, view);
        }
        return view;
    }

    public final View getMarkerView(int provider, int markerType, String text) {
        if (markerViews == null) {
            return null;
        }
        View view = markerViews.get(text);
        if (view == null) {
            Typeface markerFont = null;
            if (provider == 900002) {
                markerFont = FontManager.getMtripFont(getContext());
            }
            view = BalloonMarkerFactory.createScaledVectorMarkerView(markerType, text, getContext(), markerFont, R.layout.marker_layout);
            // Measured once, from the first view built by getMarkerView or getAnnotationView,
            // whichever runs first; later views do not change it.
            if (markerOffset == -1) {
                markerOffset = AppHelper.measureViewHeight(view);
            }

            markerViews.put(text, view);
        }
        return view;
    }

    public final View getAnnotationView(int markerType, String text) {
        if (annotationViews == null) {
            return null;
        }
        // Looked up by markerType only; text is read just when the view is first built, so a later
        // call with the same type and new text returns the old balloon.
        View view = annotationViews.get(markerType);
        if (view == null) {
            view = BalloonMarkerFactory.createCityAreaBalloonView(text, getContext());
            if (markerOffset == -1) {
                markerOffset = AppHelper.measureViewHeight(view);
            }

            annotationViews.append(markerType, view);
        }
        return view;
    }

    public final void addAnnotationAnimated(SKAnnotation annotation, SKAnimationSettings animationSettings) {
        final SKMapSurfaceView surfaceView = getMapSurfaceView();
        if (surfaceView == null) {
            return;
        }
        surfaceView.addAnnotation(annotation, animationSettings);
    }

    /**
     * Returns null, not an empty list, when there is no surface view.
     */
    public List<SKAnnotation> getAllAnnotations() {
        final SKMapSurfaceView surfaceView = getMapSurfaceView();
        if (surfaceView == null) {
            return null;
        }
        return surfaceView.getAllAnnotations();
    }

}
