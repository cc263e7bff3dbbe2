/*
 * Shows a one-column list whose cursor comes from a DateRangeCursorFactory built with the latest
 * location. Its click listeners and sort dialog follow the near-accommodation list, but the dialog
 * gets request code 71000 with map mode on. saveState either keeps or drops the search flag and
 * query. hasOptions either closes search, or clears some saved keys and opens the trip map.
 */
package com.velbevik.view.fragment.browse;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.DateRangeCursorFactory;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.CategoryQueries;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivity;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;

public final class OnMyWayListFragment extends BaseBrowserListFragment implements PoiDialogFragment.DialogListener {

    @Override
    final boolean isFilteredOut(BaseDao dao) {
        return !CategoryQueries.isSelectionConsistent(dao);
    }

    @Override
    public final void onLocationResult(int requestCode, final int resultCode, final Location location) {
        super.onLocationResult(requestCode, resultCode, location);
        // Kept so the next getDataSource call builds its factory with this location. Rows redraw
        // unless the list is sorted by distance outside search; no saved position is restored
        // here.
        this.currentLocation = location;
        if (this.adapter != null) {
            if ("distance".equalsIgnoreCase(this.sortKey) && !this.searchOpen) {
                isActivityUnavailable();
            } else {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onAddPoi() {
        AppNavigator.showChooserDialog((BaseMtripActivity) getActivity(), this.subjectId, getChildFragmentManager());
    }

    @Override
    public final String getClassName() {
        return GuideBrowserOnMyWayListActivity.class.getName();
    }

    @Override
    public final boolean isTourSubjectDate() {
        return false;
    }

    @Override
    final SectionedCursorAdapter createBrowserAdapter() {
        return new BrowserAdapter(1);
    }

    @Override
    public final void onPhotoSourceSelected(final int i) {
        CategoryQueries.updateAllSubjectsSelection(TripDao.getInstance(getContext()));
    }

    @Override
    public final void onSortChanged(int sortKey, final int categoryId, String extra) {
        // Request code 71000 marks this dialog's result and true turns on its map mode; the
        // keyboard is then hidden if search is open.
        PoiDialogFragment.showWithMapMode(getChildFragmentManager(), 71000, sortKey, this.subjectId, categoryId, true, extra);
        if (this.searchOpen) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().findViewById(R.id.searchEditText).getWindowToken(), 0);
        }
    }

    @Override
    public final boolean hasOptions() {
        markCategoriesSelected();
        // The selection entry is removed before any branch, so even a step that only closes search
        // drops it.
        this.activityData.remove(getSelectionKey());
        this.skipScrollSave = true;
        if (this.searchOpen) {
            resetSearch(true);
            return true;
        }
        // Only the category type and municipality entries are removed here; the trip map or trip
        // then opens and the method returns true.
        this.activityData.removeAll(new String[]{getSelectionType(), getMunicipalityKey()});
        AppNavigator.openTripMapOrTrip((Context) getActivity(), true);
        return true;
    }

    @Override
    protected final boolean createAdapter() {
        return false;
    }

    @Override
    protected final boolean isBookable() {
        return true;
    }

    @Override
    protected final boolean getOptionKey() {
        return true;
    }

    @Override
    protected final boolean hasSelectedItemsFlag() {
        return true;
    }

    @Override
    final void onViewAttached(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new OnMyWaySecondaryListener(this));
    }

    @Override
    final void onViewClicked(View view) {
        view.setOnClickListener(new OnMyWayPrimaryListener(this));
    }

    @Override
    public final CursorQuery getDataSource() {
        // Captures currentLocation at call time, so a later location result affects only factories
        // built afterwards.
        return new DateRangeCursorFactory(this.currentLocation);
    }

    @Override
    protected final void saveState(boolean selected) {
        // With true, the search-open flag and query are stored under the restart-loader and
        // option2 keys: an open search for query q stores true and q. With false, those two
        // entries and the category type and municipality entries are removed.
        if (selected) {
            this.activityData.putBoolean(getRestartLoaderKey(), this.searchOpen);
            this.activityData.putString(getOption2Key(), this.searchQuery);
            return;
        }
        this.activityData.removeAll(new String[]{getRestartLoaderKey(), getOption2Key(), getSelectionType(), getMunicipalityKey()});
    }
}
