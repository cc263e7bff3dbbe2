/*
 * Shows a filterable, sortable list of points of interest, loading a cursor from the subclass's
 * CursorQuery with a LoaderManager loader and binding it through the inner BrowserAdapter. When
 * the sort key groups by city area or municipality, loader 1 first computes section headers and
 * then restarts loader 0, which delivers the rows. Sort, date, city, tag and search choices are
 * stored in activityData under keys built from class name, subject id and app name. The selection
 * callbacks then call isActivityUnavailable to reload. Row callbacks add points to the current
 * trip or to favourites through TripDao. Setup runs from onCreate and onViewCreated into
 * onActivityCreated, which hands the rest to LoadBrowseScreenTask; a local broadcast receiver is
 * live only between onResume and onPause.
 */
package com.velbevik.view.fragment.browse;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.GuideLauncher;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.location.LocationCache;
import com.velbevik.mode.BrowseSource;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.CategoryQueries;
import com.velbevik.model.Currency;
import com.velbevik.model.OperationHour;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.model.Poi;
import com.velbevik.model.PoiQueries;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.session.AppSession;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.GridSpacingItemDecoration;
import com.velbevik.view.adapter.decorator.StickyHeaderDecoration;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.BaseLocationFragment;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.browse.filter.CityListFragment;
import com.velbevik.view.fragment.browse.filter.DateListFragment;
import com.velbevik.view.fragment.browse.filter.DisplayModeDialog;
import com.velbevik.view.fragment.browse.filter.OptionsDialogFragment;
import com.velbevik.view.fragment.browse.filter.TagFilterFragment;
import com.velbevik.view.fragment.browse.holder.BaseRowHolder;
import com.velbevik.view.fragment.browse.holder.HeaderRowHolder;
import com.velbevik.view.fragment.browse.holder.ItemDetailsHolder;
import com.velbevik.view.fragment.dialog.ActionFragment;
import com.velbevik.view.fragment.dialog.AddPoiDialogFragment;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.PickerDialogFragment;
import com.velbevik.view.fragment.subjects.AllSubjectsDialog;
import com.velbevik.view.fragment.login.LoginDialogFragment;
import com.velbevik.view.fragment.login.LoginSelectionFragment;
import com.velbevik.view.fragment.preview.PreviewFooterFragment;
import com.velbevik.view.loader.CursorLoaderBase;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base class for browser activity. Initializes Loaders and adapter, handles
 * list item actions\clicks
 */
public abstract class BaseBrowserListFragment extends BaseLocationFragment implements
	LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, DisplayModeDialog.DisplayModeListener,
	CityListFragment.CitySelectionListener, DateListFragment.DateSelectionListener, BaseRowHolder.RowActionListener,
	MtripBaseFragment.StateProvider, CategoryPickerFragment.OnCategoryPickedListener,
	AddPoiDialogFragment.PoiDialogListener, ActionFragment.ActionListener, AllSubjectsDialog.OnSubjectsChangedListener,
	BaseDialog.DialogListener, PickerDialogFragment.ItemSelectionListener,
	LoginSelectionFragment.LoginSelectionListener, ActivityCallbacks {

	/**
	 * Static, so it is shared by every instance: initMode stores the result of createAdapter here,
	 * and the last instance to run initMode decides whether all row holders inflate the "_new"
	 * layouts.
	 */
	private static boolean newLayoutEnabled;
	protected View mapButton;
	protected ViewGroup noFavoritesLayout;
	/**
	 * Currently selected date
	 */
	protected Date currentDate;
	/**
	 * Resolved once in onCreate from color resources, together with mainColor.
	 */
	protected int lightGreyColor;
	protected int mainColor;
	/**
	 * Currently active subject
	 */
	protected int subjectId;
	/**
	 * Currently active tag
	 */
	protected int tagId;
	/**
	 * Currently active POI
	 */
	protected int poiId;
	/**
	 * Read by resetSearch: the overview layout is shown only when this is true and no tag is
	 * selected (tagId <= 0); nothing in this class assigns it.
	 */
	protected boolean showOverview;
	/**
	 * Read by resetSearch in the same way as showOverview, but for the tour container.
	 */
	protected boolean showTourContainer;
	/**
	 * Currently selected subject
	 */
	protected SubjectDetails subject;
	/**
	 * Set in loadOptions; true only for two specific app names, compared case-insensitively.
	 * PriceRangeHolder then multiplies the price of rows that carry a booking id by the user
	 * currency rate.
	 */
	protected boolean usesLocalCurrency;
	/**
	 * Currently selected municipality
	 */
	protected String selectedMunicipality;
	/**
	 * Obtained in onCreate; resetSearch uses it to hide the soft keyboard unless keepKeyboardOpen
	 * is set.
	 */
	private InputMethodManager inputMethodManager;
	private TextView textDisplayButton;
	private TextView iconDisplay;
	/**
	 * Together with endDate this is the date window passed to both loader queries. It is set by
	 * both onDateSelected overloads and by onSortSelected, and persisted as epoch millis under
	 * subject-scoped keys.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Staggered vertical grid created in getPoiIdKey with the column count returned by
	 * getColumnCount.
	 */
	private StaggeredGridLayoutManager layoutManager;
	/**
	 * Adapter for the current list
	 */
	public SectionedCursorAdapter adapter;
	/**
	 * Created lazily by getDateFormat and dropped in onDestroy, so a later call creates a fresh
	 * instance.
	 */
	private DateFormat dateFormat;
	private View searchAddPoiInList;
	private TextView noItemSubjectText;
	private TextView noItemIcon;
	private View noItemSubjectLayout;
	private View searchAddPoiButton;
	private View noResultFound;
	/**
	 * Generic overview layout
	 */
	View overviewLayout;
	/**
	 * Tour container specific to tours lists
	 */
	View tourContainer;
	/**
	 * Shows either the label of the current sort key or, for event subjects, the formatted start
	 * date.
	 */
	TextView sortButtonText;
	/**
	 * Current subject icon TextView
	 */
	TextView subjectIcon;
	private TextView municipalityButtonText;
	private View searchEditButtonLayout;
	/**
	 * Mode, independent from current subject
	 */
	protected BrowseSource appMode;
	/**
	 * Read by isFavoritesMode, which row holders use to hide distances, and by saveScrollPosition;
	 * nothing in this class assigns it.
	 */
	protected boolean favoritesMode;
	/**
	 * Sort options
	 */
	protected String sortKey;
	/**
	 * Sort direction
	 */
	protected boolean ascending;
	protected boolean isTourSubject;
	/**
	 * Restored from activityData in loadOptions, passed to both loader queries, and reset to an
	 * empty string by resetSearch.
	 */
	protected String searchQuery;
	protected View addNewPoiButton;
	/**
	 * If true the keyboard should not be hidden on reset/focus lost
	 */
	protected boolean keepKeyboardOpen;
	/**
	 * Current user location
	 */
	protected Location currentLocation;
	/**
	 * Whether measures (distance, etc) should be displayed in metric or
	 * imperial units
	 */
	protected boolean metricUnits;
	/**
	 * filter buttons parent layout
	 */
	protected ViewGroup filterLayout;
	protected EditText searchEditText;
	/**
	 * Selected trip day used when adding visits; a negative value means no day is chosen, and
	 * values of 2 or more shift the trip start date by selectedDay - 1 days.
	 */
	protected int selectedDay;
	/**
	 * Selected day period; a negative value blocks adding a visit, and its id is also passed to
	 * OpeningPeriod.fromId and PeriodTypeQueries.
	 */
	protected int selectedPeriod;
	/**
	 * Time slot passed when adding or removing a visit; row holders show the visited check only
	 * when a row's visit trip column equals this value.
	 */
	protected int selectedTimeSlot;
	protected StickyListHeadersRecyclerGridView recyclerView;
	protected LayoutInflater layoutInflater;
	protected View cancelSearchButton;
	protected View topBanner;
	protected View displayButtonLayout;
	protected View sortButton;
	protected View municipalityButton;
	/**
	 * Local broadcasts with this action reach broadcastReceiver only while the receiver is
	 * registered, which is from onResume to onPause.
	 */
	private final IntentFilter broadcastFilter = new IntentFilter("ba9.ar.gob.buenosaires.baturismo");
	/**
	 * Reacts to the "fbMode" extra; a missing extra yields -1, which falls into the default branch
	 * and is ignored.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {

			// A broadcast can arrive while the fragment is detaching; touching the loaders or
			// getActivity then would fail, so it is dropped.
			if (isActivityGone()) { return; }

			int receivedModule = intent.getIntExtra("fbMode", -1);
			switch (receivedModule) {
			case 122:

				// Request code 14 reloads the list and then shows a favourites-loaded toast; 12
				// only shows a toast; any other code falls through into the 121 case.
				int requestCode = intent.getIntExtra("rq_code", -1);
				if (requestCode == 14) {
					isActivityUnavailable();

					TravelGuideUtils.showNoticeToastResource(getActivity(), ar.gob.buenosaires.baturismo.R.string.Your_favorites_have_been_loaded);
					return;
				}
				if (requestCode == 12) {
					TravelGuideUtils.showNoticeToastResource(getActivity(), ar.gob.buenosaires.baturismo.R.string.Done);
					return;
				}
				// any other request code reloads the list
			case 121:
				// Reached for mode 121 and for mode 122 with an unhandled request code; both
				// restart the data loaders.
				isActivityUnavailable();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Should the recycler scroll position be skipped when pausing
	 */
	protected boolean skipScrollSave = false;
	/**
	 * True while the search view is open. onLocationResult leaves the list alone while it is set,
	 * and loadOptions restores it from the getRestartLoaderKey entry.
	 */
	protected boolean searchOpen = false;
	/**
	 * Cleared by the first successful load of loader 0, which is the only point where the restored
	 * search state is applied to the views.
	 */
	protected boolean firstLoad = true;
	private SparseArray<Spanned> spannedCache = new SparseArray<>();
	/**
	 * Memo for notifyPoiSaved, keyed by poi id; entries are only removed in onDestroy, so each poi
	 * is checked against the database at most once per fragment instance.
	 */
	private SparseBooleanArray booleanCache = new SparseBooleanArray();
	/**
	 * Guards attachSearchListeners so the saved query is appended and the text watcher added only
	 * once per instance.
	 */
	boolean searchListenersAttached = false;

	/**
	 * Opens the search view as a side effect and always answers false.
	 */
	@Override
	public final boolean isDataReady() {
		loadCursor();
		return false;
	}

	/**
	 * Opens the search view
	 */
	protected final void loadCursor() {

		// Also guards against calls after onDestroy, when the view fields have been set to null.
		if (isActivityGone()) { return; }

		if (searchEditButtonLayout != null) {
			searchEditButtonLayout.setVisibility(View.VISIBLE);
		}

		// These views are used without null checks, so getPoiIdKey must have run first. Hiding the
		// tour, overview, filter and banner views leaves only the search field and the results
		// visible.
		tourContainer.setVisibility(View.GONE);
		overviewLayout.setVisibility(View.GONE);
		filterLayout.setVisibility(View.GONE);
		if (cancelSearchButton != null) {
			cancelSearchButton.setVisibility(View.VISIBLE);
		}
		topBanner.setVisibility(View.GONE);
		// requestFocusFromTouch is needed in touch mode, where a plain requestFocus on the
		// EditText may not take effect; the second call covers non-touch mode.
		searchEditText.requestFocusFromTouch();
		searchEditText.requestFocus();

		// Set last so that location updates stop reloading the list only once the search UI is in
		// place.
		searchOpen = true;

	}

	/**
	 * Callback for device location
	 *
	 * @param requestCode Request code, as given to request location start
	 * @param resultCode  Requester resultCode
	 * @param location    Device last location or null if not available
	 */
	@Override public void onLocationResult(int requestCode, int resultCode, Location location) {

		if (isActivityGone()) { return; }
		// Computed before currentLocation is overwritten, so it records whether this is the first
		// fix the fragment has received.
		boolean first = currentLocation == null;

		// compare equality to avoid reloading the list if nothing changed
		if (GeoUtils.sameLocation(currentLocation, location)) { return; }
		currentLocation = location;

		// avoid making changes to the list while filtering
		if (searchOpen) { return; }

		// The distance column is computed by the query, so the first fix under a distance sort
		// needs a full reload to order the rows. Any other change only rebinds, since RowHolder
		// reads currentLocation while binding.
		if (first && "distance".equalsIgnoreCase(sortKey)) {
			// on first lookup, need to refresh cursor to add distance field
			isActivityUnavailable();
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override public void onResume() {
		super.onResume();
		// onStartLoading disables these controls and onLoadFinished re-enables them; re-enabling
		// here keeps them usable if a load was interrupted while paused.
		if (sortButton != null) {
			sortButton.setEnabled(true);
		}
		if (displayButtonLayout != null) {
			displayButtonLayout.setEnabled(true);
		}
		setMunicipalityEnabled(true);
		// Paired with the unregister call in onPause, so broadcasts are only handled while the
		// fragment is in the foreground.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, broadcastFilter);
	}

	@Override public void onPause() {
		// skipScrollSave lets subclasses keep the stored position. A first visible position of 0
		// is not written, so any older stored position stays in place.
		if (!skipScrollSave) {
			if (recyclerView != null && recyclerView.getFirstVisiblePosition() > 0) {
				// onLoadFinished reads this entry, scrolls to it once, and then removes it.
				activityData.put(getSelectionKey(), recyclerView.getFirstVisiblePosition());
			}
		}
		super.onPause();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
	}

	@Override public void onDestroy() {
		super.onDestroy();

		noResultFound = null;
		searchAddPoiButton = null;
		noItemSubjectLayout = null;
		noItemSubjectText = null;
		noItemIcon = null;
		cancelSearchButton = null;
		overviewLayout = null;
		tourContainer = null;
		dateFormat = null;
		sortButtonText = null;
		subjectIcon = null;
		currentDate = null;
		// Loader 1 computes sections and loader 0 loads rows; both are destroyed so no callback
		// reaches this fragment after its fields are released.
		getLoaderManager().destroyLoader(1);
		getLoaderManager().destroyLoader(0);
		noFavoritesLayout = null;
		// Dropping the adapter makes the next getPoiIdKey call build a new one through
		// createBrowserAdapter.
		if (adapter != null) {
			adapter = null;
		}
		currentLocation = null;
		if (recyclerView != null) {
			// Detaches the adapter from the list before the reference is released.
			recyclerView.clearAdapter();
			recyclerView = null;
		}
		sortKey = null;
		searchEditText = null;
		addNewPoiButton = null;
		sortButton = null;
		searchQuery = null;
		selectedMunicipality = null;
		startDate = null;
		endDate = null;
		layoutInflater = null;
		if (filterLayout != null) {
			filterLayout.removeAllViews();
			filterLayout = null;
		}
		topBanner = null;
		displayButtonLayout = null;
		municipalityButton = null;
		mapButton = null;
		searchAddPoiInList = null;
		// The poi cache and the span cache are emptied and released together with the views.
		if (booleanCache != null) {
			booleanCache.clear();
			booleanCache = null;
		}
		inputMethodManager = null;
		layoutManager = null;
		subject = null;
		municipalityButtonText = null;
		appMode = null;
		textDisplayButton = null;
		iconDisplay = null;
		searchEditButtonLayout = null;
		if (spannedCache != null) {
			spannedCache.clear();
			spannedCache = null;
		}

	}

	/**
	 * The runtime subclass name is part of every persisted key, so each subclass keeps its own
	 * sort, search and scroll state.
	 */
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * The city button is optional: getPoiIdKey may find none in the layout, and onDestroy releases
	 * it, hence the null check.
	 */
	private void setMunicipalityEnabled(boolean enabled) {
		if (municipalityButton != null) {
			municipalityButton.setEnabled(enabled);
		}
	}

	/** The city filter is enabled while the list is sorted by distance. */
	final void setSortByDistance(boolean byDistance) {
		setMunicipalityEnabled(byDistance);
	}

	/**
	 * Restarts the data loader; sections are loaded first when grouping by city area or municipality
	 */
	protected final void isActivityUnavailable() {

		// Picks the loader from the sort key. For "municipality" or "cityArea.name", loader 1
		// builds the sections and onLoadFinished then restarts loader 0. Any other key, including
		// null, disables sections and restarts loader 0 directly.
		if (!"cityArea.name".equalsIgnoreCase(sortKey) && !"municipality".equalsIgnoreCase(sortKey)) {
			if (adapter != null) {
				adapter.setSectionsEnabled(false);
			}

			getLoaderManager().restartLoader(0, null, this);
			return;
		}
		getLoaderManager().restartLoader(1, null, this);
	}

	/**
	 * Listener invoked whenever selected subject options changes
	 */
	@Override public final void onSubjectsChanged() {
		// reload all of the data
		isActivityUnavailable();
	}

	/**
	 * Listener invoked from date/category selector in browse activity
	 */
	@Override public final void onDateSelected(String type, Date start, Date end, boolean ascending) {

		// A blank type is ignored entirely: nothing is reloaded or persisted.
		if (CommonUtils.isBlank(type)) { return; }

		// A distance sort needs a location for the query; if the cache has no fresh one,
		// currentLocation stays null.
		if ("distance".equalsIgnoreCase(type) && currentLocation == null) {
			// try to get a fresh location
			currentLocation = LocationCache.getInstance().getFreshLocation();
		}

		activityData.remove(getSelectionKey()); // clear scroll

		// The date range and direction are set before the reload, so the restarted loader reads
		// the new values.
		sortKey = type;
		this.ascending = ascending;
		startDate = start;
		endDate = end;
		isActivityUnavailable();
		// Stored under keys scoped to subjectId, so each subject remembers its own sort key and
		// direction.
		activityData.putString(getOptionsKey(), sortKey);
		activityData.putBoolean(getOrderKey(), this.ascending);
		// Dates are persisted only when both ends are present; otherwise the previously stored
		// range stays stored.
		if (start != null && end != null) {
			activityData.put(getStartDateKey(), start.getTime());
			activityData.put(getEndDateKey(), end.getTime());
		}
		// update text
		if (sortButtonText != null) {
			// Event subjects show the chosen start date as the button label, while other subjects
			// show the text for the sort key.
			if (subject != null && subject.isEvent() && start != null) {
				sortButtonText.setText(getDateFormat().format(start));
				sortButtonText.requestLayout();
				sortButtonText.invalidate();
				return;
			}
			AppHelper.loadTextIntoView((BaseMtripActivity) getActivity(), sortKey, sortButtonText);
		}
	}

	/**
	 * @return Currently selected start date
	 */
	@Override public final Date getStartDate() {
		return startDate;
	}

	/**
	 * @return Currently selected end date
	 */
	@Override public final Date getEndDate() {
		return endDate;
	}

	@Override public final String getSelectedType() {
		return sortKey;
	}

	/**
	 * @return Key for accessing current subject sort direction
	 */
	private String getOrderKey() {
		// Example: subclass com.a.Foo, subjectId 5 and app name "city" give
		// "optComp_new2_com.a.Foo_5_city".
		String className = getClassName();
		int optionId = subjectId;
		AppSettings.getInstance(getContext());
		return "optComp_new2_" + className + "_" + optionId + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Lazy-loaded date format for date labels
	 */
	private DateFormat getDateFormat() {
		// Uses the default locale's MEDIUM style; created once and reused for the sort button
		// labels.
		if (dateFormat == null) {
			dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		}
		return dateFormat;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(ar.gob.buenosaires.baturismo.R.layout.guide_browser_fragment, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Only the sort label and subject icon are bound here; the other views are looked up later
		// in getPoiIdKey.
		sortButtonText = (TextView) view.findViewById(ar.gob.buenosaires.baturismo.R.id.textSortBtnTV);

		subjectIcon = (TextView) view.findViewById(ar.gob.buenosaires.baturismo.R.id.iconSubjectITV);

		// getView() is already non-null at this point because onCreateView has returned, so
		// setupBackButton can attach its listener.
		setupBackButton();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The remaining screen setup continues in LoadBrowseScreenTask, which receives this
		// fragment.
		new LoadBrowseScreenTask(this).execute(new Void[0]);
	}

	/**
	 * Loads the saved browse options
	 */
	public void loadOptions() {
		// Reads a cached location up front so that distances can be shown on the first bind,
		// without waiting for onLocationResult.
		currentLocation = LocationCache.getInstance().getFreshLocation();

		getClass().getName();
		new EmptyHolder();

		// The default isTourSubjectDate returns true, so currentDate becomes now. notifyPoiSaved
		// passes currentDate to OperationHour.isOpenAt.
		if (isTourSubjectDate()) {
			currentDate = Calendar.getInstance().getTime();
		}
		metricUnits = AppState.getState(getContext()).metric;
		// load saved data
		keepKeyboardOpen = activityData.isKeyboardKeptOpen();
		// The detail browser takes its subject and poi from the fragment arguments (getArguments
		// must be non-null); other subclasses restore them from activityData.
		if (this instanceof DetailBrowserFragment) {
			Bundle args = getArguments();
			subjectId = args.getInt("SUBJECT_ID_MTRIP_1");
			poiId = args.getInt("ID_M_POI_KEY");
		} else {
			poiId = activityData.getInt(getPoiKey());
			subjectId = activityData.getInt(getCurrentSubjectKey());
		}
		// The saved query is read and then blanked, so it is restored only once after being saved.
		searchQuery = activityData.getString(getOption2Key(), "");
		// The saved open state is applied on the first load: onLoadFinished calls loadCursor when
		// it is true.
		searchOpen = activityData.getBoolean(getRestartLoaderKey(), false);
		selectedMunicipality = activityData.getString(getMunicipalityKey(), "");
		activityData.putString(getOption2Key(), "");
		// load current subject
		subject = SubjectItem.getSubjectDetails(TripDao.getInstance(getContext()), subjectId);
		// A subject id of zero or below gets its bookable flag from the subclass. This relies on
		// SubjectItem.getSubjectDetails returning a non-null object for such ids.
		if (subjectId <= 0) {
			subject.bookable = isBookable();
		}
		// isTourSubject is true only for subject id 900001; getItemViewType then treats rows whose
		// type column is "tour" as tour rows.
		isTourSubject = subjectId == 900001;
		// load tag (if selected)
		tagId = activityData.getInt(getTagKey());
		AppSettings.getInstance(getContext());
		String appName = AppSettings.getAppName();
		// Example: app name "Prague" matches case-insensitively and enables the local-currency
		// conversion; any other name leaves it false.
		usesLocalCurrency = "budapest".equalsIgnoreCase(appName) || "prague".equalsIgnoreCase(appName);
	}

	/**
	 * Returns true when the screen has nothing to list. The detail browser checks POIs under
	 * poiId, multi-day subjects check the subject's items, and other subjects check for content of
	 * their type code. A null subject yields false.
	 */
	boolean isFilteredOut(BaseDao dao) {
		if (this instanceof DetailBrowserFragment) {
			return !PoiQueries.hasItems(-1, false, poiId, dao);
		}
		if (subject != null && subject.isMultiDay()) {
			return !PoiQueries.hasItems(subjectId, this instanceof GuideBrowserListFragment, -1, dao);
		}
		return subject != null && !SubjectItem.hasContent(subject.typeCode, dao);
	}

	/**
	 * Returns false when a tag is selected on a non-multi-day subject. Otherwise it checks for any
	 * favourite (favourites subject) or for POIs in the current subject.
	 */
	protected boolean getOptionKey() {
		if (tagId > 0 && subject != null && !subject.isMultiDay()) {
			return false;
		}
		if (isFavoritesSubject()) {
			return Poi.hasFavoritePoi(TripDao.getInstance(getContext()));
		}
		return SubjectItem.hasPoisInSubject(TripDao.getInstance(getContext()), subjectId);
	}

	public final void initMode() {
		// A session without a browse source falls back to GUIDE, so appMode is never null after
		// this call.
		appMode = AppSession.getInstance().browseSource;
		if (appMode == null) {
			appMode = BrowseSource.GUIDE;
		}
		// createAdapter returns true only in GUIDE mode unless a subclass overrides it; the static
		// flag then selects the "_new" row layouts.
		newLayoutEnabled = createAdapter();
	}

	/**
	 * Initializes views
	 */
	protected final void getPoiIdKey() {
		getClass().getName();
		new EmptyHolder();
		// Requires the fragment view to exist, so this method must run after onViewCreated.
		final View rootLayout = getView();

		overviewLayout = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.overViewSubjectLL);
		tourContainer = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.tour_container_id);
		// Both stay hidden until resetSearch decides, using tagId and the show flags.
		tourContainer.setVisibility(View.GONE);
		overviewLayout.setVisibility(View.GONE);

		// add new poi button
		addNewPoiButton = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.addNewPoiBtn);
		// Shown again by onLoadFinished only for a non-empty favourites list.
		addNewPoiButton.setVisibility(View.GONE);

		recyclerView = (StickyListHeadersRecyclerGridView) rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.recyclerViewList);
		recyclerView.setBackgroundColor(AppUtils.getColorValue(getContext(), ar.gob.buenosaires.baturismo.R.color.light_light_gray));

		// The list's size can change with its content, so RecyclerView must not assume a fixed
		// size.
		recyclerView.setHasFixedSize(false);

		// GUIDE mode uses the grid column count from AppHelper; every other mode uses a single
		// column.
		int columnCount = getColumnCount();

		layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
		// Lets the staggered layout move items between spans to close gaps left when rows change
		// height.
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
		recyclerView.setLayoutManager(layoutManager);
		// With no item animator, swapping in a new cursor redraws rows without change animations.
		recyclerView.setItemAnimator(null);

		mapButton = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.mapBtn);
		// An adapter that already exists is kept, so a second call does not lose the bound cursor.
		if (adapter == null) {
			adapter = createBrowserAdapter();
		}

		// The explicit indices fix the decoration order: sticky headers at 0, then grid spacing at
		// 1.
		recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter), 0);

		recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) getResources().getDimension(ar.gob.buenosaires.baturismo.R.dimen.md_icon_margin), adapter), 1);
		noFavoritesLayout = (ViewGroup) rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.noFavLL);
		if (noFavoritesLayout != null) {
			noFavoritesLayout.setVisibility(View.GONE);
		}
		searchEditText = (EditText) rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.searchEditText);
		cancelSearchButton = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.cancelSearchBtn);

		municipalityButton = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.municipalityBtnLL);

		municipalityButtonText = (TextView) rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.textDisplayMuniBtnTV);

		if (municipalityButton != null) {
			municipalityButton.setVisibility(View.GONE);
		}

		displayButtonLayout = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.displayBtnLL);

		textDisplayButton = (TextView) rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.textDisplayBtnTV);

		iconDisplay = (TextView) rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.iconDisplayITV);
		displayButtonLayout.setOnClickListener(this);

		sortButton = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.sortBtn);
		sortButton.setOnClickListener(this);

		filterLayout = (ViewGroup) rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.filterLL);

		filterLayout.setVisibility(View.GONE);

		topBanner = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.TopBanner);

		noItemSubjectLayout = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.noItemSubjectLL);
		searchAddPoiButton = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.searchAddPoiBtn);
		noItemSubjectText = (TextView) rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.noItemSubjectTV);
		noItemIcon = (TextView) rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.noItemItemIconIV);
		noResultFound = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.noResultFoundTV);
		searchAddPoiInList = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.searchAddPoiInListLL);

		rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.searchBtn).setOnClickListener(this);

		searchEditButtonLayout = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.searchEditBtnLL);

		// Same view as the cancelSearchButton field; the local variable is only used to attach the
		// click listener.
		View cancelSearchButton = rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.cancelSearchBtn);

		cancelSearchButton.setOnClickListener(this);

		// onLoadFinished shows this prompt when the loaded list is empty.
		searchAddPoiInList.setVisibility(View.GONE);

		searchAddPoiInList.setOnClickListener(this);

		searchAddPoiButton.setOnClickListener(this);

	}

	/**
	 * Update visibility for view options group
	 *
	 * @param arr UI metadata
	 */
	protected final void updateViewsVisibility(Object[] arr) {
		if (sortButton == null) {
			return;
		}

		// arr[1] controls the sort button, arr[2] the display button and arr[3] its highlight; a
		// null or non-Boolean entry counts as false. The array needs three entries, and four when
		// arr[2] is true.
		boolean enable = arr[1] instanceof Boolean && ((Boolean) arr[1]);
		if (enable) {
			sortButton.setVisibility(View.VISIBLE);
		} else {
			sortButton.setVisibility(View.GONE);
		}

		if (displayButtonLayout == null) {
			return;
		}
		enable = arr[2] instanceof Boolean && ((Boolean) arr[2]);
		if (enable) {
			displayButtonLayout.setVisibility(View.VISIBLE);
			setDisplayButtonHighlighted(arr[3] instanceof Boolean ? ((Boolean) arr[3]).booleanValue() : false);
			return;
		}
		displayButtonLayout.setVisibility(View.GONE);
	}

	public final void onSortSelected(String sortKey, Date start, Date end, String label, boolean ascending) {
		// Same storage and reload steps as onDateSelected, but with no blank check on sortKey and
		// with the caller's label as button text.
		this.sortKey = sortKey;
		this.ascending = ascending;
		startDate = start;
		endDate = end;
		isActivityUnavailable();
		activityData.putString(getOptionsKey(), sortKey);
		activityData.putBoolean(getOrderKey(), ascending);
		if (start != null && end != null) {
			activityData.put(getStartDateKey(), start.getTime());
			activityData.put(getEndDateKey(), end.getTime());
		}
		if (sortButtonText != null) {
			// For event subjects the label is the formatted start date, so start must be non-null
			// for them.
			if (subject != null && subject.isEvent()) {
				sortButtonText.setText(getDateFormat().format(start));
			} else {
				sortButtonText.setText(label);
			}
			sortButtonText.requestLayout();
			sortButtonText.invalidate();
		}
	}

	@Override public String getCurrentSubjectKey() {
		// Not scoped to subjectId, because the value stored under this key is the subject id
		// itself.
		String className = getClassName();
		AppSettings.getInstance(getContext());
		return "KY_CURRENT_SUBJECT_" + className + "_" + AppSettings.getAppName();
	}

	protected boolean createAdapter() {
		// Reports whether the mode is GUIDE; initMode stores the answer in newLayoutEnabled and
		// isStandardScreen returns it.
		return appMode == BrowseSource.GUIDE;
	}

	/** A list of the standard kind in guide mode, whose adapter starts with a blank top row. */
	boolean isStandardScreen() {
		return createAdapter();
	}

	/**
	 * @return Number of list columns for the current mode
	 */
	protected int getColumnCount() {
		if (appMode == BrowseSource.GUIDE) {
			return AppHelper.getGridColumnCount(getContext());
		}
		return 1;
	}

	final void setDisplayButtonHighlighted(boolean enabled) {

		// Does nothing before the views are bound or once the activity is gone. Text and icon
		// share one color state list, green when enabled and dark grey otherwise.
		if (textDisplayButton != null && iconDisplay != null && !isActivityGone()) {
			if (enabled) {
				ColorStateList color = AppUtils.getColorStateList(getContext(), ar.gob.buenosaires.baturismo.R.drawable._txt_icon_green_color);
				textDisplayButton.setTextColor(color);
				iconDisplay.setTextColor(color);
				return;
			}
			ColorStateList color = AppUtils.getColorStateList(getContext(), ar.gob.buenosaires.baturismo.R.drawable._txt_icon_dark_gray_color);
			textDisplayButton.setTextColor(color);
			iconDisplay.setTextColor(color);
		}
	}

	/**
	 * @return Key for saving whether search is open
	 */
	public String getRestartLoaderKey() {
		// Not scoped to subject, so the search open state is shared by all subjects of the same
		// subclass.
		String className = getClassName();
		AppSettings.getInstance(getContext());
		return "is_search_open_" + className + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for saving the search query
	 */
	public String getOption2Key() {
		// Key for the saved search query; loadOptions clears it right after reading it.
		String className = getClassName();
		AppSettings.getInstance(getContext());
		return "mess_" + className + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for saving the current subject start date
	 */
	public String getStartDateKey() {
		// Scoped to subjectId like the sort keys, so each subject keeps its own date range.
		String className = getClassName();
		int optionId = subjectId;
		AppSettings.getInstance(getContext());
		return "optComp_new_startdate_" + className + "_" + optionId + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for saving the current subject end date
	 */
	public String getEndDateKey() {
		String className = getClassName();
		int optionId = subjectId;
		AppSettings.getInstance(getContext());
		return "optComp_new_enddate_" + className + "_" + optionId + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for accessing current subject sort options
	 */
	public String getOptionsKey() {
		// Example: subclass com.a.Foo, subject 7 and app "city" give
		// "optComp_new_com.a.Foo_7_city"; onSortSelected and onDateSelected write the sort key
		// here.
		String className = getClassName();
		int optionId = subjectId;
		AppSettings.getInstance(getContext());
		return "optComp_new_" + className + "_" + optionId + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for saving current category selection
	 */
	@Override public String getSelectionType() {
		// scoped to subject id
		String className = getClassName();
		// saveState(false) removes this key along with the other selection keys.
		int optionId = subjectId;
		AppSettings.getInstance(getContext());
		return "current_category_key_" + className + "_" + optionId + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for saving the list scroll position
	 */
	public String getSelectionKey() {
		// Shared across subjects of a subclass; onDateSelected removes it so a new sort starts at
		// the top.
		String className = getClassName();
		AppSettings.getInstance(getContext());
		return "current_selection_" + className + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for saving current poi
	 */
	public String getPoiKey() {
		// loadOptions reads the current poi id from this key for subclasses other than the detail
		// browser.
		String className = getClassName();
		AppSettings.getInstance(getContext());
		return "id_poi_key_of_br_" + className + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for saving current poi position
	 */
	@Override public String getCurrentPositionKey() {
		String className = getClassName();
		AppSettings.getInstance(getContext());
		return "CURRENT_POSITION_POI_" + className + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for saving selected tag
	 */
	public String getTagKey() {
		// loadOptions reads the selected tag from this key; a positive tagId hides the overview
		// and tour views and some empty-list prompts.
		String className = getClassName();
		AppSettings.getInstance(getContext());
		return "KY_KEY_TAG_" + className + "_" + AppSettings.getAppName();
	}

	/**
	 * @return Key for saving municipalities selection
	 */
	@Override public String getMunicipalityKey() {
		// scoped to subject id
		String className = getClassName();
		int optionId = subjectId;
		AppSettings.getInstance(getContext());
		// Written by onCitySelected, so each subject remembers its own city filter.
		return "current_municipality_key_" + className + "_" + optionId + "_" + AppSettings.getAppName();
	}

	/**
	 * Sets up back button listeners
	 */
	protected void setupBackButton() {
		final View rootLayout = getView();
		// getView() is null if this is called before the view exists; nothing is attached in that
		// case.
		if (rootLayout == null) { return; }

		rootLayout.findViewById(ar.gob.buenosaires.baturismo.R.id.backBtn).setOnClickListener(new BaseBrowserListFragmentClickListener(this));
	}

	/**
	 * Removes POI from favorites (as requested from list)
	 *
	 * @return true if item was handled
	 */
	@Override public final boolean onItemRemoved(int poiId) {
		// The favourite flag is cleared in the database and the list is reloaded so the row
		// disappears; the method always returns false.
		Poi.unsetFavorite(TripDao.getInstance(getContext()), poiId);
		isActivityUnavailable();
		return false;
	}

	@Override public final boolean isFavoritesMode() {
		return favoritesMode;
	}

	/**
	 * @return true if current selected subject id is fav
	 */
	@Override public final boolean isFavoritesSubject() {
		// Compares against GuideLauncher.FAVORITES; several empty-state and click branches depend
		// on this check.
		return subjectId == GuideLauncher.FAVORITES;
	}

	/**
	 * Caches the per-poi lookup to avoid DB queries while rendering
	 */
	@Override public final boolean notifyPoiSaved(int poiId) {
		// The indexOfKey check is needed because get returns false for a missing key, which would
		// look the same as a cached false.
		if (booleanCache.indexOfKey(poiId) >= 0) { return booleanCache.get(poiId); }

		// The open check uses currentDate, which loadOptions sets to now by default; the answer is
		// cached for later binds.
		boolean visited = OperationHour.isOpenAt(currentDate, TripDao.getInstance(getContext()), poiId, this);
		booleanCache.put(poiId, visited);
		return visited;
	}

	@Override public final void saveScrollPosition(int firstVisibleItem, int totalItemCount) {
		// The favourites list in favourites mode only rebinds its rows; every other case goes to
		// the subclass's onSortChanged with the current sortKey.
		if (subjectId == GuideLauncher.FAVORITES && favoritesMode) {
			adapter.notifyDataSetChanged();
			return;
		}
		onSortChanged(firstVisibleItem, totalItemCount, sortKey);
	}

	@Override public final boolean isSubjectFlagSet() {
		// False when no subject is loaded.
		return subject != null && subject.offline;
	}

	/**
	 * Stores the list scroll position and reloads the list
	 */
	private void saveAndReload() {
		// Stores the current first visible position, which onLoadFinished restores after the
		// reload; recyclerView must be non-null here.
		activityData.put(getSelectionKey(), recyclerView.getFirstVisiblePosition());
		isActivityUnavailable();
	}

	/**
	 * Add or remove POI from list
	 */
	@Override public final void onAddRemoveClicked(AddRemoveButtonTextView view, int poiId, boolean visited, int parentId) {

		TripDao dao = TripDao.getInstance(getContext());
		// Accommodation (by subject category or browse mode) ignores the visited flag. The row is
		// checked, saved as favourite and handed to BrowserActions with the selected day.
		if ((subject != null && "accommodation".equalsIgnoreCase(subject.category))
			|| appMode == BrowseSource.ACCOMODATION_GENIUS
			|| appMode == BrowseSource.ACCOMODATION) {
			view.setChecked(true);
			Poi.setFavorite(dao, true, poiId);
			BrowserActions.selectAccommodation(poiId, selectedDay, (BaseMtripActivity) getActivity(), appMode);
			// hasSelectedItemsFlag is false by default, so categories are marked only for
			// subclasses that override it.
			if (hasSelectedItemsFlag()) {
				markCategoriesSelected();
			}
			return;
		}
		// Only the two add-to-trip modes do anything further; other modes ignore the click.
		switch (appMode) {

		case ADD_TO_MY_TRIP:
		case ADD_TO_MY_TRIP_FROM_FAVORITE:
			view.setChecked(true);

			// The visited argument selects the toggle path: true can remove an existing visit for
			// the same day, period and slot, while false always tries to add.
			boolean adding = visited;

			if (adding) {

				// With no day or period selected, nothing is written and only the checked state
				// set above remains.
				if (selectedDay < 0 || selectedPeriod < 0) {
					// no day or period selected
				} else if (Visit.hasVisitAtPoi(dao, poiId, selectedDay, selectedPeriod, selectedTimeSlot)) {
					// When removal succeeds, the scroll position is saved and the list reloads so
					// the row reflects the change.
					if (Visit.removeVisit(poiId, selectedDay, selectedPeriod, true, true, selectedTimeSlot, true, (BaseMtripActivity) getActivity(), dao)) {
						view.setChecked(true);

						saveAndReload();
					}

				} else {
					// check opening hours before adding
					Poi toCheck = new Poi(poiId, parentId);

					// The day is computed in GMT from the trip start. Example: selectedDay 3 gives
					// start + 2 days, while selectedDay 0 or 1 keeps the start day.
					Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					day.setTimeInMillis(Trip.getCurrent(dao).getStartTime());
					if (selectedDay >= 2) {
						day.add(Calendar.DATE, selectedDay - 1);
					}

					// On this path the opening check includes the selected period; the other
					// branch checks only the day.
					if (toCheck.isOpenAt(day.getTime(), dao, OpeningPeriod.fromId(selectedPeriod))) {

						// The box is unchecked only when the visit was actually inserted.
						if (Visit.addVisitAtBestPosition(poiId, selectedDay, selectedPeriod, selectedTimeSlot, (BaseMtripActivity) getActivity(), dao)) {
							view.setChecked(false);
						}

						// Periods flagged to close after selection end the flow: categories may be
						// marked and the trip planner opens, skipping the invalidate below.
						if (PeriodTypeQueries.isCloseAddAfterSelection(dao, selectedPeriod)) {

							if (hasSelectedItemsFlag()) {
								markCategoriesSelected();
							}

							AppNavigator.openTripPlanner(getActivity(), dao);
							return;
						}

					} else {
						// The poi seems closed, so the user is asked to confirm. The
						// closed-message resource serves as the action id and the poi id is passed
						// as the value; onNegative performs the add when the user confirms.
						AppNavigator.showConfirmDialog(getChildFragmentManager(), getString(ar.gob.buenosaires.baturismo.R.string.Cancel),
							getString(ar.gob.buenosaires.baturismo.R.string.Add_to_the_trip), getString(ar.gob.buenosaires.baturismo.R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), ar.gob.buenosaires.baturismo.R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__,
							String.valueOf(poiId));
					}
				}
			} else {

				// Adding path without the removal check; the opening test below checks the day
				// only, not the period.
				Poi toCheck = new Poi(poiId, parentId);

				Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				day.setTimeInMillis(Trip.getCurrent(dao).getStartTime());
				if (selectedDay >= 2) {
					day.add(Calendar.DATE, selectedDay - 1);
				}

				if (toCheck.isOpenOn(day.getTime(), dao)) {

					// After a successful add, the list reloads with its scroll position kept,
					// unless the trip planner opens first.
					if (Visit.addVisitAtBestPosition(poiId, selectedDay, selectedPeriod, selectedTimeSlot, (BaseMtripActivity) getActivity(), dao)) {
						view.setChecked(false);

						if (PeriodTypeQueries.isCloseAddAfterSelection(dao, selectedPeriod)) {

							if (hasSelectedItemsFlag()) {
								markCategoriesSelected();
							}

							AppNavigator.openTripPlanner(getActivity(), dao);
							return;
						}

						saveAndReload();
					}
				} else {
					AppNavigator.showConfirmDialog(getChildFragmentManager(), getString(ar.gob.buenosaires.baturismo.R.string.Cancel),
						getString(ar.gob.buenosaires.baturismo.R.string.Add_to_the_trip), getString(ar.gob.buenosaires.baturismo.R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), ar.gob.buenosaires.baturismo.R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__,
						String.valueOf(poiId));
				}
			}
			// Redraws the button so the checked state changes above become visible.
			view.invalidate();

			break;
		default:

			break;

		}
	}

	/**
	 * Marks all categories as selected in background
	 */
	protected final void markCategoriesSelected() {
		// The database update runs on an AsyncTask background thread so the caller, a click
		// handler, is not blocked.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected final Void doInBackground(Void... unused) {
				return updateCategories();
			}

			private Void updateCategories() {
				try {
					BaseDao dao = TripDao.getInstance(getContext());
					try {
						ContentValues contentValues = new ContentValues();
						contentValues.put("ZISSELECTED", Integer.valueOf(1));
						// The where clause limits the update to rows not yet selected, so rows
						// already at 1 are not rewritten; both catch blocks only log.
						dao.update("zcategory", "   ZISSELECTED!=1", contentValues);
					} catch (Exception ex) {
						AppUtils.logThrowable(ex, false);
					}

				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
				return null;
			}

		}.execute(new Void[0]);
	}

	@Override public final BrowseSource getAppMode() {
		return appMode;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int loaderId, Bundle bundle) {

		// One anonymous loader class serves both ids; loaderId, captured from the argument,
		// decides what loadInBackground returns.
		return new CursorLoaderBase(getActivity()) {
			@Override public final Cursor loadInBackground() {
				if (loaderId == 0) {
					// Loader 0 runs the full query with every current filter. The cursor is
					// rewound before delivery so binding starts from the first row.
					return AppUtils.rewindCursor(getDataSource().query(null, subjectId, sortKey, startDate, endDate,
						TripDao.getInstance(BaseBrowserListFragment.this.getContext()), 0, searchQuery, 1, getQueryExtra(),
						tagId, selectedMunicipality, subject, -1, ascending));
				}
				// loader 1 only loads the section headers
				SparseArray<SectionedCursorAdapter.SectionInfo> sectionInfoArray = new SparseArray<>();
				Cursor cursor = null;
				try {
					// The same query with a "_header" sort key returns one row per section,
					// carrying its item count.
					cursor = getDataSource().query(null, subjectId,
						"cityArea.name".equalsIgnoreCase(sortKey) ? "cityArea.name_header" : "municipality_header",
						startDate, endDate, TripDao.getInstance(BaseBrowserListFragment.this.getContext()), 0, searchQuery, 1,
						getQueryExtra(), tagId, selectedMunicipality, subject, -1, ascending);
					int sectionsFoundCount = 0;
					int sectionCount = 0;
					while (cursor != null && cursor.moveToNext()) {
						// ITEM_NUMBER_OF_SECTION holds the number of items in the section
						// described by the current header row.
						int sectionSize = cursor.getInt(cursor.getColumnIndex("ITEM_NUMBER_OF_SECTION"));

						// The start position counts earlier headers plus earlier items. Example:
						// sections of 3 and 2 items put the first header at 0 (items 1 to 3) and
						// the second header at 1 + 3 = 4.
						SectionedCursorAdapter.SectionInfo sectionInfo =
							new SectionedCursorAdapter.SectionInfo(sectionSize, cursor.getPosition() + sectionCount);

						sectionInfoArray.put(cursor.getPosition(), sectionInfo);

						sectionCount += sectionSize;

						String cursorSectionName = cursor.getString(cursor.getColumnIndex(
							"cityArea.name".equalsIgnoreCase(sortKey) ? "ZCITYAREA_ZNAME" : "ZA_ZMUNICIPALITY"));

						// Counts sections with a blank name or the localized _none_ name, which
						// have no real heading.
						if (CommonUtils.isBlank(cursorSectionName)
							|| BaseBrowserListFragment.this.getString(ar.gob.buenosaires.baturismo.R.string._none_).equalsIgnoreCase(cursorSectionName)) {
							sectionsFoundCount++;
						}

					}

					// no named section at all: show the list without headers
					if (sectionsFoundCount == sectionInfoArray.size()) {
						sectionInfoArray.clear();
					}
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				} finally {
					// Runs in finally, on the loader thread, so the adapter receives the map even
					// when the query fails part way; an empty map means no headers.
					if (adapter != null) {
						adapter.setSections(sectionInfoArray);
					}

					AppUtils.closeCursor(cursor);
				}
				// Loader 1 delivers null; onLoadFinished only uses its completion to start loader
				// 0.
				return null;
			}

			// Sort, display and city controls stay disabled until onLoadFinished re-enables them;
			// these views must already be bound.
			@Override protected final void onStartLoading() {
				sortButton.setEnabled(false);
				displayButtonLayout.setEnabled(false);
				setMunicipalityEnabled(false);
				super.onStartLoading();
			}
		};
	}

	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		if (isActivityGone()) { return; }

		// Sections are ready, so the row loader starts next; this chain keeps the headers and the
		// rows in step.
		if (loader.getId() == 1) {
			getLoaderManager().restartLoader(0, null, this);
			return;
		}
		if (loader.getId() == 0) {

			if (noFavoritesLayout != null) {
				// The favourites subject shows its empty layout when the cursor is missing or has
				// no rows.
				if (subjectId == GuideLauncher.FAVORITES && (cursor == null || cursor.getCount() == 0)) {
					noFavoritesLayout.setVisibility(View.VISIBLE);
				} else {
					noFavoritesLayout.setVisibility(View.GONE);
				}
			}
			if (cursor != null && recyclerView != null) {
				// Sections are switched on only for the two grouping sort keys, matching the
				// loader that ran first.
				adapter.setSectionsEnabled("cityArea.name".equalsIgnoreCase(sortKey)
					|| "municipality".equalsIgnoreCase(sortKey));
				adapter.swapCursor(cursor);
				// Restores the scroll position once. Example: a stored value of 12 scrolls to
				// position 12, and the entry is then removed so later reloads start at the top.
				if (activityData.getInt(getSelectionKey()) > 0 && cursor.getCount() > 0) {
					recyclerView.setSelection(activityData.getInt(getSelectionKey()));
					activityData.remove(getSelectionKey());
				}
				if (!isActivityGone()) {
					sortButton.setEnabled(true);
					displayButtonLayout.setEnabled(true);
					setMunicipalityEnabled(true);
				}
				if (searchAddPoiInList != null) {
					searchAddPoiInList.setVisibility(View.GONE);
					// An empty list for a loaded subject shows the add prompt. The add button and
					// the no-result text appear only for subjects that are not event, tour or
					// coupon, outside favourites and with no tag.
					if (subject != null && adapter.getItemCount() <= 0) {
						searchAddPoiInList.setVisibility(View.VISIBLE);
						if (searchAddPoiButton != null && noResultFound != null) {
							boolean isNodeSite = subject.isEvent() || subject.isTour() || "coupon".equalsIgnoreCase(subject.category);

							if (!isNodeSite
								&& subjectId != GuideLauncher.FAVORITES && tagId <= 0) {
								searchAddPoiButton.setVisibility(View.VISIBLE);
								noResultFound.setVisibility(View.VISIBLE);
							} else {
								if (searchAddPoiButton != null) {
									noResultFound.setVisibility(View.GONE);
									searchAddPoiButton.setVisibility(View.GONE);
								}
							}
						}
						// When the subject has both a label and a url and no tag is selected, they
						// are shown in the empty-subject layout.
						if (!CommonUtils.isBlank(subject.label)
							&& !CommonUtils.isBlank(subject.url)
							&& tagId <= 0) {
							noItemSubjectLayout.setVisibility(View.VISIBLE);
							noItemIcon.setText(subject.label);
							noItemSubjectText.setText(subject.url);
						}
					}
				}
				// In favourites the add button appears only when the list has items. An empty
				// favourites list outside search swaps the in-list prompt for noFavoritesLayout.
				if (adapter != null && addNewPoiButton != null && isFavoritesSubject()) {

					if (addNewPoiButton != null) {
						addNewPoiButton.setVisibility(adapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
					}
					noFavoritesLayout.setVisibility(View.GONE);

					if (adapter.getItemCount() <= 0 && !searchOpen) {
						noFavoritesLayout.setVisibility(View.VISIBLE);
						searchAddPoiInList.setVisibility(View.GONE);
					}
				}
				// The search UI is synced only once, on the first load; later reloads leave it as
				// the user set it.
				if (!firstLoad) { return; }
				// the first load restores the saved search state
				firstLoad = false;

				if (searchOpen) {
					loadCursor();
					return;
				}
				// false avoids a second reload right after this one finished.
				resetSearch(false);
			} else {
				// A null cursor (or a released list) clears the rows and sections but still
				// re-enables the controls disabled in onStartLoading.
				sortButton.setEnabled(true);
				displayButtonLayout.setEnabled(true);
				setMunicipalityEnabled(true);
				adapter.setSectionsEnabled(false);
				adapter.swapCursor((Cursor) null);
			}
		}
	}

	/**
	 * Closes the search view
	 */
	protected final void resetSearch(boolean refresh) {

		if (searchEditButtonLayout != null) {
			searchEditButtonLayout.setVisibility(View.GONE);
		}
		// Tour container and overview come back only with no tag selected and when their show
		// flags are set.
		tourContainer.setVisibility(tagId <= 0 && showTourContainer ? View.VISIBLE : View.GONE);
		overviewLayout.setVisibility(tagId <= 0 && showOverview ? View.VISIBLE : View.GONE);
		topBanner.setVisibility(View.VISIBLE);

		// An empty favourites list keeps the filter buttons hidden, since there is nothing to
		// filter.
		if (subjectId == GuideLauncher.FAVORITES && recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 0) {
			filterLayout.setVisibility(View.GONE);
		} else {
			filterLayout.setVisibility(View.VISIBLE);
		}
		if (cancelSearchButton != null) {
			cancelSearchButton.setVisibility(View.GONE);
		}
		// Removing the saved open flag stops a later loadOptions from reopening search.
		activityData.remove(getRestartLoaderKey());
		searchQuery = "";
		if (searchEditText != null) {
			searchEditText.setText("");
			if (!keepKeyboardOpen) {
				// keepKeyboardOpen lets subclasses keep the keyboard up; inputMethodManager comes
				// from onCreate.
				inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
			searchEditText.clearFocus();
		}
		// With refresh the list reloads with the now empty query; onLoadFinished passes false,
		// since it has just loaded.
		if (refresh) {
			isActivityUnavailable();
		}

		searchOpen = false;
	}

	@Override public void onLoaderReset(Loader<Cursor> loader) {

		if (isActivityGone()) { return; }
		// Drops the adapter's reference to the cursor the loader is about to release.
		adapter.swapCursor((Cursor) null);
	}

	@Override public final void reloadData() {
		// Reloads the list and refreshes the filter controls in a background task.
		isActivityUnavailable();
		new LoadFilterStateTask(this).execute(new Void[0]);
	}

	@Override public void onPhotoSourceSelected(int photoSource) {
		// Toggles the selection state for the given id through CategoryQueries; the upgrade button
		// calls this with the id from AppSettings.
		CategoryQueries.toggleSubjectSelection(photoSource, TripDao.getInstance(getContext()));
	}

	@Override public final void onCitySelected(String municipality) {
		// Stored under a subject-scoped key, and selectedMunicipality keeps the raw value that the
		// query filters on.
		activityData.putString(getMunicipalityKey(), municipality);
		selectedMunicipality = municipality;

		isActivityUnavailable();

		TextView municipalityButtonText = this.municipalityButtonText;
		if (municipalityButtonText != null) {
			// Only the button label is translated: a blank value reads "All cities" and the _none_
			// value reads "Others".
			if (CommonUtils.isBlank(municipality)) {
				municipality = getString(ar.gob.buenosaires.baturismo.R.string.All_cities);
			} else if (getString(ar.gob.buenosaires.baturismo.R.string._none_).equalsIgnoreCase(municipality)) {
				municipality = getString(ar.gob.buenosaires.baturismo.R.string.Others);
			}

			municipalityButtonText.setText(municipality);
		}
		// The task receives the raw selection, not the translated label.
		new LoadButtonStateTask(this, selectedMunicipality).execute(new Void[0]);
	}

	@Override public final String getSelectedCity() {
		return selectedMunicipality;
	}

	/**
	 * Updates the start and end dates from the selected day and reloads the list.
	 *
	 * @param epoch Selected date, epoch format.
	 */
	@Override public final void onDateSelected(long epoch, boolean isEndSelection) {

		if (isActivityGone()) { return; }
		activityData.remove(getSelectionKey());

		// The start is the first millisecond of the selected day in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(epoch);
		calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
		startDate = calendar.getTime();

		calendar.setTimeInMillis(epoch);
		// For non-event subjects the end moves to the day before the last of that month. Example:
		// a date of 10 April gives 29 April 23:59:59.999, while an event subject ends at 10 April
		// 23:59:59.999.
		if (subject == null || !subject.isEvent()) {
			calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE) - 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
		endDate = calendar.getTime();

		isActivityUnavailable();
		// Both dates were just assigned, so they are always persisted here.
		if (startDate != null && endDate != null) {
			activityData.put(getStartDateKey(), startDate.getTime());
			activityData.put(getEndDateKey(), endDate.getTime());
		}
		if (sortButtonText != null) {
			if (subject != null && subject.isEvent() && startDate != null) {
				sortButtonText.setText(getDateFormat().format(startDate));
				sortButtonText.requestLayout();
				sortButtonText.invalidate();
				return;
			}
			// A blank sort key leaves the current label unchanged.
			if (!CommonUtils.isBlank(sortKey)) {
				AppHelper.loadTextIntoView((BaseMtripActivity) getActivity(), sortKey, sortButtonText);
			}
		}
	}

	@Override public final void onCategoryPicked(int category, int parent, boolean fromList) {

		// Opens the add-poi dialog for the chosen category and parent; the other ids are passed as
		// -1.
		AppNavigator.showAddPoi(-1, category, parent, -1, getChildFragmentManager(), false);
	}

	@Override public final void onPositive(int action, String value, Object extra) {
		if (isActivityGone()) { return; }
		// The provider-ownership question opens the claim flow for the current subject; every
		// other action goes to the activity.
		if (action == ar.gob.buenosaires.baturismo.R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {
			AppNavigator.showClaimPoi((BaseMtripActivity) getActivity(), subjectId, getChildFragmentManager());
			return;
		}
		((BaseMtripActivity) getActivity()).onPositive(action, value, extra);

	}

	@Override public void onNegative(int code, String value, Object extra) {

		if (isActivityGone()) { return; }

		// The ownership question opens the claim flow on either answer, just as in onPositive.
		if (code == ar.gob.buenosaires.baturismo.R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {

			AppNavigator.showClaimPoi((BaseMtripActivity) getActivity(), subjectId, getChildFragmentManager());
			return;
		}
		// This answer to the closed-poi dialog adds the visit anyway. value carries the poi id set
		// in onAddRemoveClicked, and the list reloads even when value is blank.
		if (code == ar.gob.buenosaires.baturismo.R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {

			if (!CommonUtils.isBlank(value)) {

				Visit.addVisitAtBestPosition(Integer.valueOf(value).intValue(), selectedDay, selectedPeriod, selectedTimeSlot, (BaseMtripActivity) getActivity(), TripDao.getInstance(getContext()));
			}
			isActivityUnavailable();
			return;
		}

		((BaseMtripActivity) getActivity()).onNegative(code, value, extra);

	}

	@Override public final void onDismissed(int id) {
		if (isActivityGone()) { return; }
		((BaseMtripActivity) getActivity()).onDismissed(id);
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// getActivity() is attached during onCreate; the service and the two colors are resolved
		// once for the fragment's lifetime.
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		lightGreyColor = AppUtils.getColorValue(getContext(), ar.gob.buenosaires.baturismo.R.color.lightGreyColor);
		mainColor = AppUtils.getColorValue(getContext(), ar.gob.buenosaires.baturismo.R.color.mainColor);
	}

	@Override public final void onPoiAdded(int poiId, boolean hasDuration) {
		isActivityUnavailable();
	}

	@Override public final void onPoiDeleted() {
		isActivityUnavailable();
	}

	@Override public final void onItemSelected(int type, int requestCode) {
		// Only selections of type 899 are handled here; any other type is ignored.
		if (type != 899) { return; }

		switch (requestCode) {
		case 12111111:
			// A registered user with geolocation gets a quick sync and one without geolocation
			// gets nothing. An unregistered user gets the login dialog with result code 89, which
			// onLoginResult maps to a quick sync.
			if (AppPreferences.isUserRegistered(getContext())) {
				if (AppPreferences.isGeoLocEnabled(getContext())) {
					AutoSyncLauncher.startQuickSync(getContext());
					return;
				}
				break;
			}
			LoginDialogFragment.showLoginDialog(getChildFragmentManager(), 54, 89);
			break;

		case 12111112:
			// Registered users get a light sync right away; others log in first with result code
			// 99, which onLoginResult maps to a light sync.
			if (AppPreferences.isUserRegistered(getContext())) {
				AutoSyncLauncher.requestLightSync(getContext());
				return;
			}
			LoginDialogFragment.showLoginDialog(getChildFragmentManager(), 54, 99);
			break;
		default:
			break;
		}

	}

	@Override public final void onLoginResult(int requestCode, int resultCode) {

		// send login event
		if (requestCode == 53 || requestCode == 54) {
			getContext();
			new EventParamsBuilder().put("method", "email");
			TrackingHelper.trackEvent("Account", "Login", "email", true, false, getContext());
		}

		Context appContext = getContext();
		// sync if user is registered
		if (AppPreferences.isUserRegistered(appContext)) {
			if (resultCode == 89) {
				AutoSyncLauncher.startQuickSync(appContext);
				return;
			}
			if (resultCode == 99) {
				AutoSyncLauncher.requestLightSync(appContext);
			}
		}
	}

	@Override public void onClick(View v) {
		if (v == null) { return; }
		// The whole dispatch is wrapped so an exception in a dialog launch is logged rather than
		// crashing the click.
		try {
			switch (v.getId()) {
			// favorites
			case ar.gob.buenosaires.baturismo.R.id.loadFavoriteBtn:

				OptionsDialogFragment.showOptionsDialog(getChildFragmentManager());

				break;
			case ar.gob.buenosaires.baturismo.R.id.upgradeBtn: {
				Context context = getContext();
				AppSettings.getInstance(context);
				onPhotoSourceSelected(AppSettings.getUpgradeId(context));
				break;
			}
			case ar.gob.buenosaires.baturismo.R.id.displayBtnLL:

				// Favourites open the all-subjects dialog and multi-day subjects the tag filter;
				// others open the display mode dialog, which is told whether this is the
				// near-accommodation or on-my-way subclass.
				if (subjectId == GuideLauncher.FAVORITES) {
					AllSubjectsDialog.showAllSubjects(getChildFragmentManager());
				} else if (subject != null && subject.isMultiDay()) {
					TagFilterFragment.show(getChildFragmentManager(), subjectId, false, tagId);

				} else {
					DisplayModeDialog.show(getChildFragmentManager(), subjectId,
						selectedMunicipality, this instanceof NearAccommodationListFragment, this instanceof OnMyWayListFragment);
				}
				break;
			// city /municipality or area
			case ar.gob.buenosaires.baturismo.R.id.municipalityBtnLL:
				// Opens the city list for the current subject; the choice comes back through
				// onCitySelected.
				CityListFragment.showCityList(getChildFragmentManager(),
					subjectId);

				break;
			case ar.gob.buenosaires.baturismo.R.id.sortBtn: {
				if (subject != null && subject.isEvent()) {
					// The date picker opens on startDate; with no date selected yet this throws,
					// and the exception is logged by the catch below.
					AppNavigator.showDatePicker(getChildFragmentManager(), true, startDate.getTime());
				} else {
					// Non-event subjects choose a sort or date type; the choice comes back through
					// onDateSelected(String, Date, Date, boolean).
					DateListFragment.showDateList(getChildFragmentManager(),
						subjectId, this instanceof NearAccommodationListFragment, this instanceof OnMyWayListFragment);
				}
			}
				break;
			// open search view
			case ar.gob.buenosaires.baturismo.R.id.searchBtn:
				loadCursor();
				break;
			// close search view
			case ar.gob.buenosaires.baturismo.R.id.cancelSearchBtn:

				resetSearch(true);
				break;
			case ar.gob.buenosaires.baturismo.R.id.searchAddPoiBtn:
			case ar.gob.buenosaires.baturismo.R.id.searchAddPoiInListLL:

				onAddPoi();
				break;
			case ar.gob.buenosaires.baturismo.R.id.cleanITV:

				// Clears only the text; the SearchTextWatcher attached in attachSearchListeners
				// reacts to the change.
				searchEditText.setText("");
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			AppUtils.logThrowable(ex, false);
		}
	}

	/**
	 * Creates the list footer view
	 */
	protected final RecyclerView.ViewHolder createFooterHolder() {

		// Inflated with a null parent, so layout params from the XML root are not applied; the
		// view is then bound as the list footer.
		View footer = getInflater().inflate(ar.gob.buenosaires.baturismo.R.layout.preview_footer_fragment, null);
		PreviewFooterFragment.bindFooter(footer, (BaseMtripActivity) getActivity());
		return new SectionedCursorAdapter.ReadMoreViewHolder(footer);
	}

	/**
	 * @return Lazy loaded layout inflater instance for this fragment
	 */
	public final LayoutInflater getInflater() {
		// Created lazily from the activity's system service and dropped in onDestroy.
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return layoutInflater;
	}

	protected final RecyclerView.ViewHolder createTopFooterHolder(ViewGroup resContainer) {
		// Inflated against the container without attaching, so the RecyclerView can add the view
		// itself.
		return new SectionedCursorAdapter.ReadMoreViewHolder(getInflater()
			.inflate(ar.gob.buenosaires.baturismo.R.layout.footer_top_fragment, resContainer, false));
	}

	@Deprecated protected void saveState(boolean selected) {
		// true saves the subject, search open flag and query so loadOptions can restore them;
		// false removes those keys together with the category and tag selections.
		if (selected) {
			// save current user selection
			activityData.put(getCurrentSubjectKey(), subjectId);
			activityData.putBoolean(getRestartLoaderKey(), searchOpen);
			activityData.putString(getOption2Key(), searchQuery);
			return;
		}
		activityData.removeAll(getRestartLoaderKey(), getOption2Key(),
			getSelectionType(), getCurrentSubjectKey(), getTagKey());
	}

	/**
	 * Fills the search field with the saved query and attaches its listeners once
	 */
	static void attachSearchListeners(BaseBrowserListFragment fragment) {
		// The saved query is appended before the watcher is added, so restoring it does not count
		// as a user edit; the clean button, if present, clears the text through onClick.
		if (!fragment.searchListenersAttached) {
			fragment.searchListenersAttached = true;
			fragment.searchEditText.append(fragment.searchQuery);
			View cleanButton = fragment.getView().findViewById(ar.gob.buenosaires.baturismo.R.id.cleanITV);
			if (cleanButton != null) {
				cleanButton.setOnClickListener(fragment);
			}
			fragment.searchEditText.addTextChangedListener(new SearchTextWatcher(fragment, cleanButton));
		}
	}

	static void goBack(BaseBrowserListFragment fragment) {
		((BaseMtripActivity) fragment.getActivity()).onBackPressed();
	}

	/**
	 * @return Adapter for the list
	 */
	abstract SectionedCursorAdapter createBrowserAdapter();

	@Override public boolean isTourSubjectDate() {
		// The default true makes loadOptions set currentDate to now.
		return true;
	}

	protected boolean hasSelectedItemsFlag() {
		// The default false keeps markCategoriesSelected from running after accommodation or trip
		// additions.
		return false;
	}

	public abstract CursorQuery getDataSource();

	protected Object getQueryExtra() {
		// Passed unchanged to both loader queries; null by default.
		return null;
	}

	abstract void onSortChanged(int firstVisibleItem, int totalItemCount, String sortKey);

	abstract void onViewAttached(View view);

	public final void onSelectionCleared() {}

	/**
	 * Listener invoked from search menu
	 */
	public abstract void onAddPoi();

	abstract void onViewClicked(View view);

	/**
	 * Used only when subjectId <= 0, to set the bookable flag of the subject details.
	 */
	protected boolean isBookable() {
		return false;
	}

	/**
	 * List adapter class
	 */
	protected class BrowserAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {

		protected int hasYelpColumn;
		protected int bookingIdColumn;
		/**
		 * Every column index stays 0 until the first non-null cursor is swapped in, and
		 * getColumnIndex sets it to -1 when the query lacks the column.
		 */
		protected int idColumn;
		protected int pictureColumn;
		protected int nameColumn;
		protected int ratingColumn;
		protected int categoryColumn;
		protected int distanceColumn;
		protected int latitudeColumn;
		protected int longitudeColumn;
		protected int priceRangeColumn;
		protected int usedInTripColumn;
		protected int usedInDayPeriodColumn;
		protected int cityAreaColumn;
		protected int subjectIdColumn;
		protected int typeColumn;
		protected int idMtripColumn;
		protected int pictureIdColumn;
		protected int favoriteColumn;
		protected int visitedColumn;
		protected int visitTripColumn;
		protected int municipalityColumn;
		protected int featuredColumn;
		protected int symbolColumn;
		protected int showPictureColumn;
		protected int priceCategoryColumn;
		protected int votesColumn;
		/**
		 * Default app currency
		 */
		Currency defaultCurrency;
		/**
		 * Price format of the default currency
		 */
		NumberFormat priceFormat;
		private boolean useDecimalPrices;
		/**
		 * Current user currency entity
		 */
		Currency userCurrency;
		private boolean currencyDiffers;

		public BrowserAdapter(int appMode) {
			// Starts without a cursor, so bindColumnIndices returns early and the indices keep
			// their defaults until swapCursor.
			super(null, appMode);
			bindColumnIndices(null);
			BaseDao helper = TripDao.getInstance(BaseBrowserListFragment.this.getContext());
			// A price format is built only when a default currency exists; otherwise priceFormat
			// stays null and PriceRangeHolder skips the converted-price branch.
			defaultCurrency = Currency.getCurrent(helper);
			if (defaultCurrency != null) {
				priceFormat = TravelGuideUtils.getCurrencyFormatForCode(defaultCurrency.name, helper.appContext);
			} else {
				priceFormat = null;
			}

			// The decimal-prices setting is passed to BrowserActions.bindTextColumns when rows
			// bind.
			useDecimalPrices = AppState.getState(helper.appContext).decimalPrices;
			userCurrency = Currency.findByContextId(helper);
			currencyDiffers = defaultCurrency != null && !defaultCurrency.equals(userCurrency);
		}

		private void bindColumnIndices(Cursor dataCursor) {
			// A null cursor keeps the previous indices, so clearing the adapter does not reset
			// them.
			if (dataCursor == null) { return; }
			idColumn = dataCursor.getColumnIndex("_id");
			municipalityColumn = dataCursor.getColumnIndex("ZA_ZMUNICIPALITY");
			pictureColumn = dataCursor.getColumnIndex("ZA_ZPICTURE");
			nameColumn = dataCursor.getColumnIndex("ZA_ZNAME");
			ratingColumn = dataCursor.getColumnIndex("ZA_ZRATING");
			categoryColumn = dataCursor.getColumnIndex("ZCATEGORY_ZNAME");
			distanceColumn = dataCursor.getColumnIndex("ZA_ZDISTANCE");
			latitudeColumn = dataCursor.getColumnIndex("ZA_ZLATITUDE");
			longitudeColumn = dataCursor.getColumnIndex("ZA_ZLONGITUDE");
			priceRangeColumn = dataCursor.getColumnIndex("ZA_ZPRICERANGE");
			usedInTripColumn = dataCursor.getColumnIndex("ZA_ZUSEDINTRIP");
			cityAreaColumn = dataCursor.getColumnIndex("ZCITYAREA_ZNAME");
			subjectIdColumn = dataCursor.getColumnIndex("ZSUBJECT_ZIDMTRIP");
			typeColumn = dataCursor.getColumnIndex("ZTYPE");
			idMtripColumn = dataCursor.getColumnIndex("ZA_ZIDMTRIP");
			favoriteColumn = dataCursor.getColumnIndex("ZA_ZFAVORITE");
			visitedColumn = dataCursor.getColumnIndex("ZPOIVISIT_ZVISITED");
			visitTripColumn = dataCursor.getColumnIndex("ZPOIVISIT_ZTRIP");
			showPictureColumn = dataCursor.getColumnIndex("ZSHOW_PICTURE");
			featuredColumn = dataCursor.getColumnIndex("ZA_ZFEATURED");
			symbolColumn = dataCursor.getColumnIndex("ZSYMBOL");
			priceCategoryColumn = dataCursor.getColumnIndex("ZA_ZPRICECAT");
			bookingIdColumn = dataCursor.getColumnIndex("ZA_ZBOOKINGID");
			pictureIdColumn = dataCursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
			usedInDayPeriodColumn = dataCursor.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
			votesColumn = dataCursor.getColumnIndex("ZA_ZNUMBEROFVOTES");
			hasYelpColumn = dataCursor.getColumnIndex("ZA_HAS_YELP");
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			// View types: -10033 top footer, -1003 footer, 0 section header, 1009 tour row with
			// picture, 1011 tour row without, 1010 picture row; anything else becomes a plain row.
			if (viewType == -10033) {
				return createTopFooterHolder(parent);
			}
			if (viewType == -1003) {
				return createFooterHolder();
			}
			if (viewType == 0) {
				return createHeaderViewHolder(parent);
			}
			if (viewType == 1009) {
				return new PriceImageHolder(
					inflater.inflate(newLayoutEnabled ? ar.gob.buenosaires.baturismo.R.layout.guide_browser_list_activity_tour_row_new
						: ar.gob.buenosaires.baturismo.R.layout.guide_browser_list_activity_tour_row, parent, false),
					subjectId,
					BaseBrowserListFragment.this
				);
			}
			if (viewType == 1011) {
				return new PriceRangeHolder(inflater.inflate(newLayoutEnabled ? ar.gob.buenosaires.baturismo.R.layout.guide_browser_list_activity_tour_row_new
					: ar.gob.buenosaires.baturismo.R.layout.guide_browser_list_activity_tour_row, parent, false),
					subjectId,
					BaseBrowserListFragment.this);
			}
			if (viewType == 1010) {
				return new ImageRowHolder(
					inflater.inflate(newLayoutEnabled ? ar.gob.buenosaires.baturismo.R.layout.guide_browser_list_activity_row_new
						: ar.gob.buenosaires.baturismo.R.layout.guide_browser_list_activity_row, parent, false),
					subjectId,
					BaseBrowserListFragment.this);
			}
			// With the new layout a plain row is a RowHolder on the no-picture layout; otherwise
			// it is a DetailsRowHolder on the classic row layout.
			if (newLayoutEnabled) {
				return new RowHolder(
					inflater.inflate(ar.gob.buenosaires.baturismo.R.layout.guide_browser_list_activity_row_new_no_picture, parent, false),
					subjectId,
					BaseBrowserListFragment.this);
			}
			return new DetailsRowHolder(inflater.inflate(ar.gob.buenosaires.baturismo.R.layout.guide_browser_list_activity_row, parent, false), subjectId,
				BaseBrowserListFragment.this);
		}

		@Override public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflated without a parent, so the header row uses default layout params.
			return new HeaderRowHolder(inflater.inflate(ar.gob.buenosaires.baturismo.R.layout.trip_activity_header_row, null));
		}

		@Override public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			HeaderRowHolder headerHolder = (HeaderRowHolder) viewHolder;
			if (headerHolder == null) { return; }
			// The title defaults to "Others" and is replaced by the row's city area or
			// municipality name unless that name is the localized _none_ value. A blank name also
			// ends up as "Others".
			String city = CommonUtils.orEmpty(BaseBrowserListFragment.this.getView().getContext().getString(ar.gob.buenosaires.baturismo.R.string.Others));

			try {
				int columnIndex;
				if ("cityArea.name".equalsIgnoreCase(sortKey)) {
					columnIndex = cityAreaColumn;
				} else {
					columnIndex = municipalityColumn;
				}

				if (columnIndex != -1) {
					String name = CommonUtils.nonBlankOrDefault(((Cursor) getItem(position)).getString(columnIndex), city);
					if (!BaseBrowserListFragment.this.getString(ar.gob.buenosaires.baturismo.R.string._none_).equalsIgnoreCase(name)) {
						city = name;
					}
				}
			} catch (Exception ex) {
				AppUtils.logThrowable(ex, false);
			}

			headerHolder.setTitle(city);
		}

		@Override
		public void bindCursorToHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
			try {
				getClass().getName();
				new EmptyHolder();

				// The adapter position is mapped through getIndexInSection to a cursor index
				// before dispatching, so headers and items read the right row.
				int viewType = getItemViewType(position);

				if (viewType != -1003 && viewType != -10033) {
					int itemPosition = getIndexInSection(position);

					if (viewType == 0) {
						bindHeaderViewHolder(viewHolder, itemPosition);
						return;
					}

					if (viewHolder instanceof CursorRecyclerAdapter.OnCursorChangeListener) {
						((CursorRecyclerAdapter.OnCursorChangeListener) viewHolder).bind((Cursor) getItem(itemPosition));
					}
				}
			} catch (Exception x) {
				AppUtils.logThrowable(x, false);
			}
		}

		@Override
		public int getItemViewType(int position) {
			int viewType = super.getItemViewType(position);

			// Only the base plain-item type 1001 is refined; headers, footers and other types pass
			// through unchanged.
			if (viewType != 1001) { return viewType; }

			Cursor cursor = (Cursor) getItem(getIndexInSection(position));

			boolean showPicture;
			try {

				// A picture is shown only when the row has one and either the new layout is on,
				// the subject is multi-day, or the row's show-picture column equals 1.
				showPicture = !CommonUtils.isBlank(cursor.getString(pictureColumn))
					&& (newLayoutEnabled
					|| (subject != null && subject.multiDay)
					|| cursor.getInt(showPictureColumn) == 1);

				// && binds tighter than ||, so a row is a tour row when the subject is a tour, or
				// when isTourSubject is set and the row type is "tour".
				if (subject != null && subject.isTour()
					|| (isTourSubject && "tour".equalsIgnoreCase(cursor.getString(typeColumn)))) {

					return showPicture ? 1009 : 1011;
				}
			} catch (Exception ex) {
				AppUtils.logThrowable(ex, false);
				// Any read failure, such as a missing column index, falls back to the plain row
				// type.
				return 1001;
			}
			return showPicture ? 1010 : 1001;
		}

		@Override public final Cursor swapCursor(Cursor cursor) {
			// Column indices are refreshed before the base class binds the new cursor, so holders
			// read the right columns.
			bindColumnIndices(cursor);
			return super.swapCursor(cursor);
		}

		@Override protected final long extractItemId(Cursor cursor) {
			int columnIndex;
			if ("cityArea.name".equalsIgnoreCase(sortKey)) {
				columnIndex = cityAreaColumn;
			} else {
				columnIndex = municipalityColumn;
			}
			// The id is the hash of the row's section name, with "Others" as fallback, so rows in
			// the same section share an id.
			return columnIndex != -1
				? CommonUtils.nonBlankOrDefault(cursor.getString(columnIndex),
					BaseBrowserListFragment.this.getString(ar.gob.buenosaires.baturismo.R.string.Others)).hashCode()
				: CommonUtils.orEmpty(BaseBrowserListFragment.this.getString(ar.gob.buenosaires.baturismo.R.string.Others)).hashCode();
		}

		/**
		 * Price range with image
		 */
		final class PriceImageHolder extends PriceRangeHolder {

			private final ImageHolder imageHolder;

			public PriceImageHolder(View itemView, int subjectId, BaseRowHolder.RowActionListener clickHandler) {
				super(itemView, subjectId, clickHandler);
				imageHolder = new ImageHolder(itemView);
			}

			@Override
			public final void bind(Cursor currentCursor) {
				// Binds the price text first and then the picture through the shared ImageHolder.
				super.bind(currentCursor);
				imageHolder.bind(currentCursor);
			}
		}

		/**
		 * Row showing the price of the item
		 */
		class PriceRangeHolder extends BaseRowHolder {

			public TextView priceRangeText;

			public PriceRangeHolder(View itemView, int subjectId, BaseRowHolder.RowActionListener clickHandler) {
				super(itemView, subjectId, clickHandler);

				priceRangeText = (TextView) itemView
					.findViewById(ar.gob.buenosaires.baturismo.R.id.priceRangeIV);
			}

			@Override
			public void bind(Cursor currentCursor) {
				super.bind(currentCursor);
				getClass().getName();
				new EmptyHolder();
				// Both the price and booking columns must exist in the query; if either is missing
				// the price view keeps its previous state.
				if (priceCategoryColumn == -1 || bookingIdColumn == -1) {
					// skip if no price available
					return;
				}
				priceRangeText.setVisibility(View.VISIBLE);
				double price = -1.0;
				// A null price leaves price at -1, which leads to the empty text at the end.
				if (currentCursor.getString(priceCategoryColumn) != null) {
					// In local-currency apps only rows with a booking id are scaled by the user
					// currency rate.
					if (currentCursor.getInt(bookingIdColumn) > 0 && usesLocalCurrency) {
						price = currentCursor.getDouble(priceCategoryColumn) * userCurrency.rate;
					} else {
						price = currentCursor.getDouble(priceCategoryColumn);
					}
				}

				if (price > 0.0) {
					try {
						// Example: price 100, default rate 1 and user rate 0.5 give (int)(100 * 1
						// / 0.5) = 200, formatted in the default currency; the cast drops
						// fractions.
						if (!defaultCurrency.equals(userCurrency) && priceFormat != null) {
							// user currency differs => convert with the default currency format
							priceRangeText.setText(priceFormat.format((int) (price * defaultCurrency.rate / userCurrency.rate)));
							return;
						}
						String formattedPrice = String.valueOf(price);

						// drop a trailing ".0"
						int length = formattedPrice.length();
						// Example: "25.0" has length 4, so index 2 is '.', and the '0' at index 3
						// makes the text "25"; "25.5" stays as it is.
						int dot = length - 2;
						if (formattedPrice.charAt(dot) == '.') {
							length--;
							if (formattedPrice.charAt(length) == '0') {
								formattedPrice = formattedPrice.substring(0, dot);
							}
						}

						String currencyName = userCurrency.name;
						// Currencies that TravelGuideUtils treats as decimal show their symbol
						// after the amount; others show the currency name.
						String text = TravelGuideUtils.isDecimalPrice(userCurrency)
							? formattedPrice + " " + userCurrency.symbol : formattedPrice + " " + currencyName;
						priceRangeText.setText(text);
						return;
					} catch (Exception ex) {
						// falls back to an empty price
					}
				}
				// Reached when there is no positive price or when formatting throws.
				priceRangeText.setText("");
			}
		}

		class RowHolder extends BaseRowHolder {

			public PriceIconTextView priceIcon;
			public View separator;
			public TextView cityAreaText;
			public final TextView distanceText;
			public final TextView addressText;
			public final TextView visitedCheck;
			public TextView openingHoursText;

			RowHolder(View itemView, int subjectId, BaseRowHolder.RowActionListener clickHandler) {
				super(itemView, subjectId, clickHandler);

				priceIcon = (PriceIconTextView) itemView
					.findViewById(ar.gob.buenosaires.baturismo.R.id.priceRangeIV);
				separator = itemView.findViewById(ar.gob.buenosaires.baturismo.R.id.separatorPointTV);
				cityAreaText = (TextView) itemView.findViewById(ar.gob.buenosaires.baturismo.R.id.cityAreaTV);
				distanceText = (TextView) itemView.findViewById(ar.gob.buenosaires.baturismo.R.id.poiDistanceTV);
				addressText = (TextView) itemView.findViewById(ar.gob.buenosaires.baturismo.R.id.poiAdressTV);
				visitedCheck = (TextView) itemView
					.findViewById(ar.gob.buenosaires.baturismo.R.id.checkVisiteIV);
				openingHoursText = (TextView) itemView
					.findViewById(ar.gob.buenosaires.baturismo.R.id.openingHoursTV);
			}

			@Override
			public void bind(Cursor currentCursor) {
				int visited = currentCursor.getInt(visitedColumn);
				boolean showAddress = true;
				// The visited check appears only for rows visited in the selected time slot,
				// compared through the visit trip column.
				if (visited == 1 && selectedTimeSlot == currentCursor.getInt(visitTripColumn)) {
					visitedCheck.setVisibility(View.VISIBLE);
				} else {
					visitedCheck.setVisibility(View.GONE);
				}
				Context context = BaseBrowserListFragment.this.getContext();
				visitedCheck.setTextColor(AppUtils.getColorValue(context, ar.gob.buenosaires.baturismo.R.color.darkGreyColor));
				// The base bind runs after the visited check is set and before the price, distance
				// and address views are filled.
				super.bind(currentCursor);
				getClass().getName();
				new EmptyHolder();
				int priceRangeValue = currentCursor.getInt(priceRangeColumn);
				// Zero or a negative range hides the icon with INVISIBLE, so the row keeps its
				// width.
				if (priceRangeValue > 0) {
					priceIcon.setCount(priceRangeValue, false);
					priceIcon.setVisibility(View.VISIBLE);
				} else {
					priceIcon.setVisibility(View.INVISIBLE);
				}

				if (listener.isFavoritesMode()) {
					// Favourites mode hides distances; in other modes the distance view is filled
					// below.
					distanceText.setVisibility(View.GONE);
				} else {
					distanceText.setVisibility(View.VISIBLE);
				}
				String address = currentCursor.getString(categoryColumn);
				// Secondary text shows only for subjects with more than one minimum day; subject
				// must be non-null here.
				if (CommonUtils.isBlank(address) || subject.minDays <= 1) {
					showAddress = false;
				}
				BrowserActions.setTextOrHide(addressText, address, showAddress);

				// bindTextColumns reports whether a city text was set; with the new layout the
				// separator dot shows only when both city and secondary text are visible.
				boolean municipalityIsSet = BrowserActions.bindTextColumns(cityAreaText, useDecimalPrices, currentCursor, municipalityColumn, cityAreaColumn);
				if (newLayoutEnabled) {
					if (municipalityIsSet && showAddress) {
						separator.setVisibility(View.VISIBLE);
					} else {
						separator.setVisibility(View.GONE);
					}
				}
				switch (appMode) {
				default:
					break;
				}

				// MatrixCursor rows already carry the distance as display text, so it is shown
				// without conversion.
				if (currentCursor instanceof MatrixCursor) {
					distanceText.setText(currentCursor.getString(distanceColumn));
					return;
				}
				// A query-provided distance column holds an arc value, which is converted to
				// meters before formatting in metric or imperial units.
				if (currentLocation != null && distanceColumn != -1) {
					distanceText.setText(GeoUtils.formatDistance(context,
						GeoUtils.arcToMeters(currentCursor.getDouble(distanceColumn)), metricUnits));
					return;
				}
				// Without a distance column, the distance is computed from the row coordinates
				// when they are valid; invalid coordinates give blank text.
				if (currentLocation != null) {
					double longPOI = currentCursor.getDouble(longitudeColumn);
					double latPOI = currentCursor.getDouble(latitudeColumn);
					if (GeoUtils.isValidCoordinate(latPOI, longPOI)) {
						distanceText.setText(GeoUtils.formatDistance(context,
							GeoUtils.distanceMeters(currentLocation.getLatitude(), currentLocation.getLongitude(), latPOI, longPOI),
							metricUnits));
						return;
					}
					distanceText.setText("");
					return;
				}
				// Without a device location no distance can be shown.
				distanceText.setText("");
			}
		}

		/**
		 * Row holder with item details
		 */
		final class DetailsRowHolder extends RowHolder {
			final ItemDetailsHolder detailsHolder;

			DetailsRowHolder(View itemView, int subjectId, BaseRowHolder.RowActionListener listener) {
				super(itemView, subjectId, listener);
				detailsHolder = new ItemDetailsHolder(itemView, newLayoutEnabled);
			}

			@Override
			public final void bind(Cursor currentCursor) {
				super.bind(currentCursor);
				getClass().getName();
				new EmptyHolder();
				detailsHolder.bind(currentCursor);
				// The visited check is applied again after detailsHolder has bound, using the same
				// visit and time slot test as RowHolder.
				boolean visited = currentCursor.getInt(visitedColumn) == 1
					&& selectedTimeSlot == currentCursor.getInt(visitTripColumn);
				if (visited) {
					visitedCheck.setVisibility(View.VISIBLE);
					return;
				}
				visitedCheck.setVisibility(View.GONE);
			}
		}

		final class ImageRowHolder extends RowHolder {
			public final ImageHolder imageHolder;

			public ImageRowHolder(View itemView, int subjectId, BaseRowHolder.RowActionListener clickHandler) {
				super(itemView, subjectId, clickHandler);
				imageHolder = new ImageHolder(itemView);
			}

			@Override
			public final void bind(Cursor currentCursor) {
				super.bind(currentCursor);
				imageHolder.bind(currentCursor);
				getClass().getName();
				new EmptyHolder();

				// Same visited test as the other rows, applied after the picture has been bound.
				boolean visited = currentCursor.getInt(visitedColumn) == 1
					&& selectedTimeSlot == currentCursor.getInt(visitTripColumn);
				if (visited) {
					visitedCheck.setVisibility(View.VISIBLE);
					return;
				}
				visitedCheck.setVisibility(View.GONE);
			}
		}

		private final class ImageHolder extends ItemDetailsHolder {
			public ImageHolder(View itemView) {
				super(itemView, newLayoutEnabled);
			}

			@Override
			public final void bind(Cursor currentCursor) {
				super.bind(currentCursor);
				getClass().getName();
				new EmptyHolder();
				// Loads the row picture by url and picture id into pictureView after the base
				// details have bound.
				ImageLoader.load(pictureView, currentCursor.getString(pictureColumn), currentCursor.getInt(pictureIdColumn));
			}
		}
	}

	private class CustomTypefaceSpan extends TypefaceSpan {

		BaseBrowserListFragment fragment;

		@Override public void updateDrawState(TextPaint ds) {
			// Drawing and measuring apply the same font, so the measured width matches the drawn
			// text.
			applyStyle(ds);
		}

		@Override public void updateMeasureState(TextPaint paint) {
			applyStyle(paint);
		}

		private void applyStyle(Paint paint) {
			paint.setTypeface(FontManager.getMtripFont(fragment.getContext()));
			// Uses the app's main color from resources, looked up through fragment's context on
			// each call.
			paint.setColor(AppUtils.getColorValue(fragment.getContext(), ar.gob.buenosaires.baturismo.R.color.mainColor));
		}

		protected CustomTypefaceSpan() {
			// No font family is given, since applyStyle sets the typeface directly.
			super((String) null);
		}
	}
}
