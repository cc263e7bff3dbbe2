/*
 * Shows one day's journal entries as markers on the map and shows counts of that day's places and
 * pictures in a top banner. The date comes from the fragment arguments. startLocationTracking
 * clears the map, starts LoadDateCountsTask to fetch the counts and starts a load task. That task
 * compares the annotations already on the map with the loaded region and marks some for removal.
 * It then queries the day's remaining entries and returns one list, which onPostExecute applies on
 * the UI thread. Selecting a marker looks up its entry by the annotation identifier and shows
 * either a picture balloon or a place balloon.
 */
package com.velbevik.view.fragment.map.cruise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.GeoPoint;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.MapAnnotation;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.velbevik.view.map.SkMapFragment;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKMapSurfaceView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class JournalMapFragment extends SkMapFragment<SKMapSurfaceViewIMap> {

    /**
     * Image inside pictureBalloon. Its background is replaced with the bitmap of the selected
     * picture entry.
     */
    private ImageView pictureView;

    /**
     * Day shown on the map, in epoch milliseconds. It falls back to the current time when the
     * arguments carry no date.
     */
    private long dateMillis;

    /**
     * Package-private so that LoadDateCountsTask can write its counts into these views.
     */
    TextView pictureCountText;
    TextView placeCountText;

    /**
     * Both balloons are inflated once and then swapped into the shared calloutView as needed.
     * poiBalloon is also the default callout.
     */
    private View poiBalloon;
    private View pictureBalloon;

    /**
     * Bounds of the first non-empty load. They are kept so that later GPS mode changes can refit
     * the map to them.
     */
    private SKBoundingBox entriesBounds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateMillis = getArguments().getLong("KEY_DATE_J", System.currentTimeMillis());
    }

    @Override
    protected void initViews(View root) {
        placeCountText = (TextView) root.findViewById(R.id.numberOfPlaceTV);
        pictureCountText = (TextView) root.findViewById(R.id.numberOfPictureTV);
        // Setting a click listener makes the root clickable, so taps on empty areas are consumed
        // by the root instead of falling through.
        root.setOnClickListener(NoOpClickListener.INSTANCE);
        root.findViewById(R.id.topBannerJounralLL).setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent so the views can be handed to calloutView later. The arrow in
        // the POI balloon is hidden.
        poiBalloon = inflater.inflate(R.layout.custom_balloon_overlay_osm_no_arrow, null);
        poiBalloon.findViewById(R.id.arrowBallon1).setVisibility(View.GONE);

        pictureBalloon = inflater.inflate(R.layout.custom_balloon_overlay_sk_picture, null);
        pictureView = (ImageView) pictureBalloon.findViewById(R.id.pictureIV);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops view references so the destroyed fragment does not keep its inflated layouts
        // alive.
        selectedAnnotation = null;
        poiBalloon=null;
        pictureBalloon=null;
        pictureCountText=null;
        placeCountText=null;
        pictureView=null;
        entriesBounds=null;
    }


    @Override
    public boolean isAttached() {
        return false;
    }

    @Override
    public void onGpsModeChanged(int i) {
        // Once entries have been fitted, a GPS mode change recentres the map on them. Before the
        // first non-empty load, the superclass behaviour applies.
        if (entriesBounds != null) {
            fitBoundingBox(entriesBounds, 80, 300);
        }
        else super.onGpsModeChanged(i);
    }


    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected MapLoadTask createLoadTask(BoundingBox mapRegion, boolean animateChange, boolean shouldCancel, boolean hasVisibleArea) {
        return new MapLoadTask(mapRegion, false, animateChange) {
            @Override
            protected Object doInBackground(Object[] params) {
                return collectAnnotations();
            }

            // Builds one list of changes: annotations flagged highlighted are to be removed, and
            // all others are to be added. Removals are appended while existing markers are
            // scanned, and additions come afterwards. This order lets onPostExecute remove a stale
            // marker before adding its replacement with the same id. Returns null when cancelled,
            // and a partial list if an exception escapes.
            private ArrayList<MapAnnotation> collectAnnotations() {
                getClass().getName();
                new EmptyHolder();
                ArrayList<MapAnnotation> mas = new ArrayList<MapAnnotation>(200);
                try {
                    activityData.reset();
                    Cursor cur = null;
                    AppUtils.trace();
                    new StringBuilder("SKBoundingBox 1 ").append(offlineMap != null ? offlineMap.toString() : "empty");
                    AppUtils.trace();
                    TripDao dao = TripDao.getInstance(getContext());

                    Poi featuredPoi = Poi.loadFeaturedPoi(dao);

                    List<SKAnnotation> curAnnotations = ((SKMapSurfaceViewIMap) mapView).getAllAnnotations();
                    // Collects the identifiers of markers already on the map so the query can skip
                    // their entries. Each identifier is quoted and followed by a comma, so two
                    // markers give 'a','b',.
                    String ids = "";
                    for (SKAnnotation annotation : curAnnotations) {

                        if (shouldCancel) return null;

                        // The featured POI's marker is left out of both the removal list and the
                        // exclusion list, because it is rebuilt at the end of every load.
                        if (featuredPoi != null && featuredPoi.dbId == annotation.getUniqueID()) {

                            if (annotation instanceof MapAnnotation) {

                                MapAnnotation mapAnnotation = (MapAnnotation) annotation;

                                if (mapAnnotation.visible) {
                                    mapAnnotation.highlighted = true;
                                }
                            }
                            continue;
                        }
                        SKCoordinate coord = annotation.getLocation();

                        double lat = coord.getLatitude();
                        double lon = coord.getLongitude();

                        // Half-open test against the loaded region. A point exactly on maxLatitude
                        // or minLongitude counts as outside, while one exactly on minLatitude or
                        // maxLongitude counts as inside.
                        boolean inside = (lat < offlineMap.maxLatitude && lat >= offlineMap.minLatitude &&
                                lon > offlineMap.minLongitude && lon <= offlineMap.maxLongitude);


                        if (annotation instanceof MapAnnotation) {
                            MapAnnotation mapAnnotation = (MapAnnotation) annotation;
                            // A dirty marker is removed. Because continue skips adding its
                            // identifier, the query reads its entry again and re-adds it with
                            // fresh data.
                            if (mapAnnotation.dirty) {
                                mapAnnotation.highlighted = true;
                                mas.add(mapAnnotation);
                                continue;
                            }
                        }

                        // Markers outside the region are removed. Their identifiers still go into
                        // the exclusion list, so the query does not bring them back.
                        if (!inside) {

                            if (annotation instanceof MapAnnotation) {
                                MapAnnotation mapAnnotation = (MapAnnotation) annotation;
                                mapAnnotation.highlighted = true;
                                mas.add(mapAnnotation);
                            }
                        }

                        ids += "'" + annotation.getAnnotationView().getReuseIdentifierWithId() + "',";
                    }

                    if (shouldCancel) return null;

                    try {

                        if (autoCenter) {
                            BoundingBox.getCurrent(dao);
                        }
                        // Queries the day's entries minus the identifiers already on the map. The
                        // loop stops early once cancelled.
                        cur = JournalEntryQueries.getDayEntriesExcluding(dateMillis,
                                CommonUtils.trimFromLastOccurrence(",", ids), TripDao.getInstance(getContext()));
                        while (cur != null && cur.moveToNext() && !shouldCancel) {

                            JournalPlace p = JournalEntryQueries.readEntry(cur);
                            AirportPoi tp = new AirportPoi(p);

                            // Entries without a marker colour or without coordinates are skipped.
                            // New annotations use uid's hash as their unique id.
                            if (!CommonUtils.isBlank(tp.description) && tp.i()) {

                                mas.add(AppHelper.createViewAnnotation(tp.uid.hashCode(),
                                        tp.getLatitude(), tp.getLongitude(), false,
                                        ((SKMapSurfaceViewIMap) mapView).getMarkerView(tp.type, tp.subcategory, tp.description)
                                        , tp.uid));

                            }
                        }
                        // Only the first non-empty load fits the map: autoCenter is cleared, and
                        // the bounds of the whole list at that point are kept.
                        if (autoCenter && mas.size() > 0) {
                            autoCenter = false;
                            entriesBounds = BoundingBox.fromItems(mas);
                            fitBoundingBox(entriesBounds, 80, 300);
                        }
                    } catch (Exception e) {
                        // Query failures are logged, and the markers gathered so far are still
                        // returned. The cursor is closed either way.
                        AppUtils.logThrowable(e, false);
                    } finally {
                        AppUtils.closeCursor(cur);
                    }

                    if (shouldCancel) return null;

                    // The featured POI marker is added only when its subject loads, using the
                    // subject's colour and symbol. It keeps the POI's database id, so the next
                    // scan recognises it.
                    if (featuredPoi != null) {
                        SubjectItem si = SubjectItem.loadSubject(featuredPoi.subjectId, dao);
                        if (si != null) {
                            final View markerView = BalloonMarkerFactory.createScaledVectorMarkerView(
                                    si.color, si.symbol, getContext(), null, R.layout.marker_layout);
                            mas.add(AppHelper.createViewAnnotation(featuredPoi.dbId,
                                    featuredPoi.getLatitude(), featuredPoi.getLongitude(),
                                    false, markerView, null));
                        }

                    }


                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return mas;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Applies the list in order: highlighted items are removed by unique id, and all
                // others are added without animation. Processing stops at the first item seen
                // after shouldCancel is set, and a null result changes nothing.
                ArrayList<MapAnnotation> tmp = (ArrayList<MapAnnotation>) result;
                super.onPostExecute(tmp);
                int count = 0;
                AppUtils.trace();
                if (tmp != null) {
                    AppUtils.trace();
                    for (MapAnnotation ma : tmp) {
                        new StringBuilder("onPostExecute.not.null:").append(count++).append(" shouldCancel: ").append(shouldCancel);
                        AppUtils.trace();
                        if (!shouldCancel) {

                            if (ma.highlighted) {
                                ((SKMapSurfaceViewIMap) mapView).removeAnnotation(ma.getUniqueID());
                                AppUtils.trace();
                            } else {
                                ((SKMapSurfaceViewIMap) mapView).addAnnotationAnimated(ma, SKAnimationSettings.ANIMATION_NONE);
                                AppUtils.trace();
                            }
                        } else return;
                    }

                } else AppUtils.trace();

            }
        };
    }


    @Override
    public void onAnnotationSelected(SKAnnotation selectedAnnotation) {
        this.selectedAnnotation = selectedAnnotation;
        if (selectedAnnotation != null && mapView != null && !isActivityGone() && calloutView != null) {
            // The annotation's reuse identifier is the key used to look up the journal entry.
            String mapSQL = selectedAnnotation.getAnnotationView().getReuseIdentifierWithId();

            JournalPlace currentPlace = JournalEntryQueries.getEntryById(mapSQL, TripDao.getInstance(getContext()));

            if (currentPlace == null) return;

            // type 1 is a picture entry
            if (currentPlace.type == 1) {

                calloutView.setCustomView(pictureBalloon);
                // The picture is loaded from the entry's source and scaled before it becomes the
                // image background.
                pictureView.setBackground(new BitmapDrawable(getResources(),
                        JournalBitmapStore.loadScaledBitmap(currentPlace.source, getContext())));
                calloutView.showAtLocation(selectedAnnotation.getLocation(), true);

            } else if (currentPlace.routeId > 0) {
                // Non-picture entries show the POI balloon only when they link to a route id above
                // zero; other entries get no callout. The balloon is set before the POI loads, so
                // a missing POI leaves it set but not shown.
                calloutView.setCustomView(poiBalloon);
                final GeoPoint poi = MapPoiHelper.loadPoiDetail(currentPlace.routeId, true,
                        TripDao.getInstance(getContext()));
                if (poi == null) return;
                BalloonMarkerFactory.bindPoiBalloon(poi, FontManager.getMtripSubjectsFont(getContext()), poiBalloon);
                calloutView.showAtLocation(selectedAnnotation.getLocation(), true);
            }
        }

    }

    @Override
    protected void startLocationTracking() {


        // The date is rebuilt from dateMillis and handed to the count task, which fills in the
        // banner counts in the background.
        final Date customTime = new Date(dateMillis);
        dateMillis = customTime.getTime();
        (new LoadDateCountsTask(this)).execute(customTime);

        // Any running load is cancelled before the map is cleared and a fresh load starts for the
        // visible region.
        cancelLoadTask();

        calloutView.setCustomView(poiBalloon);

        final SKMapSurfaceView msView = ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView();


        // With every annotation removed, the next scan keeps nothing, so the load task rebuilds
        // the day's markers from the query.
        msView.deleteAllAnnotationsAndCustomPOIs();

        startLoadTask(new BoundingBox(msView.getBoundingBoxForRegion(msView.getCurrentMapRegion())), false, null, false);

    }

    // Lets the date count task restart annotation loading for a region.
    void loadAnnotations(BoundingBox mapRegion) {
        startLoadTask(mapRegion, false, null, false);
    }

    @Override
    protected void initLayout() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_view_sk;
    }

    @Override
    protected String getScreenName() {
        return "Map-Journal";
    }
}
