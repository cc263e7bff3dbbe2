/*
 * Shows an airport map on a GateOverlay and marks flight gates on it. loadMap runs a background
 * task that rebuilds the map view and loads the airport's bounds from the iata argument. The task
 * then looks up the current gate and, when a previous flight id is given, that flight's arrival
 * gate, collecting the gate points in the gates list. Back on the main thread it attaches the view
 * and calls prepareLocationTracking, which places the camera using the fresh user location, the
 * gates list or the current gate. Balloon taps and long presses pass the chosen location to a
 * parent AirportFragment listener.
 */
package com.velbevik.view.fragment.map.impl;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.map.MapControl;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.Poi;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.osm.views.map.GateOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.fragment.airport2.AirportFragment;
import com.velbevik.view.fragment.map.BaseMapFragment;

import java.util.ArrayList;

import org.json.JSONObject;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.android.maps.c.g;

@SuppressLint("StaticFieldLeak")
public final class FlightMapFragment extends BaseMapFragment implements BaseMapView.BalloonListener {
    /**
     * Balloon view found in initViews, hidden at first and handed to the overlay in onMapLoaded;
     * cleared in onDestroy.
     */
    private View balloonLayout;
    private AirportPoi currentGate;
    /**
     * Points the camera fits in prepareLocationTracking; cleared and refilled on each loadMap run
     * from the background thread.
     */
    private ArrayList<GeoPoint> gates = new ArrayList<>();
    private AirportPoi previousGate;

    @Override
    public final MapControl createMapView(View root) {
        return newMapView();
    }

    @Override
    public final void onHeadingChanged(float value) {
        ((GateOverlay) this.mapView).setNorthOrientation(Math.round(value));
    }

    @Override
    public final boolean isAttached() {
        return this.mapView == null || ((GateOverlay) this.mapView).getLastLocation() == null;
    }

    @Override
    public final void onZoomChanged(float zoom) {
        ((GateOverlay) this.mapView).setNorthOrientation(Math.round(zoom));
    }

    @Override
    protected final void initLayout() {
    }

    @Override
    protected final void initViews(View root) {
        View bgView = root.findViewById(R.id.mapContentView);
        AppUtils.getColorValue(getContext(), R.color.mapBkgColor);
        bgView.setBackgroundColor(AppUtils.parseColorOrZero("#f2efe9"));
        this.balloonLayout = root.findViewById(R.id.balloon_main_layout);
        // Stays hidden until onMapLoaded gives the balloon to the overlay.
        this.balloonLayout.setVisibility(View.GONE);
        root.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
        root.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
    }

    @Override
    protected final boolean isReady() {
        return true;
    }

    @Override
    protected final void loadMap() {
        new AsyncTask() {
            private Boolean loadGates() {
                String estimatedGate;
                String arrivalTerminal;
                try {
                    // Runs on a background thread; the list is reset so a reload does not keep
                    // points from an earlier run.
                    FlightMapFragment.this.gates.clear();
                    FlightMapFragment.this.isReady();
                    try {
                        FlightMapFragment flightMapFragment = FlightMapFragment.this;
                        FlightMapFragment flightMapFragment2 = FlightMapFragment.this;
                        FlightMapFragment.this.getView();
                        // Each run replaces the map view field; if construction throws, the error
                        // is logged and the previous value stays.
                        flightMapFragment.mapView = flightMapFragment2.newMapView();
                    } catch (Exception ex) {
                        AppUtils.logThrowable(ex, false);
                    }
                    Bundle arguments = FlightMapFragment.this.getArguments();
                    // The bounds are looked up by the lowercased iata code plus a suffix, so iata
                    // XYZ gives xyz_airport and a missing iata gives _airport.
                    String airportSku = CommonUtils.orEmpty(arguments.getString("iata")).toLowerCase() + "_airport";
                    BoundingBox bounds = BoundingBox.loadBySku(airportSku, TripDao.getInstance(FlightMapFragment.this.getContext()));
                    // Pad the airport bounds slightly, clamped to valid coordinates
                    bounds.maxLatitude = Math.min(bounds.maxLatitude + 0.001d, 90.0d);
                    // Each edge moves outward by 0.001 degrees, for example a max longitude of
                    // 179.9995 becomes 180.0005 and is clamped to 180.
                    bounds.maxLongitude = Math.min(bounds.maxLongitude + 0.001d, 180.0d);
                    bounds.minLatitude = Math.max(bounds.minLatitude - 0.001d, -90.0d);
                    bounds.minLongitude = Math.max(bounds.minLongitude - 0.001d, -180.0d);
                    // Fixes the zoom range at 10 to 19; prepareLocationTracking later zooms to
                    // maxZoom or maxZoom - 1.
                    bounds.minZoom = 10;
                    bounds.maxZoom = 19;
                    ((GateOverlay) FlightMapFragment.this.mapView).showMapDef(bounds, false, false);
                    String gate = arguments.getString("gate");
                    // Without a gate argument no current gate is searched, and currentGate is left
                    // unchanged.
                    if (!CommonUtils.isBlank(gate)) {
                        FlightMapFragment flightMapFragment = FlightMapFragment.this;
                        String iata = arguments.getString("iata");
                        String terminal = arguments.getString("terminal");
                        boolean arrival = arguments.getBoolean("is_arrival");
                        TripDao tripDao = TripDao.getInstance(FlightMapFragment.this.getContext());
                        flightMapFragment.currentGate = AirportPoi.findAirport(gate, iata, terminal, arrival, tripDao);
                        ((GateOverlay) FlightMapFragment.this.mapView).setGateDepArr(FlightMapFragment.this.currentGate);
                        // The overlay has already received the lookup result, null included; only
                        // a found gate is added to gates.
                        if (FlightMapFragment.this.currentGate != null) {
                            FlightMapFragment.this.gates.add(FlightMapFragment.this.currentGate);
                        } else {
                            // When no exact gate is found, collectAirports is asked to add points
                            // for the same gate, iata and terminal to gates, with this fragment
                            // passed along.
                            AirportPoi.collectAirports(FlightMapFragment.this.gates, gate, arguments.getString("iata"), arguments.getString("terminal"), FlightMapFragment.this, TripDao.getInstance(FlightMapFragment.this.getContext()));
                        }
                    }
                    int prevId = arguments.getInt("previous_flight_id");
                    // A previous flight id of 0 or less, including a missing argument that reads
                    // as 0, skips the connecting-gate lookup.
                    if (prevId > 0) {
                        JSONObject prevDestinationItem = new JSONObject(DestinationQueries.getVisitsByIdmtrip(TripDao.getInstance(FlightMapFragment.this.getContext()), prevId));
                        String estimatedArrivalGate = prevDestinationItem.optString("estimated_arrival_gate");
                        String key = "estimated_arrival_gate";
                        // Prefers the estimated arrival gate and falls back to the arrival_gate
                        // key when the estimate is blank.
                        if (CommonUtils.isBlank(estimatedArrivalGate)) {
                            key = "arrival_gate";
                        }
                        estimatedGate = prevDestinationItem.optString(key);
                        // The previous flight's gate is looked up only when a gate value exists
                        // and the activity is still alive.
                        if (!CommonUtils.isBlank(estimatedGate) && !FlightMapFragment.this.isActivityGone()) {
                            String estimatedTerminal = prevDestinationItem.optString("estimated_arrival_terminal");
                            // The terminal uses the same estimate-first fallback as the gate.
                            if (CommonUtils.isBlank(estimatedTerminal)) {
                                arrivalTerminal = prevDestinationItem.optString("arrival_terminal");
                            } else {
                                arrivalTerminal = estimatedTerminal;
                            }
                            // If the stored item has no transport_arrival_airport object this
                            // throws; the outer catch logs it and the task reports failure.
                            String arrivalIata = prevDestinationItem.optJSONObject("transport_arrival_airport").optString("iata");
                            FlightMapFragment.this.previousGate = AirportPoi.findAirport(estimatedGate, arrivalIata, arrivalTerminal, true, TripDao.getInstance(FlightMapFragment.this.getContext()));
                            ((GateOverlay) FlightMapFragment.this.mapView).setGateArrDep(FlightMapFragment.this.previousGate);
                            // Searched as an arrival, with the same lookup-or-collect fallback
                            // used for the current gate.
                            if (FlightMapFragment.this.previousGate != null) {
                                FlightMapFragment.this.gates.add(FlightMapFragment.this.previousGate);
                            } else {
                                AirportPoi.collectAirports(FlightMapFragment.this.gates, estimatedGate, arrivalIata, arrivalTerminal, FlightMapFragment.this, TripDao.getInstance(FlightMapFragment.this.getContext()));
                            }
                        }
                    }
                    // onMapReady is called here on the background thread, before onPostExecute
                    // attaches the view.
                    FlightMapFragment.this.onMapReady();
                    // True tells onPostExecute to attach the map; any exception above returns
                    // false and the map stays unattached.
                    return true;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return false;
                }
            }

            @Override
            protected final void onPreExecute() {
            }

            @Override
            protected final Object doInBackground(Object... params) {
                return loadGates();
            }

            @Override
            protected final void onPostExecute(Object objSuccess) {
                Boolean success = (Boolean) objSuccess;
                // On failure, or once the activity is gone, nothing is attached or refreshed.
                if (!FlightMapFragment.this.isActivityGone() && success) {
                    if ((FlightMapFragment.this.mapView != null) && !FlightMapFragment.this.isActivityGone()) {
                        // Attaches the view, enables location, then places the camera;
                        // prepareLocationTracking reads the tile bounds set during loading.
                        FlightMapFragment.this.onMapLoaded();
                        ((GateOverlay) FlightMapFragment.this.mapView).setEnableMyLocation(true);
                        ((GateOverlay) FlightMapFragment.this.mapView).updateLocation(((GateOverlay) FlightMapFragment.this.mapView).getLastLocation());
                        FlightMapFragment.this.prepareLocationTracking();
                    } else if ((FlightMapFragment.this.mapView == null) && !FlightMapFragment.this.isActivityGone()) {
                        // Reached only when the rebuilt view is missing, in which case
                        // onMapUnavailable is called.
                        FlightMapFragment.this.onMapUnavailable();
                    }
                    // Runs after both branches; updateOverlays checks for a null map view itself.
                    FlightMapFragment.this.updateOverlays();
                }
            }
        }.execute(new Void[0]);
    }

    public final GateOverlay newMapView() {
        // Builds a GateOverlay for the iata argument; used by createMapView and by each loadMap
        // run.
        return new GateOverlay(getContext(), TripDao.getInstance(getContext()), getArguments().getString("iata"));
    }

    @Override
    protected final void onMapReady() {
        super.onMapReady();
        if (this.mapView == null) {
            return;
        }
        try {
            ((GateOverlay) this.mapView).l();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    protected final void onMapLoaded() {
        ((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) this.mapView);
        ((GateOverlay) this.mapView).setBaloonEvenHandler(this);
        ((GateOverlay) this.mapView).setNewViewBalon(this.balloonLayout);
    }

    @Override
    protected final void startLocationTracking() {
    }

    @Override
    protected final void prepareLocationTracking() {
        Location location = LocationCache.getInstance().getFreshLocation();
        BoundingBox mapTileDef = ((GateOverlay) this.mapView).getMapTileDef();
        // With a fresh location inside the airport bounds, the camera zooms to it one level below
        // max; otherwise the gates decide.
        if (location == null || !mapTileDef.containsLocation(location)) {
            ArrayList<GeoPoint> gates = this.gates;
            if (gates != null && !gates.isEmpty()) {
                // One gate zooms to that gate at max zoom; several gates are fitted together.
                if (this.gates.size() == 1) {
                    if (this.gates.get(0) != null) {
                        ((GateOverlay) this.mapView).zoomToLocation(this.gates.get(0).g(), (byte) mapTileDef.maxZoom);
                        return;
                    }
                    return;
                }
                ((GateOverlay) this.mapView).zoomToFit(this.gates);
            } else if (!mapTileDef.containsPoint(this.currentGate)) {
                // With no gates and the current gate outside the bounds, onGpsModeChanged centres
                // on the whole airport bounds instead.
                onGpsModeChanged(4);
            } else {
                ((GateOverlay) this.mapView).zoomToLocation(this.currentGate.g(), (byte) (mapTileDef.maxZoom - 1));
            }
        } else {
            ((GateOverlay) this.mapView).zoomToLocation(location, (byte) (mapTileDef.maxZoom - 1));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.balloonLayout = null;
    }

    @Override
    protected final BaseMapFragment.MapLoadTask createLoadTask(BoundingBox b, boolean cleanUp, boolean stopAfter, boolean forceResolveSheetName) {
        // The background step of this task does nothing, so base-class loads add no data to this
        // map.
        return new BaseMapFragment.MapLoadTask(b, false, cleanUp) {
            @Override
            protected final Object doInBackground(Object... params) {
                return null;
            }
        };
    }

    @Override
    public final boolean shouldHandleRequest(int specialId) {
        // Shows only the poi with this id; on success the map position is given the overlay's
        // maximum zoom level and the request counts as handled.
        if (((GateOverlay) this.mapView).showSingleItem(Poi.loadById(specialId, TripDao.getInstance(getContext())))) {
            ((GateOverlay) this.mapView).getMapViewPosition().a(((GateOverlay) this.mapView).getZoomLevelMax());
            return true;
        }
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.map_view;
    }

    @Override
    public final void onVisibilityChanged(boolean isResumed) {
        updateOverlays();
    }

    @Override
    public final void onItemTap(GeoPoint newPosition) {
        // Refreshes the overlays, then hands the tapped point to the map position.
        updateOverlays();
        ((GateOverlay) this.mapView).getMapViewPosition().b(newPosition);
    }

    @Override
    public final void onGpsModeChanged(int mode) {
        super.onGpsModeChanged(mode);
        BoundingBox tile = ((GateOverlay) this.mapView).getMapTileDef();
        // Without tile bounds there is nothing to fit.
        if (tile == null) {
            return;
        }
        // The centre of the airport bounds, used together with the fitting zoom from
        // computeViewParams.
        GeoPoint center = tile.getCenter();
        // data[0] is the zoom level that fits the tile bounds
        double[] data = GeoUtils.computeViewParams((BaseMapView) this.mapView, tile.minLatitude, tile.maxLatitude, tile.minLongitude, tile.maxLongitude, false);
        ((GateOverlay) this.mapView).getMapViewPosition().a((byte) ((int) data[0]));
        ((GateOverlay) this.mapView).getMapViewPosition().a(center.getLatitude(), center.getLongitude());
        ((GateOverlay) this.mapView).k();
    }

    @Override
    protected final String getScreenName() {
        return "Map";
    }

    public final void updateOverlays() {
        // Skipped before a map view exists or once the activity is gone.
        if (this.mapView != null && !isActivityGone()) {
            ((GateOverlay) this.mapView).reloadOverlays(false, true);
            ((GateOverlay) this.mapView).getOverlayController().l();
        }
    }

    @Override
    public final void onItemTap(AirportPoi location) {
    }

    @Override
    public final void onBalloonTap(g model, AirportPoi location, ItemOverlayBase overlayBase) {
        // Taps and long presses both report the location to a parent AirportFragment listener; any
        // other parent is ignored.
        if ((getParentFragment() instanceof AirportFragment.Listener)) {
            ((AirportFragment.Listener) getParentFragment()).onAnchorChanged(location);
        }
    }

    @Override
    public final void onItemLongPress(AirportPoi poi) {
        if ((getParentFragment() instanceof AirportFragment.Listener)) {
            ((AirportFragment.Listener) getParentFragment()).onAnchorChanged(poi);
        }
    }

    @Override
    public final boolean handleLocation(Location newLocation, TripDao db) {
        // A missing database, location or map view is reported as not handled.
        if (db == null || newLocation == null || this.mapView == null) {
            return false;
        }
        try {
            BoundingBox bounds = ((GateOverlay) this.mapView).getMapTileDef();
            // Returns true when the map has no bounds yet or the location falls inside them, and
            // false when it lies outside.
            if (bounds == null || bounds.containsLocation(newLocation)) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            // A failure while checking the bounds counts as handled.
            return true;
        }
    }

    @Override
    public final void onLocationResult(Location resultLocation, String objectName, int origin, int destination, String extra, boolean vertical, int extraData, boolean justCentered) {
    }
}
