/*
 * Lists check-ins from a location-based cursor query and wires the list header to check-in
 * actions. At first the header opens the check-in map. After onViewClicked runs, it becomes a Done
 * callout whose click runs the host's back action. Sort changes open a check-in dialog, and saving
 * a journal entry opens the journal.
 */
package com.velbevik.view.fragment.browse;

import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.LocatedCursorFactory;
import com.velbevik.tools.AppHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.browse.GuideBrowserCheckInListActivity;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.journal.CheckInDialogHelper;
import com.velbevik.view.fragment.journal.JournalNoteEditFragment;

public final class CheckInListFragment extends BaseBrowserListFragment implements JournalNoteEditFragment.OnEntrySavedListener {
    @Override
    final SectionedCursorAdapter createBrowserAdapter() {
        return new BrowserAdapter(1);
    }

    @Override
    public final CursorQuery getDataSource() {
        // Reads currentLocation at call time, so each new data source uses the location held at
        // that moment.
        return new LocatedCursorFactory(currentLocation);
    }

    @Override
    final void onViewAttached(View header) {
        header.setVisibility(View.VISIBLE);
        header.setOnClickListener(new CheckInDismissClickListener(this));
    }

    @Override
    final void onViewClicked(View header) {
        // Only a TextView header gets the callout style and the Done label, while any other view
        // type is still shown and rewired below.
        if (header instanceof TextView) {
            TextView tvHeader = (TextView) header;
            AppHelper.applyCalloutStyle(tvHeader);
            tvHeader.setText(getString(R.string.Done));
        }
        header.setVisibility(View.VISIBLE);
        header.setOnClickListener(new CheckInExitClickListener(this));
    }

    @Override
    public final void onSortChanged(int headerId, int headerPosition, String label) {
        // startDate falls back to -1 when the fragment has no arguments bundle, so the dialog
        // always receives a value.
        CheckInDialogHelper.show(getChildFragmentManager(),
                headerId,
                getArguments() != null ? getArguments().getLong("startDate") : -1);
    }

    @Override
    public final String getClassName() {
        return GuideBrowserCheckInListActivity.class.getName();
    }

    @Override
    public final void loadOptions() {
        super.loadOptions();
        // Runs after super.loadOptions so it overrides what that set, and a null subject is left
        // alone.
        if (subject != null) {
            subject.enabled = false;
        }
    }

    @Override
    public final void onEntrySaved(String text, long checkInStartDate, boolean isTripProduct) {
        AppNavigator.openJournal(getActivity(), true);
    }

    @Override
    public final void onAddPoi() {
        AppNavigator.showChooserDialog((BaseMtripActivity) getActivity(), subjectId, getChildFragmentManager());
    }

    @Override
    public final boolean hasOptions() {
        // State is saved and the stored selection dropped before search is checked, so both happen
        // either way, and true is returned only when an open search was reset.
        saveState(false);
        activityData.remove(getSelectionKey());
        skipScrollSave = true;
        if (searchOpen) {
            resetSearch(true);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean createAdapter() {
        return false;
    }
}
