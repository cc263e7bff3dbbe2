/*
 * Shows one cruise's itinerary on a map. A background load task reads the destination rows, keeps
 * those matching the cruise ID from the fragment arguments, and places a numbered day marker at
 * each valid stop. It joins the stops with polylines that are split at the 180th meridian, then
 * frames the view. For each stop it also builds a LabeledGeoLocation into annotationInfos, keyed
 * by the row's _id. showBalloon reads that map when a marker is selected, and for the first stop
 * once loading ends. Loading starts from onSurfaceCreated, through the overridden
 * startLocationTracking.
 */
package com.velbevik.view.fragment.map.cruise;

import static com.velbevik.tools.AppUtils.fromHtml;
import static com.velbevik.tools.CommonUtils.allBlank;
import static com.velbevik.tools.CommonUtils.getFileName;
import static com.velbevik.tools.CommonUtils.isBlank;
import static com.velbevik.tools.CommonUtils.isBlankChars;
import static com.velbevik.tools.CommonUtils.orEmpty;
import static com.velbevik.view.web.WebHtmlHelper.strong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.download.ImageUrls;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.LabeledGeoLocation;
import com.velbevik.model.MapAnnotation;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.MapSettingsHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;

import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.map.SkMapFragment;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map fragment for a cruise itinerary on the SK map view; the hosting activity must be a
 * BaseMtripActivity because onActivityCreated casts to it.
 */
public final class CruiseMapFragment extends SkMapFragment<SKMapSurfaceViewIMap> {

    /**
     * Color resolved from R.color.mainColor in initLayout; it tints every day marker and the
     * balloon's date badge.
     */
    private int dateColor;
    /**
     * Cruise whose stops are drawn; rows with any other ZDS_CRUISEID are skipped, and a value of
     * zero or less makes the load task draw nothing.
     */
    private int cruiseId;

    /**
     * Balloon content per stop, keyed by the same _id passed to createDayMarker; filled by the
     * load task, read by showBalloon, and set to null in onDestroy.
     */
    private HashMap<Integer, LabeledGeoLocation> annotationInfos = new HashMap<Integer, LabeledGeoLocation>();

    public CruiseMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, cruiseId keeps its default 0, so buildAnnotations returns an empty
        // list and no balloon opens.
        Bundle args = getArguments();
        if (args != null) {
            cruiseId = args.getInt("ZDS_CRUISEID");
        }
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        getClass().getName();

        new EmptyHolder();

        View view = getView();
        // Bails out before touching the map if the activity is finishing or the views are not yet
        // available, so none of the later steps run.
        if (isActivityGone() || view == null || mapView == null) {
            return;
        }
        applyMapSettings();
        AppHelper.fadeOutView(view.findViewById(R.id.hack_fake_bkg));

        // The override below starts the annotation load task here instead of tracking location.
        startLocationTracking();

        ((SKMapSurfaceViewIMap) mapView).setEnableMyLocation(true);

        notifyMapReady();
    }

    @Override
    protected void applyMapSettings() {
        // Applies the shared default settings to the map wrapper; called once per surface
        // creation.
        SKMapSurfaceViewIMap mapApi = (SKMapSurfaceViewIMap) mapView;
        MapSettingsHelper.applyDefaultMapSettings(mapApi);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        // Gives the root view the shared CruiseNoOpClickListener instance.
        v.setOnClickListener(CruiseNoOpClickListener.INSTANCE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casts the host activity, so this fragment only works inside a BaseMtripActivity.
        LocationService.ensureLocationEnabled((BaseMtripActivity) getActivity(),
                true, 39924);
    }

    //---------------------------------------------------------------------
    // Lifecycle  /  Config
    //---------------------------------------------------------------------


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against a second destroy; afterwards showBalloon sees null and returns early.
        if (annotationInfos != null) {
            annotationInfos.clear();
            annotationInfos = null;
        }
    }

    //-------------------------------------------------------
    // Load task
    //-------------------------------------------------------

    @SuppressLint("StaticFieldLeak")
    @Override
    protected BaseMapFragment.MapLoadTask createLoadTask(BoundingBox boundingBox, boolean clearSavedDestination, boolean fitBbox, boolean animate) {
        // Wraps the bounding box in a MapLoadTask whose background step draws the whole route and
        // returns the annotations list.
        return new BaseMapFragment.MapLoadTask(boundingBox, false, clearSavedDestination) {
            @Override
            protected Object doInBackground(Object... params) {
                return buildAnnotations();
            }

            @Override
            protected void onPostExecute(Object resultObject) {
                // The list holds at most one element, the first stop's marker, so the balloon
                // opens for day one when loading ends.
                ArrayList result = (ArrayList) resultObject;
                super.onPostExecute(result);
                if (result != null && result.size() > 0) {
                    SKAnnotation firstAnnotation = (SKAnnotation) result.get(0);
                    if (firstAnnotation != null) {
                        showBalloon(firstAnnotation);
                    }
                }
            }

            // Clears earlier overlays and stop info, then walks the cursor once, adding markers
            // and polyline segments as it goes. If any step throws, for example Double.valueOf on
            // a malformed coordinate, the walk stops, the exception is logged, the cursor is
            // closed, and whatever was drawn so far remains.
            private ArrayList<MapAnnotation> buildAnnotations() {
                ArrayList<MapAnnotation> result = new ArrayList<MapAnnotation>();
                Cursor cursor = null;
                int annotationId;
                try {
                if (cruiseId > 0) {
                    Context context = getContext();
                    ((SKMapSurfaceViewIMap) mapView).clearOverlays();
                    annotationInfos.clear();
                    ArrayList<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
                    SKBoundingBox restoredBbox = null;
                    TripDao dao = TripDao.getInstance(getContext());

                    // Returns destination rows for all trips; the cruise filter is applied row by
                    // row below.
                    cursor = DestinationQueries.queryDestinationList(dao);
                    if (cursor != null) {
                        // Rewinds before the first row so the first moveToNext lands on row zero.
                        cursor.moveToPosition(-1);
                    }
                    int startDayNumber;
                    Typeface txtFont = FontManager.getSubheadFont(context);
                    SKMapSurfaceView mapSurfaceView = ((SKMapSurfaceViewIMap) getMapView()).getMapSurfaceView();
                    // Each polyline takes ++polylineId, so the first segment gets ID 11 and every
                    // later one counts up from there.
                    int polylineId = 10;
                    SKCoordinate prevCoordinate = null;
                    MapAnnotation firstMarker = null;
                    while (cursor != null && cursor.moveToNext()) {
                        if (cruiseId == cursor.getInt(cursor.getColumnIndex("ZDS_CRUISEID"))) {
                            String geoPointStr = cursor.getString(cursor.getColumnIndex("ZDESTINATION_GEOPOINT"));

                            if (isBlank(geoPointStr)) {
                                continue;
                            }
                            // Expects "latitude;longitude", e.g. "48.85;2.35"; a value with no
                            // separator or with more than one is skipped.
                            String[] geoPair = geoPointStr.split(";");
                            if (geoPair.length != 2) {
                                continue;
                            }

                            double latitude = Double.valueOf(geoPair[0]);
                            double longitude = Double.valueOf(geoPair[1]);
                            if (!GeoUtils.isValidCoordinate(latitude, longitude)) {
                                continue;
                            }
                            SKCoordinate geoPoint = org.mapsforge.core.model.GeoPoint.a(latitude, longitude);

                            // split the route where it crosses the 180th meridian
                            if (prevCoordinate != null) {
                                // Maps longitudes into [0, 360): -170 becomes 190 and 170 stays
                                // 170, so a step from above 180 to below it, or the reverse, marks
                                // a hemisphere change.
                                double normalizedPrevLong = (prevCoordinate.getLongitude() + 360.0) % 360.0;
                                double normalizedNewLong = (longitude + 360.0) % 360.0;
                                if (normalizedPrevLong > 180.0 && normalizedNewLong < 180.0) {
                                    double prevLatitude = prevCoordinate.getLatitude();
                                    double prevLongitude = prevCoordinate.getLongitude();
                                    int coord_long_sign = -180;
                                    // If the normalized gap wrapped the short way is under 180,
                                    // the hop crosses longitude 0 rather than 180. Example: -10 to
                                    // 10 gives 350 and 10, and 360 - 340 = 20, so the split
                                    // longitude becomes 0.
                                    if (360.0 - Math.abs(normalizedPrevLong - normalizedNewLong) < 180.0) {
                                        coord_long_sign = 0;
                                    }
                                    //find intermediary
                                    double m = (latitude - prevLatitude) / (coord_long_sign == 0 ? longitude - prevLongitude : (-180.0 - (180.0 - longitude) - prevLongitude));
                                    double b = prevLatitude - m * prevLongitude;
                                    // Latitude where the line meets the split longitude.
                                    // Continuing the example: b = 0 - (-0.5)(-170) = -85, and
                                    // m*(-180) + b = 90 - 85 = 5, so the cut is at latitude 5.
                                    double float_lat_calc = m * coord_long_sign + b;
                                    // Closes the current segment at the meridian, e.g. (5, -180),
                                    // and draws it. The next segment starts from the mirrored
                                    // point (5, 180), so neither line spans the map.
                                    SKCoordinate splitEnd = org.mapsforge.core.model.GeoPoint.a(float_lat_calc, coord_long_sign);
                                    coordinates.add(splitEnd);
                                    //create polyline
                                    mapSurfaceView.addPolyline(MapSettingsHelper.createPolyline(++polylineId, coordinates, getResources()));
                                    // Only the first drawn segment sets the frame; later segments
                                    // never replace it.
                                    restoredBbox = restoredBbox != null ? restoredBbox : BoundingBox.fromCoordinates(coordinates);
                                    coordinates.clear();
                                    SKCoordinate splitStart = org.mapsforge.core.model.GeoPoint.a(float_lat_calc, coord_long_sign * -1);
                                    coordinates.add(splitStart);
                                } else if (normalizedPrevLong < 180.0 && normalizedNewLong > 180.0) {
                                    double prevLatitude = prevCoordinate.getLatitude();
                                    double prevLongitude = prevCoordinate.getLongitude();
                                    // Mirror of the branch above, for eastern-to-western steps,
                                    // with the cut placed at +180.
                                    int coord_long_sign = 180;
                                    if (360.0 - Math.abs(normalizedPrevLong - normalizedNewLong) < 180.0) {
                                        coord_long_sign = 0;
                                    }
                                    //find intermediary
                                    double m = (latitude - prevLatitude) / (coord_long_sign == 0 ? longitude - prevLongitude : (180.0 + (180.0 + longitude) - prevLongitude));
                                    double b = prevLatitude - m * prevLongitude;
                                    double float_lat_calc = m * coord_long_sign + b;
                                    SKCoordinate splitEnd = org.mapsforge.core.model.GeoPoint.a(float_lat_calc, coord_long_sign);
                                    coordinates.add(splitEnd);
                                    //create polyline
                                    mapSurfaceView.addPolyline(MapSettingsHelper.createPolyline(++polylineId, coordinates, getResources()));
                                    restoredBbox = restoredBbox != null ? restoredBbox : BoundingBox.fromCoordinates(coordinates);
                                    coordinates.clear();
                                    SKCoordinate splitStart = org.mapsforge.core.model.GeoPoint.a(float_lat_calc, coord_long_sign * -1);
                                    coordinates.add(splitStart);
                                }
                            }

                            coordinates.add(geoPoint);

                            // This _id is the key shared by the marker, annotationInfos and
                            // info.mtripId.
                            annotationId = cursor.getInt(cursor.getColumnIndex("_id"));
                            // Day number is worked out by DestinationQueries from the row and the
                            // start of day of zdestinations_zstartdate.
                            startDayNumber = DestinationQueries.computeDayNumber(cursor, CommonUtils.startOfDayDate(cursor.getLong(cursor.getColumnIndex("zdestinations_zstartdate")), true).getTime());

                            MapAnnotation annotation = AppHelper.createDayMarker(annotationId, latitude, longitude, false, dateColor, String.format("%d", startDayNumber), context, txtFont);
                            // Only the first valid stop goes into the returned list; it drives the
                            // balloon shown in onPostExecute.
                            if (firstMarker == null) {
                                result.add(annotation);
                                firstMarker = annotation;
                            }

                            //create annotation
                            ((SKMapSurfaceViewIMap) mapView).addAnnotationAnimated(annotation, SKAnimationSettings.ANIMATION_NONE);

                            annotationInfos.put(annotationId, buildAnnotationInfo(cursor, context, annotationId, startDayNumber, latitude, longitude));
                            // Invalid or skipped rows never update prevCoordinate, so meridian
                            // checks always compare consecutive drawn stops.
                            prevCoordinate = geoPoint;
                        }
                    }
                    // Flushes the last open segment. With a single valid stop this is a one-point
                    // polyline, and the frame comes from that point.
                    if (coordinates.size() > 0) {
                        //create polyline
                        mapSurfaceView.addPolyline(MapSettingsHelper.createPolyline(++polylineId, coordinates, getResources()));
                        restoredBbox = restoredBbox != null ? restoredBbox : BoundingBox.fromCoordinates(coordinates);
                        // Frames the map once, with 150 as both padding arguments; nothing is
                        // fitted when no stop was drawn.
                        fitBoundingBox(restoredBbox, 150, 150);
                    }
                }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                } finally {
                    // Runs on both success and failure, so the cursor is closed even when parsing
                    // throws mid-walk.
                    AppUtils.closeCursor(cursor);

                }
                return result;
            }

        };
    }

    //-------------------------------------------------------
    // Generators
    //-------------------------------------------------------

    public static LabeledGeoLocation buildAnnotationInfo(Cursor cursor, Context context, int annotationId, int startDayNumber, double latitude, double longitude) {
        // Builds the balloon data for one stop from the current cursor row: times, title, name and
        // image URL. Only reads the cursor and never moves it.
        LabeledGeoLocation info = new LabeledGeoLocation(latitude, longitude);

        String zdsArriveTime = cursor.getString(cursor.getColumnIndex("ZDS_STARTTIME"));
        String zdsDepartTime = cursor.getString(cursor.getColumnIndex("ZDS_ENDTIME"));
        // With both times the text reads "ARRIVING t1", two non-breaking spaces, then "DEPARTING
        // t2", each time wrapped by strong; with neither time it is empty and the balloon hides
        // the details line.
        boolean hasArrival = !isBlank(zdsArriveTime);
        StringBuilder detailText = new StringBuilder();
        if (hasArrival) {
            detailText.append(context.getString(R.string.Arriving).toUpperCase()).append(" ").append(strong(zdsArriveTime));
        }
        if (!isBlank(zdsDepartTime)) {
            if (hasArrival) {
                detailText.append("&nbsp;&nbsp;");
            }
            detailText.append(context.getString(R.string.Departing).toUpperCase()).append(" ").append(strong(zdsDepartTime));
        }
        info.spannedText = fromHtml(detailText.toString());
        // mtripId keeps the annotation _id so showBalloon can remove and re-add that marker.
        info.mtripId = annotationId;
        info.title = String.format("%d", startDayNumber);
        info.name = String.format("%s %d", context.getString(R.string.Day), startDayNumber);

        int zdsDay = cursor.getInt(cursor.getColumnIndex("ZDS_ZDAY"));
        String guideName = cursor.getString(cursor.getColumnIndex("ZDS_GUIDENAME"));
        String firstVisitInfo = orEmpty(cursor.getString(cursor.getColumnIndex("ZFIRSTVISITINFO")));
        // ZFIRSTVISITINFO fields are separated by "---###---". Index 1 must be non-blank to count
        // as visit info, and indexes 2 and 3 are read later.
        String[] firstParts = firstVisitInfo.split("---###---");
        boolean hasVisitInfo = firstParts.length > 1 && !isBlank(firstParts[1]);
        String guideSku = cursor.getString(cursor.getColumnIndex("ZGUIDE_SKU"));
        String zTravelType = cursor.getString(cursor.getColumnIndex("ZVOYAGE_ZTRAVELTYPE"));
        // A "default_new" travel type is treated as standalone and never counts as a main trip,
        // whatever ZDS_ZMAINTRIP holds.
        boolean standalone = "default_new".equalsIgnoreCase(zTravelType);
        boolean patchedMainTrip = cursor.getInt(cursor.getColumnIndex("ZDS_ZMAINTRIP")) > 0 && !standalone;
        int zIdm = cursor.getInt(cursor.getColumnIndex("ZDS_ZIDM"));
        // A blank SKU or "ghost_city" takes the branch below, which prefers the trip picture; any
        // other SKU prefers the visit-info image and then the POI picture.
        if (isBlank(guideSku) || "ghost_city".equalsIgnoreCase(guideSku)) {
            String tripPictureUri = cursor.getString(cursor.getColumnIndex("ZDS_ZPICTUREURI"));
            // The trip picture wins when there is no visit info, or when the row is not a main
            // trip and has a positive ZDS_ZIDM.
            if (!isBlank(tripPictureUri) && (!hasVisitInfo || (!patchedMainTrip && zIdm > 0))) {
                info.address = tripPictureUri;
            } else if (hasVisitInfo) {
                String defaultWorkaround = firstParts.length > 3 ? firstParts[3] : null;
                // A non-blank fourth field is used as the URL directly; otherwise ImageUrls builds
                // one from field 2 parsed as an int and field 1, and null is used when field 2 is
                // missing.
                info.address = isBlank(defaultWorkaround) ? (firstParts.length > 2 ? ImageUrls.getImageUrl(Integer.valueOf(firstParts[2]), firstParts[1]) : null) : defaultWorkaround;
            } else {
                boolean isDefaultType = isBlank(zTravelType) || "default".equalsIgnoreCase(zTravelType);
                // For a blank or "default" travel type, a single map entry is built with the
                // fields SKU, "-1", ZDS_ZIDM and "-1"; other types read ZDS_GUIDE_MAP_LIST.
                String guideMapList = isDefaultType ? guideSku + "---###----1" + "---###---" + zIdm + "---###----1" : cursor.getString(cursor.getColumnIndex("ZDS_GUIDE_MAP_LIST"));
                String[] mapEntry = findMapEntry(guideMapList);
                if (!allBlank(mapEntry)) {
                    info.address = mapEntry[3];
                }
            }
            if (patchedMainTrip) {
                // Main trips get the label formatted by DestinationQueries from the visit-info
                // fields and ZDS_ZDAY.
                info.name = DestinationQueries.formatDayLabel(firstParts, zdsDay, context);
            } else {
                String dayName = cursor.getString(cursor.getColumnIndex("ZDS_ZNAME2"));
                if (!isBlank(dayName)) {
                    info.name = dayName;
                } else {
                    info.name = orEmpty(cursor.getString(13));
                }
            }
        } else {
            if (patchedMainTrip && hasVisitInfo) {
                info.address = ImageUrls.getImageUrl(Integer.valueOf(firstParts[2]), firstParts[1]);
            } else {
                String poiPictureUri = cursor.getString(cursor.getColumnIndex("ZDS_ZPICTUREURI"));
                if (!isBlank(poiPictureUri)) {
                    info.address = poiPictureUri;
                }
            }
            // Name precedence here: ZDS_ZNAME2, then the main-trip day label, then ZDS_GUIDENAME
            // when ZDS_ZNAME is blank, and finally ZDS_ZNAME.
            String dayName = cursor.getString(cursor.getColumnIndex("ZDS_ZNAME2"));
            if (!isBlank(dayName)) {
                info.name = dayName;
            } else if (patchedMainTrip) {
                info.name = DestinationQueries.formatDayLabel(firstParts, zdsDay, context);
            } else if (isBlank(cursor.getString(cursor.getColumnIndex("ZDS_ZNAME")))) {
                info.name = guideName;
            } else {
                info.name = cursor.getString(cursor.getColumnIndex("ZDS_ZNAME"));
            }
        }
        return info;
    }

    //-------------------------------------------------------
    // Balloon
    //-------------------------------------------------------

    private void showBalloon(SKAnnotation annotation) {
        // Returns quietly when the fragment is destroyed, the layout has no balloon, or the load
        // has not filled annotationInfos yet.
        if (balloonView == null || annotation == null || annotationInfos == null || annotationInfos.isEmpty()) {
            return;
        }
        // Markers without stored info, such as ones added by the base class, open no balloon.
        LabeledGeoLocation info = annotationInfos.get(annotation.getUniqueID());
        if (info == null) {
            return;
        }

        //remove pressedMarker
        clearTapAnnotations();

        ((SKMapSurfaceViewIMap) mapView).removeAnnotation(info.mtripId);

        //update mapView Annotation
        Context context = getContext();
        Typeface txtFont = FontManager.getSubheadFont(context);

        // Two markers are built: the unselected one is kept in markerAnnotation, and the selected
        // variant (flag true) replaces the plain marker on the map.
        MapAnnotation marker = AppHelper.createDayMarker(info.mtripId, info.getLatitude(), info.getLongitude(), false, dateColor, info.title, context, txtFont);
        markerAnnotation = marker;
        MapAnnotation ann = AppHelper.createDayMarker(info.mtripId, info.getLatitude(), info.getLongitude(), true, dateColor, info.title, context, txtFont);
        ((SKMapSurfaceViewIMap) mapView).addAnnotation(ann);

        int mainColor = dateColor;

        //populate balloon
        if (balloonView != null) {
            //titleTV
            TextView titleTV = (TextView) balloonView.findViewById(R.id.balloon_item_title);
            // The title shows the stop name and the badge shows the day number in the marker
            // color.
            titleTV.setText(info.name);
            TextView dateTV = (TextView) balloonView.findViewById(R.id.dateTV);
            dateTV.setBackgroundColor(mainColor);
            dateTV.setText(info.title);
            //detailsTV
            TextView detailsTV = (TextView) balloonView.findViewById(R.id.departureInfoBtn);
            // Empty sections are hidden, and non-empty ones are set back to visible for each
            // selection.
            if (!isBlankChars(info.spannedText)) {
                detailsTV.setText(info.spannedText);
                detailsTV.setVisibility(View.VISIBLE);
            } else {
                detailsTV.setVisibility(View.GONE);
            }
            //imageIV
            ImageView imageIV = (ImageView) balloonView.findViewById(R.id.photoIV);
            if (!isBlank(info.address)) {
                imageIV.setVisibility(View.VISIBLE);
                // Caches the image under the URL's file name in the app graphics directory.
                ImageLoader.loadFromUrl(getFileName(info.address), info.address, imageIV, AppPaths.getInstance(balloonView.getContext()).getGraphicsDir());
            } else {
                imageIV.setVisibility(View.GONE);
            }
        }
        // Slides the balloon up even if it is already showing, so selecting another marker only
        // refreshes its contents.
        AppHelper.showWithSlideUp(balloonView);
    }

    //--------------------------------------------------------------------------------------
    // UTILS
    //--------------------------------------------------------------------------------------

    private static String[] findMapEntry(String maps) {
        // Entries are separated by "_#_" and fields by "---###---". The first entry with exactly
        // four fields whose last field is neither blank nor "-1" is returned whole. Example:
        // "a---###---x---###---7---###----1_#_b---###---x---###---9---###---p.jpg" skips the first
        // entry and returns the second, with p.jpg as field 3.
        if (isBlank(maps)) {
            return null;
        }
        for (String map : maps.split("_#_")) {
            String[] parts = map.split("---###---");
            if (parts.length == 4 && !isBlank(parts[3]) && !"-1".equalsIgnoreCase(parts[3])) {
                return parts;
            }
        }
        return null;
    }

    //---------------------------------------------------------------------
    // Events
    //---------------------------------------------------------------------

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion sKCoordinateRegion) {

    }

    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion sKCoordinateRegion) {

    }

    @Override
    public void onMapRegionChanged(SKCoordinateRegion sKCoordinateRegion) {

    }

    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
        // Every marker tap goes through the same balloon path as the first-stop balloon opened
        // after loading.
        showBalloon(annotation);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    //---------------------------------------------------------------------
    // Setup
    //---------------------------------------------------------------------

    @Override
    protected void initLayout() {
        // Must run before markers are built, or they and the balloon badge get color 0.
        dateColor = AppUtils.getColorValue(getContext(),R.color.mainColor);
    }

    @Override
    protected void startLocationTracking() {
        // The load is started here, so the route is drawn when the surface is created rather than
        // from location updates.
        startLoadTask(null, true, null, false);
    }

    @Override
    public BoundingBox loadMapDef() {
        // There is no stored map definition; the view is framed by the fitBoundingBox call in the
        // load task.
        return null;
    }

    @Override
    protected void prepareLocationTracking() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_view_sk_iti_cruise;
    }

    @Override
    protected String getScreenName() {
        return "Map-Cruise-Iti";
    }

    @Override
    protected boolean isReady() {
        // Always reports ready, so the base class never waits on this fragment.
        return true;
    }
}
