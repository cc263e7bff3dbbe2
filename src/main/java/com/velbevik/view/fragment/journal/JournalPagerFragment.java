/*
 * Shows one page per journal day in a ViewPager and keeps the selected day in selectedDate.
 * loadData and onJournalPublished read the days in a background AsyncTask, optionally syncing
 * first. showLoadResult then applies the LoadResult on the main thread: it rebuilds the menu,
 * replaces entries, sets a new JournalPagerAdapter and moves to the selected day. The page
 * listener, the menu handler and callbacks from day lists and dialogs update selectedDate or
 * entries, and pass dates and saved entries on to the parent fragment or, failing that, the
 * activity. The static helpers let refresh listeners start reloads.
 */
package com.velbevik.view.fragment.journal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.download.JournalSync;
import com.velbevik.model.TripJournal;
import com.velbevik.model.b.TimeKey;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;
import com.velbevik.view.fragment.login.LoginDialogFragment;
import com.nightonke.boommenu.BoomMenuButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hosts the journal pager: one page per journal day, plus the floating menu for adding notes,
 * photos and check-ins. Child pages and dialogs call back into it, and it forwards their events to
 * the parent fragment or the activity.
 */
@SuppressLint("StaticFieldLeak")
public final class JournalPagerFragment extends MtripBaseFragment implements PublishJournalDialogFragment.PublishListener, JournalNoteEditFragment.OnEntrySavedListener, JournalListFragment.EntrySelectionListener, com.nightonke.boommenu.OnBoomListener {

    /**
     * Read from the arguments and changed by setEditMode; it is passed to every new day page, and
     * the menu is hidden while it is true.
     */
    private boolean editMode;
    /**
     * Selected day in milliseconds; 0 means none, and showLoadResult looks for a page only when
     * the value is positive.
     */
    long selectedDate;
    private ViewPager viewPager;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Day list that the pager adapter reads directly; it is null until the first load finishes and
     * after onDestroy, so it is replaced only together with a new adapter.
     */
    private ArrayList<TimeKey> entries;
    private BoomMenuButton boomMenu;

    public interface OnJournalDateListener {
        void onJournalDateSelected(long timeMillis);
    }

    /**
     * Result of one background load, applied on the main thread by showLoadResult.
     */
    private static final class LoadResult {

        final boolean connected;
        final ArrayList<TimeKey> entries;
        /**
         * Holds the active-entries flag; showLoadResult turns auto boom on when it is false.
         */
        final boolean autoBoom;

        /**
         * The connected field is always true whatever is passed in. The passed flag (whether
         * active entries exist) is stored in autoBoom.
         */
        LoadResult(boolean connected, ArrayList<TimeKey> entries) {
            this.connected = true;
            this.entries = entries;
            this.autoBoom = connected;
        }
    }

    public final class JournalPagerAdapter extends FragmentStatePagerAdapter {

        public JournalPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // No pages while entries is null, which is the state before the first load.
            if (entries != null) {
                return entries.size();
            }
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            TimeKey timeKey = entries.get(position);
            // Each page is a new JournalListFragment built from the day's time and index and the
            // current edit flag.
            return JournalListFragment.newInstance(timeKey.getTime(), editMode, timeKey.getIndex());
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page after a data change, so
            // edit mode and new dates reach pages that already exist.
            return POSITION_NONE;
        }
    }

    /**
     * Works out which page a swipe will settle on, and reports it only once scrolling goes idle.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        private int previousPage;
        private int trackedPage;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example: swiping from page 2 toward page 3 reports position 2; at offset 0.3 the
            // tracked page becomes 3, and dragging back to offset 0.02 returns it to 2. Swiping
            // from 3 back toward 2 also reports position 2, with the offset falling from near 1.
            if (position == previousPage) {
                // Once more than 5% of the next page is showing, the swipe counts toward it. At
                // 0.05 or below, the current position stays.
                if (positionOffset > 0.05) {
                    if (position + 1 != trackedPage) {
                        trackedPage = position + 1;
                    }
                } else if (position != trackedPage) {
                    trackedPage = position;
                }
            } else {
                if (positionOffset > 0.05) {
                    if (position + 1 != trackedPage) {
                        trackedPage = position + 1;
                    }
                } else if (position != trackedPage) {
                    trackedPage = position;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the idle state acts, so the page is reported once per swipe, after it has
            // settled.
            boolean isScrolling = state != ViewPager.SCROLL_STATE_IDLE;

            if (!isScrolling) {
                // Without a listening parent fragment, the activity is cast without a check, so a
                // host that is neither one throws ClassCastException.
                if (getParentFragment() instanceof JournalMainFragment.JournalListener) {
                    ((JournalMainFragment.JournalListener) getParentFragment()).onCalendarModeChanged(trackedPage);
                } else {
                    ((JournalMainFragment.JournalListener) getActivity()).onCalendarModeChanged(trackedPage);
                }

                // The bound check keeps a stale page index from reading past a list that is now
                // shorter.
                if (entries != null && trackedPage < entries.size()) {
                    // selectedDate follows the settled page, so a later reload stays on the same
                    // day.
                    selectedDate = entries.get(trackedPage).getTime();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // References are dropped so that async tasks finishing later see nulls instead of dead
        // views.
        pageChangeListener = null;
        swipeRefresh = null;
        entries = null;
        viewPager = null;
        boomMenu = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Same keys that JournalListFragment.newInstance writes; onDateChanged writes
            // KEY_DATE_J back into these arguments.
            editMode = arguments.getBoolean("isEditMode");
            selectedDate = arguments.getLong("KEY_DATE_J");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppState.isFeatureEnabled();
        // The first load may sync before reading local data (see loadData).
        loadData(true);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Looked up again on each view creation; onDestroy clears it, and setCurrentPage and
        // onDateChanged check it for null.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The listener is removed before it is added, so a view that is created again does not
        // register it twice.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.light_light_gray);
        swipeRefresh.setColorSchemeResources(R.color.mainColor);
        swipeRefresh.setOnRefreshListener(new JournalRefreshListener(this));

        swipeRefresh.setDistanceToTriggerSync(activityData.refreshTriggerDistance);

        boomMenu = (BoomMenuButton) rootView.findViewById(R.id.bmb);
        // Menu clicks arrive in onClicked on this fragment.
        boomMenu.setOnBoomListener(this);
        TravelGuideUtils.setMenuParentToDialog(boomMenu, getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_fragment, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK is handled; other result codes and unmatched request codes do nothing.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // Camera result: the photo path was stored in the activity settings before
                // capture, because this intent carries no data.
                case 84:
                    // getPrefs is reached through a cast, so the host must be a BaseMtripActivity.
                    File file = new File(((BaseMtripActivity) getActivity()).getPrefs()
                            .getString("C_IMAGE_FILE_NAME_"));
                    Uri uri = AppUtils.getFileUri(getContext(), file);
                    new JournalLoadTask(this, uri).execute();
                    break;
                // Gallery result: the picked image arrives as the intent's data URI.
                case 81:
                    Uri selectedImageUri = intent.getData();
                    // The gallery URI goes to PhotoAttachTask, while the camera branch uses
                    // JournalLoadTask.
                    new PhotoAttachTask(this, selectedImageUri).execute();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The camera is opened only when the first permission is granted. Denials and other codes
        // go to the superclass.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // A granted result with any code other than 12 is dropped here: it opens nothing and
            // is not passed to the superclass.
            switch (requestCode) {
                case 12:
                    AppNavigator.takePhotoFromMtripFragment(this);
                    break;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setCurrentPage(int page) {
        if (viewPager != null) {
            // Does nothing before onViewCreated or after onDestroy, while viewPager is null.
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * Menu button handler. Each button is told apart by the string resource id it was set up with.
     */
    @Override
    public void onClicked(com.nightonke.boommenu.BoomButtons.BoomButton button) {
        // Handle clicks for bmb
        switch (button.getId()) {
            // These case ids are the buttonId values set by JournalMainFragment.setupBoomMenu, so
            // the labels and the cases must change together.
            case R.string.Write_a_note: {
                // With no current day, -1 is passed as the time. Otherwise the selected day is
                // combined with the current time of day.
                boolean selected = entries != null && viewPager.getCurrentItem() < entries.size();
                // viewPager is read without a null check, so this handler needs a bound view.
                JournalNoteEditFragment.showDialog(getChildFragmentManager(),
                        null, selected ? CommonUtils.withCurrentTimeOfDay(entries.get(viewPager.getCurrentItem()).getTime()) : -1L);
                break;
            }
            case R.string.Import_a_picture:
                AppNavigator.openGalleryFromFragment(this);
                break;
            case R.string.Take_a_picture:
                AppNavigator.takePhotoFromMtripFragment(this);
                break;
            case R.string.Check_In:
                AppState.isFeatureEnabled();
                // Check-ins start from the subject list dialog, shown as a child of this fragment.
                SubjectListDialog.showSubjectList(getChildFragmentManager());
                break;
            default:
        }
    }

    /**
     * After publishing, the journal is always synced before reloading, unlike loadData.
     */
    @Override
    public void onJournalPublished() {
        // Differs from loadData only in that it always syncs and passes false to showLoadResult,
        // so no date listener is told.
        new AsyncTask<Void, Void, LoadResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (!isActivityGone() && swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }

            @Override
            protected LoadResult doInBackground(Void... params) {
                return loadInBackground();
            }

            @Override
            protected void onPostExecute(LoadResult result) {
                super.onPostExecute(result);

                // A null result means the load threw and the error was logged. In that case the
                // refresh spinner stays on.
                if (!isActivityGone() && result != null) {
                    showLoadResult(result, false);
                }
            }

            // Any exception, from the sync or from the reads, is logged and turned into a null
            // result.
            private LoadResult loadInBackground() {
                try {
                    TripDao tripDao = TripDao.getInstance(getContext());
                    // The sync runs before the reads below, so the dates and the active-entry flag
                    // include what it brought in; a sync failure skips the reads and yields null.
                    JournalSync.syncJournal(getContext());
                    AppState.isFeatureEnabled();
                    boolean hasActiveEntries = TripJournal.hasActiveEntries(tripDao);
                    ArrayList<TimeKey> entries = TripJournal.getJournalDates(tripDao);
                    // hasActiveEntries is passed as the connected argument and ends up in
                    // autoBoom.
                    return new LoadResult(hasActiveEntries, entries);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        }.execute();
    }

    /**
     * With backgroundReload, a sync runs first, only when a main share exists and auto sync is
     * enabled. The flag also decides whether the selected date is passed to listeners.
     */
    void loadData(boolean backgroundReload) {
        // The task captures the backgroundReload value passed in and reads it after this method
        // has returned.
        new AsyncTask<Void, Void, LoadResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (!isActivityGone() && swipeRefresh != null) {
                    // Turned off again only by showLoadResult.
                    swipeRefresh.setRefreshing(true);
                }
            }

            @Override
            protected LoadResult doInBackground(Void... params) {
                return loadInBackground();
            }

            @Override
            protected void onPostExecute(LoadResult result) {
                super.onPostExecute(result);

                if (!isActivityGone() && result != null) {
                    // backgroundReload also serves as notifyDate, so only sync-first loads report
                    // the selected date.
                    showLoadResult(result, backgroundReload);
                }
            }

            private LoadResult loadInBackground() {
                try {
                    TripDao tripDao = TripDao.getInstance(getContext());
                    Context context = getContext();

                    if (backgroundReload) {
                        // Example: with a main share id of 0, or with auto sync off, only the
                        // local reads below run.
                        if (TripJournal.getMainIdShare(tripDao) > 0 && AppPreferences.isAutoSyncEnabled(context)) {
                            JournalSync.syncJournal(context);
                        }
                    }

                    AppState.isFeatureEnabled();
                    boolean hasActiveEntries = TripJournal.hasActiveEntries(tripDao);
                    // Days come back as TimeKey values, one page per day, in the order
                    // TripJournal.getJournalDates returns them.
                    ArrayList<TimeKey> entries = TripJournal.getJournalDates(tripDao);
                    return new LoadResult(hasActiveEntries, entries);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Must run on the main thread with the views bound. swipeRefresh, boomMenu and viewPager are
     * used without null checks.
     */
    private void showLoadResult(LoadResult result, boolean notifyDate) {
        // Each successful load ends the refresh spinner started in onPreExecute or by the pull
        // gesture.
        swipeRefresh.setRefreshing(false);

        // The menu is rebuilt on every load, and setupBoomMenu clears the old buttons first.
        JournalMainFragment.setupBoomMenu(result.connected, boomMenu);
        boomMenu.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Auto boom is on only when there are no active entries.
        boomMenu.setAutoBoom(!result.autoBoom);
        entries = result.entries;

        // A new adapter is set because the entry list has been replaced.
        viewPager.setAdapter(new JournalPagerAdapter(getChildFragmentManager()));

        // With selectedDate at 0, the pager stays on the first page of the new adapter.
        if (selectedDate > 0) {
            // Looks up a Date in a list of TimeKey. This relies on how TimeKey equality is
            // defined, and -1 leaves the page unchanged.
            int dateIndex = entries.indexOf(CommonUtils.startOfDayDate(new Date(selectedDate)));
            if (dateIndex >= 0) {
                viewPager.setCurrentItem(dateIndex);
            }
        }

        if (notifyDate) {
            // Listeners always get the start of the day, whatever time within the day was
            // selected.
            long startOfDay = CommonUtils.startOfDay(selectedDate);
            // The parent fragment is asked first and the activity only when the parent does not
            // listen; when neither listens, the date is dropped.
            if (getParentFragment() instanceof OnJournalDateListener) {
                ((OnJournalDateListener) getParentFragment()).onJournalDateSelected(startOfDay);
            } else if (getActivity() instanceof OnJournalDateListener) {
                ((OnJournalDateListener) getActivity()).onJournalDateSelected(startOfDay);
            }
        }
    }

    public void setSelectedDate(long selectedDate) {
        this.selectedDate = selectedDate;
        // Reloads without syncing; showLoadResult then moves to this day's page if the day is in
        // the list.
        loadData(false);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The reload builds new pages, which is how the flag reaches them, and it also hides or
        // shows the menu.
        loadData(false);
    }

    /**
     * After a day changes, the list is reloaded on the calling thread and the page one before the
     * old day is shown, floored at 0. For example, a day at index 3 gives page 2.
     */
    @Override
    public void onDateChanged(long time) {
        // Runs before the reload, because the index must come from the old list.
        int timeDate = entries.indexOf(new Date(time));
        // A day missing from the old list gives -1 and therefore page 0; a day at index 0 also
        // gives page 0.
        int targetDate = Math.max(0, timeDate - 1);

        entries = TripJournal.getJournalDates(TripDao.getInstance(getContext()));

        if (viewPager != null) {
            // A new adapter is needed because entries was replaced and the adapter reads that
            // field directly.
            viewPager.setAdapter(new JournalPagerAdapter(getChildFragmentManager()));
        }

        // If the new list has no page at targetDate, for example because it is now empty, nothing
        // else happens: the page, the arguments and the listeners keep the old date.
        if (entries != null && entries.size() > targetDate) {
            // Example: removing the day at index 3 leaves the pager on index 2, which is the day
            // before it in the new list.
            setCurrentPage(targetDate);
            TimeKey timeKey = entries.get(targetDate);
            long newTime = timeKey.getTime();

            // The new date is written to both the arguments and activityData, so the selection
            // survives recreation.
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putLong("KEY_DATE_J", newTime);
            }
            activityData.putLong("KY_T_J_D", newTime);

            if (getParentFragment() instanceof JournalMainFragment.JournalListener) {
                ((JournalMainFragment.JournalListener) getParentFragment()).onDateChanged(newTime);
            } else if (getActivity() instanceof JournalMainFragment.JournalListener) {
                ((JournalMainFragment.JournalListener) getActivity()).onDateChanged(newTime);
            }
        }
    }

    @Override
    public void onEntrySaved(String entryTag, long timeMillis, boolean afterTakingPhoto) {

        // Saved entries go to the parent fragment when it listens, otherwise to the activity; when
        // neither listens, the event is dropped.
        if (getParentFragment() instanceof JournalNoteEditFragment.OnEntrySavedListener) {
            ((JournalNoteEditFragment.OnEntrySavedListener) getParentFragment()).onEntrySaved(entryTag, timeMillis, afterTakingPhoto);
        } else if (getActivity() instanceof JournalNoteEditFragment.OnEntrySavedListener) {
            ((JournalNoteEditFragment.OnEntrySavedListener) getActivity()).onEntrySaved(entryTag, timeMillis, afterTakingPhoto);
        }
    }

    // Reloads the journal without syncing.
    static void reloadJournal(JournalPagerFragment fragment) {
        fragment.loadData(false);
    }

    // Syncs and reloads the journal when online, otherwise stops the refresh indicator.
    static void syncJournalIfOnline(JournalPagerFragment fragment) {
        // The cast requires a BaseMtripActivity host.
        if (!((BaseMtripActivity) fragment.getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            // Read into a local so that the null check and the call use the same reference.
            SwipeRefreshLayout swipeRefresh = fragment.swipeRefresh;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }
        // loadData(true) still syncs only when a main share exists and auto sync is enabled, so an
        // online refresh can reload without syncing.
        fragment.loadData(true);
    }

    static void showAddedToJournalToast(JournalPagerFragment fragment) {
        TravelGuideUtils.showNoticeToastResource(fragment.getActivity(), R.string.Added_to_your_Journal);
    }

    // Starts a refresh: requires a connection and a logged in user, otherwise asks for login.
    static void refreshJournal(JournalPagerFragment fragment) {
        // Same network check as syncJournalIfOnline, but a logged-in user then goes through
        // AccessCheckTask instead of loadData.
        if (!((BaseMtripActivity) fragment.getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            // Unlike syncJournalIfOnline, swipeRefresh is not null-checked here.
            fragment.swipeRefresh.setRefreshing(false);
            return;
        }
        if (AppPreferences.isUserLoggedIn(fragment.getContext())) {
            new AccessCheckTask(fragment).execute();
            return;
        }
        fragment.swipeRefresh.setRefreshing(false);
        // Without a login, the refresh stops and the login dialog opens.
        LoginDialogFragment.showLoginDialog(fragment.getActivity().getSupportFragmentManager(), 53, 53);
    }
}
