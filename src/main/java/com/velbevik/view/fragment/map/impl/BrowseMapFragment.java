/*
 * Shows a browsing map backed by an ItineraryOverlay. isReady reads the accommodation type from
 * activity data, and createMapView builds the overlay with that type plus an id list and text read
 * under keys from the parent callback. onMapReady loads the featured accommodation and, in street
 * mode, a street path; onMapLoaded attaches the view and wires balloon and zoom handling. Balloon
 * taps on tappable items or accommodation-type locations are forwarded as a key to a listener
 * activity or parent fragment. The background load task reads the main trip and its visits into
 * the overlay.
 */
package com.velbevik.view.fragment.map.impl;

import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.map.MapControl;
import com.velbevik.mode.RoutageMode;
import com.velbevik.model.Poi;
import com.velbevik.model.StreetNames;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.osm.views.map.ItineraryOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.fragment.map.BaseMapFragment;

import java.util.ArrayList;

import org.mapsforge.android.maps.c.g;

public final class BrowseMapFragment extends BaseMapFragment implements BaseMapView.BalloonListener {
    /**
     * Type code read in isReady; a tapped location of this type is forwarded like a tappable item,
     * and the value is passed to the overlay constructor.
     */
    private int accommodationType;
    /**
     * Used only when it is not -1 and the mode is STREETS, to load street paths in onMapReady.
     */
    private int streetViewId;
    private RoutageMode viewMode;

    @Override
    public final void onBalloonTap(g model, AirportPoi location, ItemOverlayBase overlayBase) {
        // Ignored once the activity is gone or when the tap carries no location; otherwise the
        // tapped item goes to the overlay before any forwarding.
        if (!isActivityGone() && location != null) {
            ((ItineraryOverlay) this.mapView).addOverlayItem(overlayBase);
            if ((model instanceof BaseMapView.TappableItem) || location.type == this.accommodationType) {
                // The activity listener takes precedence; the parent fragment is asked only when
                // the activity does not implement the listener.
                if ((getActivity() instanceof BaseMapFragment.MapFragmentListener)) {
                    if (!((BaseMapFragment.MapFragmentListener) getActivity()).handleKey(location.mtripId)) {
                        return;
                    }
                } else if ((getParentFragment() instanceof BaseMapFragment.MapFragmentListener)) {
                    ((BaseMapFragment.MapFragmentListener) getParentFragment()).handleKey(location.mtripId);
                }
            }
        }
    }

    @Override
    public final void onItemLongPress(AirportPoi location) {
        // A long press clears the overlay item by passing null, and is skipped when no map view
        // exists yet.
        if (this.mapView == null) {
            return;
        }
        ((ItineraryOverlay) this.mapView).addOverlayItem(null);
    }

    @Override
    public final void onHeadingChanged(float value) {
        ((ItineraryOverlay) this.mapView).setNorthOrientation(Math.round(value));
    }

    @Override
    public final boolean isAttached() {
        // True while there is no map view or the overlay has no last location yet.
        return this.mapView == null || ((ItineraryOverlay) this.mapView).getLastLocation() == null;
    }

    @Override
    public final void onZoomChanged(float zoom) {
        ((ItineraryOverlay) this.mapView).setNorthOrientation(Math.round(zoom));
    }

    @Override
    protected final void initLayout() {
    }

    @Override
    protected final void initViews(View root) {
        // Zoom buttons start hidden; onMapLoaded later hands them to the overlay.
        root.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
        root.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
    }

    @Override
    protected final boolean isReady() {
        // Stores the accommodation type that createMapView and onBalloonTap read; readiness is
        // always reported.
        this.accommodationType = this.activityData.getIntOrZero(getParentCallback().getAccommodationKey());
        return true;
    }

    @Override
    protected final void onMapReady() {
        super.onMapReady();
        // Nothing can be populated without a map view.
        if (this.mapView == null) {
            return;
        }
        try {
            ((ItineraryOverlay) this.mapView).l();
            ((ItineraryOverlay) this.mapView).setAccomodation(Poi.loadFeaturedPoi(TripDao.getInstance(getContext())));
            // Street paths load only in STREETS mode with a street id other than -1.
            if (this.viewMode != null && this.viewMode == RoutageMode.STREETS && this.streetViewId != -1) {
                ((ItineraryOverlay) this.mapView).setStreeViewPath(StreetNames.loadStreetPaths(this.streetViewId, TripDao.getInstance(getContext())));
            }
        } catch (Exception e) {
            // Load failures are logged and swallowed, so the map still shows without the
            // accommodation or path.
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    protected final void onMapLoaded() {
        ((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) this.mapView);
        ((ItineraryOverlay) this.mapView).setBaloonEvenHandler(this);
        ((ItineraryOverlay) this.mapView).setZoomButtons(getView().findViewById(R.id.zoomPlusIB), getView().findViewById(R.id.zoomMinusIB));
    }

    @Override
    protected final void prepareLocationTracking() {
        // Restores the map position keyed by this class, using the saved-position flag and
        // activity data.
        AppHelper.restoreMapPosition((BaseMapView) this.mapView, getClass(), hasSavedPosition(), this.activityData);
    }

    @Override
    protected final void startLocationTracking() {
        // Same precedence as balloon taps: a listener activity first, then a listener parent
        // fragment; if neither implements the listener, no one is notified.
        if ((getActivity() instanceof BaseMapFragment.MapFragmentListener)) {
            ((BaseMapFragment.MapFragmentListener) getActivity()).onGpsFixed();
        } else if ((getParentFragment() instanceof BaseMapFragment.MapFragmentListener)) {
            ((BaseMapFragment.MapFragmentListener) getParentFragment()).onGpsFixed();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.viewMode = null;
    }

    @Override
    public final void onLocationResult(Location resultLocation, String objectName, int origin, int destination, String extra, boolean vertical, int extraData, boolean justCentered) {
        // A centring-only result moves the camera, calls the overlay controller and stops; other
        // results are shown on the overlay with an empty name.
        if (justCentered) {
            centerOn(resultLocation);
            ((ItineraryOverlay) getMapView()).getOverlayController().l();
            return;
        }
        ((ItineraryOverlay) this.mapView).showLocation(resultLocation, "", origin, destination, extra, true);
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        // Starts a load over the overlay's current tile bounds, passing the cursor as the only
        // task parameter.
        startLoadTask(((ItineraryOverlay) this.mapView).getMapTileDef(), false, new Object[]{cursor}, true);
    }

    @Override
    protected final BaseMapFragment.MapLoadTask createLoadTask(BoundingBox b, boolean cleanUp, boolean stopAfter, boolean forceResolveSheetName) {
        return new BaseMapFragment.MapLoadTask(b, false, cleanUp) {
            @Override
            protected final Object doInBackground(Object... params) {
                Cursor c = null;
                try {
                    TripDao db = TripDao.getInstance(BrowseMapFragment.this.getContext());
                    // Loads the main trip; its current day number and share id go with the visit
                    // query into the overlay.
                    Trip journalTrip = Trip.loadMainTripWithFlags(db, true, true, false);
                    ((ItineraryOverlay) BrowseMapFragment.this.mapView).loadPoisFromCursor(Visit.queryVisitsExcluding("", db), journalTrip.currentDayNumber, db, false, journalTrip.shareId);
                    ((ItineraryOverlay) BrowseMapFragment.this.mapView).getOverlayController().l();
                    // Null is returned on success and on failure alike; errors are only logged.
                    return null;
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                    return null;
                } finally {
                    AppUtils.closeCursor(c);
                }
            }
        };
    }

    public final void refreshOverlay() {
        ((ItineraryOverlay) this.mapView).l();
    }

    @Override
    public final MapControl createMapView(View root) {
        ActivityCallbacks callbacks = getParentCallback();
        // The id list and label text come from activity data under keys named by the parent
        // callback, each defaulting to an empty string.
        return new ItineraryOverlay(getActivity(), TripDao.getInstance(getContext()), this.accommodationType, CommonUtils.parseIntList(this.activityData.getStringWithDefault(callbacks.getIdsKey(), ""), (ArrayList) null), this.activityData.getStringWithDefault(callbacks.getTextKey(), ""));
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.guide_browser_map_activity_map_view;
    }

    @Override
    protected final String getScreenName() {
        return "Map-Browse";
    }

    @Override
    public final void onItemTap(AirportPoi location) {
    }
}
