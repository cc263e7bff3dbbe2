/*
 * Check-in variant of the guide browser map. The back action and the list view both lead to the
 * check-in list, and a saved journal entry opens the journal. Picking a point or a category opens
 * the check-in dialog with the intent's startDate extra, or -1 when it is absent. The loader
 * queries in the background for the points of subjectId near the current location, filtered by the
 * stored mess value.
 */
package com.velbevik.view.map;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.PoiCursorFactory;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.browse.GuideBrowserCheckInListActivity;
import com.velbevik.view.fragment.journal.CheckInDialogHelper;
import com.velbevik.view.fragment.journal.JournalNoteEditFragment;
import com.velbevik.view.loader.CursorLoaderBase;

public class GuideBrowserMapCheckInActivity extends BaseGuideBrowserMapActivity implements JournalNoteEditFragment.OnEntrySavedListener {

    @Override
    public final void onBackAction() {
        AppNavigator.openCheckInList((Context) this);
    }

    @Override
    public final Class getActivityClass() {
        // Keys built by the base getters, such as getMessKey used by the loader, carry the
        // check-in list's class name.
        return GuideBrowserCheckInListActivity.class;
    }

    @Override
    public final void onEntrySaved(String entryId, long date, boolean updated) {
        AppNavigator.openJournal((Activity) this, true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoaderBase(this) {
            @Override
            public final Cursor loadInBackground() {
                return loadCheckIns();
            }

            private Cursor loadCheckIns() {
                try {
                    final TripDao dao = TripDao.getInstance(getApplicationContext());
                    // Without a known location a null point is passed, and the query runs without
                    // a position.
                    final org.mapsforge.core.model.GeoPoint point = currentLocation != null
                            ? new org.mapsforge.core.model.GeoPoint(currentLocation) : null;
                    // A missing mess value reads as the empty string.
                    final String mess = prefs.getStringWithDefault(getMessKey(), "");
                    prefs.getStringWithDefault(getMunicipalityKey(), "");
                    return Poi.queryPoisForSubject(dao, subjectId, point, mess);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                // Reached only after a logged exception, so the loader then delivers a null
                // cursor.
                return null;
            }
        };
    }

    @Override
    final void openListView() {
        AppNavigator.openCheckInList((Context) this);
    }

    @Override
    public final CursorQuery createMarkerProvider() {
        return new PoiCursorFactory(currentLocation);
    }

    @Override
    public final void onAddPoiClick(PoiViewHolder poiViewHolder) {
        CheckInDialogHelper.show(getSupportFragmentManager(), poiViewHolder.poiId, getIntent() != null ? getIntent().getLongExtra("startDate", -1L) : -1L);
    }

    @Override
    protected final void onSelectionChanged(int newType, int category) {
        // The selected category value is passed where onAddPoiClick passes a POI id.
        CheckInDialogHelper.show(getSupportFragmentManager(), category, getIntent() != null ? getIntent().getLongExtra("startDate", -1L) : -1L);
    }

    /**
     * Empty on purpose, so no browse list is shown from this screen.
     */
    @Override
    protected final void showBrowseList(int type, int category, String title) {

    }
}
