/*
 * Drives the trip journal screen: a date strip child fragment on top and, below it, either a paged
 * list or a map of journal entries, plus back, settings, edit, map-toggle and share controls. Date
 * moves from the strip, the pager, the calendar, activity results and saved entries all lead into
 * updateCurrentFragment or refreshForDate. These push the chosen position or date to whichever
 * child is showing. Map mode is a boolean in the activity prefs, read when the screen is created
 * and on each date move. The map and list children live in the child FragmentManager under fixed
 * tags and are hidden or shown rather than replaced. Share-button visibility is computed in the
 * background and cached in the button's tag.
 */
package com.velbevik.view.fragment.journal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.browse.GuideBrowserCheckInListActivity;
import com.velbevik.view.component.calendar.JournalDateFragment;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.datepicker.DateStrip;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.tripshare.ShareJournalDialog;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;
import com.velbevik.view.fragment.login.LoginSelectionFragment;
import com.velbevik.view.journal.GuideTripJournalActivity;

import java.util.Date;

/**
 * Implements the callback interfaces of its child fragments and dialogs, which reach it through
 * their parent fragment.
 */
public class TripJournalFragment extends MtripBaseFragment
        implements View.OnClickListener, DateStrip.DateStripListener, SubjectListDialog.SubjectSelectionListener,
        JournalMainFragment.JournalListener, JournalSettingsDialogFragment.OnJournalDeletedListener,
        JournalNoteEditFragment.OnEntrySavedListener,
        JournalPagerFragment.OnJournalDateListener, JournalListFragment.OnEntryChangedListener, LoginSelectionFragment.LoginSelectionListener {
    private View backButton;
    private View settingsIcon;
    private View shareJournalButton;
    private TextView editButtonText;
    private ToggleButton mapToggleButton;
    private JournalDateFragment calendarFragment;
    /**
     * True while list entries are being edited. It hides navigation and share controls and is
     * passed to the list child as "isEditMode".
     */
    private boolean editMode;

    private WaitingButton waitingShareButton;

    /**
     * Holds the last POI id received for Facebook sharing. It is written only from
     * onActivityResult.
     */
    private int selectedPoiId;
    @Override
    public final void onDateScrolled(int position) {
        updateCurrentFragment(position);
    }

    @Override
    public final void onDateSettled(int position) {
        updateCurrentFragment(position);
    }

    @Override
    public final void onDateChosen(int position) {
        updateCurrentFragment(position);
    }

    private void updateCurrentFragment(int position) {
        // The map-mode flag is stored under "IS_MAP_MODE" plus the journal activity class name.
        // The same key is written by the map toggle and cleared in closeFragment.
        if (((BaseMtripActivity) getActivity()).getPrefs().getBoolean("IS_MAP_MODE" + GuideTripJournalActivity.class.getName(), false)) {
            Fragment map = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
            if (map == null) {
                // The child may not have been created yet, for example before showMapOrList has
                // run. In that case there is nothing to move.
                return;
            }
            getContext();
            AppState.isTestMode();
            // The cast has to match the map class showMapOrList created, and that method picks it
            // with the same isOfflineMap test.
            if (isOfflineMap()) {
                ((com.velbevik.view.fragment.map.impl.JournalMapFragment) map).showDate(calendarFragment.getDateAt(position));
            } else {
                ((com.velbevik.view.fragment.map.markers.JournalMapFragment) map).showDate(calendarFragment.getDateAt(position));
            }
        } else {
            Fragment frag = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
            if (frag == null) {
                return;
            }
            ((JournalPagerFragment) frag).setCurrentPage(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 249 with a returned intent is handled. A missing "date" extra is saved
        // as -1.
        if (resultCode == Activity.RESULT_OK && requestCode == 249 && data != null) {
            long date = data.getLongExtra("date", -1);
            saveJournalDate(date, false);
            if ("send_by_fbk".equalsIgnoreCase(data.getAction())) {
                selectedPoiId = data.getIntExtra("ID_POI_KEY", -1);
                // A missing or non-positive POI id returns here. This skips refreshForDate and the
                // super call below.
                if (selectedPoiId <= 0) {
                    return;
                }
                BaseMtripActivity activity = (BaseMtripActivity) getActivity();
                activity.getPrefs().setSouldShareOnFb(selectedPoiId);
            }
            refreshForDate(date);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        calendarFragment = null;
        shareJournalButton = null;
        backButton = null;
        mapToggleButton = null;
        editButtonText = null;
        settingsIcon = null;
        waitingShareButton = null;
    }

    @Override
    public final void closeFragment() {
        if (editMode) {
            setEditMode(false);
        } else {
            // Closing drops the saved tab index and map-mode flag, so the next opening starts in
            // list mode, the prefs default.
            activityData.removeKeys(new String[]{"SELECTED_TAB_INDEX" + getClass().getName(), "IS_MAP_MODE" + GuideTripJournalActivity.class.getName()});
            dismissSelf();
        }
    }

    private void setEditMode(boolean enable) {
        if (enable) {
            // Update UI
            editButtonText.setText("T");
            mapToggleButton.setVisibility(View.GONE);
            waitingShareButton.setVisibility(View.GONE);
            settingsIcon.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        } else {
            mapToggleButton.setVisibility(View.VISIBLE);
            // The share button comes back only if its tag records VISIBLE from the last share
            // check, because entering edit mode hid it unconditionally.
            if (CommonUtils.toIntOrDefault(waitingShareButton.getTag(), View.GONE) == View.VISIBLE) {
                waitingShareButton.setVisibility(View.VISIBLE);
            }
            // Update UI
            editButtonText.setText(getString(R.string.edit_icon));
            settingsIcon.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            // Auto-sync is started each time edit mode is turned off.
            AutoSyncLauncher.startAutoSync(getContext());
        }
        editMode = enable;

        // If the list child has never been added, only the toolbar state changes.
        Fragment frag = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
        if (frag == null) {
            return;
        }
        ((JournalPagerFragment) frag).setEditMode(enable);
    }

    private void dismissSelf() {
        // When this fragment is nested in a dialog, the dialog is dismissed. Otherwise the
        // activity's back action closes the screen.
        Fragment fragment = getParentFragment();
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        } else {
            ((BaseMtripActivity) getActivity()).onBackAction();
        }
    }

    private void saveJournalDate(long date, boolean showToast) {
        // The date is stored both in app preferences and in this fragment's arguments under the
        // same key "KY_T_J_D".
        AppPreferences.getInstance(getContext()).putLong("KY_T_J_D", date);
        if (getArguments() != null) {
            getArguments().putLong("KY_T_J_D", date);
        }
        if (showToast) {
            showAddedToast();
        }
    }

    private void refreshForDate(long date) {
        if (isActivityGone()) {
            return;
        }
        // The calendar strip is moved first. The list child, if present, is then told the date,
        // while the map child is not updated here.
        updateCalendarDate(date);

        JournalPagerFragment journalList = (JournalPagerFragment) getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
        if (journalList != null) {
            journalList.setSelectedDate(date);
        }
    }

    private void showAddedToast() {
        TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Added_to_your_Journal);
    }

    private void updateCalendarDate(long date) {
        if (calendarFragment != null) {
            calendarFragment.loadDate(new Date(date));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();

        calendarFragment = (JournalDateFragment) fragmentManager.findFragmentByTag(JournalDateFragment.class.toString());
        // An existing date strip is reused after recreation. A new one receives this fragment's
        // own arguments bundle.
        if (calendarFragment == null) {
            calendarFragment = new JournalDateFragment();
            calendarFragment.setArguments(getArguments());
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.journal_date_container, calendarFragment, JournalDateFragment.class.toString());
        fragmentTransaction.commit();

        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        settingsIcon = view.findViewById(R.id.settingsIV);
        settingsIcon.setOnClickListener(this);

        editButtonText = (TextView) view.findViewById(R.id.editBtnTV);
        editButtonText.setOnClickListener(this);

        mapToggleButton = (ToggleButton) view.findViewById(R.id.mapBtn);
        mapToggleButton.setOnClickListener(this);

        shareJournalButton = view.findViewById(R.id.shareJournalBtn);
        waitingShareButton = (WaitingButton) view.findViewById(R.id.waitingShareJournalBtn);
        // Hidden until updateShareButtonVisibility finds that the main journal has a share id.
        waitingShareButton.setVisibility(View.GONE);
        waitingShareButton.setAutoEndLoading(false);
        waitingShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareJournalDialog.showShareJournalDialog(getChildFragmentManager());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateShareButtonVisibility();

        mapToggleButton.setChecked(((BaseMtripActivity) getActivity()).getPrefs().getBoolean("IS_MAP_MODE" + GuideTripJournalActivity.class.getName(), false));
        showMapOrList(mapToggleButton.isChecked());
    }

    private void updateShareButtonVisibility() {
        // Once the tag says VISIBLE, the check is skipped. Only an unset or GONE tag triggers a
        // new background query.
        if (CommonUtils.toIntOrDefault(waitingShareButton.getTag(), View.GONE) == View.VISIBLE) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return checkMainShare();
            }

            @Override
            protected void onPostExecute(Boolean visible) {
                super.onPostExecute(visible);
                // shareJournalButton is nulled in onDestroy, so it serves as the "views are gone"
                // signal before the button is touched.
                if (isActivityGone() || shareJournalButton == null) {
                    return;
                }
                // The tag caches the result so that setEditMode and later calls can restore the
                // button without querying again.
                waitingShareButton.setTag(visible ? View.VISIBLE : View.GONE);
                waitingShareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            private Boolean checkMainShare() {
                try {
                    TripDao dao = TripDao.getInstance(getContext());
                    // A share id greater than 0 means the main journal has been shared. Any
                    // exception counts as not shared.
                    return TripJournal.getMainIdShare(dao) > 0;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return false;
                }
            }
        }.execute();
    }

    private void showMapOrList(boolean showMap) {
        Bundle args = new Bundle();
        // This needs non-null arguments. The stored "KEY_DATE_J" is used unless the strip has a
        // selected date, which overrides it below.
        args.putLong("KEY_DATE_J", getArguments().getLong("KEY_DATE_J"));
        Fragment fragment;
        FragmentManager fm = getChildFragmentManager();
        if (showMap) {
            // Editing applies only to the list, so the edit button is hidden in map mode.
            editButtonText.setVisibility(View.GONE);
            fragment = fm.findFragmentByTag("CURRENT_FRAGMENT_MAP");
            if (fragment == null) {
                getContext();
                AppState.isTestMode();
                if (isOfflineMap()) {
                    fragment = new com.velbevik.view.fragment.map.impl.JournalMapFragment();
                } else {
                    fragment = new com.velbevik.view.fragment.map.markers.JournalMapFragment();
                }
            }
            if (calendarFragment != null && calendarFragment.getSelectedDate() != null) {
                args.putLong("KEY_DATE_J", calendarFragment.getSelectedDate().getTime());
            }
            fragment.setArguments(args);
            swapFragment(fragment, "CURRENT_FRAGMENT_MAP", true);
        } else {
            editButtonText.setVisibility(View.VISIBLE);
            fragment = fm.findFragmentByTag("CURRENT_FRAGMENT_LIST");
            if (fragment == null) {
                fragment = new JournalPagerFragment();
            }
            // The list child starts in whatever edit mode this fragment is in when it is shown.
            args.putBoolean("isEditMode", editMode);
            if (calendarFragment != null && calendarFragment.getSelectedDate() != null) {
                args.putLong("KEY_DATE_J", calendarFragment.getSelectedDate().getTime());
            }
            fragment.setArguments(args);
            swapFragment(fragment, "CURRENT_FRAGMENT_LIST", false);
        }
    }

    private void swapFragment(Fragment fragment, String tag, boolean isMap) {
        // The fragment to hide is always the other mode's child, looked up by its fixed tag.
        Fragment old = isMap ? getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST") : getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (old != null && !old.isHidden()) {
            fragmentTransaction.hide(old);
        }
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, fragment, tag);
        } else {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commit();
        // Running the transaction now means the new child is findable by tag immediately. The map
        // toggle click relies on this when it calls updateCurrentFragment right after.
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public final void onJournalDateSelected(long date) {
        updateCalendarDate(date);
    }

    @Override
    public final void onCalendarModeChanged(int position) {
        if (calendarFragment != null) {
            calendarFragment.selectDateAt(position);
        }
    }

    @Override
    public final void onDateChanged(long date) {
        Bundle args = getArguments();
        if (args != null) {
            // A positive date replaces the stored one. Zero or negative falls back to the stored
            // "KEY_DATE_J" when arguments exist, and is otherwise passed on unchanged.
            if (date > 0) {
                args.putLong("KEY_DATE_J", date);
            } else {
                date = args.getLong("KEY_DATE_J");
            }
        }
        refreshForDate(date);
        updateShareButtonVisibility();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                dismissSelf();
                break;
            case R.id.mapBtn:
                ((BaseMtripActivity) getActivity()).getPrefs().putBoolean("IS_MAP_MODE" + GuideTripJournalActivity.class.getName(), mapToggleButton.isChecked());
                showMapOrList(mapToggleButton.isChecked());
                // Syncs the newly shown child to the strip's current index.
                updateCurrentFragment(calendarFragment.getSelectedIndex());
                break;
            case R.id.editBtnTV:
                setEditMode(!editMode);
                break;
            case R.id.settingsIV:
                JournalSettingsDialogFragment.showSettings(getChildFragmentManager());
                break;
            case R.id.shareJournalBtn:
                ShareJournalDialog.showShareJournalDialog(getChildFragmentManager());
                break;
        }
    }

    @Override
    public final void onLoginResult(int requestCode, int resultCode) {
        // Result code 53 with a registered user opens the publish dialog. It goes in the child
        // manager, so its parent fragment is this one.
        if (resultCode == 53 && AppPreferences.isUserRegistered(getContext())) {
            PublishJournalDialogFragment.showDialog(getChildFragmentManager());
        }
    }

    @Override
    public final void onSubjectSelected(int subjectId) {
        if (isActivityGone()) {
            return;
        }
        BaseMtripActivity activity = (BaseMtripActivity) getActivity();
        AppSettings.getInstance(getContext());
        // The subject id is stored under a key built from the check-in list activity name and the
        // app name, before the check-in list is opened.
        activity.getPrefs().putInt("KY_CURRENT_SUBJECT_" + GuideBrowserCheckInListActivity.class.getName() + "_" +
                AppSettings.getAppName(), subjectId);
        AppNavigator.openCheckInList((Context) getActivity());
    }

    @Override
    public final void onEntrySaved(String id, long date, boolean fromCheckin) {
        // A toast appears only when the entry came from a check-in. The date is saved in either
        // case.
        saveJournalDate(date, fromCheckin);
        refreshForDate(date);
        updateShareButtonVisibility();
    }

    @Override
    public final void onJournalDeleted() {
        dismissSelf();
    }

    public final void onLoginCancelled() {}

    /** The offline map shows when the guide's map database is on the device. */
    private boolean isOfflineMap() {
        return TravelGuideUtils.hasOfflineMap(getContext(), com.velbevik.tools.CurrentMap.getName());
    }
}
