/*
 * Saves the check-in entry held by a CheckInDialogHelper off the main thread, then lets the helper
 * finish. saveEntry fills the helper's place from its picture, its note field and a fresh
 * location, then stores it through JournalEntryQueries. The result goes to
 * CheckInDialogHelper.finishSave unless the helper has become inactive.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;

import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.Trip;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

final class SaveEditedEntryTask extends AsyncTask<Void, Void, JournalPlace> {
    final CheckInDialogHelper helper;

    SaveEditedEntryTask(CheckInDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    protected final JournalPlace doInBackground(Void... params) {
        return saveEntry();
    }

    @Override
    protected final void onPostExecute(JournalPlace entry) {
        super.onPostExecute(entry);
        if (!helper.isInactive()) {
            CheckInDialogHelper.finishSave(helper, entry);
        }
    }

    private JournalPlace saveEntry() {
        try {
            // With a picture, records a visit to its point on the current trip and loads its
            // bitmap as the entry image.
            if (helper.picture != null) {
                TripDao.getInstance(helper.getContext()).savePoiVisit(true, helper.picture.poiPk, Trip.getCurrent(TripDao.getInstance(helper.getContext())).rowId);
                helper.place.image = BitmapStore.loadBitmap(helper.picture.poiLocalId, helper.getContext());
            }
            helper.place.description = helper.noteEdit.getText().toString();
            // Coordinates are filled from LocationCache only when the place has none.
            if (!helper.place.hasCoordinates()) {
                helper.place.a(LocationCache.getInstance().getFreshLocation());
            }
            helper.place.setLocalTimestamp(CommonUtils.toLocalTime(helper.place.getTimestamp()));
            return JournalEntryQueries.saveEntry(helper.place, (BaseMtripActivity) helper.getActivity(),
                    TripDao.getInstance(helper.getContext()));
        } catch (Exception e) {
            // Any exception is logged and null is returned, so finishSave then receives null.
            AppUtils.logThrowable(e, false);
        }
        return null;
    }
}
