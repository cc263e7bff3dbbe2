/*
 * Shows a swipeable pager of point-of-interest detail pages, one GuidePoiCouponFragment per cursor
 * row, loaded by a background task started in onViewCreated. Subclasses supply the query and a
 * subject type. The type's class name goes into the preference keys under which sort order, date
 * range, search text and municipality are read from activityData. Page changes update the share
 * button and record a view in the background. Header buttons toggle the favorite, share the page's
 * picture after a storage-permission check, or start a login share. The scrolling flag keeps
 * shareContent inactive until the cursor has loaded and while the pager is moving. onDestroy
 * closes the adapter and drops the view references.
 */
package com.velbevik.view.fragment.poi.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CityDownloader;
import com.velbevik.action.CursorQuery;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Trip;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.BackgroundTask;
import com.velbevik.view.fragment.BaseShareFragment;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

import java.util.Date;

public abstract class PoiCouponPagerFragment extends BaseShareFragment implements View.OnClickListener,
        MtripBaseFragment.StateProvider, GuidePoiCouponFragment.CouponHost, ActivityCallbacks {

    /**
     * Filled lazily by loadPoiData from LocationCache and only while still null, so a location set
     * earlier is kept.
     */
    protected Location location;

    protected boolean mapMode;

    /**
     * -1 means no subject argument was given; loadPoiData then saves state and opens the guide
     * activity. The value is also part of the date, options and municipality keys.
     */
    protected int subjectId = -1;

    /**
     * Starting page from the arguments, applied to the pager, selectedPage and scrollTarget once
     * the cursor has loaded.
     */
    protected int currentPosition = 0;

    /**
     * Set from the arguments in onCreate; Bundle.getInt leaves each at 0 when its key is missing.
     */
    protected int poiId;
    protected int mPoiKey;
    protected int sharePoiId;
    protected int poiDialogMode;

    private View shareButton;
    private View waitingView;
    private ViewPager pager;
    /**
     * Stays null until the loading task finishes, so getPoiFragment returns null and the click
     * handlers return early until then.
     */
    private PoiPagerAdapter adapter;
    private TextView favoriteButton;

    /**
     * Both start at currentPosition when data loads. scrollTarget tracks the page a swipe is
     * heading to.
     */
    private int selectedPage;
    private int scrollTarget;

    /**
     * State sets in state-list matching order: pressed first, then disabled (the minus sign
     * requires the state to be absent), and the empty set last as the fallback that matches
     * anything.
     */
    int[][] stateColors = new int[][] {
            new int[] {android.R.attr.state_pressed},
            new int[] {-android.R.attr.state_enabled},
            new int[0]
    };
    /**
     * Starts true so shareContent does nothing until onPostExecute has attached the data and
     * cleared it.
     */
    private boolean scrolling = true;
    /**
     * Registered in onViewCreated after a remove, so a recreated view never adds it twice; nulled
     * in onDestroy.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == selectedPage) {
                // The user is moving in the forward direction
                if (positionOffset > 0.05) {
                    if (position + 1 != scrollTarget) {
                        scrollTarget = position + 1;
                    }
                } else if (position != scrollTarget) {
                    scrollTarget = position;
                }
            } else {
                if (positionOffset > 0.05) {
                    if (position + 1 != scrollTarget) {
                        scrollTarget = position + 1;
                    }
                } else if (position != scrollTarget) {
                    scrollTarget = position;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Null before the adapter exists or when no fragment is held for that page; the pager
            // is still redrawn below in that case.
            GuidePoiCouponFragment fragment = getPoiFragment(position);
            if (fragment != null && shareButton != null && fragment.poi != null) {
                Poi poi = fragment.poi;
                final int dbId = poi.dbId;
                // The share action sends this picture, so the button is hidden for pages without
                // one.
                shareButton.setVisibility(!CommonUtils.isBlank(poi.picture) ? View.VISIBLE : View.GONE);
                // Only positive poiIds are tracked; dbId is copied to a final local for the
                // background thread.
                if (poi.poiId > 0) {
                    new BackgroundTask() {
                        @Override
                        protected Void doInBackground() {
                            try {
                                Poi.trackPoiView(TripDao.getInstance(getContext()), dbId, (BaseMtripActivity)getActivity());
                            } catch (Exception e) {
                                // Logged and swallowed so a tracking failure never affects paging.
                                AppUtils.logThrowable(e, false);
                            }
                            return null;
                        }
                    }.execute();
                }

            }
            // Re-layout and redraw run after every selection, whether or not a poi was found.
            pager.forceLayout();
            pager.postInvalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            new StringBuilder().append(state).append("  <state ");
            AppUtils.trace();
            // Any state other than SCROLL_STATE_IDLE counts as scrolling. shareContent
            // ignores changes while this is true.
            scrolling = state != ViewPager.SCROLL_STATE_IDLE;
        }
    };

    @Override
    public void onClick(View v) {
        // Ids not listed here do nothing; the back button has its own listener.
        switch (v.getId()) {
            case R.id.favoriteBtn:
                // Acts on the page shown now; returns quietly if the pager or adapter is not
                // ready.
                final GuidePoiCouponFragment poiFragment = refreshView();
                if (poiFragment == null) {
                    return;
                }
                // Final one-element array so the task's three callbacks all read the same Poi.
                final Poi[] poi = new Poi[] { poiFragment.getPoi() };
                if (poi[0] == null) {
                    return;
                }
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        favoriteButton.setEnabled(false); // To avoid duplicate requests
                    }

                    @Override
                    protected Void doInBackground(Void... values) {
                        try {
                            // The in-memory flag flips only when setFavorite reports success, so
                            // the label shows the stored value. Example: favorite false asks to
                            // store true; on a false return it stays false.
                            boolean setNewValue = !poi[0].favorite;
                            TripDao tripDao = TripDao.getInstance(getContext());
                            if (Poi.setFavorite(tripDao, setNewValue, poi[0].dbId)) {
                                poi[0].favorite = !poi[0].favorite;
                            }
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void param) {
                        super.onPostExecute(param);
                        // No view is touched once the activity is gone.
                        if (!isActivityGone()) {
                            try {
                                if (favoriteButton != null) {
                                    // The button is hidden in onViewCreated and first becomes
                                    // visible here; its text is one of two fixed labels chosen by
                                    // the new state.
                                    favoriteButton.setVisibility(View.VISIBLE);
                                    favoriteButton.setText(poi[0].favorite ? " . " : " , ");
                                }
                                // Only additions with a positive poiId are reported; removals send
                                // no event.
                                if (poi[0].favorite && poi[0].poiId > 0) {
                                    new EventParamsBuilder().putString("content_type", "favorite").putInt("item_id", poi[0].poiId).
                                            putString("item_name", poi[0].name);
                                    TrackingHelper.sendEvent("Favorites", "add", poi[0].name, false, true, getContext());
                                }
                            } catch (Exception e) {
                                AppUtils.logThrowable(e, false);
                            } finally {
                                // Runs in finally, so the button is re-enabled even if updating
                                // the label threw.
                                if (favoriteButton != null) {
                                    favoriteButton.setEnabled(true);
                                }
                            }
                        }
                    }
                }.execute();
                break;
            case R.id.shareBtn2: {
                GuidePoiCouponFragment currentFragment = refreshView();
                if (currentFragment == null) {
                    return;
                }
                Poi currentPoi = currentFragment.getPoi();
                if (currentPoi == null) {
                    return;
                }
                // 9090 is the request code that onRequestPermissionsResult matches to retry the
                // share once permission is granted. STATE_PERMISSION_ON_GOING is treated as a
                // pending request and does nothing here. STATE_PERMISSION_REFUSED shows the
                // settings dialog. Any other value shares right away.
                final int perVal = checkStoragePermission(9090);
                switch (perVal) {
                    case STATE_PERMISSION_ON_GOING:
                        break;
                    case LocationPermissionFragment.STATE_PERMISSION_REFUSED: {
                        // Opens a Cancel/Settings dialog with request code 1447, pointing the user
                        // to the storage permission for this app.
                        AppNavigator.showDialogWithTitle(getChildFragmentManager(),
                                getString(R.string.Cancel), getString(R.string.Settings),
                                getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,
                                        getString(R.string.app_icone_name)), 1447, null);
                        break;
                    }
                    default: {
                        // Any other permission state shares the saved picture straight away.
                        ShareHelper.shareSavedPicture((BaseMtripActivity)getActivity(), currentPoi.picture);
                        break;
                    }
                }
                break;
            }
            case R.id.shareFacebookBtn:
                // Delegated to the inherited shareWithLogin with request code 302.
                shareWithLogin(302);
                break;
        }
    }

    /**
     * Null when there is no pager yet or it was cleared in onDestroy; otherwise the fragment for
     * the pager's current item.
     */
    private synchronized GuidePoiCouponFragment refreshView() {
        if (pager==null) {
            return null;
        }
        return this.getPoiFragment(pager.getCurrentItem());
    }

    /**
     * The cast relies on PoiPagerAdapter.createFragment, which only builds GuidePoiCouponFragment
     * pages.
     */
    public final synchronized GuidePoiCouponFragment getPoiFragment(int position) {
        if (adapter == null) {
            return null;
        }
        return (GuidePoiCouponFragment)adapter.getFragment(position);
    }

    /**
     * Results go to the current page as well, so it can handle requests it started; exceptions are
     * logged rather than thrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            GuidePoiCouponFragment fragment = refreshView();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the adapter built around the loaded cursor, then also any adapter still set on
        // the pager, before the view references are dropped.
        if (adapter != null) {
            adapter.close();
            adapter = null;
        }
        if (pager != null) {
            PoiPagerAdapter adapter = (PoiPagerAdapter)pager.getAdapter();
            if (adapter != null) {
                adapter.close();
            }
        }
        pager = null;
        waitingView = null;
        shareButton = null;
        favoriteButton = null;
        pageChangeListener = null;
        shareButton = null;
        stateColors = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs a screen view under a fixed label each time the host activity is created.
        AnalyticsLogger.logActivityView("Browser-coupon");
    }

    @Override
    protected final void shareContent(int position) {
        // Ignored while the pager is moving, before data loads, or once the activity is gone;
        // position is passed on unchanged to the current page.
        if (!isActivityGone() && !scrolling) {
            GuidePoiCouponFragment fragment = refreshView();
            if (fragment != null) {
                fragment.publishOnFacebook(position);
            }
        }
    }

    @Override
    public final void refreshConnection() {
        super.refreshConnection();
        // After the base refresh, starts the default city update through the host activity.
        CityDownloader.startDefaultCityUpdate((BaseMtripActivity)getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, fields keep their defaults: subjectId -1, currentPosition 0, others 0
        // or false.
        if (args != null) {
            this.poiDialogMode = args.getInt("mode_poi_dialog", 0);
            this.subjectId = args.getInt("SUBJECT_ID_MTRIP_1", -1);
            this.currentPosition = args.getInt("CURRENT_POSITION_POI", 0);
            this.mapMode = args.getBoolean("KY_MAP_MODE");
            this.poiId = args.getInt("ID_POI_KEY");
            this.sharePoiId = args.getInt("ID_SHARE_POI");
            this.mPoiKey = args.getInt("ID_M_POI_KEY");
        }
    }

    @Override
    public final void closeFragment() {
        // Inside a dialog the dialog is dismissed; otherwise the host activity, cast to
        // BaseMtripActivity, runs its back action.
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment)getParentFragment()).dismiss();
        } else {
            ((BaseMtripActivity)getActivity()).onBackAction();
        }
    }

    @Override
    public boolean isDataReady() {
        // Reports ready at once, whether or not the cursor has loaded.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 9090: {
                // Permission granted: repeat the share from the current page. Denied or empty
                // results: show the same settings prompt used for code STATE_PERMISSION_REFUSED.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GuidePoiCouponFragment currentFragment = refreshView();
                    if (currentFragment == null) {
                        return;
                    }
                    Poi currentPoi = currentFragment.getPoi();
                    if (currentPoi == null) {
                        return;
                    }
                    ShareHelper.shareSavedPicture((BaseMtripActivity)getActivity(), currentPoi.picture);
                } else {
                    ((BaseMtripActivity)getActivity()).showDialog(getString(R.string.Cancel),
                            getString(R.string.Settings),
                            getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,
                                    getString(R.string.app_icone_name)), 1447);
                }
                break;
            }
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_html_poi_coupon_pager_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The favorite button stays hidden until a toggle completes; the waiting view shows until
        // loading ends.
        view.findViewById(R.id.backBtn).setOnClickListener(new BackClickListener(this));
        favoriteButton = (TextView)view.findViewById(R.id.favoriteBtn);
        if (favoriteButton != null) {
            favoriteButton.setVisibility(View.GONE);
            favoriteButton.setOnClickListener(this);
        }
        waitingView = view.findViewById(R.id.waitingV);
        if (waitingView != null) {
            waitingView.setVisibility(View.VISIBLE);
        }
        pager = (ViewPager)view.findViewById(R.id.pager);
        shareButton = view.findViewById(R.id.shareBtn2);
        shareButton.setOnClickListener(this);

        // Loads the page cursor off the main thread; onPostExecute attaches it to the pager on the
        // main thread.
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected void onPreExecute() {
                if (waitingView != null) {
                    waitingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Cursor doInBackground(Void... params) {
                new EmptyHolder();
                try {

                    // Runs first so location is filled and a missing subject is handled before
                    // querying.
                    loadPoiData();
                    // The current trip gives date availability, the current day number and the
                    // fallback for the date range.
                    Trip trip = Trip.getCurrent(TripDao.getInstance(getContext()));
                    // A custom subject makes trip dates the fallback sort order.
                    boolean tripSubject = SubjectItem.getSubjectDetails(TripDao.getInstance(getContext()), subjectId).isCustom();
                    String defaultSortOrder;
                    try {
                        String tripSortKey = TravelGuideUtils.getTripSortKey(trip.hasDates(), tripSubject);
                        // Saved sort order for this subject, with getTripSortKey's result as
                        // default when none is stored.
                        defaultSortOrder = activityData.getString(getOptionsKey(), tripSortKey);
                    } catch (IllegalArgumentException e) {
                        AppUtils.logThrowable(e, false);
                        // On IllegalArgumentException the fallback is trip_dates for a custom
                        // subject, else the global default sort key.
                        if (tripSubject) {
                            defaultSortOrder = "trip_dates";
                        } else {
                            defaultSortOrder = TravelGuideUtils.getDefaultSortKey();
                        }
                    }
                    Date startDate = null;
                    Date endDate = null;
                    // A date range is built only for the two date-based sort orders; otherwise
                    // both stay null and the query gets no date bounds.
                    if ("trip_dates".equalsIgnoreCase(defaultSortOrder) || "ac_date".equalsIgnoreCase(defaultSortOrder)) {
                        // Saved start and end dates default to -1 when absent; getDateRange
                        // combines them with the trip and returns start at index 0 and end at 1.
                        Date[] dates =
                            TravelGuideUtils.getDateRange(activityData.getLong(getStartDateKey(), -1L),
                                    activityData.getLong(getEndDateKey(), -1L), trip);
                        startDate = dates[0];
                        endDate = dates[1];
                    }
                    // The subclass query gets subject, sort order, dates, the saved search text
                    // and municipality (empty when none saved) and the trip's current day number.
                    CursorQuery query = createCursorQuery();
                    Cursor cursor = query.query(null, subjectId, defaultSortOrder, startDate, endDate, TripDao.getInstance(getContext()), 0,
                            activityData.getString(getMessageKey(), ""), trip.currentDayNumber, null, -1,
                            activityData.getString(getMunicipalityKey(), ""), null, -1, false);
                    // Rewound before the adapter reads it; any exception returns null, which
                    // onPostExecute treats as a failed load.
                    return AppUtils.rewindCursor(cursor);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                if (!isActivityGone()) {
                    // On a failed load the spinner is hidden, the pager stays empty and scrolling
                    // stays true, so shareContent remains off.
                    if (cursor == null) {
                        if (waitingView != null) {
                            waitingView.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // Built on the child fragment manager, so page fragments are nested in this
                    // fragment.
                    adapter = new PoiPagerAdapter(getChildFragmentManager(), cursor);
                    pager.setAdapter(adapter);
                    // Jumps to the requested page and syncs the scroll tracking to it before the
                    // user can swipe.
                    pager.setCurrentItem(currentPosition);
                    selectedPage = currentPosition;
                    scrollTarget = currentPosition;
                    if (waitingView != null) {
                        waitingView.setVisibility(View.GONE);
                    }
                    // Sharing is enabled only now that pages exist.
                    scrolling = false;
                    // Refreshes the location cache; the returned value is not used here.
                    LocationCache.getInstance().getFreshLocation();
                }
            }
        }.execute();

        // Remove then add keeps exactly one registration per view.
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hidden on stop and on view destruction so the spinner is not left showing.
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getLabel() {
        // This fragment provides no label.
        return null;
    }

    /**
     * Supplies the query the loading task runs to fill the pager.
     */
    public abstract CursorQuery createCursorQuery();

    /**
     * Its class name is in every preference key below, so each subclass keeps its own saved state.
     */
    abstract protected Class<?> getSubjectType();

    @Override
    public final String getCurrentSubjectKey() {
        // The key is the prefix, the subject type's fully qualified class name and the app name,
        // joined by underscores.
        return "KY_CURRENT_SUBJECT_" + getSubjectType().getName() + "_" +
                AppSettings.getInstance(getContext()).getAppName();
    }

    public String getSearchOpenKey() {
        return "is_search_open_" + getSubjectType().getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    public String getMessageKey() {
        return "mess_" + getSubjectType().getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    public String getStartDateKey() {
        // The date, options and municipality keys also carry subjectId, so they are saved per
        // subject. Example: subjectId 7 gives optComp_new_ + type name + _7_ + app name.
        return "optComp_new_startdate" + "_" + getSubjectType().getName() + "_" + subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    public String getEndDateKey() {
        return "optComp_new_enddate" + "_" + getSubjectType().getName() + "_" + subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    public String getOptionsKey() {
        return "optComp_new" + "_" + getSubjectType().getName() + "_" + subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    public String getCurrentSelectionKey() {
        // Keyed only by subject type and app name, so all subjects of one type share this value.
        return "current_selection" + "_" + getSubjectType().getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    public String getBrPoiIdKey() {
        return "id_poi_key_of_br" + "_" + getSubjectType().getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    @Override
    public String getCurrentPositionKey() {
        return "CURRENT_POSITION_POI" + "_" + getSubjectType().getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    @Override
    public String getMunicipalityKey() {
        return "current_municipality_key" + "_" + getSubjectType().getName() + "_" + subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
    }

    final protected void loadPoiData() {
        try {
            // Fetched only when no location is set yet.
            if (location == null) {
                location = LocationCache.getInstance().getFreshLocation();
            }
            // With no subject, the listed keys' state is saved and the guide activity is opened;
            // exceptions are logged and loading then continues.
            if (subjectId == -1) {
                AppUtils.trace();
                activityData.saveState(getCurrentSubjectKey(), getSearchOpenKey(), getMessageKey(), getCurrentSubjectKey(), getCurrentPositionKey(), getBrPoiIdKey(), getCurrentSelectionKey());
                AppNavigator.startGuideActivity((Context) getActivity());
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    private static final class PoiPagerAdapter extends CursorPagerAdapter {

        public PoiPagerAdapter(FragmentManager supportFragmentManager, Cursor data) {
            super(supportFragmentManager, data);
        }

        @Override
        public final synchronized Fragment createFragment(Cursor data) {
            // Column 0 of the cursor's current row is the id passed to
            // GuidePoiCouponFragment.newInstance for that page.
            return GuidePoiCouponFragment.newInstance(data.getInt(0));
        }
    }
}
