/*
 * Travel variant of the trip journal screen that replaces the inherited back action. It clears two
 * preference keys immediately, before any background work. It then checks on a background thread
 * whether a main voyage exists and finally opens the voyage screen.
 */
package com.velbevik.view.journal;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppUtils;

public class GuideTripJournalTravelActivity extends GuideTripJournalActivity {

    @Override
    public final void onBackAction() {
        prefs.removeKeys(new String[]{
                "SELECTED_TAB_INDEX" + getClass().getName(),
                "IS_MAP_MODE" + GuideTripJournalTravelActivity.class.getName()
        });

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... nothing) {
                return loadTravelFlag();
            }

            @Override
            protected void onPostExecute(final Boolean hasMain) {
                super.onPostExecute(hasMain);
                // The voyage screen opens whatever flag came back, including false after a logged
                // failure.
                AppNavigator.openVoyage((Context) GuideTripJournalTravelActivity.this);
            }

            private Boolean loadTravelFlag() {
                try {
                    return VoyageQueries.hasMainVoyage(TripDao.getInstance(getApplicationContext()));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                // Reached only when the query threw, so an error reads as "no main voyage".
                return false;
            }
        }.execute();
    }
}
