/*
 * Map screen where the user places a point, either for a place or as a routing start, and then
 * confirms the map center. initMap reads the mode and extras from the intent, labels the action
 * button and wires the search and action listeners. It then picks a city area from the tile, the
 * passed center or the stored selection. When the device is online with a pending place and no
 * precise center, it geocodes the place's address in the background and re-centers on the result.
 * confirmLocation returns the center as an activity result, or hands it to SaveLocationTask, which
 * shares the place field, as SearchClickListener shares searchMessage.
 */
package com.velbevik.view.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.LocationSource;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.Poi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.datepicker.NameTextBinder;
import com.velbevik.view.fragment.dialog.DateRangeDialog;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.impl.MapLocateFragment;
import com.velbevik.view.fragment.search.SearchFragment;
import com.zentatec.ngx.search.SKSearchResult;

import org.mapsforge.core.model.GeoPoint;

import java.util.List;
import java.util.Locale;

public class LocateOnMapActivity extends
        BaseMapViewActivity<BaseMapFragment> implements
        NameTextBinder.NameEditListener, DateRangeDialog.OnDatesSelectedListener,
        SearchFragment.SearchListener {

    /**
     * Center passed in the extras; both fall back to noCoordinate (-500.0), which lies outside
     * every valid latitude and longitude, so it marks a value that was not given.
     */
    private double centerLatitude;
    private double centerLongitude;
    /**
     * Area currently shown; set in initMap and by showMapPosition, and compared with the passed
     * center to decide whether geocoding runs.
     */
    private BoundingBox mapPosition;
    private TextView headerView;

    /**
     * Pending place read from AppState in initMap; the geocoder builds its query from its address
     * fields, and SaveLocationTask fills in its coordinates and saves it.
     */
    Poi place;
    final double noCoordinate = -500.0;
    /**
     * Prefill text for the street search; read by SearchClickListener when the search bar is
     * tapped.
     */
    String searchMessage;


    /**
     * tile falls back to -1 and zoom to -100 when the extras lack them; only tile > 0 is tested,
     * when initMap chooses the area.
     */
    private int tile, zoom;
    /**
     * Found by id in initMap; the synchronous area selection checks it for null before using it.
     */
    CityAreaSelectorFragment cityAreaSelector;



    /**
     * Every key getter below returns null except getMessKey, so this screen supplies none of those
     * keys.
     */
    @Override
    public final String getOptionKey() {
        return null;
    }

    @Override
    public final String getCurrentSelectionKey() {
        return null;
    }
    
    @Override
    public final String getCurrentPositionKey() {
        return null;
    }
    
    @Override
    public final String getPoiIdKey() {
        return null;
    }
    
    @Override
    public final String getCategoryKey() {
        return null;
    }

    @Override
    public final String getSubjectKey() {
        return null;
    }
    
    @Override
    protected final int getLayoutId() {
        return R.layout.locate_on_map_activity;
    }

    @Override
    public final boolean isDismissable() {
        return true;
    }

    @Override
    public final boolean isEditable() {
        return false;
    }
    
    @Override
    public final String getMessKey() {
        return "user_message_key";
    }

    @Override
    public final String getStartDateKey() {
        return null;
    }

    @Override
    public final String getEndDateKey() {
        return null;
    }

    @Override
    public final String getMunicipalityKey() {
        return null;
    }

    /**
     * Acts only while the map fragment exists and the activity is not finishing: passes the
     * request code to the fragment, then pops the back stack or exits; the other arguments are not
     * used.
     */
    @Override
    public final void onPlaceSelected(final int requestCode, final int whereCode, final int contentId, final String qualifier) {
        if ((mapFragment != null) && !isFinishing()) {
            mapFragment.shouldHandleRequest(requestCode);
            AppNavigator.popBackStackOrExit(this, getSupportFragmentManager());
        }
    }

    /**
     * Unlike onPlaceSelected, this pops the back stack even when the map fragment is null, so the
     * search UI closes either way; locationName is not used.
     */
    @Override
    public final void onSearchResultSelected(final SKSearchResult searchResult, final String locationName) {
        if (mapFragment != null) {
            mapFragment.onSearchResult(searchResult);
        }
        AppNavigator.popBackStackOrExit(this, getSupportFragmentManager());
    }

    /**
     * Reads the same key that getMessKey returns, giving "" when nothing is stored.
     */
    @Override
    public final String getQuery() {
        return prefs.getStringWithDefault("user_message_key", "");
    }

    /**
     * Back returns RESULT_CANCELED with no data to the caller.
     */
    @Override
    public final void onBackAction() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }



    @Override
    public final void onNegative(final int requestCode, final String tag, final Object data) {
        super.onNegative(requestCode, tag, data);
        // Request code 45 on the negative button still ends as a success: it shows the
        // created-place toast and returns RESULT_OK, as SaveLocationTask does on status 0.
        if (requestCode == 45) {
            TravelGuideUtils.showNoticeToastResource(this, R.string.New_place_has_been_created);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Location results are ignored; the center comes from the extras, the area selection or
     * geocoding.
     */
    @Override
    public final void onLocationResult(final int requestCode, final int resultCode, final Location location) {
    }

    @Override
    public final void onNameEdited() {
        // After a name edit, re-centers on the stored selected area and passes true so the map
        // fragment auto-selects the municipality.
        final BoundingBox mapPosition = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getApplicationContext()));
        showMapPosition(mapPosition, true);
    }

    private void showMapPosition(final BoundingBox boundingBox, final boolean autoSelectMunicipality) {
        // The box is stored before drawing, so mapPosition is current even when the fragment is
        // null; a null box is passed through unchanged.
        this.mapPosition = boundingBox;
        if (mapFragment != null) {
            mapFragment.showMapData(mapPosition, autoSelectMunicipality);
        }
    }

    @Override
    public final void onDatesSelected(final int travelDuration, final int halfDayCount, final int daySiesta) {
        // Starts the background update with the chosen duration, half-day count and siesta value,
        // then opens the trip map or the trip.
        AppHelper.executeBackgroundUpdate(this, travelDuration, halfDayCount, daySiesta);

        AppNavigator.openTripMapOrTrip((Context) this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        place = null;
        searchMessage = null;
        headerView = null;
        cityAreaSelector = null;
    }

    @Override
    protected final BaseMapFragment createMapFragment() {
        // Reuses a fragment already registered under "CURRENT_FRAGMENT_MAP", for example after
        // recreation, and otherwise creates a MapLocateFragment.
        Fragment view = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (view == null) {
            getApplicationContext();
            AppState.isTestMode();
            getApplicationContext();
            view = new MapLocateFragment();
        }
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!view.isAdded()) {
            transaction.add(R.id.map_fragment_container, view, "CURRENT_FRAGMENT_MAP");
        } else {
            transaction.show(view);
        }
        transaction.commit();
        // Runs the commit at once so the fragment is attached before it is returned and used.
        getSupportFragmentManager().executePendingTransactions();
        return (BaseMapFragment) view;
    }
    
    @Override
    protected final void initMap() {
        // Requires extras whose MODE_KEY names a LocationSource constant; valueOf throws
        // IllegalArgumentException for an unknown name.
        final LocationSource mode = LocationSource.valueOf(getIntent().getExtras().getString("MODE_KEY"));
        getApplicationContext();

        findViewById(R.id.searchLL_ref).setOnClickListener(new SearchClickListener(this));

        final TextView button = (TextView) findViewById(R.id.routeBtn);
        // Only the two routing modes label the button Route; every other mode shows Save.
        switch (mode) {
        default:
            button.setText(R.string.Save);
            break;
        case FOR_ROUTAGE_TRIP:
        case FOR_ROUTAGE_POI_DETAIL:
            button.setText(R.string.Route);
            break;
        }
        button.setOnClickListener(new LocateOnMapClickListener(this, mode));

        cityAreaSelector = (CityAreaSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.cityAreaFragment);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchMessage = bundle.getString("MESSAGE_KEY_OF_SEARCH");
            place = AppState.getInstance(getApplicationContext()).pendingPoi;
            centerLatitude = bundle.getDouble("center_latitude_key", noCoordinate);
            centerLongitude = bundle.getDouble("center_longitude_key", noCoordinate);
            tile = bundle.getInt("com.velbevik.osm.views.tile", -1);
            // mapPosition starts as the stored selected area, whatever center was passed.
            mapPosition = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getApplicationContext()));
            zoom = bundle.getInt("com.velbevik.osm.views.zoom", -100);
        }

        // Picks the area: with tile > 0, the stored selection; if that gives null or the tile is
        // not positive, the area containing the passed center; with no center, the stored
        // selection. Example: tile -1 and center (-34.6, -58.4) leads to findByLocation on that
        // point. Any failure is logged and the screen opens without an area.
        if (AppState.getState(getApplicationContext()).featureA && cityAreaSelector != null) {
            BoundingBox currentBb = null;
            try {
                if (tile > 0) {
                    currentBb = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getApplicationContext()));
                }
                if (currentBb == null) {
                    if ((centerLatitude != noCoordinate) && (centerLongitude != noCoordinate)) {
                        currentBb = BoundingBox.findByLocation(new GeoPoint(centerLatitude, centerLongitude), TripDao.getInstance(getApplicationContext()));
                    } else {
                        currentBb = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getApplicationContext()));
                    }
                }

                cityAreaSelector.onMapItemSelected(currentBb);
                showMapPosition(currentBb, false);
            } catch (final Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }

        // Geocoding runs only when the center is missing or equals the current area center,
        // meaning the caller gave no more precise point. If the center is set but mapPosition is
        // null, geocoding is skipped.
        if (AppUtils.isNetworkConnected(getApplicationContext()) && (place != null)) {
            if (((centerLatitude == noCoordinate) && (centerLongitude == noCoordinate)) || ((mapPosition != null) && new GeoPoint(centerLatitude, centerLongitude).equals(mapPosition.getCenter()))) {
                // Trigger geocoding and set map center
                final ProgressBar geoProgressBar = (ProgressBar) findViewById(R.id.waitingGeolocPB);
                geoProgressBar.setVisibility(View.VISIBLE);
                // Geocoding runs off the UI thread; the progress bar shown above stays visible
                // until onPostExecute hides it.
                final AsyncTask<String, Object, GeoPoint> geomAsyncTask = new AsyncTask<String, Object, GeoPoint>() {
                    @Override
                    protected GeoPoint doInBackground(final String... params) {
                        final GeoPoint resultPoint = geocodeAddress();
                        return resultPoint;
                    }
                    
                    @Override
                    protected void onPostExecute(final GeoPoint geoPoint) {
                        // When the activity is finishing, all UI work is skipped, including hiding
                        // the progress bar.
                        if (!isFinishing()) {
                            try {
                                geoProgressBar.setVisibility(View.GONE);
                                final TripDao dao = TripDao.getInstance(getApplicationContext());
                                // Re-centers only when a city area filter exists. A geocoded point
                                // gives the area at that point; a miss with a municipality gives
                                // the stored selection. If neither yields an area, the stored
                                // selection is shown without updating the selector.
                                if (GuideQueries.hasCityAreaFilter(dao)) {
                                    BoundingBox currentBb = null;
                                    if (geoPoint != null) {
                                        currentBb = BoundingBox.findByLocation(geoPoint, dao);
                                    } else if (place.municipality != null) {
                                        // Get selected city
                                        currentBb = BoundingBox.loadSelectedWithCity(dao);
                                    }
                                    if (currentBb == null) {
                                        // Default selected with city
                                        showMapPosition(BoundingBox.loadSelectedWithCity(TripDao.getInstance(getApplicationContext())), false);
                                    } else {
                                        cityAreaSelector.onMapItemSelected(currentBb);
                                        showMapPosition(currentBb, false);
                                    }
                                }
                            } catch (final Exception e) {
                                AppUtils.logThrowable(e, false);
                            }
                            super.onPostExecute(geoPoint);
                        }
                    }

                    // Builds "houseNumber street municipality zip" joined by spaces (StringBuilder
                    // writes a null field as "null") and asks for at most 2 matches. Returns the
                    // first match that has both coordinates, or null when there is none or any
                    // exception occurs.
                    private GeoPoint geocodeAddress() {
                        try {
                            final Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                            final List<Address> fromLocationName = geocoder.getFromLocationName(
                                    new StringBuilder().append(place.houseNumber).append(" ").append(place.street).append(" ").append(place.municipality)
                                            .append(" ").append(place.zip).toString(), 2);
                            if (fromLocationName != null) {
                                for (final Address address : fromLocationName) {
                                    if ((address != null) && address.hasLatitude() && address.hasLongitude()) {
                                        return new GeoPoint(address.getLatitude(), address.getLongitude());
                                    }
                                }
                            }
                        } catch (final Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                        return null;
                    }
                };
                geomAsyncTask.execute(new String[0]);
            }
        }
    }

    // Handles the route / save button for the given mode
    static void confirmLocation(final LocateOnMapActivity activity, final LocationSource mode) {
        // Does nothing when the map fragment reports no center.
        final GeoPoint center = activity.mapFragment.getCenterPoint();
        if (center != null) {
            switch (mode) {
            // Routing modes return the center as the start_lat and start_lon extras and close the
            // screen.
            case FOR_ROUTAGE_TRIP:
            case FOR_ROUTAGE_POI_DETAIL: {
                final Intent intent = new Intent();
                intent.putExtra("start_lat", center.getLatitude());
                intent.putExtra("start_lon", center.getLongitude());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            // The save runs asynchronously; SaveLocationTask finishes the activity when saving
            // succeeds.
            case ADD_A_PLACE: {
                new SaveLocationTask(activity, center).execute(new Void[0]);
                return;
            }
            // Returns a nested bundle under LOCATION_BUNDLE_KEY holding the center, the current
            // zoom and the mode, using the same center, zoom and mode keys that initMap reads.
            case MODIFY_A_PLACE:
            case LOCATION_ON_PICTURE: {
                final Intent intent = new Intent();
                final Bundle bundle = new Bundle();
                bundle.putDouble("center_latitude_key", center.getLatitude());
                bundle.putDouble("center_longitude_key", center.getLongitude());
                bundle.putInt("com.velbevik.osm.views.zoom", activity.mapFragment.getCurrentZoomLevel());
                bundle.putString("MODE_KEY", mode.toString());
                intent.putExtra("LOCATION_BUNDLE_KEY", bundle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            default:
                break;
            }
        }
    }
}
