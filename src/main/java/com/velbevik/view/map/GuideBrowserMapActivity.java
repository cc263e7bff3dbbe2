/*
 * Map of browsable points of interest whose behaviour follows subjectType, the browse source from
 * AppSession with GUIDE as fallback. The source is read in initServices before super runs and
 * again in initCategory. Nearly every preference key mixes in the source, most also the subjectId
 * and app name, so state is kept per source and subject. Adding a point opens the trip genius,
 * selects an accommodation, or adds or removes a visit on the selected day and period. Opening
 * hours are checked first, and a dialog asks when the place looks closed.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.PoiCursorFactory;
import com.velbevik.session.AppSession;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.BrowseSource;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.fragment.browse.BrowserActions;
import com.velbevik.view.fragment.dialog.DateRangeDialog;

import java.util.Calendar;
import java.util.TimeZone;

public class GuideBrowserMapActivity extends BaseGuideBrowserMapActivity implements DateRangeDialog.OnDatesSelectedListener {

    // ivars
    private BrowseSource subjectType;

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        // subjectType is set before super.initServices runs. The key getters dereference it and
        // throw NullPointerException while it is null, which stays the case if the activity is
        // already finishing.
        if (!isFinishing()) {
            subjectType = AppSession.getInstance().browseSource;
            subjectType = (subjectType == null) ? BrowseSource.GUIDE : subjectType;
        }
        super.initServices(savedInstanceState);
    }

    @Override
    public final Class getActivityClass() {
        // Keys that the base class builds from getActivityClass carry the list activity's class
        // name, as do several of the overridden keys below.
        return GuideBrowserListActivity.class;
    }

    @Override
    public final void onBackAction() {
        // Reads the browse source from the session at the time of the call, not the cached
        // subjectType.
        AppNavigator.openBrowserList(this, true, AppSession.getInstance().browseSource, subjectId, -1);
    }

    @Override
    public final void onDialogResult(final int requestifyCode, final String dialogLifecycleTag, final Object data) {
        super.onDialogResult(requestifyCode, dialogLifecycleTag, data);
        switch (requestifyCode) {
            // For dialog code 45, a genius source returns to the trip genius; every other source
            // opens the current trip.
            case 45:
                switch (subjectType) {
                    case ACCOMODATION_GENIUS:
                        AppNavigator.openTripGenius(this, true, -1);
                        break;
                    default:
                        AppNavigator.openCurrentTrip(this, TripDao.getInstance(getApplicationContext()));
                        break;
                }
                break;

            default:
                // do nothing, check super
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, the key getters would throw because they dereference subjectType.
        subjectType = null;
    }

    @Override
    public final String getSubjectKey() {
        // Unlike the base version, this key adds the source string before the list class name and
        // app name.
        return "KY_CURRENT_SUBJECT_" + subjectType.toString() + "_" + GuideBrowserListActivity.class.getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getMessKey() {
        // Omits both the underscore after "mess" and the class name, unlike the base getMessKey.
        return "mess" + subjectType.toString() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getStartDateKey() {
        // With source string S, subjectId 7 and app name A this gives
        // "optComp_new_startdate_S_7_A". The end-date and option keys differ only in the prefix.
        return "optComp_new_startdate_" + subjectType.toString() + "_" + subjectId + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getEndDateKey() {
        return "optComp_new_enddate_" + subjectType.toString() + "_" + subjectId + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getOptionKey() {
        return "optComp_new_" + subjectType.toString() + "_" + subjectId + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getCategoryKey() {
        return "current_category_key" + "_" + subjectType.toString() + "_" + subjectId + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getCurrentSelectionKey() {
        return "current_selection" + "_" + subjectType.toString() + "_" + subjectId + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getPoiIdKey() {
        // This key and the position key use the source and list class but not subjectId, so
        // subjects with the same source share them.
        return "id_poi_key_of_br_" + subjectType.toString() + "_" + GuideBrowserListActivity.class.getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getCurrentPositionKey() {
        return "CURRENT_POSITION_POI_" + subjectType.toString() + "_" + GuideBrowserListActivity.class.getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getMunicipalityKey() {
        return "current_municipality_key_" + subjectType.toString() + "_" + subjectId + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final CursorQuery createMarkerProvider() {
        // The marker source is built with currentLocation as it stands at the time of the call.
        return new PoiCursorFactory(currentLocation);
    }

    @Override
    final void openListView() {
        AppNavigator.openBrowserList(this, true, subjectType, subjectId, -1);
    }

    @Override
    protected final boolean initCategory() {
        // Re-reads the source so a session change made since initServices is picked up before the
        // base category setup.
        subjectType = AppSession.getInstance().browseSource;
        subjectType = (subjectType == null) ? BrowseSource.GUIDE : subjectType;
        return super.initCategory();
    }

    @Override
    protected final void onSelectionChanged(final int newType, final int label) {
        // The label is passed as the browse type and newType as the category.
        showBrowseList(label, newType, browseTitle);
    }

    @Override
    public final void onAddPoiClick(final PoiViewHolder pvh) {
        final TripDao dao = TripDao.getInstance(getApplicationContext());
        switch (subjectType){
            case ACCOMODATION_GENIUS:
                // Genius source: checks the trip days for this POI, then returns to the trip
                // genius.
                Poi.checkDays(pvh.poiId, this, dao);
                AppNavigator.openTripGenius(this, true, -1);
                break;

            case ACCOMODATION:
                // Accommodation source: ticks the box and records the POI as the accommodation for
                // accommodationOption.
                pvh.checkBox.setChecked(true);
                BrowserActions.selectAccommodation(pvh.poiId, accommodationOption, this, subjectType);
                break;

            case ADD_TO_MY_TRIP:
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                pvh.checkBox.setChecked(true);
                // In add mode nothing more happens unless both a day and a period are selected
                // (each at least 0). An existing visit at this POI, day and period is removed;
                // otherwise opening hours for that period decide the next step.
                if(pvh.addMode) {
                    if (selectedDay >= 0 && selectedPeriod >= 0) {
                        if (Visit.hasVisitAtPoi(dao, pvh.poiId, selectedDay, selectedPeriod, tripId)) {
                            if (Visit.removeVisit(pvh.poiId, selectedDay, selectedPeriod, true, true, tripId, true, this, dao)) {
                                pvh.checkBox.setChecked(true);
                                pvh.addMode = false;
                            }
                            refreshPoi(pvh.poiId);
                        } else {
                            final Poi poi = new Poi(pvh.poiId, pvh.poiType);
                            // The visit date is the trip start in GMT, shifted by selectedDay - 1
                            // only from day 2 on. Days 0 and 1 both map to the start date, and day
                            // 3 gives start plus 2 days.
                            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            calendar.setTimeInMillis(Trip.getCurrent(TripDao.getInstance(getApplicationContext())).getStartDate());
                            if (selectedDay >= 2) {
                                calendar.add(Calendar.DAY_OF_MONTH, selectedDay - 1);
                            }

                            if (poi.isOpenAt(calendar.getTime(), dao, OpeningPeriod.fromId(selectedPeriod))) {
                                if (Visit.addVisitAtBestPosition(pvh.poiId, selectedDay, selectedPeriod, tripId, this, dao)) {
                                    // After a successful add the box is unticked and addMode set;
                                    // the POI is refreshed whether or not the add succeeded.
                                    pvh.checkBox.setChecked(false);
                                    pvh.addMode = true;
                                }
                                refreshPoi(pvh.poiId);
                            } else {
                                // The POI and checkbox are kept pending so the dialog's answer can
                                // be applied to them. The dialog's request code is the message's
                                // string resource id.
                                pendingPoiId = pvh.poiId;
                                pendingCheckBox = pvh.checkBox;
                                AppNavigator.showDialogWithButtons(
                                        this,
                                        getString(R.string.Cancel),
                                        getString(R.string.Add_to_the_trip),
                                        getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                        R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__
                                );
                            }
                        }
                    }
                } else {
                    // Outside add mode, no day or period selection is required, and only opening
                    // on the day itself is checked, without a period.
                    final Poi poi = new Poi(pvh.poiId, pvh.poiType);
                    final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    calendar.setTimeInMillis(Trip.getCurrent(TripDao.getInstance(getApplicationContext())).getStartDate());
                    if (selectedDay >= 2) {
                        calendar.add(Calendar.DAY_OF_MONTH, selectedDay - 1);
                    }

                    if (poi.isOpenOn(calendar.getTime(), dao)) {
                        if (Visit.addVisitAtBestPosition(pvh.poiId, selectedDay, selectedPeriod, tripId, this, dao)) {
                            pvh.checkBox.setChecked(false);
                            pvh.addMode = true;
                        }
                        refreshPoi(pvh.poiId);
                    } else {
                        pendingPoiId = pvh.poiId;
                        pendingCheckBox = pvh.checkBox;
                        AppNavigator.showDialogWithButtons(
                                this,
                                getString(R.string.Cancel),
                                getString(R.string.Add_to_the_trip),
                                getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__
                        );
                    }
                }
                // Runs after either branch, so mapFragment must be non-null whenever the source is
                // one of the two add-to-trip values.
                mapFragment.onVisibilityChanged(false);
                break;

            default:
                //nothing
                break;
        }
    }

    @Override
    protected final void showBrowseList(final int type, final int category, final String title) {
        // The municipality is read from the fixed key "current_municipality_key", not from
        // getMunicipalityKey.
        BrowserActions.handleBrowseAction(
                type,
                subjectId,
                false,
                subjectType,
                this,
                getSupportFragmentManager(),
                null,
                category,
                title,
                prefs.getString("current_municipality_key")
        );
    }

    @Override
    public final void onDatesSelected(final int year, final int month, final int day) {
        // Starts the background update for the chosen date first. A genius source then returns to
        // the trip genius, and any other source opens the trip map or trip.
        AppHelper.executeBackgroundUpdate(this, year, month, day);

        if (subjectType == BrowseSource.ACCOMODATION_GENIUS) {
            AppNavigator.openTripGenius(this, true, -1);
            return;
        }
        AppNavigator.openTripMapOrTrip((Context) this, true);
    }
}
