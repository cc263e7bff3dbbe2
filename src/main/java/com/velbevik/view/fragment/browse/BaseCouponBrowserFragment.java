/*
 * Shows one category's items in a sectioned, sticky-header list fed by a cursor loader, with sort,
 * date and city filters. onActivityCreated runs an AsyncTask that reads the category and subject
 * from activityData in the background, attaches the adapter, restores the saved row and city, then
 * applies the sort type through setFilter. setFilter, onDateSelected, onCitySelected and the first
 * location fix under distance sort all restart loader 0, whose loadInBackground reads the current
 * fields; onLoadFinished then swaps the cursor in and returns to the saved row. State lives in
 * activityData under keys built from the runtime class name, often the category id, and the guide
 * suffix. Subclasses supply the query, the adapter and item-selection handling.
 */
package com.velbevik.view.fragment.browse;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.CursorQuery;
import com.velbevik.session.AppSession;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.mode.BrowseSource;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.CategoryQueries;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.DateRangeUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.BaseLocationFragment;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.browse.filter.CityListFragment;
import com.velbevik.view.fragment.browse.filter.DateListFragment;
import com.velbevik.view.fragment.browse.filter.DisplayModeDialog;
import com.velbevik.view.loader.CursorLoaderBase;

import java.util.Date;

/**
 * Base list fragment for browsing items of one category: runs the cursor loader, restores scroll
 * position, city and date filters from activityData, and saves them back under per-class keys.
 */
public abstract class BaseCouponBrowserFragment extends BaseLocationFragment
        implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
        DisplayModeDialog.DisplayModeListener,
        CityListFragment.CitySelectionListener,
        DateListFragment.DateSelectionListener,
        MtripBaseFragment.StateProvider,
        ActivityCallbacks {
    /**
     * Assigned in onPreExecute and set to null in onDestroy; several callbacks check it for null
     * because loads and location results can arrive outside that window.
     */
    protected StickyListHeadersRecyclerGridView listView;
    /**
     * Looked up from categoryId in loadCursor; doInBackground checks it for null before any filter
     * is applied.
     */
    protected SubjectDetails subjectDetails;
    /**
     * City passed to the query; restored on the first progress-2 update with the empty string as
     * default, and replaced by onCitySelected.
     */
    protected String municipality;
    /**
     * Its cursor is replaced only through swapCursor in onLoadFinished and onLoaderReset.
     */
    public SectionedCursorAdapter adapter;
    /**
     * When true, onPause leaves the stored row untouched.
     */
    protected boolean keepPosition = false;
    /**
     * Cleared on the first load that delivers a cursor, so the banner and the search-open key are
     * handled once per instance.
     */
    protected boolean firstLoad = true;
    /**
     * Set by AppHelper.resolveDateType or setFilter; the loader sorts by it and onLocationResult
     * compares it with "distance".
     */
    protected String sortType;
    /**
     * Flag carried back into setFilter and stored under getOption2Key.
     */
    protected boolean datesFilter;
    /**
     * Start of the date range the loader reads; null when the sort type takes no dates.
     */
    private Date startDate;
    private Date endDate;
    protected Location location;
    /**
     * Trip resolved in doInBackground and used on progress 3 to build the date range.
     */
    private Trip tripCalendar;
    /**
     * Together with the two fields below, the latest values from the scroll callbacks, used by
     * onScrollStateChanged to decide on a redraw.
     */
    protected int scrollState;
    protected int firstVisibleItem;
    protected int visibleItemCount;
    /**
     * Stays 0 until loadCursor runs, so key methods that include it build keys for category 0
     * before then.
     */
    protected int categoryId;
    protected LayoutInflater inflater;
    protected View topBanner;
    private TextView municipalityLabel;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Guards the one-time read of saved row and city in onProgressUpdate.
     */
    private boolean restored = false;
    /**
     * Row to select after the next load; -1 means none.
     */
    private int scrollPosition = -1;
    private boolean isScrolling = true;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cursor is swapped into the adapter before the null check, so a null result still
        // clears the old data.
        Cursor cursor = (Cursor) data;
        if (isActivityGone()) {
            return;
        }
        adapter.swapCursor(cursor);
        if (cursor == null || isActivityGone() || listView == null) {
            return;
        }
        // A negative scrollPosition means nothing was restored, so the list starts at the top;
        // otherwise it returns to the saved row.
        if (scrollPosition < 0) {
            listView.setSelection(0);
        } else {
            listView.setSelection(scrollPosition);
        }
        // Reset after use so later reloads start at the top, unless a location change or restore
        // sets it again.
        scrollPosition = -1;
        // The banner is shown and the stored key removed only once, on the first load that returns
        // a cursor.
        if (firstLoad) {
            firstLoad = false;
            topBanner.setVisibility(View.VISIBLE);
            // refreshAdapter returns the is_search_open key, so this drops the stored search-open
            // state after the first successful load.
            activityData.remove(refreshAdapter());
        }
    }

    /**
     * Only inflates the layout; views are looked up later in onPreExecute, which relies on
     * getView() being non-null by then.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_browser_coupon_list_activity_new,container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and the adapter are set up in onPreExecute on the UI thread; database lookups run
        // in doInBackground; list and filter changes come back through publishProgress.
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                // Called with the same id that onPostExecute passes to showMessageId after a
                // successful load; a failed load closes the screen without that call.
                showError(95);

                listView = (StickyListHeadersRecyclerGridView) getView().findViewById(R.id.recyclerViewList);
                UtilsRecyclerView.setupList(listView, getContext(), false, 1);
                // An existing adapter is kept, so a repeated onActivityCreated reuses it and its
                // cursor.
                if (adapter == null) {
                    adapter = createAdapter();
                }
                topBanner = getView().findViewById(R.id.TopBanner);
                municipalityLabel = (TextView) getView().findViewById(R.id.textDisplayMuniBtnTV);
            }

            @Override
            protected final Object doInBackground(Object[] params) {
                if (isActivityGone()) {
                    return Boolean.FALSE;
                }
                // Runs off the UI thread and sets location, categoryId and subjectDetails, which
                // the checks below and the later steps read.
                loadCursor();
                // Missing details, or a category id of zero or less for a non-custom subject,
                // makes the screen close through onBackAction in onPostExecute.
                if (subjectDetails == null
                    || categoryId <= 0 && !subjectDetails.isCustom()) {
                    return Boolean.FALSE;
                }
                // Progress 2 attaches the adapter on the UI thread before the trip and sort type
                // are resolved; progress 3 then applies the filter.
                publishProgress(2);
                // resolveDateType receives getOptionKey(), the key under which setFilter stores
                // the sort type for this category.
                tripCalendar = Trip.getCurrent(TripDao.getInstance(getContext()));
                sortType = AppHelper.resolveDateType(categoryId, subjectDetails.isEvent(), tripCalendar, getOptionKey(), TripDao.getInstance(getContext()));
                BoundingBox.getCurrent(TripDao.getInstance(getContext()));
                publishProgress(3);

                return Boolean.TRUE;
            }

            @Override
            protected final void onPostExecute(Object valueObj) {
                Boolean loaded = (Boolean) valueObj;
                if (isActivityGone()) {
                    return;
                }
                if (!loaded) {
                    ((BaseMtripActivity) getActivity()).onBackAction();
                    return;
                }

                showMessageId(95);
            }

            @Override
            protected final void onProgressUpdate(Object... values) {
                // Progress values arrive as Objects, so the code is parsed from their string form;
                // a non-numeric value throws and ends up in the catch below.
                if (isActivityGone() || values == null || values.length <= 0 || values[0] == null) {
                    return;
                }

                try {
                    // The switch receives only the codes 2 and 3 from doInBackground; any other
                    // value is ignored.
                    switch (Integer.valueOf(values[0].toString())) {
                        case 2:

                            // Saved state is read only once per instance, so a second run does not
                            // overwrite a position or city the user has changed since.
                            if (!restored) {
                                restored = true;
                                // The restored row becomes the selection in the next
                                // onLoadFinished, which then resets it to -1.
                                scrollPosition = activityData.getInt(getSelectionKey());
                                municipality = activityData.getString(getMunicipalityKey(), "");
                                // isActivityUnavailable returns the mess_ key, which is
                                // overwritten with an empty string once saved state is read.
                                activityData.putString(isActivityUnavailable(), "");
                            }
                            // The footer is shown only when online and for categories other than
                            // 900001.
                            adapter.setFooterEnabled(categoryId != 900001 && isOnline());
                            // Attaching happens on the UI thread, after loadCursor has set
                            // categoryId.
                            listView.setAdapter(adapter);
                            break;
                        case 3:

                            // Only the "trip_dates" and "ac_date" sort types take a date range;
                            // every other type is applied with null dates.
                            if (!"trip_dates".equalsIgnoreCase(sortType) && !"ac_date".equalsIgnoreCase(sortType)) {
                                setFilter(sortType, null, null, datesFilter);
                                break;
                            }

                            // -1 marks a missing stored date; DateRangeUtils.getRange receives it
                            // together with the current trip.
                            long start = activityData.getLong(onSubjectsChanged(), -1L);
                            long end = activityData.getLong(getEndDateKey(), -1L);
                            Trip trip = tripCalendar;
                            if (subjectDetails != null) {
                                subjectDetails.isEvent();
                            }
                            // Element 0 of the returned array is used as the start and element 1
                            // as the end of the filter.
                            Date[] dates = DateRangeUtils.getRange(start, end, trip);
                            setFilter(sortType, dates[0], dates[1], datesFilter);

                            break;
                    }
                } catch (final Exception e) {
                    // The exception is logged with false and swallowed, so a failing step leaves
                    // the list as it was without stopping the task.
                    AppUtils.logThrowable(e, false);
                }
            }

        }.execute(new Void[0]);
    }

    public void onPause() {
        if (!keepPosition && listView != null) {
            // Position 0 is not stored, so a previously saved non-zero position stays in place
            // when the list is back at the top.
            if (listView.getFirstVisiblePosition() > 0) {
                activityData.putInt(getSelectionKey(), listView.getFirstVisiblePosition());
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing the view, adapter, filter and label fields after super.onDestroy releases them
        // once the fragment is destroyed.
        super.onDestroy();
        // Loader id 0 is the only loader this fragment creates, in restartLoader.
        getLoaderManager().destroyLoader(0);

        adapter = null;
        listView = null;
        location = null;
        sortType = null;
        tripCalendar = null;

        startDate = null;
        endDate = null;
        inflater = null;

        topBanner = null;
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
        subjectDetails = null;
        municipality = null;
        municipalityLabel = null;
    }


    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than SCROLL_STATE_IDLE, such as a touch scroll or fling, counts as
        // scrolling.
        isScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        this.scrollState = scrollState;
        // Redraws when scrolling stops, or when the visible range goes past the attached children.
        if (listView != null && (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || firstVisibleItem + visibleItemCount > listView.getChildCount())) {
            listView.invalidate();
        }
    }


    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records the range; the redraw decision happens in onScrollStateChanged. For example
        // first 10, count 8 and 7 attached children give 18 > 7, so the next state change redraws
        // even while scrolling.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each call builds a new anonymous loader bound to the activity; restartLoader replaces
        // the previous one under id 0.
        return new CursorLoaderBase(getActivity()) {
            protected final void onStartLoading() {
                // Always forces a fresh query on start rather than reusing an earlier result.
                forceLoad();
                super.onStartLoading();
            }

            @Override
            public final Object loadInBackground() {
                // createQuery is called on every load, on the loader's background thread.
                CursorQuery loader = createQuery();
                // The query reads categoryId, sortType, dates, municipality and subjectDetails at load
                // time, so those fields must be set before restartLoader is called.
                return AppUtils.rewindCursor(loader.query(null, categoryId, sortType, startDate, endDate
                        , TripDao.getInstance(getContext()), 0, "", 1, null, -1, municipality, subjectDetails, -1, false));
            }
        };
    }


    public void onLoaderReset(Loader loader) {
        if (isActivityGone()) {
            return;
        }
        // A reset loader's data is no longer valid, so the adapter is given null.
        adapter.swapCursor(null);
    }

    @Override
    public final void onLocationResult(int sourceRequest, int resultCode, Location location_) {
        if (isActivityGone()) {
            return;
        }
        // Taken before this.location is replaced, so it reports whether this is the first fix.
        boolean firstLocation = this.location == null;

        // An unchanged location returns early and causes neither a reload nor a redraw.
        if (!GeoUtils.sameLocation(this.location, location_)) {
            this.location = location_;
            if (listView != null) {
                // The current row is saved so a reload started below returns to it in
                // onLoadFinished instead of jumping to the top.
                scrollPosition = listView.getFirstVisiblePosition();
            }
        } else {
            return;
        }
        // Only the first fix under distance sort needs a new query; later fixes only redraw, so
        // distances refresh without re-sorting.
        if (firstLocation && "distance".equalsIgnoreCase(sortType)) {
            restartLoader();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected final void saveScrollPosition(int index, int top) {
        // The current category is stored first, then the item index and offset, and only then does
        // the subclass handle the selection.
        saveState(true);
        // Under the ACCOMODATION_GENIUS browse source the item id and offset are not stored;
        // onItemSelected is still called.
        if (AppSession.getInstance().browseSource != BrowseSource.ACCOMODATION_GENIUS) {
            activityData.putInt(getPoiIdKey(), index);
            activityData.putInt(getCurrentPositionKey(), top);
        }
        onItemSelected(index, top);
    }

    /**
     * Called after saveState(true) has written the current subject key, so the subclass can rely
     * on it.
     */
    abstract void onItemSelected(int index, int top);

    /**
     * Reloads with the filter fields as they stand; nothing is stored.
     */
    @Override
    public final void reloadData() {
        restartLoader();
    }

    @Override
    public final void onPhotoSourceSelected(int sourceCode) {
        // Passes the code straight to CategoryQueries with the DAO; the list is not reloaded here.
        CategoryQueries.toggleSubjectSelection(sourceCode, TripDao.getInstance(getContext()));
    }

    public abstract CursorQuery createQuery();



    private void restartLoader() {
        // restartLoader discards any running or finished load for id 0 and starts a new one, so
        // the latest fields are always queried.
        getLoaderManager().restartLoader(0, null, this);
    }

    private String getOption2Key() {
        // Each key ends in the guide suffix, so state kept for one guide does not collide with
        // another; init runs first so the suffix is current.
        TravelGuideUtils.init(getContext());
        // Contains categoryId, so the option is kept per category as well as per class, for
        // example "optComp_new2_<class>_12_<suffix>".
        return "optComp_new2_" + getClassName() + "_" + categoryId + "_" + TravelGuideUtils.getSuffix();
    }



    /**
     * Builds the is_search_open key, which onLoadFinished removes after the first load and
     * saveState(false) removes with the others.
     */
    public String refreshAdapter() {
        TravelGuideUtils.init(getContext());
        return "is_search_open_" + getClassName() + "_" + TravelGuideUtils.getSuffix();
    }

    /**
     * Builds the mess_ key, set to an empty string when saved state is restored.
     */
    public String isActivityUnavailable() {
        TravelGuideUtils.init(getContext());
        return "mess_" + getClassName() + "_" + TravelGuideUtils.getSuffix();
    }

    /**
     * Builds the start-date key; its value is epoch milliseconds, read back with -1 as default.
     */
    public String onSubjectsChanged() {
        TravelGuideUtils.init(getContext());
        return "optComp_new_startdate_" + getClassName() + "_" + categoryId + "_" + TravelGuideUtils.getSuffix();
    }

    public String getEndDateKey() {
        TravelGuideUtils.init(getContext());
        return "optComp_new_enddate_" + getClassName() + "_" + categoryId + "_" + TravelGuideUtils.getSuffix();
    }

    /**
     * Key for the sort type per category, shared by resolveDateType, setFilter and onDateSelected.
     */
    public String getOptionKey() {
        TravelGuideUtils.init(getContext());
        return "optComp_new_" + getClassName() + "_" + categoryId + "_" + TravelGuideUtils.getSuffix();
    }

    /**
     * Not tied to a category, so the saved row is shared by all categories of the same class and
     * guide.
     */
    public String getSelectionKey() {
        TravelGuideUtils.init(getContext());
        return "current_selection_" + getClassName() + "_" + TravelGuideUtils.getSuffix();
    }

    /**
     * Holds the item index written by saveScrollPosition.
     */
    public String getPoiIdKey() {
        TravelGuideUtils.init(getContext());
        return "id_poi_key_of_br_" + getClassName() + "_" + TravelGuideUtils.getSuffix();
    }

    @Override
    public String getCurrentPositionKey() {
        // Holds the top offset written by saveScrollPosition.
        TravelGuideUtils.init(getContext());
        return "CURRENT_POSITION_POI_" + getClassName() + "_" + TravelGuideUtils.getSuffix();
    }

    @Override
    public String getCurrentSubjectKey() {
        // Holds the category id; loadCursor reads it, so whatever saveState(true) last stored
        // decides which category opens.
        TravelGuideUtils.init(getContext());
        return "KY_CURRENT_SUBJECT_" + getClassName() + "_" + TravelGuideUtils.getSuffix();
    }

    @Override
    public String getMunicipalityKey() {
        // Includes categoryId, so each category keeps its own city.
        TravelGuideUtils.init(getContext());
        return "current_municipality_key_" + getClassName() + "_" + categoryId + "_" + TravelGuideUtils.getSuffix();
    }

    @Override
    public final void onDateSelected(String name, Date start, Date end, boolean applyFilter) {
        // A blank name ignores the selection completely, leaving the dates and the loader
        // unchanged.
        if (CommonUtils.isBlank(name)) {
            return;
        }
        startDate = start;
        endDate = end;
        // Unlike setFilter, this keeps the current sortType and datesFilter and only stores them
        // again with the new dates.
        restartLoader();
        activityData.putString(getOptionKey(), sortType);
        activityData.putBoolean(getOption2Key(), applyFilter);
        // Dates are stored only when both ends are given; a half-open range keeps the stored
        // values from before.
        if (start != null && end != null) {
            activityData.putLong(onSubjectsChanged(), start.getTime());
            activityData.putLong(getEndDateKey(), end.getTime());
        }
    }

    @Override
    public final void onCitySelected(String name) {
        // The raw name is stored and used for the query; only the label shows the display text.
        activityData.putString(getMunicipalityKey(), name);
        municipality = name;
        restartLoader();

        if (municipalityLabel != null) {
            // A blank name shows "All cities" and the _none_ value shows "Others".
            if (CommonUtils.isBlank(name)) {
                    name = getString(R.string.All_cities);
            } else if (name.equalsIgnoreCase(getString(R.string._none_))) {
                    name = getString(R.string.Others);
            }
            municipalityLabel.setText(name);
        }
    }

    @Override
    public final String getSelectedType() {
        return sortType;
    }

    @Override
    public final Date getStartDate() {
        return startDate;
    }

    @Override
    public final Date getEndDate() {
        return endDate;
    }

    @Override
    public final String getSelectedCity() {
        return municipality;
    }

    public final LayoutInflater getInflater() {
        // Created lazily from the activity's system service and cached until onDestroy clears it.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    /**
     * Called from onPreExecute on the UI thread, only when no adapter exists yet.
     */
    abstract SectionedCursorAdapter createAdapter();

    protected final void saveState(boolean basic) {
        // true stores the current category; false removes the stored search, message, subject and
        // city keys.
        if (basic) {
            activityData.putInt(getCurrentSubjectKey(), categoryId);
        } else {
            // getMunicipalityKey includes categoryId, so only the city of the current category is
            // removed.
            activityData.removeAll(refreshAdapter(), isActivityUnavailable(), getCurrentSubjectKey(), getMunicipalityKey());
        }
    }

    public final void loadCursor() {
        // If the cache holds a location, onLocationResult no longer sees a first fix, so a later
        // location under distance sort only redraws instead of reloading.
        location = LocationCache.getInstance().getFreshLocation();
        getClass().getName();
        new EmptyHolder();
        // categoryId must be set before subjectDetails is looked up, and every key method that contains
        // the category depends on it.
        categoryId = activityData.getInt(getCurrentSubjectKey());
        // The result is checked for null in doInBackground before anything uses it.
        subjectDetails = SubjectItem.getSubjectDetails(TripDao.getInstance(getContext()), categoryId);
    }

    /**
     * Fields are set before restartLoader because the loader reads them; they are stored
     * afterwards so a restore brings back the same filter.
     */
    public final void setFilter(String type, Date start, Date end, boolean applyFilter) {
        sortType = type;
        datesFilter = applyFilter;
        startDate = start;
        endDate = end;
        restartLoader();
        // For example, with sortType "trip_dates" and both dates set, four entries are written:
        // the type, the flag, and the start and end in milliseconds.
        activityData.putString(getOptionKey(), sortType);
        activityData.putBoolean(getOption2Key(), applyFilter);
        if (start != null && end != null) {
            activityData.putLong(onSubjectsChanged(), start.getTime());
            activityData.putLong(getEndDateKey(), end.getTime());
        }
    }

    /**
     * The runtime subclass name is used, so each subclass keeps its own entries in activityData.
     */
    public String getClassName() {
        return getClass().getName();
    }


}
