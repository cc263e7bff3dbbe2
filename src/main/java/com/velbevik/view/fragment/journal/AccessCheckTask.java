/*
 * Checks in the background whether the trip journal has a main share, then on the UI thread either
 * stops the refresh spinner and opens the publish-journal dialog, or passes the fragment to
 * JournalPagerFragment.syncJournalIfOnline to continue syncing.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;

final class AccessCheckTask extends AsyncTask<Void, Void, Boolean> {

    final JournalPagerFragment fragment;

    AccessCheckTask(JournalPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return TripJournal.hasMainShare(TripDao.getInstance(fragment.getContext()));
    }

    @Override
    protected void onPostExecute(Boolean hasAccess) {
        super.onPostExecute(hasAccess);

        if (!hasAccess) {
            fragment.swipeRefresh.setRefreshing(false);
            PublishJournalDialogFragment.showDialog(fragment.getChildFragmentManager());
        } else {
            JournalPagerFragment.syncJournalIfOnline(fragment);
        }
    }
}
