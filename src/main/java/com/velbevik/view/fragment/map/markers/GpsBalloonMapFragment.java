/*
 * Shows places as clustered balloon markers on a Google map and places the camera on an opened
 * place, a saved position or the selected city. A marker load is started by the delayed task
 * posted from location tracking, by visibility changes, by item taps and by a newly handed place
 * list. loadData builds the MarkerOptions, and onDataLoaded hands them to the cluster manager and
 * then positions the camera. selectedPoi, set in prepareLocationTracking, and listPoiIds, set in
 * onCursorLoaded, are shared by these steps: they decide which marker counts as selected and which
 * places are drawn.
 */
package com.velbevik.view.fragment.map.markers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.GeoPoint;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.cluster.ClusterMarker;
import com.velbevik.view.map.BaseGuideBrowserMapActivity;

import java.util.ArrayList;

/**
 * Map with a gps, balloon, zoom etc.
 */
public final class GpsBalloonMapFragment extends MarkerMapFragment
{
    @Override
    protected void startLocationTracking()
    {
        // The first load is not started at once: it is posted to the calling thread's looper and
        // runs about one second later.
        new Handler().postDelayed(new GpsBalloonRefreshTask(this), 1000);
    }

    @Override
    public void onVisibilityChanged(final boolean visible)
    {
        // Every visibility change reloads the markers, whether the fragment was shown or hidden;
        // the flag is not checked.
        startDataTask();
    }

    @Override
    public void onItemTap(final org.mapsforge.core.model.GeoPoint geoPoint)
    {
        // A tap reloads the markers; the tapped point itself is not used.
        startDataTask();
    }

    @Override
    protected void onMapLoaded()
    {
        super.onMapLoaded();
        // The adapter is only set once both the map view and its GoogleMap exist; otherwise the
        // map keeps its default windows.
        if (mapView == null){
            return;
        }
        final GoogleMtripMap mapView = (GoogleMtripMap)this.mapView;
        final GoogleMap googleMap = mapView.getMap();
        if (googleMap == null){
            return;
        }
        googleMap.setInfoWindowAdapter(createInfoWindowAdapter());
    }

    /** The selected poi when the map is shown, if it is null show the default position. */
    private Poi selectedPoi;

    /** Id under which the camera position of this map is stored. */
    private int mapId = 947381;

    /** The row ids of the places of the list that opened the map; null draws the map's subjects. */
    private ArrayList<Integer> listPoiIds;

    @Override
    public void onCursorLoaded(final Cursor cursor)
    {
        // The ids are read whole before the marker load can see them.
        final ArrayList<Integer> poiIds = new ArrayList<>();
        // Rows are read by absolute position from 0 until moveToPosition fails, so the cursor's
        // current position does not matter, and a null cursor gives an empty list. For a three-row
        // cursor, positions 0, 1 and 2 are read, and moveToPosition(3) ends the loop.
        for (int i = 0; (cursor != null) && cursor.moveToPosition(i); i++) {
            poiIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
        }
        // An empty list is not null, so loadData then draws no subjects at all, only the featured
        // place if there is one.
        listPoiIds = poiIds;
        // The first load comes with the location tracking; after it, a list reloads the markers.
        if (dataTask != null) {
            startDataTask();
        }
    }

    @Override
    protected void prepareLocationTracking()
    {
        if (mapView == null){
            return;
        }
        final GoogleMtripMap mapView = (GoogleMtripMap)this.mapView;
        final GoogleMap googleMap = mapView.getMap();
        if (googleMap == null){
            return;
        }

        final Context context = getContext();
        // The place id comes from the opening intent and is -10 when absent; a null result from
        // Poi.loadPoi skips the first branch below.
        final int selectedDbId = getActivity().getIntent().getIntExtra("ID_POI_KEY", -10);
        selectedPoi = Poi.loadPoi(selectedDbId, TripDao.getInstance(getContext()));

        // Three cases, checked in this order. An opened place is zoomed to at level 17 and
        // IS_OPEN_BALOON is stored as true. Otherwise, when the install-key flag is not set and no
        // map reset is pending, a saved position is restored. Otherwise the camera goes to the
        // centre of the selected city's bounding box.
        if (selectedPoi != null) {

            activityData.putBoolean("IS_OPEN_BALOON", true);

            mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(selectedPoi.getLatitude(), selectedPoi.getLongitude()), 17));
        }
        else if (!activityData.isKeyFlagSet(AppSettings.getInstance(context).getInstallKey())
                 && !AppPreferences.isResetGmap(context)) {

            if (hasSavedPosition()) {
                final String appName = AppSettings.getInstance(getContext()).getAppName();

                // The current map position is passed as the default for each saved value; if it is
                // null, the camera does not move.
                final org.mapsforge.a.a.b mapPosition = mapView.getMapPosition();

                if (mapPosition != null) {
                    final float lat = activityData.getFloatPref(latitudeKey(appName), (float)mapPosition.a.getLatitude());
                    final float lng = activityData.getFloatPref(longitudeKey(appName), (float)mapPosition.a.getLongitude());
                    final int level = activityData.getIntPref(zoomLevelKey(appName), mapPosition.b);
                    mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), level));
                }
            }
        }
        else  {
            // Reached when the install-key flag is set or a map reset was requested.
            final BoundingBox boundingBox = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getContext()));

            if (boundingBox != null) {
                final org.mapsforge.core.model.GeoPoint geoPoint = boundingBox.getCenter();
                if (geoPoint != null) {
                    mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.h(), boundingBox.minZoom));

                    // False is written under the install key and the reset-map preference is
                    // cleared only after the camera moves, so a missing box or centre leaves both
                    // unchanged.
                    activityData.putBooleanEncrypted(AppSettings.getInstance(context).getInstallKey(), false);

                    // NOTE: reset the reset map flag
                    AppPreferences.setResetGmap(context, false);
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        selectedPoi = null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.map_view_google_with_gps_and_balloon;
    }

    @Override
    protected Bitmap createMarkerBitmap(int selectedId, int ratingInt, String type)
    {
        // selectedId is not used here; the balloon drawable depends only on the rating and type,
        // and is then turned into a bitmap.
        return drawableToBitmap(BalloonMarkerFactory.createMarkerDrawable(ratingInt, type, getContext(), null));
    }

    @Override
    public void onZoomChanged(final float zoom)
    {
    }

    @Override
    public void onHeadingChanged(final float heading)
    {
    }

    @Override
    public void onLocationResult(
            final Location location,
            final String cityName,
            final int placeholderLPS,
            final int ht,
            final String countryName,
            final boolean isUpdate,
            final int locationAccuracy,
            final boolean gpsDetectedDifferentCountry)
    {
    }

    @Override
    protected GoogleMap.InfoWindowAdapter createInfoWindowAdapter()
    {
        return new GoogleMap.InfoWindowAdapter()
        {
            @Override
            public View getInfoWindow(final Marker marker)
            {
                try {
                    // An anchor of (0.5, 1.0) places the window at the bottom centre of the marker
                    // image instead of the default top centre.
                    marker.setInfoWindowAnchor(0.5f, 1.0f);

                    // The colour is read from snippet index 3 and the symbol from index 4, which
                    // matches the featured snippet built in loadData. For
                    // "12,4,7,255,x,-1,Cafe,99" the balloon gets colour 255 and symbol "x". A
                    // missing snippet, fewer than five fields or a non-numeric colour throws, and
                    // the method returns null. getInfoContents also returns null, so the map shows
                    // its default window.
                    final String strSnippetArray[]= marker.getSnippet().split(",");
                    final Integer iColorInt = Integer.valueOf(strSnippetArray[3]);

                    return BalloonMarkerFactory.createScaledVectorMarkerView(iColorInt.intValue(), strSnippetArray[4], getContext(), null, R.layout.marker_big_layout);
                }
                catch (Exception e) {
                    return null;
                }
            }

            @Override
            public View getInfoContents(final Marker marker)
            {
                return null;
            }
        };
    }

    @Override
    protected boolean isReady()
    {
        return true;
    }

    @Override
    protected void onLoadStart()
    {
        if (mapView == null){
            return;
        }
        ((GoogleMtripMap)mapView).clear();
    }

    @Override
    protected Object[] loadData()
    {
        if (isActivityGone()) {
            return null;
        }
        // A browse map draws its list's places, once the list is handed in.
        if ((listPoiIds == null) && (getActivity() instanceof BaseGuideBrowserMapActivity)) {
            return null;
        }

        try {
            final ArrayList<MarkerOptions> markers = new ArrayList<>();

            try {
                final TripDao tripDao = TripDao.getInstance(getContext());
                Cursor cursor = null;

                try {
                    // The field is read once into a local, so a list handed in during the load
                    // cannot change this run.
                    final ArrayList<Integer> poiIds = listPoiIds;
                    if (poiIds == null) {
                        // Only the subject path uses a cursor. On the list path the cursor stays
                        // null, which skips the subject loop below, but the featured place is
                        // still added.
                        cursor = SubjectItem.getMapSubjects(tripDao);
                    } else {
                        // A list's places stand in for the subjects.
                        for (final Integer poiId : poiIds) {
                            // Ids with no detail are skipped, and each marker takes the place's
                            // name as its title.
                            final GeoPoint point = MapPoiHelper.loadPoiDetail(poiId, false, tripDao);
                            if (point != null) {
                                markers.add(createMarkerOptions(point).title(point.name));
                            }
                        }
                    }

                    final Poi featuredPoi = Poi.loadFeaturedPoi(tripDao);

                    // Only rows with ZSHOW_ON_MAP equal to 1 add markers. Each row's icon is made
                    // from its subject id, its parsed main colour and its symbol.
                    while ((cursor != null) && cursor.moveToNext()) {
                        final int subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));

                        if (cursor.getInt(cursor.getColumnIndex("ZSHOW_ON_MAP")) == 1) {
                            final BitmapDescriptor bitmap
                                    = getMarkerIcon(subjectId, AppUtils.parseColor(cursor.getString(
                                            cursor.getColumnIndex("ZA_MAINCOLOR"))), cursor.getString(cursor.getColumnIndex("ZSYMBOL")));
                            // The selected id passed on is the opened place's dbId, otherwise the
                            // featured place's dbId, otherwise -1. With no opened place and a
                            // featured place of dbId 42, the value 42 is passed.
                            MapPoiHelper.addPoiMarkers(Integer.valueOf(subjectId), markers,
                                                       activityData.getBoolean("SHOW_FAVORITE", false),
                                                       bitmap, selectedPoi != null? selectedPoi.dbId: (featuredPoi != null? featuredPoi.dbId: -1),
                                                       tripDao);
                        }
                    }

                    // The featured place is appended last, using the eight-field snippet layout
                    // that the info window adapter reads.
                    if (featuredPoi != null) {
                        final BitmapDescriptor bitmap = getMarkerIcon(featuredPoi.subjectId, featuredPoi.mainColor, featuredPoi.symbol);
                        markers.add(new MarkerOptions()
                                            .position(new LatLng(featuredPoi.getLatitude(), featuredPoi.getLongitude()))
                                            .icon(bitmap)
                                            .snippet(featuredPoi.dbId
                                                             + "," + featuredPoi.rating2
                                                             + "," + featuredPoi.subjectId
                                                             + "," + featuredPoi.mainColor
                                                             + "," + featuredPoi.symbol
                                                             + ",-1," + featuredPoi.name
                                                             + "," + featuredPoi.poiId)
                                            .title(featuredPoi.name));
                    }
                } catch (Exception e) {
                    // A failure here is logged, and the markers built so far are still returned;
                    // the cursor is closed in every case.
                    AppUtils.logThrowable(e, false);
                }
                finally {
                    AppUtils.closeCursor(cursor);
                }
            }
            catch (Exception e) {
                // Reached only for failures outside the inner block, such as getting the TripDao
                // or closing the cursor, and these return null.
                AppUtils.logThrowable(e, false);
                return null;
            }

            // onDataLoaded reads only index 0; the second slot stays null.
            return new Object[] {markers, null};
        }
        catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    @Override
    protected void onDataLoaded(final Object[] data)
    {
        // Without a cluster manager, the loaded markers are dropped.
        if (isActivityGone() || (data == null) || (clusterManager == null)){
            return;
        }

        final ArrayList<MarkerOptions> items = (ArrayList<MarkerOptions>)data[0];

        ArrayList<ClusterMarker> removeMarkers = new ArrayList<>();
        // Each MarkerOptions is wrapped in a ClusterMarker, and all of them are added in a single
        // addItems call.
        for (final MarkerOptions item: items) {
            final ClusterMarker newClusterMarker = new ClusterMarker(item);
            removeMarkers.add(newClusterMarker);
        }

        clusterManager.addItems(removeMarkers);

        final Context context = getContext();

        // This repeats the choice made in prepareLocationTracking, now after the markers are
        // added, except that the saved position is read from AppPreferences under mapId.
        if ((selectedPoi != null) && selectedPoi.i()) {

            activityData.putBoolean("IS_OPEN_BALOON", true);

            ((GoogleMtripMap)mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(selectedPoi.getLatitude(), selectedPoi.getLongitude()), 17));
        }
        else if (!activityData.isKeyFlagSet(AppSettings.getInstance(context).getInstallKey())
                 && !AppPreferences.isResetGmap(context)) {
            final float lat = AppPreferences.getOsmLatitude(mapId, context);
            final float lng = AppPreferences.getOsmLongitude(mapId, context);
            final int level = AppPreferences.getOsmZoom(mapId, context);
            // The saved position is skipped when lat and lng are both -1, when the zoom is -1, or
            // when map data exists but does not contain the point; lat -1 with lng 5 still passes
            // the first test. When it is skipped, the city centre is used only if hasSavedPosition
            // is false.
            if (((lat != lng) || (lng != -1)) && (level != -1) && ((getMapData() == null) || getMapData().containsCoordinates(lat, lng))) {
                ((GoogleMtripMap)mapView).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), level));
            }
            else if (!hasSavedPosition()) {
                final BoundingBox boundingBox = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getContext()));
                if (boundingBox != null) {
                    final org.mapsforge.core.model.GeoPoint geoPoint = boundingBox.getCenter();
                    if (geoPoint != null) {
                        ((GoogleMtripMap)mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.h(), boundingBox.minZoom));
                    }
                }
            }
        }
        else {
            final BoundingBox boundingBox = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getContext()));
            if (boundingBox != null) {
                final org.mapsforge.core.model.GeoPoint geoPoint = boundingBox.getCenter();
                if (geoPoint != null) {
                    ((GoogleMtripMap)mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.h(), boundingBox.minZoom));
                    // As in prepareLocationTracking, the install key is set to false and the
                    // reset-map flag is cleared only once the city centre is shown.
                    activityData.putBooleanEncrypted(AppSettings.getInstance(context).getInstallKey(), false);

                    // NOTE: reset the reset map flag
                    AppPreferences.setResetGmap(context, false);
                }
            }
        }
    }

    @Override
    protected BaseMapFragment.MapLoadTask createLoadTask(
            final BoundingBox boundingBox,
            final boolean initFilter,
            final boolean onlyRelevant,
            final boolean onlyRefreshIfActiveSubjectsChanged)
    {
        return null;
    }

    @Override
    protected String getScreenName()
    {
        return "Map-G-Map";
    }

    @Override
    public boolean isAttached()
    {
        return false;
    }
}
