/*
 * Shows a journal map on a DateOverlay for one day. initViews hides the balloon, finds the place
 * and picture counters and shows the journal banner. startLocationTracking then calls showDate
 * with the date from the KEY_DATE_J argument, or the current time when that argument is absent.
 * showDate fills both counters from the day's journal entry counts and passes the timestamp to the
 * overlay.
 */
package com.velbevik.view.fragment.map.impl;

import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.map.MapControl;
import com.velbevik.model.TripJournal;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.osm.views.map.DateOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.view.fragment.map.BaseMapFragment;

import java.util.Date;

import org.mapsforge.android.maps.c.g;

public final class JournalMapFragment extends BaseMapFragment implements BaseMapView.BalloonListener {
    /**
     * Normalised language code of the current locale, set in isReady and visible within the
     * package.
     */
    String language;
    private TextView pictureCountView;
    private TextView placeCountView;

    @Override
    public final void onBalloonTap(g model, AirportPoi location, ItemOverlayBase overlayBase) {
        ((DateOverlay) this.mapView).addOverlayItem(overlayBase);
    }

    /**
     * A long press clears the overlay item by passing null.
     */
    @Override
    public final void onItemLongPress(AirportPoi location) {
        ((DateOverlay) this.mapView).addOverlayItem(null);
    }

    @Override
    public final void onHeadingChanged(float value) {
        ((DateOverlay) this.mapView).setNorthOrientation(Math.round(value));
    }

    @Override
    public final boolean isAttached() {
        // True while no map view exists or it has no last location.
        return this.mapView == null || ((DateOverlay) this.mapView).getLastLocation() == null;
    }

    @Override
    public final void onZoomChanged(float zoom) {
        ((DateOverlay) this.mapView).setNorthOrientation(Math.round(zoom));
    }

    @Override
    protected final void initLayout() {
    }

    @Override
    protected final void initViews(View root) {
        root.findViewById(R.id.balloon_main_layout).setVisibility(View.GONE);
        this.placeCountView = (TextView) root.findViewById(R.id.numberOfPlaceTV);
        this.pictureCountView = (TextView) root.findViewById(R.id.numberOfPictureTV);
        // The listener's click handler is empty, so clicks on the root have no effect.
        root.setOnClickListener(new JournalClickListener(this));
        root.findViewById(R.id.topBannerJounralLL).setVisibility(View.VISIBLE);
    }

    @Override
    protected final boolean isReady() {
        TripDao.getInstance(getContext());
        // Stores the normalised language of the current locale; readiness is always reported.
        this.language = AppPreferences.normalizeLanguage(AppPreferences.getCurrentLocale(getContext()).getLanguage());
        return true;
    }

    @Override
    protected final void onMapReady() {
        super.onMapReady();
        // The overlay is populated only once a map view exists.
        if (this.mapView != null) {
            ((DateOverlay) this.mapView).l();
        }
    }

    @Override
    protected final void onMapLoaded() {
        ((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) this.mapView);
        ((DateOverlay) this.mapView).setZoomButtons(getView().findViewById(R.id.zoomPlusIB), getView().findViewById(R.id.zoomMinusIB));
        ((DateOverlay) this.mapView).setBaloonEvenHandler(this);
    }

    @Override
    protected final void prepareLocationTracking() {
        // Restores the saved map position for this class, using the saved-position flag and
        // activity data.
        AppHelper.restoreMapPosition((BaseMapView) this.mapView, getClass(), hasSavedPosition(), this.activityData);
    }

    @Override
    protected final void startLocationTracking() {
        // A missing KEY_DATE_J falls back to the current time, so the map opens on the current
        // day.
        showDate(new Date(getArguments().getLong("KEY_DATE_J", System.currentTimeMillis())));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.pictureCountView = null;
        this.placeCountView = null;
    }

    @Override
    public final void onLocationResult(Location resultLocation, String objectName, int origin, int destination, String extra, boolean vertical, int extraData, boolean justCentered) {
    }

    @Override
    protected final BaseMapFragment.MapLoadTask createLoadTask(BoundingBox b, boolean cleanUp, boolean stopAfter, boolean forceResolveSheetName) {
        // The background step of this task does nothing.
        return new BaseMapFragment.MapLoadTask(b, false, cleanUp) {
            @Override
            protected final Object doInBackground(Object... params) {
                return null;
            }
        };
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.map_view;
    }

    public final void showDate(Date d) {
        // A null date changes nothing.
        if (d != null) {
            // counters[0] fills the place count view and counters[1] the picture count view.
            int[] counters = TripJournal.getEntryCounts(d.getTime(), TripDao.getInstance(getContext()));
            // String.format uses the default locale, so the digits follow the device locale.
            this.placeCountView.setText(String.format("%d", new Object[]{Integer.valueOf(counters[0])}));
            this.pictureCountView.setText(String.format("%d", new Object[]{Integer.valueOf(counters[1])}));
            // The counters update even without a map view; only the overlay call needs one.
            if (this.mapView != null) {
                ((DateOverlay) this.mapView).setCurrentDate(d.getTime());
            }
        }
    }

    @Override
    protected final String getScreenName() {
        return "Map-Journal";
    }

    @Override
    public final void onItemTap(AirportPoi location) {
    }

    @Override
    public final MapControl createMapView(View root) {
        return new DateOverlay(getContext(), TripDao.getInstance(getContext()));
    }
}
