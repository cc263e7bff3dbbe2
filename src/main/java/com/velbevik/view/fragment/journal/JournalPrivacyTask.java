/*
 * Writes the chosen privacy status of the main journal off the UI thread through
 * TripJournal.setPrivacy. An exception is logged and turned into false, and the result is not
 * acted on when the task finishes.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppUtils;

final class JournalPrivacyTask extends AsyncTask<Void, Void, Boolean> {
    JournalPrivacyTask(JournalSettingsDialogFragment fragment, int status) {
        this.fragment = fragment;
        this.status = status;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return this.savePrivacy();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    /**
     * Status values come from savePrivacyChoice: 2 for private, 0 for public.
     */
    private Boolean savePrivacy() {
        try {
            return TripJournal.setPrivacy(
                    this.status, TripDao.getInstance(this.fragment.getContext())
            );
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return false;
        }
    }

    final JournalSettingsDialogFragment fragment;

    final int status;
}
