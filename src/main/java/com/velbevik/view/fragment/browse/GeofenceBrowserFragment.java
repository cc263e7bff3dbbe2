/*
 * Shows a geofence list fixed to subject id 900011, with a "GEO" SubjectDetails built in
 * loadOptions and points of interest queried through a PoiCursorFactory seeded with the cached
 * fresh location. Each key method joins a prefix with either the subjectId or the
 * GuideBrowserGeofenceListActivity class name, plus the app name. After every load, a background
 * task counts the subject screen items and shows the display button only when there are more than
 * one; tapping that button opens the subjects dialog. onSortChanged opens a map-mode POI dialog
 * and hides the keyboard while search is open.
 */
package com.velbevik.view.fragment.browse;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.Loader;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.PoiCursorFactory;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivity;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.subjects.SubjectsDialog;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

public final class GeofenceBrowserFragment extends BaseBrowserListFragment
            implements CategoryPickerFragment.OnCategoryPickedListener,
            SubjectsDialog.OnSubjectsRefreshListener{

    @Override
    protected boolean createAdapter() {
        return false;
    }

    @Override
    public void onAddPoi() {
    }

    @Override
    final void onViewClicked(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubjectsRefresh() {
        isActivityUnavailable();
    }

    @Override
    final void onViewAttached(View view) {
        // The view starts hidden; once shown elsewhere, a tap calls
        // AppNavigator.showGoogleApiError.
        view.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.showGoogleApiError(getActivity());
            }
        });
    }

    @Override
    public String getClassName() {
        return GuideBrowserGeofenceListActivity.class.getName();
    }

    @Override
    public boolean isTourSubjectDate() {
        return false;
    }

    @Override
    protected int getColumnCount() {
        return AppHelper.getGridColumnCount(getContext());
    }

    @Override
    final SectionedCursorAdapter createBrowserAdapter() {
        // Uses the same column count that getColumnCount returns, so the adapter and grid agree on
        // the number of columns.
        return new BrowserAdapter(AppHelper.getGridColumnCount(getContext()));
    }

    @Override
    public String getCurrentSubjectKey() {
        AppSettings.getInstance(getContext());
        return "KY_CURRENT_SUBJECT_" + GuideBrowserGeofenceListActivity.class.getName() + "_"
                + AppSettings.getAppName();
    }

    @Override
    public String getRestartLoaderKey() {
        AppSettings.getInstance(getContext());
        return "is_search_open_" + AppSettings.getAppName();
    }

    @Override
    public String getOption2Key() {
        AppSettings.getInstance(getContext());
        return "mess_" + AppSettings.getAppName();
    }

    @Override
    public String getStartDateKey() {
        if (subjectId == -1) return "";//Category no selected
        AppSettings.getInstance(getContext());
        // After loadOptions this gives "optComp_new_startdate_900011_" plus the app name.
        return "optComp_new_startdate_" + subjectId + "_" + AppSettings.getAppName();
    }

    @Override
    public String getEndDateKey() {
        if (subjectId == -1) return "";//Category no selected
        AppSettings.getInstance(getContext());
        return "optComp_new_enddate_" + subjectId + "_" + AppSettings.getAppName();
    }

    @Override
    public String getOptionsKey() {
        if (subjectId == -1) return "";//Category no selected
        AppSettings.getInstance(getContext());
        // For example, "optComp_new_900011_" plus the app name once loadOptions has run.
        return "optComp_new_" + subjectId + "_" + AppSettings.getAppName();
    }

    @Override
    public String getSelectionType() {//Read selected category
        if (subjectId == -1) return "";//Category no selected
        AppSettings.getInstance(getContext());
        return "current_category_key_" + subjectId + "_" + AppSettings.getAppName();
    }

    @Override
    public String getMunicipalityKey() {
        if (subjectId == -1) return "";
        AppSettings.getInstance(getContext());
        return "current_municipality_key_" + subjectId + "_" + AppSettings.getAppName();
    }

    @Override
    public boolean hasOptions() {
        return false;
    }

    @Override
    public String getSelectionKey() {
        if (subjectId == -1) return "";//Category no selected
        AppSettings.getInstance(getContext());
        return "current_selection_" + subjectId + "_" + AppSettings.getAppName();
    }

    @Override
    public String getPoiKey() {
        AppSettings.getInstance(getContext());
        return "id_poi_key_of_br_" + GuideBrowserGeofenceListActivity.class.getName() + "_"
                + AppSettings.getAppName();
    }

    @Override
    public String getCurrentPositionKey() {
        AppSettings.getInstance(getContext());
        return "CURRENT_POSITION_POI_" + GuideBrowserGeofenceListActivity.class.getName() + "_"
                + AppSettings.getAppName();
    }

    @Override
    public String getTagKey() {
        AppSettings.getInstance(getContext());
        return "KY_KEY_TAG_" + GuideBrowserGeofenceListActivity.class.getName() + "_"
                + AppSettings.getAppName();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The superclass handles the cursor first; the subject check then runs in the background,
        // off the main thread.
        super.onLoadFinished(loader, cursor);
        // Shows the display button only when more than one subject exists
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                // Declared outside the try so the finally block closes it whether counting
                // succeeds or throws.
                Cursor cursor = null;
                try {
                    TripDao tripDataSource = TripDao.getInstance(getContext());
                    cursor = SubjectItem.getSpecificScreenItems(tripDataSource);
                    // A count of 0 or 1 gives false, which hides the button; only 2 or more shows
                    // it.
                    return cursor != null && cursor.getCount() > 1;
                } catch (Exception e) {
                    // Any failure is treated as a single subject, so the button is hidden.
                    return false;
                } finally {
                    AppUtils.closeCursor(cursor);
                }
            }
            @Override
            protected void onPostExecute(Object result) {
                // doInBackground returns a Boolean on every path, so this unboxing cast holds.
                final boolean multipleSubjects = (boolean) result;
                super.onPostExecute(multipleSubjects);

                // The task can finish after the fragment is detached, so views are touched only
                // while the activity is present and the layout exists.
                if (!isActivityGone() && displayButtonLayout != null) {
                    displayButtonLayout.setVisibility(multipleSubjects ? View.VISIBLE : View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;

        final int viewId = view.getId();
        if (viewId == R.id.displayBtnLL) {
            SubjectsDialog.showSubjects(getChildFragmentManager());
        } else {
            // Any id other than the display button goes to the base handler.
            super.onClick(view);
        }
    }

    @Override
    public void loadOptions() {
        // getDataSource passes this location to PoiCursorFactory, so queries use whatever location
        // was cached when options were last loaded.
        currentLocation = LocationCache.getInstance().getFreshLocation();
        getClass().getName();
        new EmptyHolder();
        metricUnits = AppState.getState(getContext()).metric;
        keepKeyboardOpen = activityData.isKeyboardKeptOpen();
        // Restores the search text saved under the option2 key, falling back to an empty string.
        searchQuery = activityData.getString(getOption2Key(), "");
        // This list always uses the fixed id 900011, so the subjectId == -1 checks in the key methods
        // never match after this runs.
        subjectId = 900011;
        // The tag is read with the tag key, so getTagKey must give the same name it
        // had when the tag was saved.
        tagId = activityData.getInt(getTagKey());
        // The subject is built in code with fixed values rather than read from stored data.
        subject = new SubjectDetails();
        subject.typeCode = subjectId;
        subject.category = "GEO";
        subject.multiDay = true;
        subject.bookable = false;
        subject.offline = true;
        subject.url = "";
        subject.featured = false;
        subject.label = "";
        subject.sortOrder = -1;
    }

    @Override
    public CursorQuery getDataSource() {
        // A new factory is created on each call, using the current location field.
        return new PoiCursorFactory(currentLocation);
    }

    @Override
    final void onSortChanged(int poiId, int i1, String filter) {
        // Passes poiId, the fixed subjectId and filter; the i1 argument is not passed on.
        PoiDialogFragment.showWithMapMode(getChildFragmentManager(), 101000,
                poiId, subjectId, -1, false, filter);

        if (searchOpen) {
            AppUtils.hideKeyboard(getActivity());
        }
    }

}
