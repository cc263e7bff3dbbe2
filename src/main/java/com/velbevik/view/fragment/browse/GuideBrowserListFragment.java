/*
 * Drives a browse list whose behavior depends on appMode and on whether the current subject is in
 * pick mode. The get...Key methods build the names of activityData entries. Each joins a fixed
 * prefix with appMode, subjectId or GuideBrowserListActivity's class name, and ends with
 * AppSettings.getKeySuffix(). onViewAttached and onViewClicked set up the two action views and
 * hand their clicks to SecondaryClickListener and PrimaryClickListener, which read this fragment's
 * fields back at click time. favoritesMode is shared state: setMunicipalityEnabled sets it and
 * redraws the adapter, and onClick, onAddPoi, hasOptions and PrimaryClickListener change it.
 */
package com.velbevik.view.fragment.browse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.PoiCursorFactory;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.BrowseSource;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.dialog.DateRangeDialog;

public final class GuideBrowserListFragment extends BaseBrowserListFragment
    implements DateRangeDialog.OnDatesSelectedListener, CategoryPickerFragment.OnCategoryPickedListener {

    @Override
    final void onSortChanged(final int itemId, final int startTypeId, final String machineName) {
        // Passes the menu item id, start type id and machine name to BrowserActions together with
        // the current subject, search, mode and municipality state; this class adds no sort
        // handling of its own.
        BrowserActions.handleBrowseAction(itemId, this.subjectId, this.searchOpen, this.appMode, (BaseMtripActivity) getActivity(), getChildFragmentManager(), this.searchQuery, startTypeId, machineName, this.selectedMunicipality);
    }

    @Override
    public final boolean isTourSubjectDate() {
        return false;
    }

    @Override
    final SectionedCursorAdapter createBrowserAdapter() {
        return new BrowserAdapter(getColumnCount());
    }

    @Override
    public final String getCurrentSubjectKey() {
        // The returned instance is discarded and only the static getKeySuffix() result reaches the
        // key; the same discarded call precedes every key below.
        AppSettings.getInstance(getContext());
        // If appMode prints as GUIDE and the suffix is S, the key is KY_CURRENT_SUBJECT_GUIDE_
        // followed by GuideBrowserListActivity's class name and _S, so each mode keeps its own
        // current subject.
        return "KY_CURRENT_SUBJECT_" + this.appMode.toString() + "_" + GuideBrowserListActivity.class.getName() + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getCurrentPositionKey() {
        // With no mode yet the key is the empty string instead of one containing null.
        if (this.appMode == null) {
            return "";
        }
        AppSettings.getInstance(getContext());
        return "CURRENT_POSITION_POI_" + this.appMode.toString() + "_" + GuideBrowserListActivity.class.getName() + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getEndDateKey() {
        // The start and end date keys depend only on subjectId and not on appMode, so all modes
        // browsing the same subject share one date range; -1 means no subject and yields the empty
        // string.
        if (this.subjectId == -1) {
            return "";
        }
        AppSettings.getInstance(getContext());
        // For example, subject 7 and suffix S give optComp_new_enddate_1000_7_S.
        return "optComp_new_enddate_1000_" + this.subjectId + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getMunicipalityKey() {
        // Needs both a subject and a mode, although the key itself holds only the class name and
        // subject id, not the mode.
        if (this.subjectId == -1 || this.appMode == null) {
            return "";
        }
        AppSettings.getInstance(getContext());
        return "current_municipality_key_" + GuideBrowserListActivity.class.getName() + "_" + this.subjectId + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getOption2Key() {
        if (this.appMode == null) {
            return "";
        }
        AppSettings.getInstance(getContext());
        return "mess" + this.appMode.toString() + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getOptionsKey() {
        if (this.subjectId == -1 || this.appMode == null) {
            return "";
        }
        AppSettings.getInstance(getContext());
        // For mode GUIDE, subject 7 and suffix S this gives optComp_new_GUIDE_7_S, separate from
        // the same subject's options in another mode.
        return "optComp_new_" + this.appMode.toString() + "_" + this.subjectId + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getPoiKey() {
        if (this.appMode == null) {
            return "";
        }
        AppSettings.getInstance(getContext());
        return "id_poi_key_of_br_" + this.appMode.toString() + "_" + GuideBrowserListActivity.class.getName() + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getSelectionKey() {
        if (this.subjectId == -1 || this.appMode == null) {
            return "";
        }
        AppSettings.getInstance(getContext());
        // Selection and category-type keys are per mode and per subject. hasOptions always removes
        // the selection entry, but removes the type entry only when it returns false.
        return "current_selection_" + this.appMode.toString() + "_" + this.subjectId + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getSelectionType() {
        if (this.subjectId == -1 || this.appMode == null) {
            return "";
        }
        AppSettings.getInstance(getContext());
        return "current_category_key_" + this.appMode.toString() + "_" + this.subjectId + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getStartDateKey() {
        if (this.subjectId == -1) {
            return "";
        }
        AppSettings.getInstance(getContext());
        return "optComp_new_startdate_1000_" + this.subjectId + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getTagKey() {
        AppSettings.getInstance(getContext());
        // This key holds neither mode nor subject, so all modes of this activity share one tag
        // value.
        return "KY_KEY_TAG_" + GuideBrowserListActivity.class.getName() + "_" + AppSettings.getKeySuffix();
    }

    @Override
    public final String getRestartLoaderKey() {
        if (this.appMode == null) {
            return "";
        }
        AppSettings.getInstance(getContext());
        return "is_search_open" + this.appMode.toString() + "_" + AppSettings.getKeySuffix();
    }

    @Override
    protected final int getColumnCount() {
        // Only GUIDE uses AppHelper's device-dependent grid width; other modes keep the base
        // count. createBrowserAdapter reads this value once, when the adapter is built.
        if (this.appMode == BrowseSource.GUIDE) {
            return AppHelper.getGridColumnCount(getContext());
        }
        return super.getColumnCount();
    }

    @Override
    final void onViewAttached(View view) {
        // In pick mode the view is hidden in every mode. Otherwise both ADD_TO_MY_TRIP modes show
        // it, GUIDE hides it, and any other mode leaves its visibility unchanged.
        if (this.subject != null && this.subject.isPickMode()) {
            switch (this.appMode) {
                default:
                    view.setVisibility(View.GONE);
                    break;
            }
        } else {
            switch (this.appMode) {
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    view.setVisibility(View.VISIBLE);
                    break;
                case GUIDE:
                    view.setVisibility(View.GONE);
                    break;
            }
        }
        // The listener is attached even when the view is hidden.
        view.setOnClickListener(new SecondaryClickListener(this));
    }

    @Override
    final void onViewClicked(View view) {
        // Pick mode is checked before read-only or locked subjects. In every branch, a view that
        // is not a TextView keeps its text and visibility.
        if (this.subject != null && this.subject.isPickMode()) {
            switch (this.appMode) {
                case ACCOMODATION_GENIUS:
                case ACCOMODATION:
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        textView.setText(getString(R.string.Done));
                        AppHelper.applyCalloutStyle(textView);
                        textView.setVisibility(View.VISIBLE);
                        break;
                    }
                    break;
                default:
                    if (view instanceof TextView) {
                        TextView label = (TextView) view;
                        label.setText("\"");
                        label.setVisibility(View.VISIBLE);
                        break;
                    }
                    break;
            }
        } else if (this.subject != null && (this.subject.isReadOnly() || this.subject.isLocked())) {
            view.setVisibility(View.GONE);
        } else if (this.appMode != null) {
            switch (this.appMode) {
                case GUIDE:
                    view.setVisibility(View.VISIBLE);
                    break;
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    if (view instanceof TextView) {
                        TextView label = (TextView) view;
                        label.setText(getString(R.string.Done));
                        AppHelper.applyCalloutStyle(label);
                        label.setVisibility(View.VISIBLE);
                        break;
                    }
                    break;
            }
        }
        view.setOnClickListener(new PrimaryClickListener(this));
    }

    @Override
    public final CursorQuery getDataSource() {
        // A new factory is built on each call and captures currentLocation as it is at that
        // moment.
        return new PoiCursorFactory(this.currentLocation);
    }

    @Override
    public final void onDatesSelected(int poiId, int dayFrom, int dayTo) {
        // The background update starts before navigation. ACCOMODATION_GENIUS returns to the trip
        // genius screen with true and -1; every other mode opens the trip map or trip.
        AppHelper.executeBackgroundUpdate((BaseMtripActivity) getActivity(), poiId, dayFrom, dayTo);
        if (this.appMode == BrowseSource.ACCOMODATION_GENIUS) {
            AppNavigator.openTripGenius(getActivity(), true, -1);
        } else {
            AppNavigator.openTripMapOrTrip((Context) getActivity(), true);
        }
    }

    @Override
    public final void onNegative(int requestCode, String data, Object objectData) {
        // Does nothing once the activity is gone. Only request code 45 is handled here; every
        // other code goes to the base class.
        if (!isActivityGone()) {
            if (requestCode == 45) {
                switch (this.appMode) {
                    case ACCOMODATION_GENIUS:
                        AppNavigator.openTripGenius(getActivity(), true, -1);
                        break;
                    default:
                        AppNavigator.openCurrentTrip(getActivity(), TripDao.getInstance(getContext()));
                        break;
                }
            } else {
                super.onNegative(requestCode, data, objectData);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Tapping loadFavoriteBtn while in favorites mode leaves that mode before the base class
        // handles the click.
        if (this.favoritesMode && v.getId() == R.id.loadFavoriteBtn) {
            setMunicipalityEnabled(false);
        }
        super.onClick(v);
    }

    @Override
    public final String getClassName() {
        return GuideBrowserListActivity.class.getName();
    }

    @Override
    public final void onAddPoi() {
        // In pick mode only ACCOMODATION and ADD_TO_MY_TRIP_FROM_FAVORITE leave the screen. Every
        // other mode, ACCOMODATION_GENIUS and ADD_TO_MY_TRIP included, toggles favoritesMode and
        // stays on the list.
        if (this.subject != null && this.subject.isPickMode()) {
            switch (this.appMode) {
                case ACCOMODATION:
                    getActivity().finish();
                    return;
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    getActivity().setResult(Activity.RESULT_OK);
                    AppNavigator.openTripMapOrTrip((Context) getActivity(), true);
                    return;
                default:
                    setMunicipalityEnabled(!this.favoritesMode);
                    return;
            }
        }
        // Outside pick mode, BrowserActions chooses the action from subjectId and appMode.
        BrowserActions.handleItemAction(this.subjectId, this.appMode, this);
    }

    /**
     * Before any branch runs, it calls saveState(false), drops the stored selection and suppresses
     * the next scroll save. It returns true when it handles the step itself: first by leaving
     * favorites mode, then by closing an open search. Only when neither applies does it also
     * remove the category type entry and return false.
     */
    @Override
    public final boolean hasOptions() {
        saveState(false);
        this.activityData.remove(getSelectionKey());
        this.skipScrollSave = true;
        // A missing or empty adapter gives no favorites to leave: favoritesMode with 0 rows falls
        // through to the search check.
        if (this.favoritesMode && this.adapter != null && this.adapter.getItemCount() > 0) {
            setMunicipalityEnabled(false);
            return true;
        } else if (this.searchOpen) {
            resetSearch(true);
            return true;
        } else {
            this.activityData.remove(getSelectionType());
            return false;
        }
    }

    /**
     * Only favoritesMode is set; every row is then redrawn for the new mode. adapter must already
     * exist when this is called.
     */
    final void setMunicipalityEnabled(boolean enabled) {
        this.favoritesMode = enabled;
        this.adapter.notifyDataSetChanged();
    }
}
