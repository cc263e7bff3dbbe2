/*
 * Shows a one-column list loaded through DateListCursorFactory, with section headers naming each
 * group's city area or municipality. Location results and onResume move the list back to the row
 * position saved under the selection key. Sort choices open a PoiDialogFragment. The two action
 * views hand their clicks to NearAccommodationPrimaryListener and
 * NearAccommodationSecondaryListener. hasOptions either closes search, or clears every saved key
 * of this list and opens the trip map.
 */
package com.velbevik.view.fragment.browse;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.DateListCursorFactory;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.CategoryQueries;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivity;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.subjects.OtherSubjectsDialog;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;
import com.velbevik.view.fragment.dialog.BaseDialog;

public final class NearAccommodationListFragment extends BaseBrowserListFragment
    implements SubjectListDialog.SubjectSelectionListener, PoiDialogFragment.DialogListener {

    /**
     * Single-column adapter whose section headers use the area separator row layout.
     */
    private final class AreaAdapter extends BrowserAdapter {

        @Override
        public final RecyclerView.ViewHolder createHeaderViewHolder(final ViewGroup viewGroup) {
            // Inflated without a parent, so the layout parameters declared on the row's root are
            // not applied.
            return new SeparatorViewHolder(getInflater().inflate(R.layout.guide_browser_list_activity_row_header, null));
        }

        @Override
        public final void bindHeaderViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            // Sorting by cityArea.name, in any letter case, picks the city area column; any other
            // sort picks the municipality column. A value of -1 means the cursor has no such
            // column, and the header then shows only the Others string. Otherwise the cell is
            // passed to nonBlankOrDefault with Others as its fallback.
            int column;
            if ("cityArea.name".equalsIgnoreCase(sortKey)) {
                column = this.cityAreaColumn;
            } else {
                column = this.municipalityColumn;
            }
            if (column != -1) {
                ((SeparatorViewHolder) viewHolder).separatorText.setText(CommonUtils.nonBlankOrDefault(((Cursor) getItem(position)).getString(column), getString(R.string.Others)));
            } else {
                ((SeparatorViewHolder) viewHolder).separatorText.setText(CommonUtils.orEmpty(getString(R.string.Others)));
            }
        }

        public AreaAdapter() {
            // Fixed at one column, whatever getColumnCount would give.
            super(1);
        }
    }

    static final class SeparatorViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header label, looked up once when the holder is created.
         */
        TextView separatorText;

        public SeparatorViewHolder(View view) {
            super(view);
            separatorText = (TextView) view.findViewById(R.id.separatorAreaTextView);
        }
    }

    @Override
    public final void onSubjectSelected(final int i) {
        AppNavigator.showChooserDialog((BaseMtripActivity) getActivity(), i, getChildFragmentManager());
    }

    @Override
    final void onViewClicked(View view) {
        view.setOnClickListener(new NearAccommodationPrimaryListener(this));
    }

    @Override
    final void onViewAttached(View view) {
        // Always visible here; clicks open the near-accommodation map.
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new NearAccommodationSecondaryListener(this));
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
    public final boolean isTourSubjectDate() {
        return false;
    }

    @Override
    public final void onLocationResult(int requestCode, final int resultCode, final Location location) {
        // The base class handles the result first, and the location is then kept for the next
        // getDataSource call. Rows are redrawn unless the list is sorted by distance outside
        // search. The saved position is restored once the list view exists.
        super.onLocationResult(requestCode, resultCode, location);
        this.currentLocation = location;
        if (this.adapter != null) {
            if ("distance".equalsIgnoreCase(this.sortKey) && !this.searchOpen) {
                isActivityUnavailable();
            } else {
                this.adapter.notifyDataSetChanged();
            }
            if (this.recyclerView != null) {
                onSubjectsRefresh();
            }
        }
    }

    @Override
    final SectionedCursorAdapter createBrowserAdapter() {
        return new AreaAdapter();
    }

    @Override
    public final void onResume() {
        // Restores the saved position before the base class's onResume runs.
        onSubjectsRefresh();
        super.onResume();
    }

    @Override
    protected final boolean hasSelectedItemsFlag() {
        return true;
    }

    @Override
    public final void onPhotoSourceSelected(final int i) {
        // The argument is ignored; the selection of all subjects is recomputed from the trip data.
        CategoryQueries.updateAllSubjectsSelection(TripDao.getInstance(getContext()));
    }

    @Override
    public final String getClassName() {
        return GuideBrowserNearAccomodationListActivity.class.getName();
    }

    @Override
    final boolean isFilteredOut(BaseDao dao) {
        // A row is filtered out when its category selection is not consistent.
        return !CategoryQueries.isSelectionConsistent(dao);
    }

    @Override
    public final void onSortChanged(int sortKey, final int categoryId, String extra) {
        // Request code 111000 marks this dialog's result and the map-mode flag is false. If search
        // is open, the keyboard is then hidden using the search field's window token.
        PoiDialogFragment.showWithMapMode(getChildFragmentManager(), 111000, sortKey, this.subjectId, categoryId, false, extra);
        if (this.searchOpen) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().findViewById(R.id.searchEditText).getWindowToken(), 0);
        }
    }

    @Override
    public final CursorQuery getDataSource() {
        // This factory takes no location; getQueryExtra supplies LocationCache's fresh location
        // instead.
        return new DateListCursorFactory();
    }

    private void onSubjectsRefresh() {
        // Reads the position saved under the selection key, or 0 when absent. It is applied only
        // when it indexes an existing row: with 5 rows, positions 0 to 4 are used and 5 is
        // ignored. Nothing happens when the list or its adapter is missing.
        int position = this.activityData.getInt(getSelectionKey(), 0);
        if (this.recyclerView != null && position >= 0 && this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() > position) {
            this.recyclerView.setSelection(position);
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected final Object getQueryExtra() {
        return LocationCache.getInstance().getFreshLocation();
    }

    @Override
    public final void onAddPoi() {
        // A subject id of 0 or below means there is no subject, so another subject is offered
        // first; otherwise the chooser opens for the current subject.
        if (this.subjectId <= 0) {
            OtherSubjectsDialog.showOtherSubjects(getChildFragmentManager());
        } else {
            AppNavigator.showChooserDialog((BaseMtripActivity) getActivity(), this.subjectId, getChildFragmentManager());
        }
    }

    @Override
    public final boolean hasOptions() {
        // Categories are marked selected and scroll saving is skipped on every back step. An open
        // search is only closed. Otherwise all eight saved keys of this list are removed and the
        // trip map opens, so the method returns true on both paths.
        markCategoriesSelected();
        this.skipScrollSave = true;
        if (this.searchOpen) {
            resetSearch(true);
            return true;
        }
        this.activityData.removeAll(new String[]{getPoiKey(), getCurrentPositionKey(), getSelectionKey(), getSelectionType(), getOption2Key(), getRestartLoaderKey(), getOptionsKey(), getMunicipalityKey()});
        AppNavigator.openTripMapOrTrip((Context) getActivity(), true);
        return true;
    }
}
