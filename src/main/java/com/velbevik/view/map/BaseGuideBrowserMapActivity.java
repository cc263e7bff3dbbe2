/*
 * Base activity for the browse map screens. initServices reads the current trip and subject,
 * attaches a single map fragment and starts loader 0, whose cursor of the subject's points is
 * handed to that fragment. Taps on points go through toggleItem and the dialog callbacks. When the
 * closed-point dialog is confirmed, onDialogResult adds the pending point as a visit and restarts
 * the loader so the markers show the change. Subclasses fill in the empty hooks and may replace
 * the marker query, the list class and the preference keys, which are all scoped by class name and
 * app name.
 */
package com.velbevik.view.map;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.CheckBox;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.CursorQuery;
import com.velbevik.action.PoiCursorFactory;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.markers.GpsBalloonMapFragment;
import com.velbevik.view.loader.CursorLoaderBase;

import java.util.Date;

/**
 * Base of the browse map screens: the points of the current subject on a map, and the trip day and
 * period that a tapped point is added to. The points come from the loader that each screen
 * supplies; a point that seems closed is kept as pending until the "add anyway" dialog answers.
 */
public abstract class BaseGuideBrowserMapActivity extends BaseMtripActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * A tapped point: its ids, its add-to-trip box and whether it is in the trip.
     */
    public static class PoiViewHolder {
        public int poiId;
        public int poiType;
        public int sourceId;
        public CheckBox checkBox;
        public boolean addMode;
        public boolean inTrip;
    }

    protected AppPreferences prefs;
    protected BaseMapFragment mapFragment;
    protected Location currentLocation;
    protected Trip trip;
    /**
     * -1 marks no current trip; otherwise this is the trip's rowId.
     */
    protected int tripId = -1;
    /**
     * Stays -1 until initCategory reads a stored subject, and remains -1 when none is stored.
     */
    protected int subjectId = -1;
    protected int accommodationOption = -1;
    protected int selectedDay = -1;
    protected int selectedPeriod = -1;
    protected String timeLabel;
    protected Date startDate;
    protected Date endDate;
    protected String browseTitle;
    /**
     * The point waiting for the add-anyway answer, or -1 when there is none. onDialogResult acts
     * only when it is 0 or more, and resets it afterwards.
     */
    protected int pendingPoiId = -1;
    protected CheckBox pendingCheckBox;
    /**
     * The last cursor the loader delivered, and null after a reset. selectItemAt reads it, so it
     * is usable only between onLoadFinished and onLoaderReset.
     */
    protected Cursor cursor;

    @Override
    protected void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        // prefs must be set before initCategory, which reads the subject key from it.
        prefs = AppPreferences.getInstance(this);
        currentLocation = LocationCache.getInstance().getFreshLocation();
        // The trip must be read before initCategory, which copies its current day and period.
        trip = Trip.getCurrent(TripDao.getInstance(getApplicationContext()));
        tripId = trip != null ? trip.rowId : -1;
        initCategory();
        setContentView(R.layout.guide_browser_map_activity);
        // After a configuration change, the fragment manager already holds the tagged map
        // fragment, so it is reused instead of a second one being added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (fragment == null) {
            fragment = new GpsBalloonMapFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_fragment_container, fragment, "CURRENT_FRAGMENT_MAP").commit();
        }
        // The cast requires the fragment found under the tag to be a BaseMapFragment.
        mapFragment = (BaseMapFragment) fragment;
        // Loader 0 is the only loader here, and refreshPoi restarts that same id.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    // Reads the current subject from the preferences, and the trip's current day and period as the
    // list does; false when no subject is set.
    protected boolean initCategory() {
        // -1 is the default when no subject is stored under this screen's key.
        subjectId = prefs.getIntPref(getSubjectKey(), -1);
        if (trip != null) {
            selectedDay = trip.currentDayNumber;
            selectedPeriod = trip.currentPeriod;
        }
        return subjectId != -1;
    }

    @Override
    public void onBackAction() {
        openListView();
    }

    // Opens the list of this screen.
    void openListView() {
        startActivity(new android.content.Intent(this, getListActivityClass()));
        // finish closes the map screen, so the map and the list replace each other instead of
        // stacking.
        finish();
    }

    public Class getListActivityClass() {
        // By default both methods resolve to the running class, which relaunches this same screen
        // unless a subclass overrides getListActivityClass or getActivityClass.
        return getActivityClass();
    }

    public Class getActivityClass() {
        return getClass();
    }

    void showMapNotice() {
    }

    public void showMapHelp() {
    }

    public final void onBrowserButtonClicked() {
        openListView();
    }

    // Selects the point at the position of the loaded points: its day, period and map position.
    static void selectItemAt(BaseGuideBrowserMapActivity activity, int position) {
        // Does nothing on a finishing activity or when no open cursor is loaded. A position past
        // the rows is ignored because moveToPosition returns false.
        if (activity.isFinishing() || activity.cursor == null || activity.cursor.isClosed()) return;
        if (activity.cursor.moveToPosition(position)) {
            activity.refreshAtIndex(position, activity.selectedDay);
        }
    }

    protected void refreshAtIndex(int inAdapter, int day) {
    }

    public void showTimeSelector(int currentDay, int selectionIndex, String selectedPeriodLabel) {
    }

    public void toggleItem(PoiViewHolder holder) {
    }

    public void onAddPoiClick(PoiViewHolder holder) {
        toggleItem(holder);
    }

    protected void onSelectionChanged(int newType, int category) {
    }

    protected void showBrowseList(int type, int category, String title) {
    }

    // Reloads the points, so the map shows the point's new trip state.
    protected final void refreshPoi(int poiId) {
        // Restarting the loader drops the old cursor and runs onCreateLoader again with the
        // current subject and dates. A finishing activity skips the reload.
        if (!isFinishing()) {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    public CursorQuery createMarkerProvider() {
        // Each call builds a new factory from the location cached in initServices;
        // createDataSource returns the same kind of query.
        return new PoiCursorFactory(currentLocation);
    }

    public CursorQuery createDataSource() {
        return createMarkerProvider();
    }

    @Override
    public void onPositive(int id, String tag, Object payload) {
        super.onPositive(id, tag, payload);
        // The base class handles the answer first, then this screen does its own handling.
        onDialogResult(id, tag, payload);
    }

    // A yes to "closed, add anyway" adds the pending point to the selected day and period.
    public void onDialogResult(int requestCode, String tag, Object data) {
        if (requestCode == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__
                && pendingPoiId >= 0) {
            final TripDao dao = TripDao.getInstance(getApplicationContext());
            // Only a successful add unchecks the pending box. The reload and the clearing of the
            // pending point happen either way.
            if (Visit.addVisitAtBestPosition(pendingPoiId, selectedDay, selectedPeriod, tripId, this, dao)) {
                if (pendingCheckBox != null) pendingCheckBox.setChecked(false);
            }
            refreshPoi(pendingPoiId);
            // Once this is reset to -1, a second answer to the same dialog fails the check above
            // and adds nothing.
            pendingPoiId = -1;
            pendingCheckBox = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoaderBase(this) {
            @Override
            public Cursor loadInBackground() {
                try {
                    // the subject's places in the list's sort, queried as the list does
                    final TripDao dao = TripDao.getInstance(getApplicationContext());
                    final SubjectDetails subject = SubjectItem.getSubjectDetails(dao, subjectId);
                    // The sort key depends on whether the subject has dates, on the trip and on
                    // this screen's option key. startDate and endDate are passed as they stand.
                    return createMarkerProvider().query(null, subjectId,
                            AppHelper.getSortKey(subjectId, subject != null && subject.hasDates(), trip, getOptionKey(), dao),
                            startDate, endDate, dao, 0, null, 1, null, -1, null, subject, -1, false);
                } catch (Exception e) {
                    // A failed query is logged and delivers a null cursor, which onLoadFinished
                    // passes on to the map fragment.
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        if (mapFragment != null && !isFinishing()) {
            // The cursor is stored in every case, even when null, but the map fragment only
            // receives it while the activity is not finishing.
            mapFragment.onCursorLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close its cursor, so the reference is dropped and selectItemAt
        // stops using it.
        cursor = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment and checkbox references are released after destroy. onLoadFinished checks
        // mapFragment for null.
        mapFragment = null;
        pendingCheckBox = null;
    }

    // Preference keys of this screen, by class and app.
    private String key(String name) {
        // A key is the name, the class name and the app name joined by underscores, so each screen
        // subclass and each app keeps its own values.
        return name + "_" + getClass().getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    public String getSubjectKey() { return key("KY_CURRENT_SUBJECT"); }
    public String getMessKey() { return key("mess"); }
    public String getStartDateKey() { return key("optComp_new_startdate"); }
    public String getEndDateKey() { return key("optComp_new_enddate"); }
    public String getOptionKey() { return key("optComp_new"); }
    public String getCategoryKey() { return key("current_category_key"); }
    public String getCurrentSelectionKey() { return key("current_selection"); }
    public String getPoiIdKey() { return key("id_poi_key_of_br"); }
    public String getCurrentPositionKey() { return key("CURRENT_POSITION_POI"); }
    public String getMunicipalityKey() { return key("current_municipality_key"); }
    public String getSearchKey() { return key("search"); }
    public String getSortKey() { return key("sort"); }
}
