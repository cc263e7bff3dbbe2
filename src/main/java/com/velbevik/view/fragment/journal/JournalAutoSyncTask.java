/*
 * Runs one journal sync attempt in the background for JournalMainFragment, then starts that
 * fragment's cursor loader on the main thread. onPreExecute turns on the fragment's refresh
 * spinner, doInBackground syncs the profile when auto-sync is enabled in preferences, and
 * onPostExecute turns the spinner off and calls initLoader with id 0. A failed sync is only
 * logged, so the loader starts whether or not the sync succeeded.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;

import com.velbevik.dao.services.download.JournalSync;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;

/**
 * Initial sync run before the loader starts; it syncs only when syncEnabled is set and auto-sync
 * is on.
 */
final class JournalAutoSyncTask extends AsyncTask<Void, Void, Void> {
    JournalAutoSyncTask(JournalMainFragment fragment) {
        this.fragment = fragment;
        // Always true here, so only the auto-sync preference decides whether a sync runs.
        this.syncEnabled = true;
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        return syncJournalsIfOnline();
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (!this.fragment.isViewUnavailable()) {
            // Unlike onPreExecute, refreshLayout is not null-checked here.
            this.fragment.refreshLayout.setRefreshing(false);
            // The loader is started only after the sync attempt, so the first load sees synced
            // data.
            this.fragment.getLoaderManager().initLoader(0, null, fragment);
        }
    }

    private Void syncJournalsIfOnline() {
        try {
            if (this.syncEnabled && AppPreferences.isAutoSyncEnabled(this.fragment.getContext())) {
                JournalSync.syncProfile(this.fragment.getContext());
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        if (!this.fragment.isViewUnavailable() && this.fragment.refreshLayout != null) {
            this.fragment.refreshLayout.setRefreshing(true);
        }
    }

    final JournalMainFragment fragment;
    final boolean syncEnabled;
}
