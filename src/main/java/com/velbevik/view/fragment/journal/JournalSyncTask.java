/*
 * Wraps JournalSync.syncProfile between two main-thread steps. onPreExecute turns the fragment's
 * refreshLayout spinner on, the sync runs in the background, and onPostExecute turns the spinner
 * off and calls reloadData. Both steps need isViewUnavailable to be false and refreshLayout to be
 * non-null. A sync that ends after the view is gone still completes, but the screen is left
 * untouched.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;

import com.velbevik.dao.services.download.JournalSync;

/**
 * Manual journal sync that shows the refresh spinner while running and reloads data afterwards.
 */
final class JournalSyncTask extends AsyncTask<Void, Void, Void> {
    JournalSyncTask(JournalMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        return syncJournals();
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The view may be gone by the time the sync ends, so the spinner and reload are touched
        // only while it is available.
        if (!this.fragment.isViewUnavailable() && this.fragment.refreshLayout != null) {
            this.fragment.refreshLayout.setRefreshing(false);
            this.fragment.reloadData();
        }
    }

    private Void syncJournals() {
        // Runs on the background thread; this task does not check the auto-sync preference.
        JournalSync.syncProfile(this.fragment.getContext());

        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // Same guard as in onPostExecute; when it fails the sync still runs, only without a
        // spinner.
        if (!this.fragment.isViewUnavailable() && this.fragment.refreshLayout != null) {
            this.fragment.refreshLayout.setRefreshing(true);
        }
    }

    final JournalMainFragment fragment;
}
