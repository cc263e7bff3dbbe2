/*
 * Runs after the user confirms deletion. The main journal's local id is looked up off the UI
 * thread, then PictureSync.syncTripEntry is started for it with a JournalDeleteCallback. When that
 * completes, notifyJournalDeleted informs the settings dialog's parent fragment or, failing that,
 * its activity.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;

import com.velbevik.api.PictureSync;
import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.CommonUtils;

final class JournalDeleteTask extends AsyncTask<Void, Void, String> {
    JournalDeleteTask(JournalSettingsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final String doInBackground(Void... params) {
        return TripJournal.getMainIdLocal(
                TripDao.getInstance(this.fragment.getContext())
        );
    }

    @Override
    protected final void onPostExecute(final String jeIdLocal) {
        super.onPostExecute(jeIdLocal);

        // Nothing is started if the dialog's UI is gone by the time the lookup returns, or if the
        // id is blank by CommonUtils.isBlank.
        if (!this.fragment.isUiUnavailable() && !CommonUtils.isBlank(jeIdLocal)) {
            PictureSync.syncTripEntry(jeIdLocal, new JournalDeleteCallback(this),
                    TripDao.getInstance(this.fragment.getContext()));
        }
    }

    static void notifyJournalDeleted(JournalDeleteTask task) {
        // Parent fragment first, then activity; with no listener in either place the deletion goes
        // unreported.
        if (task.fragment.getParentFragment() instanceof JournalSettingsDialogFragment.OnJournalDeletedListener) {
            ((JournalSettingsDialogFragment.OnJournalDeletedListener) task.fragment.getParentFragment())
                    .onJournalDeleted();
        } else if (task.fragment.getActivity() instanceof JournalSettingsDialogFragment.OnJournalDeletedListener) {
            ((JournalSettingsDialogFragment.OnJournalDeletedListener) task.fragment.getActivity())
                    .onJournalDeleted();
        }
    }

    /**
     * Dialog that started the task, used for its context, its UI state check and the listener
     * lookup.
     */
    final JournalSettingsDialogFragment fragment;
}
