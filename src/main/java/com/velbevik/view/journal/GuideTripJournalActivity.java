/*
 * Hosts the trip journal screen. initServices inflates the layout and puts a TripJournalFragment
 * into the journal container. It reuses a fragment already registered under the class-string tag,
 * or creates one whose date argument is read from preferences. The back action clears the main
 * journal through TripDao on a background thread and logs any exception. Back on the main thread,
 * unless the activity is finishing, it removes two preference keys for this screen and navigates
 * back.
 */
package com.velbevik.view.journal;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseFacebookActivity;
import com.velbevik.view.fragment.journal.TripJournalFragment;

@SuppressLint("StaticFieldLeak")
public class GuideTripJournalActivity extends BaseFacebookActivity {

    @Override
    public void onBackAction() {
        getApplicationContext();
        AppState.isFeatureEnabled();
        // The clearing runs off the main thread, and navigation waits for onPostExecute.
        // Navigation therefore happens after the clear attempt ends, even when it threw, because
        // the exception is caught and logged.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... nothing) {
                return loadJournalData();
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);
                // If the activity is already finishing, neither the keys are removed nor is
                // navigation repeated.
                if (!isFinishing()) {
                    // The first key uses the runtime class, so a subclass instance removes its own
                    // tab key. The second key always uses GuideTripJournalActivity's name.
                    prefs.removeKeys(new String[]{
                            "SELECTED_TAB_INDEX" + GuideTripJournalActivity.this.getClass().getName(),
                            "IS_MAP_MODE" + GuideTripJournalActivity.class.getName()
                    });
                    AppNavigator.navigateBack(GuideTripJournalActivity.this);
                }
            }

            private Void loadJournalData() {
                try {
                    TripJournal.clearMain(TripDao.getInstance(getApplicationContext()));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_trip_journal_activity);

        // fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the fragment up by tag reuses one restored after recreation instead of stacking
        // a duplicate. Only a newly created fragment gets the date argument.
        TripJournalFragment fragment = (TripJournalFragment) fragmentManager.findFragmentByTag(TripJournalFragment.class.toString());
        if (fragment == null) {
            fragment = new TripJournalFragment();
            Bundle args = new Bundle();
            args.putLong("KEY_DATE_J", prefs.getLong("KY_T_J_D"));
            fragment.setArguments(args);
        }

        // transactions
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_journal_container, fragment, TripJournalFragment.class.toString());
        transaction.commit();
    }

    /**
     * Empty override, so this screen starts no download check.
     */
    @Override
    protected final void launchDownloadCheck() {
    }
}
