/*
 * Shows a map screen that, in routing mode, computes a route between a start and a destination
 * read from AppPreferences, and pages through the route's turn instructions in a banner gallery.
 * Once location tracking starts, an AsyncTask places the featured POI and the route endpoints on
 * the ItemOverlay map. In ROUTAGE mode it then runs RouteCalculationTask, which calls the Router,
 * draws the route and restarts loader 0 with the router's request id. The loader reads the
 * instructions from RouteDao, and onLoadFinished builds a BannerAdapter and restores the saved
 * direction index. Selecting a banner page stores its index and moves the map to that step;
 * onStateSaved clears the route and resets the stored map mode and direction.
 */
package com.velbevik.view.fragment.map.impl;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.RouteDao;
import com.velbevik.dao.TripDao;
import com.velbevik.guidance.RouteInstruction;
import com.velbevik.guidance.Router;
import com.velbevik.location.LocationCache;
import com.velbevik.map.MapControl;
import com.velbevik.mode.RoutageMode;
import com.velbevik.model.Poi;
import com.velbevik.model.StreetNames;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.osm.views.map.BaseMapView.BalloonListener;
import com.velbevik.osm.views.map.ItemOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.transport.TransportModeFragment;
import com.velbevik.view.fragment.transport.TransportModeOptionsFragment.TransportModeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as loader callbacks for route instructions, balloon listener and transport mode listener at
 * once; every map call here casts mapView to ItemOverlay, which createMapView always returns.
 */
public final class RouteMapFragment extends BaseMapFragment
        implements LoaderManager.LoaderCallbacks, BalloonListener,
        TransportModeListener {
    private TextView destinationText;
    private BannerGallery bannerGallery;
    private RouteDao routeItemDao;
    private LinearLayout bottomBanner;
    private RoutageMode mapMode;
    /**
     * Street path id read in isReady; -1 means none, and it is only used in STREETS mode.
     */
    private int streetViewId;
    /**
     * Filled in isReady from the start POI preference, while originId comes from the end POI
     * preference; getOriginPoint and the ROUTAGE setup use both fields as they are.
     */
    private int destinationId;
    private boolean publicTransportMode;
    private int originId;
    private double originLatitude;
    private double originLongitude;
    /**
     * Created lazily by RouteCalculationTask and set back to null in that task's finally block or
     * in onDestroy; onStateSaved cancels it if one exists.
     */
    private Router routeCalculator;
    private View routeModeContainer;
    private View destinationInfo;
    private TextView estimatedTimeText;
    /**
     * Set to 0 when a transport mode is chosen, overwritten from AppPreferences when instructions
     * load, and reset to -1 after each load.
     */
    private int currentBannerIndex;

    /**
     * Receives the instructions for the router's request id. A null or empty list clears the
     * gallery. Otherwise the stored direction index is restored only when it lies in 0..count-1;
     * for example, a stored 3 with 5 instructions selects the fourth page and moves the map marker
     * to that instruction's location.
     */
    @Override
    public void onLoadFinished(Loader loader, Object list) {
        // Unchecked cast; the loader built in onCreateLoader yields an ArrayList of
        // RouteInstruction or null.
        final ArrayList<RouteInstruction> instructions =
                (ArrayList<RouteInstruction>) list;

        // Stops without touching the gallery once the activity is gone.
        if (isActivityGone()) {
            return;
        }

        if (instructions == null || instructions.isEmpty()) {
            bannerGallery.setAdapter(null);
        } else {
            BannerAdapter bannerAdpter = new BannerAdapter(
                    instructions
            );
            bannerGallery.setAdapter(bannerAdpter);

            // A stored -1, written when the mode changes or the route is cleared, fails the range
            // check below and keeps page 0.
            currentBannerIndex = AppPreferences.getCurrentDirection(getContext());

            if (currentBannerIndex >= 0 && bannerGallery.getAdapter() != null
                    && bannerGallery.getAdapter().getCount() > currentBannerIndex) {
                bannerGallery.setCurrentItem(currentBannerIndex);
                final RouteInstruction item = instructions.get(currentBannerIndex);
                if (item != null && item.location != null) {
                    ((ItemOverlay) mapView).updateLocation(item.location.g());
                    ((ItemOverlay) mapView).getOverlayController().l();
                }
            }
        }

        // Cleared so no later code reuses this index; the lasting value stays in AppPreferences,
        // which the page listener updates.
        currentBannerIndex = -1;
    }

    /**
     * Acts only when AppState enables transport modes. Modes 2 and 1 set or clear
     * publicTransportMode, reset the stored direction to -1 and start a fresh route calculation.
     * Any other value starts no calculation.
     */
    @Override
    public void onTransportModeSelected(int mode) {
        final AppState appState = AppState.getState(getContext());
        if (appState.transportModesEnabled) {
            switch (mode) {
                case 2:
                    publicTransportMode = true;
                    currentBannerIndex = 0;
                    AppPreferences.setCurrentDirection(-1, getContext());
                    startRouteCalculation();
                    break;
                case 1:
                    publicTransportMode = false;
                    currentBannerIndex = 0;
                    AppPreferences.setCurrentDirection(-1, getContext());
                    startRouteCalculation();
                    break;
                // Mode 3 only clears the flag and falls through to default, so no recalculation
                // starts.
                case 3:
                    publicTransportMode = false;
                default:
                    break;
            }
        } else {
            // With modes disabled the route is computed without public transport, but no
            // recalculation is started here.
            publicTransportMode = false;
        }
    }

    /**
     * Each call starts a new RouteCalculationTask; mode changes and the ROUTAGE branch after map
     * setup both call it.
     */
    public void startRouteCalculation() {
        new RouteCalculationTask().execute();
    }

    /**
     * Opens the POI detail dialog for the tapped item, using its mtripId and type.
     */
    @Override
    public void onItemTap(AirportPoi item) {
        PoiDialogFragment.showPoi(getChildFragmentManager(), 11000,
                item.mtripId, item.type, false,
                0);
    }

    /**
     * Adds the tapped balloon to the map as an overlay item; ignored until the map view exists.
     */
    @Override
    public void onBalloonTap(org.mapsforge.android.maps.c.g gesture, AirportPoi item, ItemOverlayBase ballon) {
        if (mapView == null) {
            return;
        }

        ((ItemOverlay) mapView).addOverlayItem(ballon);
    }

    /**
     * A long press clears the map's overlays; ignored until the map view exists.
     */
    @Override
    public void onItemLongPress(AirportPoi overlayItem) {
        if (mapView == null) {
            return;
        }
        ((ItemOverlay) mapView).clearOverlays();
    }

    /**
     * Heading changes and zoom changes both feed setNorthOrientation with the value rounded to the
     * nearest int, e.g. 12.6 becomes 13.
     */
    @Override
    public void onHeadingChanged(float heading) {
        ((ItemOverlay) mapView).setNorthOrientation(Math.round(heading));
    }

    /**
     * Returns true while there is no map view or the map has no last location, and false once a
     * location is known.
     */
    @Override
    public boolean isAttached() {
        if (mapView == null) {
            return true;
        }

        final Location pos = ((ItemOverlay) mapView).getLastLocation();
        return pos == null;
    }

    @Override
    public void onZoomChanged(float f) {
        ((ItemOverlay) mapView).setNorthOrientation(Math.round(f));
    }

    /**
     * Adds the TransportModeFragment only when no fragment with that tag exists, so a recreated
     * fragment manager does not add a second copy. The zoom buttons, bottom banner and destination
     * info start hidden; destination info uses INVISIBLE, so it keeps its layout space, unlike
     * GONE.
     */
    @Override
    protected void initViews(View rootView) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag("route_mode_container");
        if (fragment == null) {
            TransportModeFragment modeFragment = new TransportModeFragment();
            fm.beginTransaction().add(R.id.routeModeContainer, modeFragment, "route_mode_container").commit();
        }

        rootView.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
        rootView.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);

        bottomBanner = (LinearLayout) rootView
                .findViewById(R.id.bottomBannerLL);
        bottomBanner.setVisibility(View.GONE);
        destinationInfo = rootView
                .findViewById(R.id.destinationInfoLL);
        destinationInfo.setVisibility(View.INVISIBLE);

        bannerGallery = (BannerGallery) rootView
                .findViewById(R.id.directionBannerGallery1);
        estimatedTimeText = (TextView) rootView.findViewById(R.id.estimatedTime);
        destinationText = (TextView) rootView.findViewById(R.id.destinationFinalTV);
        // Page changes store the direction index and reposition the map through
        // pageChangeListener.
        bannerGallery.setPageChangeListener(pageChangeListener);
        // The cancel icon clears the route through CancelClickListener, which calls onStateSaved.
        rootView.findViewById(R.id.cancelIV).setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Sets the transport mode container to visible only when AppState enables transport modes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        if (view == null) {
            return;
        }
        routeModeContainer = view.findViewById(R.id.routeModeContainer);
        if(routeModeContainer != null) {
            routeModeContainer.setVisibility(View.GONE);
        }
        final AppState appState = AppState.getState(getContext());
        // Replaces the GONE set just above with the AppState choice.
        routeModeContainer.setVisibility(appState.transportModesEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the route parameters from AppPreferences into fields and always returns true. The mode
     * defaults to EXPLORATION when none is stored, and publicTransportMode follows the stored
     * second-button state only when transport modes are enabled. It also opens the RouteDao that
     * the loader and route task read from; onDestroy closes it.
     */
    @Override
    protected boolean isReady() {
        final Context ctx = getContext();
        final AppState appState = AppState.getState(getContext());
        originId = AppPreferences.getEndPoiId(ctx);
        destinationId = AppPreferences
                .getStartPoiId(ctx);
        originLatitude = AppPreferences.getStartLat(ctx);
        originLongitude = AppPreferences.getStartLon(ctx);
        mapMode = RoutageMode
                .fromValue(AppPreferences.getRoutageMode(ctx, RoutageMode.EXPLORATION.value));
        if (appState.transportModesEnabled) {
            publicTransportMode = AppPreferences.isSecondBtnChecked(ctx);
        } else {
            publicTransportMode = false;
        }
        streetViewId = AppPreferences.getStreetUserEntry(ctx);
        routeItemDao = new RouteDao(getContext());
        return true;
    }

    /**
     * Clears the overlays, sets the featured POI as accommodation and, in STREETS mode with a
     * stored street id, adds its street paths. Any exception is logged, and the map keeps whatever
     * was set before it.
     */
    @Override
    protected void onMapReady() {
        super.onMapReady();
        if (mapView == null) {
            return;
        }

        try {
            ((ItemOverlay) mapView).clearOverlays();
            final Poi listPi = Poi.loadFeaturedPoi(TripDao.getInstance(getContext()));
            ((ItemOverlay) mapView)
                    .setAccomodation(listPi);
            if (mapMode == RoutageMode.STREETS
                    && streetViewId != -1) {

                ((ItemOverlay) mapView).setStreeViewPath(StreetNames
                        .loadStreetPaths(streetViewId,TripDao.getInstance(getContext())));
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Inserts the map view into the mapContentView layout, registers this fragment for balloon
     * events and hands the zoom buttons, hidden in initViews, to the map.
     */
    @Override
    protected void onMapLoaded() {
        ((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) mapView);
        ((ItemOverlay) mapView).setBaloonEvenHandler(this);
        ((ItemOverlay) mapView).setZoomButtons(getView().findViewById(R.id.zoomPlusIB),
                getView().findViewById(R.id.zoomMinusIB));
    }

    /**
     * Restores a stored map position for this fragment class, using hasSavedPosition and
     * activityData from the base class.
     */
    @Override
    protected void prepareLocationTracking() {
        AppHelper.restoreMapPosition(((BaseMapView) mapView), this.getClass(),
                hasSavedPosition(), activityData);
    }

    /**
     * In the nearby-around-me mode it only passes a fresh cached location's coordinates to the map
     * position, when such a location exists. In other modes, an intent POI id above 0 that the map
     * can show alone ends the method. Otherwise an AsyncTask sets up the overlays off the main
     * thread and, in ROUTAGE mode, starts the route calculation from onPostExecute.
     */
    @Override
    protected void startLocationTracking() {
        if (mapMode == RoutageMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
            final Location location = LocationCache.getInstance().getFreshLocation();
            if (location != null) {
                ((ItemOverlay) mapView).getMapViewPosition().a(location.getLatitude(), location.getLongitude());
            }
        } else {
            // A missing extra gives -1, which, like 0, skips the single-item path.
            final int centeredPoiId = getActivity().getIntent().getIntExtra(
                    "ID_POI_KEY_TO_CENTER", -1);
            if (centeredPoiId > 0) {
                if (((ItemOverlay) mapView)
                        .showSingleItem(Poi.loadById(centeredPoiId, TripDao.getInstance(getContext())))) {
                    return;
                }
            }

            new AsyncTask<Integer, Integer, Object>() {
                @Override
                protected Object doInBackground(Integer... params) {
                    return computeResult();
                }

                // Returns the destination name only in ROUTAGE mode when both the route input and
                // the origin point exist. Every other path returns null, including any exception,
                // which is swallowed.
                private Object computeResult() {
                    try {
                        final Poi listPi = Poi.loadFeaturedPoi(TripDao.getInstance(getContext()));
                        ((ItemOverlay) mapView)
                                .setAccomodation(listPi);
                        switch (mapMode) {
                            case STREETS:
                                if (streetViewId != -1) {
                                    ((ItemOverlay) mapView)
                                            .setStreeViewPath(StreetNames.loadStreetPaths(streetViewId, TripDao.getInstance(getContext())));
                                }
                                break;
                            case ROUTAGE:
                                final Poi input = getRouteInput();
                                final org.mapsforge.core.model.GeoPoint origin = getOriginPoint();
                                // Loaded from destinationId, which isReady filled from the start
                                // POI preference, and passed as the first route point.
                                Poi origenPoi = Poi.loadById(destinationId, TripDao.getInstance(getContext()));
                                // When either value is missing, control falls through to default
                                // and the method returns null.
                                if (input != null && origin != null) {
                                    ((ItemOverlay) mapView)
                                            .setRoutePoints(origenPoi, input);
                                    return input.name;
                                }
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }

                    return null;
                }

                // In ROUTAGE mode a non-null name shows the destination, reveals the banner and
                // info views and starts the route calculation, while a null result leaves them
                // hidden. Modes other than ROUTAGE and STREETS reset the route state through
                // onStateSaved.
                @Override
                protected void onPostExecute(Object result) {
                    try {
                        if (isActivityGone()) {
                            return;
                        }

                        switch (mapMode) {
                            case ROUTAGE:
                                if (result != null) {
                                    destinationText.setText(result.toString());
                                    bottomBanner.setVisibility(View.VISIBLE);
                                    destinationInfo.setVisibility(View.VISIBLE);
                                    startRouteCalculation();
                                }
                                break;
                            case STREETS:
                                break;
                            default:
                                onStateSaved();
                                break;
                        }
                    } catch (Exception e) {
                    }

                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    /**
     * Destroys instruction loader 0, closes the RouteDao, detaches the gallery adapter, destroys
     * any router and drops view references and the page listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
        mapMode = null;
        if (routeItemDao != null) {
            routeItemDao.close();
            routeItemDao = null;
        }
        if(bannerGallery != null) {
            bannerGallery.setAdapter(null);
            bannerGallery = null;
        }
        if(bottomBanner != null) {
            bottomBanner.removeAllViews();
            bottomBanner = null;
        }
        destinationInfo = null;
        routeModeContainer = null;
        estimatedTimeText = null;
        if (routeCalculator != null) {
            routeCalculator.destroy();
            routeCalculator = null;
        }
        pageChangeListener = null;
        mapMode = null;
    }

    /**
     * Loads the POI by id. If the map can show it alone, it passes a zoom level two below the
     * map's maximum to the map position (16 when the maximum is 18) and reports the request
     * handled.
     */
    @Override
    public boolean shouldHandleRequest(int poiId) {
        boolean handled = false;
        final Poi poi = Poi.loadById(poiId, TripDao.getInstance(getContext()));
        if (((ItemOverlay) mapView).showSingleItem(poi)) {
            ((ItemOverlay) mapView).getMapViewPosition()
                    .a((byte) (((ItemOverlay) mapView).getZoomLevelMax() - 2));
            handled = true;
        }
        return handled;
    }

    /**
     * Clears the route display. It cancels a router if one exists, hides the banner, destination
     * info and mode container, refreshes the overlays and empties the gallery. It then stores
     * EXPLORATION through setMapModeFor and -1 as the direction, so a later load restores no page;
     * the mapMode field itself is left unchanged.
     */
    @Override
    public void onStateSaved() {
        if (routeCalculator != null) {
            routeCalculator.cancel();
        }
        bottomBanner.setVisibility(View.GONE);
        destinationInfo.setVisibility(View.INVISIBLE);
        final View view = routeModeContainer;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        ((ItemOverlay) mapView).refreshOverlays();
        bannerGallery.setAdapter(null);
        AppPreferences.setMapModeFor(2, RoutageMode.EXPLORATION.value,
                getContext());
        AppPreferences.setCurrentDirection(-1, getContext());
    }

    /**
     * Returns a load task whose background step returns null without loading anything;
     * renderLabels and renderContour are not passed on to the base task.
     */
    @Override
    protected MapLoadTask createLoadTask(BoundingBox bb, boolean renderTrails, boolean renderLabels, boolean renderContour) {
        return new BaseMapFragment.MapLoadTask(bb, false, renderTrails) {
            @Override
            protected Object doInBackground(Object[] params) {
                return null;
            }
        };
    }

    /**
     * Reads the preferences fresh instead of using the isReady fields, and returns a POI only in
     * ROUTAGE mode with an end POI id set. Either stored start coordinates or a start POI id must
     * also be present. Both branches load the same end POI; otherwise the result is null.
     */
    public Poi getRouteInput() {
        final int destId = AppPreferences
                .getEndPoiId(getContext());
        int originIn = AppPreferences
                .getStartPoiId(getContext());
        double originLatIn = AppPreferences
                .getStartLat(getContext());
        double originLongIn = AppPreferences
                .getStartLon(getContext());
        final boolean maneuver = mapMode == RoutageMode.ROUTAGE;
        // -500 marks an unset coordinate
        final boolean locatePoi = maneuver
                && (originLatIn != -500.0) && (originLongIn != -500.0)
                && destId != -1;
        final boolean routeAroundMe = maneuver
                && (destId != -1)
                && originIn != -1;
        if (locatePoi) {
            return Poi.loadById(destId, TripDao.getInstance(getContext()));
        } else if (routeAroundMe) {
            return Poi.loadById(destId, TripDao.getInstance(getContext()));
        }
        return null;
    }

    /**
     * Works from the fields set in isReady. With stored start coordinates and originId set, it
     * returns those coordinates. Otherwise, with both ids set, it returns the POI for
     * destinationId, which this return requires to be a GeoPoint subtype. Any other case, or a
     * mode other than ROUTAGE, gives null.
     */
    public org.mapsforge.core.model.GeoPoint getOriginPoint() {
        final boolean maneuver = mapMode == RoutageMode.ROUTAGE;
        final boolean locatePoi = maneuver
                && (originLatitude != -500.0)
                && (originLongitude != -500.0)
                && originId != -1;
        final boolean routeAroundMe = maneuver
                && originId != -1 && destinationId != -1;
        if (locatePoi) {
            return new org.mapsforge.core.model.GeoPoint(originLatitude,
                    originLongitude);
        } else if (routeAroundMe) {
            return Poi.loadById(destinationId, TripDao.getInstance(getContext()));
        } else {
            return null;
        }
    }

    /**
     * Builds a loader that reads instructions from RouteDao for the request id stored under
     * KY_DATA; a null bundle or any exception gives null, which onLoadFinished treats as an empty
     * route.
     */
    @Override
    public Loader<ArrayList<RouteInstruction>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<ArrayList<RouteInstruction>>(getActivity()) {

            @Override
            public ArrayList<RouteInstruction> loadInBackground() {
                return loadData();
            }

            private ArrayList<RouteInstruction> loadData() {
                ArrayList<RouteInstruction> items = null;
                try {
                    items = args == null ? null
                            : routeItemDao.getInstructions(args
                            .getString("KY_DATA"));
                } catch (final Exception e) {
                }

                return items;
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // AsyncTaskLoader does not load on its own from onStartLoading, so forceLoad is
                // needed here; it reloads on every start instead of reusing a delivered result.
                forceLoad();
            }
        };
    }

    /**
     * Empties the gallery when the loader is reset, unless the activity is gone.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (isActivityGone()) {
            return;
        }

        bannerGallery.setAdapter(null);
    }

    /**
     * Always builds an ItemOverlay on TripDao, which every cast of mapView in this class depends
     * on.
     */
    @Override
    public MapControl createMapView(View rootView) {
        final Context ctx = getContext();
        return new ItemOverlay(ctx,
                TripDao.getInstance(ctx));
    }

    /**
     * Location results are ignored on this screen.
     */
    @Override
    public void onLocationResult(Location location, String errorText, int speedLimitText, int speed, String label, boolean range, int rc, boolean updateNorthAngle) {
    }

    @Override
    protected void initLayout() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_navigation_view;
    }

    @Override
    protected String getScreenName() {
        return "Map-Routing";
    }

    /**
     * Only page selection acts. It stores the index as the current direction, moves the location
     * marker to that instruction's point and fits the view to one leg of the route.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            AppPreferences.setCurrentDirection(position, getContext());
            final BannerAdapter bannerAdapter = (BannerAdapter) bannerGallery.getAdapter();
            final RouteInstruction item = bannerAdapter.getItemAt(position);
            if (item == null) {
                return;
            }

            // A Location with an empty provider name only carries the instruction's coordinates to
            // updateLocation.
            final Location curLoc = new Location("");
            curLoc.setLatitude(item.location.getLatitude());
            curLoc.setLongitude(item.location.getLongitude());
            ((ItemOverlay) mapView).updateLocation(curLoc);

            final ArrayList<org.mapsforge.core.model.GeoPoint> geoPoints = new ArrayList<>();
            // Page 0 fits the origin and the first instruction; page n fits instructions n and
            // n-1, so page 3 uses instructions 3 and 2.
            if (position == 0) {
                geoPoints.add(getOriginPoint());
                geoPoints.add(item.location);
            } else {
                final int prevPosition = position - 1;
                if (prevPosition >= 0) {
                    geoPoints.add(item.location);
                    geoPoints.add(bannerAdapter.getItemAt(prevPosition).location);
                }
            }

            // Only zoom[0] of the computeFitView result is used, narrowed to a byte for the map
            // position.
            final double[] zoom = GeoUtils.computeFitView(geoPoints, (BaseMapView) mapView);
            ((ItemOverlay) mapView).getMapViewPosition()
                    .a((byte) zoom[0]);
        }
    };

    /**
     * Runs the Router off the main thread and returns drawRoute's values as boxed doubles, or
     * null. onPostExecute needs at least three values: index 0 is read as a byte, and 1 and 2 form
     * a GeoPoint.
     */
    private final class RouteCalculationTask extends AsyncTask<Uri, Void, Double[]> {

        @Override
        protected Double[] doInBackground(Uri... params) {
            return calculateRoute();
        }

        private Double[] calculateRoute() {
            try {
                // Requests a collection before routing; an OutOfMemoryError below requests another
                // one, and the task then returns null.
                System.gc();

                final Poi input = getRouteInput();
                final Context ctx = getContext();
                org.mapsforge.core.model.GeoPoint originPoint = null;
                // With geolocation enabled and a last map location, that location becomes the
                // origin and is saved as the start coordinates, narrowed to float. Otherwise
                // getOriginPoint supplies the origin.
                if (AppPreferences.isGeoLocEnabled(ctx)) {
                    final Location lastLocation = ((ItemOverlay) mapView).getLastLocation();
                    if (lastLocation != null) {
                        originPoint = new org.mapsforge.core.model.GeoPoint(lastLocation);
                        AppPreferences.setStartLat((float) originPoint.getLatitude(), ctx);
                        AppPreferences.setStartLon((float) originPoint.getLongitude(), ctx);
                    }
                }

                if (originPoint == null) {
                    originPoint = getOriginPoint();
                }

                // Start and destination at the same point return null without routing;
                // onPostExecute then branches on whatever router state exists.
                if (GeoUtils.samePoint(input, originPoint)) {
                    return null;
                }

                // The router is created only while the activity exists, and it is reused until
                // onPostExecute's finally block destroys it.
                if (!isActivityGone()) {
                    if (routeCalculator == null) {
                        routeCalculator = new Router(ctx,
                                TripDao.getInstance(getContext()));
                    }
                }
                routeCalculator.calculate(ctx, input,
                        originPoint, routeItemDao, publicTransportMode);
                // The route points are read back from RouteDao under the router's request id and
                // drawn on the map.
                if (routeCalculator != null && !routeCalculator.isFailed()
                        && routeCalculator.hasRoute) {
                    final ArrayList<org.mapsforge.core.model.GeoPoint> pois = routeItemDao.findRoutePoints(routeCalculator.requestId);
                    return CommonUtils.boxDoubles(((ItemOverlay) mapView)
                            .drawRoute(pois, routeCalculator.active));
                }

            } catch (final OutOfMemoryError e) {
                System.gc();
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
            return null;
        }

        /**
         * Dismisses the loading dialog and then branches on the router. On success it moves the
         * map, shows the time estimate and restarts loader 0 with the request id. A failed router
         * maps its error id to a message, and a missing router shows a message chosen by
         * publicTransportMode. Once past the activity check, finally destroys the router, so each
         * calculation gets a new one.
         */
        @Override
        protected void onPostExecute(Double[] params) {
            if (isActivityGone()) {
                return;
            }
            try {
                MessageDialog.dismissLoading(getActivity().getSupportFragmentManager());
                if (routeCalculator != null && !routeCalculator.isFailed()
                        && routeCalculator.hasRoute) {
                    try {
                        // Requires more than two values, so indexes 0 to 2 exist.
                        if (params != null && params.length > 2) {
                            ((ItemOverlay) mapView).getMapViewPosition().a(
                                    params[0].byteValue());
                            ((ItemOverlay) mapView).getMapViewPosition().a(
                                    new org.mapsforge.core.model.GeoPoint(params[1],
                                            params[2]));
                        }
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                    estimatedTimeText.setText("");
                    final double totalTime = routeCalculator.totalTime;
                    // The estimate is shown only below 90 in whatever unit formatMinutes takes: 25
                    // shows " ~" followed by the formatted 25, while 90 or more leaves the text
                    // empty.
                    if (totalTime < 90) {
                        final String minutes = AppUtils.formatMinutes(
                                (int) totalTime, getContext(),
                                true);
                        if (!CommonUtils.isBlank(minutes)) {
                            estimatedTimeText.setText(String.format(" ~%s", minutes));
                        }
                    }
                    // restartLoader, unlike initLoader, makes loader 0 reload for the new request
                    // id even when it already holds earlier data.
                    Bundle b = new Bundle();
                    b.putString("KY_DATA", routeCalculator.requestId);
                    getLoaderManager().restartLoader(0, b,
                            RouteMapFragment.this);
                    // Even a drawn route can carry one of these two error ids; either one clears
                    // the route and shows its message.
                    switch (routeCalculator.errorResId) {
                        case R.string.No_public_transport_near_POI:
                            onStateSaved();
                            ((BaseMtripActivity) getActivity()).showMessage(routeCalculator.errorResId);
                            break;
                        case R.string.There_is_no_foot_path_between_specified_locations__:
                            onStateSaved();
                            ((BaseMtripActivity) getActivity()).showMessage(routeCalculator.errorResId);
                            break;
                    }
                    ((ItemOverlay) mapView).getOverlayController().l();
                } else if (routeCalculator != null) {
                    switch (routeCalculator.errorResId) {
                        // Error id 1 shows the destination POI alone on the map before clearing
                        // the route.
                        case 1:
                            ((ItemOverlay) RouteMapFragment.this.mapView).showSingleItem(getRouteInput());
                            onStateSaved();
                            break;
                        case R.string.No_public_transport_near_POI:
                            onStateSaved();
                            ((BaseMtripActivity) getActivity()).showMessage(routeCalculator.errorResId);
                            break;
                        case R.string.We_cannot_calculate_the_routing_between_the_specified_locations:
                            onStateSaved();
                            ((BaseMtripActivity) getActivity()).showMessage(routeCalculator.errorResId);
                            break;
                        // Any unlisted error id clears the route without a message.
                        default:
                            onStateSaved();
                            break;
                    }
                } else {
                    onStateSaved();
                    if (publicTransportMode) {
                        ((BaseMtripActivity) getActivity())
                                .showMessage(R.string.No_public_transport_near_POI);
                    } else {
                        ((BaseMtripActivity) getActivity())
                                .showMessage(R.string.We_cannot_calculate_the_routing_between_the_specified_locations);
                    }
                }

            } catch (Exception e) {
            } finally {
                if (routeCalculator != null) {
                    routeCalculator.destroy();
                    routeCalculator = null;
                }
            }
        }

        /**
         * Shows the info dialog with a Cancel label before the background work starts;
         * onPostExecute dismisses it through MessageDialog.
         */
        @Override
        protected void onPreExecute() {
            AppNavigator.showInfoDialog(getActivity()
                            .getSupportFragmentManager(), getString(R.string.Cancel),
                    getString(R.string.We_are_computing_the_route_to_your_destination),
                    645);
            if (isActivityGone()) {
                return;
            }
            super.onPreExecute();
        }

    }

    /**
     * Pager adapter with one directions_banner page per instruction; each page's key object is its
     * inflated view, so isViewFromObject compares identity.
     */
    public final class BannerAdapter extends PagerAdapter {
        final List<RouteInstruction> items;
        LayoutInflater inflater;

        public BannerAdapter(List<RouteInstruction> items) {
            this.items = items;
        }

        public final RouteInstruction getItemAt(final int index) {
            return items.get(index);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The inflater is fetched once from the first container's context and reused for later
            // pages.
            if (inflater == null) {
                inflater = (LayoutInflater) container.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            }
            final View v = inflater.inflate(R.layout.directions_banner,
                    container, false);
            BannerHolder holder = new BannerHolder(v);
            final RouteInstruction item = items.get(position);
            // The instruction text is built by getText off the main thread; the distance and turn
            // symbol below are set at once.
            new AsyncTask() {

                private final int requestedPosition = position;

                @Override
                protected Object doInBackground(Object[] params) {
                    return loadText();
                }

                private String loadText() {
                    String label = null;

                    try {
                        String tmp = item.getText(getContext(), TripDao.getInstance(getContext()));
                        // Removes empty "()" pairs from the text before formatting.
                        tmp = tmp.replace("()", "");
                        return CommonUtils.formatText(tmp);
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }

                    // After an exception label is still null, so onPostExecute passes null to
                    // setText.
                    return label;
                }

                @Override
                protected void onPostExecute(Object tmp) {
                    final String instruction = (String) tmp;

                    super.onPostExecute(instruction);

                    // Stops when the activity is gone or the holder has no instruction view.
                    if (isActivityGone()) {
                        return;
                    }

                    if (position != requestedPosition || holder == null
                            || holder.instructionText == null) {
                        return;
                    }

                    holder.instructionText.setText(instruction);
                }
            }.execute();
            final Context ctx = getContext();
            // Distances under 0.1 give no label and hide the distance view; for example, 0.05
            // hides it while 0.3 is formatted according to the miles preference.
            final String distanceLabel = item.distance < 0.1 ? "" : GeoUtils
                    .formatDistance(ctx, item.distance, AppPreferences.usesMilesUnit(ctx));
            if (distanceLabel != null && distanceLabel.length() > 0) {
                holder.distanceText.setVisibility(View.VISIBLE);
                holder.distanceText.setText(distanceLabel);
            } else {
                holder.distanceText.setVisibility(View.GONE);
            }
            holder.directionText.setText(item.getTurnSymbol());
            container.addView(v);
            return v;
        }

        /**
         * The cast to LinearLayout requires directions_banner's root view to be one.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Looks up the three text views of one banner page once, when it is constructed.
     */
    static final class BannerHolder {
        final TextView directionText;
        final TextView instructionText;
        final TextView distanceText;

        public BannerHolder(View root) {
            directionText = (TextView) root
                    .findViewById(R.id.directionTV);
            instructionText = (TextView) root
                    .findViewById(R.id.directionsInstructionsTV);
            distanceText = (TextView) root.findViewById(R.id.distanceTV);
        }
    }
}
