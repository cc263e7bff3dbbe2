/*
 * initServices sets the subclass layout, asks the subclass for its map fragment, and calls initMap
 * only when one is returned. mapFragment is shared with subclasses, cleared in onDestroy, and
 * receives GPS mode changes while it exists. Preference keys combine a prefix, the class from
 * getActivityClass and the app name, so a subclass that overrides getActivityClass shares keys
 * with that class. The static coordinate and zoom keys take a region and a class instead.
 * Successful results for request codes 645 and 923 start a route before super handles the result.
 */
package com.velbevik.view.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.CityDownloader;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseLocationActivity;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.map.BaseMapFragment;

/**
 * Base for activities that host a map fragment. Subclasses supply the layout and the map fragment;
 * this class builds the preference keys used to keep the map state.
 */
public abstract class BaseMapViewActivity<T extends BaseMapFragment> extends BaseLocationActivity implements WaitingGPSFragment.GpsModeListener, ActivityCallbacks {

    /**
     * Null before initServices, when createMapFragment returns null, and after onDestroy. Code
     * that uses it must check for null.
     */
    protected T mapFragment;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapFragment = null;
    }

    @Override
    protected void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        getClass().getName();
        new EmptyHolder();
        // The layout is set before createMapFragment, so the subclass layout is in place when the
        // fragment is made.
        setContentView(getLayoutId());
        mapFragment = createMapFragment();
        if (mapFragment != null) {
            initMap();
        }
    }

    protected abstract void initMap();

    protected abstract int getLayoutId();

    protected abstract T createMapFragment();

    /**
     * These getters default to null; subclasses that keep such state override them.
     */
    public String getOptionKey() { return null; }

    public String getStartDateKey() { return null; }

    public String getEndDateKey() { return null; }

    @Override
    public String getMunicipalityKey() { return null; }

    @Override
    public String getCategoryKey() { return null; }

    @Override
    public final void onLocationAction() {
        super.onLocationAction();
        // After the base location action, also starts the default city update.
        CityDownloader.startDefaultCityUpdate(this);
    }

    @Override
    public final void onRefresh() {
        TravelGuideUtils.showNoticeToastResource(this, R.string.Download_finish);
    }

    @Override
    public String getSubjectKey() {
        // For class com.x.Foo and app name Guide this gives "KY_CURRENT_SUBJECT_com.x.Foo_Guide".
        return "KY_CURRENT_SUBJECT_" + getActivityClass().getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    public Class getActivityClass() { return this.getClass(); }

    public String getMessKey() {
        return "mess_" + getActivityClass().getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    public String getCurrentSelectionKey() {
        return "current_selection_" + getActivityClass().getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    public String getPoiIdKey() {
        return "id_poi_key_of_br_" + getActivityClass().getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public String getCurrentPositionKey() {
        return "CURRENT_POSITION_POI_" + getActivityClass().getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    /**
     * For example, latitudeKey("north", Foo.class) returns "latitude_" plus Foo's full name plus
     * "_north". The longitude and zoom keys follow the same pattern.
     */
    public static String latitudeKey(String regionName, Class clazz) {
        return "latitude_" + clazz.getName() + "_" + regionName;
    }

    public static String longitudeKey(String regionName, Class clazz) {
        return "longitude_" + clazz.getName() + "_" + regionName;
    }

    public static String zoomLevelKey(String regionName, Class clazz) {
        return "zoomLevel_" + clazz.getName() + "_" + regionName;
    }


    @Override
    public final void onGpsModeChanged(final int newGpsMode) {
        if (mapFragment != null) {
            mapFragment.onGpsModeChanged(newGpsMode);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only successful results are handled. Both codes route to the end POI id stored in
        // preferences, and super is called for every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 645:
                case 923:
                    MapPoiHelper.startRouteFromIntent(data, AppPreferences.getEndPoiId(getApplicationContext()), this);
                    break;
                default:
                    // do nothing, check super
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
