/*
 * Map view for an airport that shows gate markers, departure and arrival gate markers and, when
 * zoomed in close, POIs for one saved subject. The constructor renders a gate marker layout once
 * into a bitmap shared by every GateItem. showMapDef stores the tile definition and zoom limits,
 * and loadPoisAsync does nothing until it has one. The background load fills the points and touch
 * block overlays. When it finishes, it re-appends the start and end markers set by setGateDepArr
 * and setGateArrDep, then requests a redraw.
 */
package com.velbevik.osm.views.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.model.OsmPoint;
import com.velbevik.model.Poi;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.MarkerPoiGateVector;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.osm.views.overlay.LabelledItemOverlay;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.airport.GuideListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Define overlay of airport
 */
public final class GateOverlay extends BaseMapView {
    /**
     * Built once in the constructor and returned by every GateItem, so all gate markers share one
     * drawable.
     */
    final BitmapDrawable gateIcon;
    private final int numberTextSize;
    /**
     * Names the cached map file and selects which airport markers are added on each load.
     */
    private final String cityCode;

    /**
     * Constructor
     *
     * @param context context whic create
     * @param tripDao data access
     */
    public GateOverlay(final Context context, final TripDao tripDao, final String cityCode) {
        super(context, tripDao);
        this.cityCode = cityCode;
        final int color = Color.parseColor("#4D4D4F");
        // alamacena gate icon
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View markerLayout = inflater.inflate(R.layout.poi_marker_gate_layout, null);
        AppUtils.ensureLayoutParams(markerLayout);
        final MarkerPoiGateVector myMarker = markerLayout.findViewById(R.id.markerVector1);
        // Sets the color and empties the marker text, so the icon is only the bubble.
        myMarker.setSubjectMarkert(color);
        // The layout has not been measured yet, so both sizes and both specs are 0, which is
        // UNSPECIFIED mode. The layout takes the size it asks for and is then laid out at that
        // size.
        markerLayout.measure(View.MeasureSpec.getSize(markerLayout.getMeasuredWidth()), View.MeasureSpec.getSize(markerLayout.getMeasuredHeight()));
        markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
        // The drawing cache is enabled only long enough to capture the rendered layout into a
        // bitmap.
        markerLayout.setDrawingCacheEnabled(true);
        final BitmapDrawable drawable = new BitmapDrawable(getResources(), Bitmap.createBitmap(markerLayout.getDrawingCache()));
        markerLayout.setDrawingCacheEnabled(false);
        gateIcon = org.mapsforge.android.maps.c.c.a(drawable);
        numberTextSize = getResources().getDimensionPixelSize(R.dimen.view_marker_gate_number_text_size_new);
    }

    // actions: setGateDepArr / setGateArrDep

    /**
     * Set departure/gate information
     *
     * @param gate data
     */
    public final void setGateDepArr(AirportPoi gate) {
        // A null gate leaves the current start marker in place but still requests a redraw.
        // Removing before appending puts the item at the end of the waypoint list.
        if (gate != null) {
            startMarker = createDepartureItem(gate);
            final List items = this.waypointOverlay.getItems();
            items.remove(startMarker);
            items.add(startMarker);
        }
        // redibuja
        getOverlayController().l();
    }

    /**
     * Used for both the departure and the arrival marker. Its getDrawable builds a new drawable
     * through BalloonMarkerFactory on each call, from the item's point and the current projection.
     */
    private TappableItem createDepartureItem(AirportPoi data) {
        return new TappableItem(data) {
            @Override
            public final Drawable getDrawable(AirportPoi data) {
                return BalloonMarkerFactory.createFlightGateMarker(new OsmPoint(data), getProjection(), getContext());
            }
        };
    }

    /**
     * Set departure/gate information
     *
     * @param gate data
     */
    public final void setGateArrDep(AirportPoi gate) {
        // Same steps as setGateDepArr, but for endMarker; both markers share the same item type
        // and drawable.
        if (gate != null) {
            endMarker = createDepartureItem(gate);
            final List items = this.waypointOverlay.getItems();
            items.remove(endMarker);
            items.add(endMarker);
        }
        // redibuja
        getOverlayController().l();
    }

    /**
     * Get overlay item for gate point
     *
     * @param data item
     * @return overlay item
     */
    public final GateItem createGateItem(final AirportPoi data) {
        return new GateItem(data) {
            @Override
            public final Drawable getDrawable(final AirportPoi point) {
                return gateIcon;
            }
        };
    }

    /**
     * An inner class, so each item reads the enclosing view's numberTextSize. Gate items show a
     * number label but are neither tappable nor enabled.
     */
    public abstract class GateItem extends LabelledItemOverlay<AirportPoi> {

        public GateItem(AirportPoi data) {
            super(data);
        }

        /**
         * Get label text size
         *
         * @return size
         */
        @Override
        public final float getTextSize() {
            return numberTextSize;
        }

        /**
         * Get label text
         *
         * @return gate number or empty text
         */
        @Override
        public final String getLabel() {
            // An item with no data shows an empty label; otherwise the gate number is turned into
            // text.
            return item != null ? String.valueOf(item.gateNumber) : "";
        }

        @Override
        public final boolean isTappable() {
            return false;
        }

        @Override
        public final boolean isEnabled() {
            return false;
        }
    }

    @Override
    protected final void initOverlays() {
        final List<org.mapsforge.android.maps.c.d> overlays = this.getOverlays();
        // The contains checks prevent adding an overlay twice when initOverlays is called again.
        if (!overlays.contains(touchBlockOverlay)) {
            overlays.add(touchBlockOverlay);
        }
        // agrega overlays de my location
        overlays.add(this.getMyLocationOverlay());
        overlays.add(getUserPositionRouting());
        // agrega path overlay
        if (pathOverlay != null && !overlays.contains(pathOverlay)) {
            overlays.add(pathOverlay);
        }
        // agrega icon overlay
        if (!overlays.contains(pointsOverlay)) {
            overlays.add(pointsOverlay);
        }
        if (!overlays.contains(waypointOverlay)) {
            overlays.add(waypointOverlay);
        }

        // agrega ballon listener
        if (balloonOverlay != null) {
            // Removed and appended again so that the balloon overlay comes after every overlay
            // added before it in the list.
            overlays.remove(balloonOverlay);
            overlays.add(balloonOverlay);
        }
        if (AppState.getState(this.getApplicationContext()).poiOverlayEnabled) {
            overlays.add(poiOverlay);
        }
        // agrega layer de identificadores
        overlays.add(mainOverlay);
        overlays.add(showLabel(null));
    }

    @Override
    protected final File getCacheFile(final Context context) {
        return new File(AppPaths.getInstance(context).getMapPath(CommonUtils.orEmpty(cityCode).toLowerCase() + "_airport"));
    }

    @Override
    public final boolean showSingleItem(final Poi poi) {
        // Returns false at once when poi is null or poi.i() returns false.
        if (poi == null || !poi.i()) {
            return false;
        }
        try {
            final AirportPoi data = new AirportPoi(poi);
            // The item is appended to the points overlay, selected, and passed to the balloon
            // listener with a balloon built for it, then the poi goes to the map position. Any
            // exception is logged and gives false.
            final TappableItem itemTap = new TappableItem(data);
            final List items = this.pointsOverlay.getItems();
            items.remove(itemTap);
            items.add(itemTap);
            this.pointsOverlay.setSelectedItem(itemTap);
            if (balloonListener != null) {
                balloonListener.onBalloonTap(itemTap, data, createBalloonWithActions(data));
            }
            getMapViewPosition().b(poi);
            return true;
        } catch (final Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return false;
    }

    /**
     * Define map tile
     *
     * @param boundingBox tile
     * @param refresh     redraw
     */
    @Override
    public final void showMapDef(final BoundingBox boundingBox, boolean centerMap, final boolean refresh) {
        // Stored even when null, and a null value makes loadPoisAsync return without loading. The
        // box's min and max zoom are cast to bytes for the zoom controls.
        this.mapTileDef = boundingBox;
        if (boundingBox != null) {
            a(boundingBox.maxLatitude, boundingBox.minLatitude, boundingBox.maxLongitude, boundingBox.minLongitude);
            final org.mapsforge.android.maps.d mapZoom = this.getMapZoomControls();
            mapZoom.b((byte) boundingBox.minZoom);
            mapZoom.a((byte) boundingBox.maxZoom);
            if (refresh) {
                getOverlayController().l();
            }
        }
    }

    /**
     * Load items
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected final synchronized void loadPoisAsync() {
        // Nothing is loaded until showMapDef has supplied a tile definition.
        if (mapTileDef == null) {
            return;
        }
        // Any running load is cancelled before a new one starts. This method and the block inside
        // the task lock the same object, so a cancel cannot land between the task's isCancelled
        // check and its setItems.
        if (this.loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // tarea
        loadTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void[] params) {
                return loadMarkers();
            }

            private Boolean loadMarkers() {
                Cursor cursor = null;
                try {
                    final ArrayList<Integer> ids;
                    final List items = Collections.synchronizedList(new ArrayList<>());
                    try {
                        // A saved row index, read under the key from getCurrentPosition, picks
                        // which subject row is used.
                        final int i = tileHelper.getSavedIndex(getCurrentPosition());
                        final org.mapsforge.android.maps.b_2 mapViewPosition = getMapViewPosition();
                        // Subject POIs are loaded only when zoomed in to within two levels of
                        // the maximum, where the airport markers show too.
                        final boolean load = mapViewPosition.b() <= getZoomLevelMax() - 3;
                        // carga POIs por asunto
                        if (!load) {
                            cursor = MapPoiHelper.querySubjectsOnMap(dao);
                            ids = new ArrayList<>();
                            while (cursor != null && cursor.moveToNext() && !n()) {
                                // Keeps at most one row: the row at the saved index i, or row 0
                                // when i is 0 or negative. For i = 3 only row 3 is kept, for i =
                                // -1 only row 0, and an i past the last row keeps none.
                                if (i != cursor.getPosition() && (i > 0 ||
                                        cursor.getPosition() != 0)) {
                                    continue;
                                }
                                ids.add(cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP")));
                            }
                            MapPoiHelper.loadPoisForSubjects(mapViewPosition.a(), items, GateOverlay.this, ids, dao);
                        }
                        // Runs for both branches, so zooming out clears the points overlay with an
                        // empty list; a cancelled task leaves it to the newer one.
                        synchronized (GateOverlay.this) {
                            if (isCancelled()) {
                                return Boolean.FALSE;
                            }
                            pointsOverlay.setItems(items);
                        }
                        // Airport markers are rebuilt on every pass that reaches here, at any
                        // zoom, and set on the touch block overlay outside the lock.
                        final List airportItems = Collections.synchronizedList(new ArrayList<>());
                        AirportPoi.addAirportMarkers(airportItems, cityCode, GateOverlay.this, dao);
                        touchBlockOverlay.setItems(airportItems);
                        return Boolean.TRUE;
                    } catch (final Exception e) {
                        AppUtils.logThrowable(e, false);
                    } finally {
                        // Runs on every exit, including the cancelled return, so the subject
                        // cursor is always closed.
                        AppUtils.closeCursor(cursor);
                    }
                } catch (final Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return Boolean.FALSE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Skips the follow-up when loading failed, the task was cancelled, or n() returns
                // true.
                if (!result || isCancelled() || n()) {
                    return;
                }
                // Each start and end instance is removed before it is re-appended, so it appears
                // once and ends up at the end of the waypoint list after every load.
                final List items = waypointOverlay.getItems();
                if (startMarker != null) {
                    items.remove(startMarker);
                    items.add(startMarker);
                }
                if (endMarker != null) {
                    items.remove(endMarker);
                    items.add(endMarker);
                }
                // redibuja
                getOverlayController().l();
            }

        };
        loadTask.execute();
    }

    /**
     * Get preference for map
     *
     * @return key
     */
    public final String getCurrentPosition() {
        // AppSettings is initialised before getAppName is read. The key combines
        // GuideListFragment's class name and the app name, so loading reads the index stored under
        // that same key.
        final String name = GuideListFragment.class.getName();
        AppSettings.init(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + AppSettings.getAppName();
    }

    @Override
    protected final org.mapsforge.android.maps.c.g createOverlayItem(AirportPoi data) {
        return null;
    }

}
