/*
 * Shows the current trip's points on a BigMarkerOverlay map and forwards marker taps and GPS fixes
 * to a MapFragmentListener. isReady reads the route mode and street entry from preferences, and
 * onMapReady uses them to draw overlays, the featured POI and, in street mode, street paths.
 * onMapLoaded adds the map view to the layout and wires balloon events and zoom buttons. When a
 * cursor arrives, a load task reads POIs from it for the current trip day.
 */
package com.velbevik.view.fragment.map.impl;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.map.MapControl;
import com.velbevik.model.Poi;
import com.velbevik.model.StreetNames;
import com.velbevik.model.Trip;
import com.velbevik.mode.RoutageMode;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.osm.views.map.BigMarkerOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.map.BaseMapFragment;

public final class TripMapFragment extends BaseMapFragment
        implements BaseMapView.BalloonListener {

    private RoutageMode mapMode;

    /**
     * Street entry read from preferences. The value -1 means none, and then no street paths are
     * drawn.
     */
    private int streetViewId;

    @Override
    public final void onBalloonTap(org.mapsforge.android.maps.c.g geoPoint, AirportPoi poi, ItemOverlayBase itemOverlayBase) {
        // Shows the tapped POI and passes its trip id to the listener. The activity is checked
        // first, and the parent fragment only when the activity is not a listener.
        if (mapView == null || poi == null) return;
        ((BigMarkerOverlay) mapView).showLocation(poi.g(), poi.mtripId + "", poi.type, poi.subcategory, poi.description, false);
        if (getActivity() instanceof MapFragmentListener)
            ((MapFragmentListener) getActivity()).handleKey(poi.mtripId);
        else if (getParentFragment() instanceof MapFragmentListener)
            ((MapFragmentListener) getParentFragment()).handleKey(poi.mtripId);

    }
    @Override
    public final void onItemTap(AirportPoi poi){}

    @Override
    public final void onItemLongPress(AirportPoi poi) {
        // A long press clears every overlay on the map.
        if (mapView == null) return;
        ((BigMarkerOverlay) mapView).clearOverlays();
    }

    @Override
    public final void onHeadingChanged(float angle) {
        if (mapView == null) return;
        ((BigMarkerOverlay) mapView).setNorthOrientation(Math.round(angle));
    }

    @Override
    public final boolean isAttached() {
        // Returns true when there is no map or the map has no last location yet.
        return mapView == null || ((BigMarkerOverlay) mapView).getLastLocation() == null;
    }

    @Override
    public void onZoomChanged(float zoom) {
        if (mapView == null) return;
        ((BigMarkerOverlay) mapView).setNorthOrientation(Math.round(zoom));

    }

    @Override
    protected void initViews(View root) {
        // Zoom buttons start hidden. onMapLoaded hands them to the map view.
        root.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
        root.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
    }

    @Override
    protected boolean isReady() {
        Context ctx=getContext();
        // The mode falls back to EXPLORATION when none is stored. Both values are read here so
        // that onMapReady can use them.
        mapMode = RoutageMode.fromValue(AppPreferences.getRoutageMode(ctx, RoutageMode.EXPLORATION.value));
        streetViewId = AppPreferences.getStreetUserEntry(ctx);
        return true;
    }

    @Override
    protected void onMapReady() {
        super.onMapReady();
        if (mapView == null) return;
        // Failures while drawing overlays, the accommodation or street paths are logged, and the
        // map stays as far as it got.
        try {
            ((BigMarkerOverlay) mapView).refreshOverlays();
            ((BigMarkerOverlay) mapView).setAccomodation(Poi.loadFeaturedPoi(TripDao.getInstance(getContext())));
            if (mapMode == RoutageMode.STREETS && streetViewId != -1) {
                ((BigMarkerOverlay) mapView).setStreeViewPath(StreetNames.loadStreetPaths(streetViewId, TripDao.getInstance(getContext())));
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    protected void onMapLoaded() {
        // The map view is created outside the layout, so it is added to mapContentView before its
        // balloon listener and zoom buttons are set.
        if (mapView == null) return;
        ((LinearLayout) (getView().findViewById(R.id.mapContentView))).addView((View) mapView);

        ((BigMarkerOverlay) mapView).setBaloonEvenHandler(this);

        ((BigMarkerOverlay) mapView).setZoomButtons(getView().findViewById(R.id.zoomPlusIB),
                getView().findViewById(R.id.zoomMinusIB));
    }

    @Override
    public MapControl createMapView(View container) {
        return new BigMarkerOverlay(getContext(), TripDao.getInstance(getContext()));
    }

    @Override
    protected void initLayout() {
    }

    @Override
    protected void prepareLocationTracking() {
        AppHelper.restoreMapPosition((BaseMapView) mapView, getClass(),
                hasSavedPosition(), activityData);
    }

    @Override
    protected void startLocationTracking() {
        // Reports the GPS fix using the same listener lookup as balloon taps.
        if (getActivity() instanceof MapFragmentListener)
            ((MapFragmentListener) getActivity()).onGpsFixed();
        else if (getParentFragment() instanceof MapFragmentListener)
            ((MapFragmentListener) getParentFragment()).onGpsFixed();


    }

    @Override
    protected int getLayoutId() {
        return R.layout.trip_activity_map_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapMode = null;
    }

    @Override
    public final void onLocationResult(Location loc, String addressLine, int distance, int icon, String iconColor, boolean alterTitle, int polyLayers, boolean redrawRoutes) {
        if (mapView == null) return;
        ((BigMarkerOverlay) mapView).showLocation(loc, addressLine, distance, icon,
                iconColor, alterTitle);
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        if (mapView == null) return;
        // The cursor reaches the load task as its only parameter, with the map's tile definition
        // as the region.
        startLoadTask(((BigMarkerOverlay) mapView).getMapTileDef(),
                false, new Object[]{cursor}, true);
    }

    @Override
    protected String getScreenName() {
        return "Map-Trip";
    }

    @Override
    protected MapLoadTask createLoadTask(BoundingBox mapRegion,
                                         boolean animateChange, boolean shouldCancel, boolean hasVisibleArea) {
        return new MapLoadTask(mapRegion, false, animateChange) {

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // POIs from the cursor are loaded for the current day of the current trip
                    // template and tagged with its share id. Errors are logged, and the task
                    // returns no result.
                    Trip ctTrip = Trip.getCurrentTemplate(TripDao.getInstance(getContext()));
                    ((BigMarkerOverlay) mapView).loadPoisFromCursor((Cursor) params[0], ctTrip.currentDayNumber,
                            TripDao.getInstance(getContext()), true, ctTrip.shareId);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    AppUtils.closeCursor(null);
                }
                return null;
            }
        };
    }
}
