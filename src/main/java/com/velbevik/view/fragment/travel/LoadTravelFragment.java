/*
 * Builds a tabbed pager of trip lists and keeps it in sync with the server's voyages. Loader 193
 * reads the tab keys and the initial tab from the trip database, using the voyage flags, the
 * FORCE_DL intent extra and the last saved tab. onLoadFinished builds TravelPagerAdapter and may
 * call loadTrips, whose AsyncTask fetches voyages, imports them and restarts the loader under id
 * 1934 with a position. That restart selects the position and forces a reload without fetching
 * again, and errors are retried before a Snackbar is shown. The page listener saves the selected
 * tab and bounces away from the approval-request tab, using lastTabIndex as the tab it returns to.
 */
package com.velbevik.view.fragment.travel;

import android.common.view.SlidingTabLayout;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.MtripActions;
import com.velbevik.action.VoyageImporter;
import com.velbevik.http.HttpResult;
import com.velbevik.api.GuideApi;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.setting.GeneralSettingsFragment;

import java.util.LinkedList;

@android.annotation.SuppressLint("StaticFieldLeak")
public class LoadTravelFragment extends MtripBaseFragment implements LoaderManager.LoaderCallbacks,
        GeneralSettingsFragment.SettingsCallback, TripListFragment.TripListCallbacks, TripListFragment.TripListHost {

    private SlidingTabLayout tabLayout;
    android.support.v4.view.ViewPager viewPager;
    private android.view.View coordinatorLayout;

    /**
     * Index of the last page that onPageSelected accepted; it is the tab restored when the
     * approval-request tab is selected or clicked.
     */
    int lastTabIndex = 0;
    /**
     * True while a fetch started by loadTrips is running; it is cleared only on the branch that
     * restarts the loader, and getTripType exposes it.
     */
    private boolean loading;
    /**
     * Counts automatic retries of failed fetches; it is reset to 0 once the retry limit is
     * reached.
     */
    private int retryCount = 0;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_load_root_fragment, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);
        viewPager = (android.support.v4.view.ViewPager) view.findViewById(R.id.poinOfInterestVP);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setDistributeEvenly(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(193, null, this);
    }

    @Override
    public android.support.v4.content.Loader<TravelLoadResult> onCreateLoader(final int id, final android.os.Bundle args){
        // The anonymous loader captures id and args, so the same code serves both loader 193 and
        // loader 1934.
        return new android.support.v4.content.AsyncTaskLoader(getActivity()){
            @Override
            public Object loadInBackground(){
                return loadTravelData();
            }

            private TravelLoadResult loadTravelData() {
                final TravelLoadResult result = new TravelLoadResult();

                // If reading the tab keys throws, the result is returned with the default field
                // values, including null travelTabs.
                try {
                    result.travelTabs = com.velbevik.model.VoyageQueries.getTripTabs(
                            TripDao.getInstance(LoadTravelFragment.this.getContext()));

                    result.selectedPosition = 0;
                    result.forceDownload = false;
                    result.refreshNeeded = false;

                    // Reached only after loadTrips has already fetched voyages. The position given
                    // is selected with a forced reload, and refreshNeeded stays false so
                    // onLoadFinished does not fetch again.
                    if (id == 1934 && args != null && args.containsKey("position")) {
                        result.selectedPosition = args.getInt("position");
                        result.forceDownload = true;
                        result.refreshNeeded = false;
                    } else {
                        try {
                            final Intent intent = getActivity().getIntent();
                            boolean forceDownload = intent != null
                                    && intent.getBooleanExtra("FORCE_DL", false);
                            boolean[] flags = com.velbevik.model.VoyageQueries.getVoyageFlags(
                                    TripDao.getInstance(LoadTravelFragment.this.getContext()));
                            if (flags != null) {
                                // Example: a false FORCE_DL extra with flags {true, false, false}
                                // gives false || false || false, so no forced download and no
                                // refresh, and the saved tab defaults to 1 because flags[1] is
                                // false.
                                result.forceDownload = forceDownload || flags[2] || !flags[0];
                                result.refreshNeeded = result.forceDownload;
                                result.selectedPosition = ((BaseMtripActivity) getActivity()).getPrefs().getIntPref(
                                        "LAST_TRAVEL_TAB_SELECTION", flags[1] ? 0 : 1);
                            } else {
                                // Without flags the initial tab stays 0, but a server fetch is
                                // still requested.
                                result.refreshNeeded = true;
                            }
                        } catch (Exception e){
                            AppUtils.logThrowable(e, false);
                            result.refreshNeeded = true;
                        }
                    }
                } catch (Exception e){
                    AppUtils.logThrowable(e, false);
                }

                return result;
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        final TravelLoadResult result = (TravelLoadResult) data;
        // A null result or a detached activity leaves the current pager untouched.
        if(!isActivityGone() && result != null) {
            java.util.LinkedList<String> travelTabs = result.travelTabs;
            this.viewPager.setAdapter(new TravelPagerAdapter(travelTabs));

            // The listener is removed before it is added so that repeated loads do not register it
            // twice.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.addOnPageChangeListener(pageChangeListener);
            this.tabLayout.clearTabs();
            this.tabLayout.setViewPager(this.viewPager, new LoadTravelClickListener(this));

            // Selecting the tab before the optional refresh means the tab is already set when
            // loadTrips later reloads the current tab's list.
            selectTab(result.selectedPosition, result.forceDownload);

            if(result.refreshNeeded){
                loadTrips(false);
            }
        }
    }

    /**
     * Does nothing when no adapter is set. With forceReload it calls reloadData on the tab's
     * fragment, but only if that fragment has been created, since getFragmentAt returns null for
     * pages not yet instantiated.
     */
    private void selectTab(int idx, boolean forceReload){
        PagerAdapter adapter = viewPager.getAdapter();
        if(adapter == null){
            return;
        }
        if(forceReload){
            // hack to force reload data :((
            final Fragment fragment = ((TravelPagerAdapter)adapter).getFragmentAt(idx);
            if(fragment instanceof TravelTabContract){
                ((TravelTabContract)fragment).reloadData();
            }
        }
        viewPager.setCurrentItem(idx);
    }

    // a tap on the approval-request tab keeps the previously selected tab
    void onTabClicked(View view) {
        if (!isActivityGone() && viewPager != null && view.getTag() != null) {
            // The tab view's tag must hold a decimal index; any other value makes Integer.valueOf
            // throw NumberFormatException.
            int position = Integer.valueOf(view.getTag().toString());
            TravelPagerAdapter adapter = (TravelPagerAdapter) viewPager.getAdapter();
            if (adapter != null && adapter.getFragmentAt(position) instanceof TravelTabContract
                    && "APPROUVAL_REQUEST".equalsIgnoreCase(
                    ((TravelTabContract) adapter.getFragmentAt(position)).getStatusFilter())) {
                viewPager.setCurrentItem(lastTabIndex);
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {

    }

    /**
     * When the internet check fails, the current tab's data is reloaded from local storage and
     * nothing is fetched. forceLoad decides whether the loader restart keeps the current page
     * (true) or uses the tab index that fetchTripStatus computed (false).
     */
    public final void loadTrips(boolean forceLoad){
        if(!checkInternetOrShowDialog()) {
            if(viewPager != null) {
                selectTab(viewPager.getCurrentItem(), true);
            }
            return;
        }
        new android.os.AsyncTask<Void, Void, Integer[]>() {

            @Override
            protected void onPreExecute() {
                loading = true;
            }

            @Override
            protected Integer[] doInBackground(Void... params) {
                return fetchTripStatus();
            }

            @Override
            protected void onPostExecute(Integer[] result) {
                super.onPostExecute(result);
                if(!isActivityGone()) {
                    Integer[] response = result;
                    // -500, -501 and 505 count as failures. Up to two retries are made, so the
                    // request is tried three times in all before a message is shown.
                    if (response[0] == -500
                            || response[0] == -501
                            || response[0] == 505) {
                        if (retryCount < 2) {
                            ++retryCount;
                            loadTrips(forceLoad);
                            return;
                        }
                        // Reset here so the next failure that reaches loadTrips gets its own two
                        // retries.
                        retryCount = 0;
                        if (response[0] == -501) {
                            Snackbar
                                    .make(
                                            coordinatorLayout,
                                            getString(R.string.An_error_has_occured__please_try_later),
                                            Snackbar.LENGTH_SHORT
                                    )
                                    .show();
                        } else if (response[0] == 505) {
                            Snackbar
                                    .make(
                                            coordinatorLayout,
                                            getString(R.string.You_are_not_connected_to_the_Internet),
                                            Snackbar.LENGTH_SHORT
                                    )
                                    .show();
                        } else {
                            Snackbar
                                    .make(
                                            coordinatorLayout,
                                            getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "info@mail.example"),
                                            Snackbar.LENGTH_SHORT
                                    )
                                    .show();
                        }
                        // select current tab
                        selectTab(viewPager.getCurrentItem(), true);
                    } else if(response[0] == -10) {
                        // -10 is a status value returned by VoyageImporter.importVoyages and leads
                        // to opening the voyage screen.
                        AppNavigator.openVoyage(getActivity());
                    } else {
                        loading = false;
                        android.os.Bundle args = new android.os.Bundle();
                        // Example: a fetch that returns {204, 1} with forceLoad false restarts
                        // loader 1934 at position 1, while forceLoad true keeps the page the user
                        // is on.
                        args.putInt("position", forceLoad ? viewPager.getCurrentItem() : response[1]);
                        getLoaderManager().restartLoader(1934, args, LoadTravelFragment.this);
                    }
                }
            }

            // Returns a pair of status and tab index. The status is -1 when the activity is gone,
            // 505 when the server reports an unsupported version, -500 when the result is null or
            // an exception is thrown, 204 when there are no voyages, and otherwise the importer's
            // return value.
            private Integer[] fetchTripStatus(){
                if(isActivityGone()){
                    return new Integer[]{
                            -1,
                            -1
                    };
                }
                try {
                    final HttpResult voyagesResult = GuideApi.getUserVoyages(getContext());
                    if (voyagesResult != null && !isActivityGone()) {
                        if (voyagesResult.isVersionUnsupported()) {
                            return new Integer[]{
                                    505,
                                    -1
                            };
                        } else {
                            boolean[] flags = com.velbevik.model.VoyageQueries.getVoyageFlags(
                                    TripDao.getInstance(getContext()));
                            // The tab index is 0 when flags are missing or flags[1] is true, and 1
                            // otherwise. Every branch that reaches the server computes it the same
                            // way.
                            if (voyagesResult.isSuccess()
                                    && voyagesResult.code == 204) {
                                // Do not find any voyage
                                return new Integer[]{
                                        204,
                                        flags == null || flags[1] ? 0 : 1
                                };
                            } else if (voyagesResult.isSuccess() && !CommonUtils.isBlank((String) voyagesResult.body)
                                    && !"[]".equalsIgnoreCase((String) voyagesResult.body)) {
                                // importVoyages runs on this background thread and receives the
                                // host activity.
                                return new Integer[]{VoyageImporter
                                        .importVoyages(
                                                new org.json.JSONObject((String) voyagesResult.body),
                                                (BaseMtripActivity) LoadTravelFragment.this.getActivity()),
                                        flags == null || flags[1] ? 0 : 1};
                            }
                            // Do not find any voyage
                            return new Integer[]{
                                    204,
                                    flags == null || flags[1] ? 0 : 1
                            };
                        }
                    } else {
                        // error connection
                        return new Integer[]{
                                -500,
                                -1
                        };
                    }
                } catch (Exception e){
                    AppUtils.logThrowable(e, false);
                    // error connection
                    return new Integer[]{
                            -500,
                            -1
                    };
                }
            }

        }.execute();
    }

    @Override
    protected final void refreshConnection() {
        // A forced load keeps the user's current tab instead of jumping to the computed one.
        loadTrips(true);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Pages can change before an adapter is set; in that case nothing is recorded.
            PagerAdapter adapter = viewPager.getAdapter();
            if(adapter == null){
                return;
            }
            Fragment fragment = ((TravelPagerAdapter) adapter).getFragmentAt(position);
            if(fragment instanceof TravelTabContract){
                TravelTabContract trFrag = (TravelTabContract)fragment;
                if("APPROUVAL_REQUEST".equalsIgnoreCase(trFrag.getStatusFilter())) {
                    // Selecting the approval-request tab starts the approval request action and
                    // then returns to the previous tab instead of staying on it.
                    MtripActions.requestApproval((BaseMtripActivity) getActivity());
                    if(lastTabIndex >= 0){
                        viewPager.setCurrentItem(lastTabIndex);
                        return;
                    }
                } else {
                    ((BaseMtripActivity) getActivity()).getPrefs().putInt(
                            "LAST_TRAVEL_TAB_SELECTION", position);
                    trFrag.reloadData();
                }
            }
            // Not updated after the jump back; the setCurrentItem call fires this listener
            // again with the earlier index.
            lastTabIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public final void onSettingsChanged() {
        if(!isActivityGone() && tabLayout != null) {
            // Rebinds the tabs to the pager so the titles are read again, then fetches while
            // keeping the current page.
            tabLayout.setViewPager(viewPager);
            loadTrips(true);
        }
    }

    @Override
    public final void onDataLoaded() {
        // The callback goes to the parent fragment when it implements the interface, otherwise to
        // the activity, and is dropped if neither does.
        if (getParentFragment() instanceof TripListFragment.TripListCallbacks) {
            ((TripListFragment.TripListCallbacks) getParentFragment()).onDataLoaded();
        } else if (getActivity() instanceof TripListFragment.TripListCallbacks){
            ((TripListFragment.TripListCallbacks) getActivity()).onDataLoaded();
        }
    }

    @Override
    public final void onDataCleared() {
        // Uses the same parent-then-activity order as onDataLoaded.
        if (getParentFragment() instanceof TripListFragment.TripListCallbacks) {
            ((TripListFragment.TripListCallbacks) getParentFragment()).onDataCleared();
        } else if (getActivity() instanceof TripListFragment.TripListCallbacks){
            ((TripListFragment.TripListCallbacks) getActivity()).onDataCleared();
        }
    }

    @Override
    public final void refreshTrips() {
        loadTrips(true);
    }

    @Override
    public final boolean getTripType() {
        // Reports whether a fetch is in progress, not a trip type.
        return loading;
    }

    private final class TravelPagerAdapter extends FragmentStatePagerAdapter {
        private final LinkedList<String> tabKeys;
        /**
         * Holds only the pages that currently exist; getItem adds a page and destroyItem removes
         * it.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * Since this is always false, every tab fragment is created with its first-tab flag set to
         * false.
         */
        private final boolean firstTabSelected = false;

        public TravelPagerAdapter(LinkedList tabKeys) {
            super(getChildFragmentManager());
            this.tabKeys = tabKeys;
        }


        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            // A key that matches none of the four cases leaves f null, and null is what gets
            // stored and returned.
            final String key = tabKeys.get(position);
            if("COMING_TRIP".equalsIgnoreCase(key)) {
                f = TripListFragment.newInstance(
                        true,
                        position == 0 && firstTabSelected);
            } else if("PAST_TRIP".equalsIgnoreCase(key)) {
                f = TripListFragment.newInstance(
                        false,
                        position == 0 && firstTabSelected);
            } else if("APPROUVER".equalsIgnoreCase(key)) {
                f = ApprovalTravelFragment.newInstance(
                        position == 0 && firstTabSelected);
            } else if("APPROUVAL_REQUEST".equalsIgnoreCase(key)) {
                f = new ApprovalRequestsFragment();
            }
            fragments.put(position, f);
            return f;
        }

        @Override
        public int getCount() {
            return tabKeys.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        public int getItemPosition(Object object){
            // Returning POSITION_NONE makes the pager treat every page as changed and recreate it
            // whenever the adapter is notified of a change.
            return POSITION_NONE;
        }

        public Fragment getFragmentAt(int idx){
            return fragments.get(idx);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final String key = tabKeys.get(position);
            if("COMING_TRIP".equalsIgnoreCase(key)) {
                return getString(R.string.Coming_trips);
            } else if("PAST_TRIP".equalsIgnoreCase(key)) {
                return getString(R.string.Past_trips);
            } else if("APPROUVER".equalsIgnoreCase(key)) {
                return getString(R.string.My_Travelers);
            } else if("APPROUVAL_REQUEST".equalsIgnoreCase(key)) {
                return getString(R.string.Approval_requests);
            }
            // Unknown keys get the generic "Others" title.
            return getString(R.string.Others);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both loader ids used by this fragment are destroyed so that neither delivers results
        // after the fragment is gone.
        getLoaderManager().destroyLoader(1934);
        getLoaderManager().destroyLoader(193);

        this.viewPager = null;
        this.coordinatorLayout = null;
        this.tabLayout = null;
        // The listener is nulled together with the views it uses.
        this.pageChangeListener = null;
    }

    public final static class TravelLoadResult {
        /**
         * Tells selectTab to call reloadData on the chosen tab.
         */
        boolean forceDownload;
        /**
         * Tells onLoadFinished to start loadTrips(false) after the tabs are built.
         */
        boolean refreshNeeded;
        /**
         * The ordered tab keys; each key picks both the fragment type and the title.
         */
        LinkedList<String> travelTabs;
        /**
         * Index of the page selected once the tabs are built.
         */
        int selectedPosition;
    }

    /**
     * Placeholder page for the approval-request key; the pager never stays on it because
     * onPageSelected switches back to the previous tab.
     */
    public final static class ApprovalRequestsFragment extends Fragment implements TravelTabContract {

        @Override
        public final String getStatusFilter() {
            return "APPROUVAL_REQUEST";
        }

        @Override
        public final void reloadData() {

        }
    }
}
