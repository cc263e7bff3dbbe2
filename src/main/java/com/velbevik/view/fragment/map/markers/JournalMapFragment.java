/*
 * Shows one day's journal entries as unclustered markers on a Google map, with a banner counting
 * that day's places and pictures. When JournalMapReadyCallback reports the map ready, the day from
 * the KEY_DATE_J argument fills the counts and a load is posted one second later. loadData turns
 * the day's entries into MarkerOptions whose comma-separated snippet carries the fields the info
 * window adapter reads. onDataLoaded adds the markers straight to the map, keeps their bounds in
 * markerBounds and fits the camera to them; onGpsModeChanged fits the camera to those same bounds
 * again.
 */
package com.velbevik.view.fragment.map.markers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.TripJournal;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.fragment.map.BaseMapFragment;

import java.util.ArrayList;
import java.util.Date;

public final class JournalMapFragment extends MarkerMapFragment
{
    @Override
    protected void startLocationTracking()
    {
        // The day defaults to now when the argument is missing. loadData reads the same argument
        // again, so on this path the counts and the markers refer to the same day.
        final long time = getArguments().getLong("KEY_DATE_J", System.currentTimeMillis());
        showDate(new Date(time));
    }

    @Override
    protected void setupMapCallback()
    {
        ((GoogleMtripMap)mapView).requestMap(new JournalMapReadyCallback(this));
    }

    public void showDate(final Date date)
    {
        if (date == null){
            return;
        }

        // Index 0 holds the place count and index 1 the picture count.
        final int[] entryCounts = TripJournal.getEntryCounts(date.getTime(), TripDao.getInstance(getContext()));

        // The counts are written only while initViews has both views bound; after onDestroy clears
        // them, nothing is written.
        if ((placeCountView != null) && (pictureCountView != null)) {
            placeCountView.setText(String.format("%d", entryCounts[0]));
            pictureCountView.setText(String.format("%d", entryCounts[1]));
        }

        // Only the counts use the given date; the delayed load reads the day from the KEY_DATE_J
        // argument again.
        new Handler().postDelayed(new JournalRefreshTask(this), 1000);
    }

    private TextView placeCountView;
    private TextView pictureCountView;

    @Override
    protected void initViews(final View view)
    {
        super.initViews(view);
        placeCountView = view.findViewById(R.id.numberOfPlaceTV);
        pictureCountView = view.findViewById(R.id.numberOfPictureTV);
        // This banner holds the two count views bound above, and it is hidden until made visible
        // here.
        view.findViewById(R.id.topBannerJounralLL).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMapLoaded()
    {
        super.onMapLoaded();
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

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        pictureCountView = null;
        placeCountView = null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.map_view_google;
    }

    @Override
    protected Bitmap createMarkerBitmap(int selectedId, int subjectId, String symbol)
    {
        // The symbol font is passed only when selectedId is 0 or less, or equals 900002; every
        // other id gets null.
        return drawableToBitmap(BalloonMarkerFactory.createMarkerDrawable(subjectId, symbol, getContext(),
                        (selectedId <= 0) || (selectedId == 900002)? FontManager.getMtripFont(getContext()): null));
    }

    @Override
    protected boolean isClusteringEnabled()
    {
        // With clustering off, onDataLoaded adds each marker to the map directly.
        return false;
    }

    private LatLngBounds.Builder markerBounds;

    @Override
    public void onZoomChanged(final float zoom)
    {
    }

    @Override
    public void onHeadingChanged(final float heading)
    {
    }

    @Override
    public void onGpsModeChanged(final int gpsMode)
    {
        // markerBounds is null until the first onDataLoaded, so a mode change before any load does
        // nothing. After a load, the camera fits the last load's markers with 100 px padding.
        if (markerBounds == null){
            return;
        }
        ((GoogleMtripMap)mapView).moveCamera(CameraUpdateFactory.newLatLngBounds(markerBounds.build(), 100));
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
    public boolean onMarkerClick(final Marker marker)
    {
        // Returning false keeps the map's default click handling, which centres on the marker and
        // opens its info window at the new anchor.
        marker.setInfoWindowAnchor(0.5f, 1.0f);
        return false;
    }

    @Override
    protected GoogleMap.InfoWindowAdapter createInfoWindowAdapter()
    {
        return new GoogleMap.InfoWindowAdapter()
        {
            // Both balloon views are inflated on first use and then reused for every marker, so
            // each call overwrites the content shown before.
            View osmView;
            View picView;

            @Override
            public View getInfoWindow(final Marker marker)
            {
                try {
                    // Fields are read by their position in the snippet built in loadData: 1 is the
                    // rating, 2 the category, 3 the flags, 4 the notes and 6 the source. A
                    // category of 0 or less returns null, so the default window shows.
                    final String strSnippetArray[] = marker.getSnippet().split(",");
                    final Integer           iImgInt = Integer.valueOf(strSnippetArray[2]);

                    if (iImgInt <= 0){
                        return null;
                    }
                    // 900002 marks picture entries, shown with the picture balloon
                    else if(iImgInt == 900002) {
                        if (picView == null) {
                            picView = getActivity().getLayoutInflater().inflate(R.layout.custom_balloon_overlay_sk_picture, null);
                        }
                        ((ImageView) picView.findViewById(R.id.pictureIV)).setBackground(new BitmapDrawable(getResources(),
                                                                                                             JournalBitmapStore.loadScaledBitmap(strSnippetArray[6], getContext())));
                        return picView;
                    }
                    else {
                        if (osmView == null) {
                            osmView = getActivity().getLayoutInflater().inflate(R.layout.custom_balloon_overlay_osm, null);
                        }

                        // The flags field becomes the background colour, and the notes become the
                        // icon text. For "5,4.0,3,255,x,1,s,2" the background colour is 255, the
                        // icon text is "x" and the rating is 4.0.
                        osmView.findViewById(R.id.iconSubject1BkgLL).setBackgroundColor(Integer.valueOf(strSnippetArray[3]));

                        ((TextView)osmView.findViewById(R.id.iconSubject1ITV)).setTypeface(FontManager.getMtripSubjectsFont(getContext()));
                        ((TextView)osmView.findViewById(R.id.iconSubject1ITV)).setText(strSnippetArray[4]);
                        ((TextView)osmView.findViewById(R.id.balloon_item_title)).setText(marker.getTitle());
                        ((RatingTextView)osmView.findViewById(R.id.poiRatingBarRB)).setRating(Float.valueOf(strSnippetArray[1]));

                        return osmView;
                    }
                }
                catch (final Exception e){}

                return null;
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

        try {
            final ArrayList<MarkerOptions> markerList = new ArrayList<>();

            try {
                final ArrayList<JournalPlace> locationsForDay = JournalEntryQueries.getPictureEntriesForDay(
                        getArguments().getLong("KEY_DATE_J", System.currentTimeMillis()), TripDao.getInstance(getContext()));

                for (JournalPlace location : locationsForDay) {
                    final BitmapDescriptor bitmap = getMarkerIcon(location.category, location.flags, location.notes);

                    // The fields are uid, a fixed 4.0 rating, category, flags, notes, type, source
                    // and routeId. The info window adapter reads them by position, so this order
                    // must stay in step with it.
                    markerList.add(new MarkerOptions()
                                           .position(location.h())
                                           .icon(bitmap)
                                           .snippet(location.uid + "," + 4.0F
                                                                              + "," + location.category
                                                                              + "," + location.flags
                                                                              + "," + location.notes
                                                                              + "," + location.type
                                                                              + "," + location.source
                                                                              + "," + location.routeId)
                                           .title(location.groupName)
                                           .infoWindowAnchor(0.5f, 1.0f));
                }

            } catch (Exception e) {
                // A failure while reading entries is logged, and the markers built so far are
                // still returned.
                AppUtils.logThrowable(e, false);
            }

            // onDataLoaded reads the marker list from index 0.
            return new Object[]{markerList};
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    @Override
    protected void onDataLoaded(final Object[] data)
    {
        if (isActivityGone() || (data == null) || (mapView == null)){
            return;
        }

        final ArrayList<MarkerOptions> markerList = (ArrayList<MarkerOptions>)data[0];

        // A new builder is made on each load, so markerBounds covers only the latest markers.
        markerBounds = new LatLngBounds.Builder();

        for (final MarkerOptions marker : markerList) {
            ((GoogleMtripMap)mapView).addMarker(marker);
            markerBounds.include(marker.getPosition());
        }

        try {
            // One marker gets a fixed zoom of 17, because bounds around a single point have no
            // extent to fit. Two or more markers are fitted with 100 px padding. With none, the
            // camera goes to the centre of the selected city's bounding box at its minimum zoom.
            if (markerList.size() == 1){
                ((GoogleMtripMap)mapView).moveCamera(CameraUpdateFactory.newLatLngZoom(markerList.get(0).getPosition(), 17));
            }
            else if (markerList.size() > 0){
                ((GoogleMtripMap)mapView).moveCamera(CameraUpdateFactory.newLatLngBounds(markerBounds.build(), 100));
            }
            else {
                final BoundingBox boundingBox = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getContext()));
                if (boundingBox != null) {
                    final org.mapsforge.core.model.GeoPoint geoPoint = boundingBox.getCenter();
                    if (geoPoint != null) {
                        ((GoogleMtripMap)mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.h(), boundingBox.minZoom));
                    }
                }
            }
        }
        catch (final Exception e) {
            // A camera move that fails, such as newLatLngBounds before the map has been laid out,
            // is logged instead of thrown.
            AppUtils.logThrowable(e, false);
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
        return "Map-G-Journal";
    }

    @Override
    public boolean shouldHandleRequest(final int requestCode)
    {
        // Every request code is accepted.
        return true;
    }

    @Override
    public boolean isAttached()
    {
        return false;
    }
}
