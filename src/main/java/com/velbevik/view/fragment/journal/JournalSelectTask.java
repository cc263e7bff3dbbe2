/*
 * Passes journalKey and the TripDao for the owner's fragment context to
 * TripJournal.selectMainJournal on a background thread. Only after that call returns does
 * AsyncTask run onPostExecute on the main thread, which hands the fragment's activity to
 * AppNavigator.openJournal with true. The fragment's context and activity are read in both steps
 * with no fallback, so the fragment must stay attached until the task ends.
 */
package com.velbevik.view.fragment.journal;

import android.app.Activity;
import android.os.AsyncTask;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppState;

/**
 * Makes journalKey the main journal in the background, then opens the journal screen.
 */
final class JournalSelectTask extends AsyncTask<Void, Void, Void> {
    /**
     * owner supplies the fragment whose context and activity both steps read; journalKey reaches
     * selectMainJournal unchanged.
     */
    JournalSelectTask(JournalMainFragment.JournalSelector owner, boolean flag, String journalKey) {
        this.owner = owner;
        this.flag = flag;
        this.journalKey = journalKey;
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        this.owner.fragment.getContext();
        AppState.isFeatureEnabled();
        // Runs on the main thread after the selection has been saved, so the opened screen
        // reflects it.
        AppNavigator.openJournal((Activity) this.owner.fragment.getActivity(), true);
    }

    final JournalMainFragment.JournalSelector owner;

    @Override
    protected final Void doInBackground(Void... voids) {
        this.owner.fragment.getContext();
        AppState.isFeatureEnabled();
        TripJournal.selectMainJournal(
                this.journalKey,
                TripDao.getInstance(this.owner.fragment.getContext())
        );

        return null;
    }

    final boolean flag;
    final String journalKey;
}
