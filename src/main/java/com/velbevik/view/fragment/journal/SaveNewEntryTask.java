/*
 * Saves the note entry of a JournalNoteEditFragment off the main thread, then calls finishSave
 * unless the fragment has become inactive. saveEntry works on the fragment's entry field, the same
 * object that the pickers and the save button updated.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

final class SaveNewEntryTask extends AsyncTask<Void, Void, JournalPlace> {
    final JournalNoteEditFragment fragment;

    SaveNewEntryTask(JournalNoteEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final JournalPlace doInBackground(Void... params) {
        return saveEntry();
    }

    @Override
    protected final void onPostExecute(JournalPlace entry) {
        super.onPostExecute(entry);
        if (!fragment.isInactive()) {
            JournalNoteEditFragment.finishSave(fragment, entry);
        }
    }

    private JournalPlace saveEntry() {
        try {
            // Coordinates come from LocationCache only when the entry has none. The timestamp is
            // then passed through CommonUtils.toLocalTime before JournalEntryQueries stores the
            // entry.
            if (!fragment.entry.hasCoordinates()) {
                fragment.entry.a(LocationCache.getInstance().getFreshLocation());
            }
            fragment.entry.setLocalTimestamp(CommonUtils.toLocalTime(fragment.entry.getTimestamp()));
            return JournalEntryQueries.saveEntry(fragment.entry, (BaseMtripActivity) fragment.getActivity(),
                    TripDao.getInstance(fragment.getContext()));
        } catch (Exception e) {
            // Any failure is logged and null goes to finishSave.
            AppUtils.logThrowable(e, false);
        }
        return null;
    }
}
