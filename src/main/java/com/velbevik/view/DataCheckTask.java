/*
 * Runs after the data copy and works off the main thread: it clears the saved scroll state and
 * asks the trip database whether advertising pictures exist. Back on the main thread it hides the
 * progress view, starts FirstTimeStatsTask and opens either the ads screen or the guide.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppUtils;

final class DataCheckTask extends AsyncTask<Void, Void, Boolean> {
    final GuideContainerSplashScreenActivity activity;

    DataCheckTask(GuideContainerSplashScreenActivity activity){
        this.activity=activity;
    }

    private Boolean runInBackground() {
        try {
            // clear the saved scroll state when the guide is launched
            activity.prefs.removeKey("KY_KEY_SCROLL_STATE");
            return GuideQueries.hasAdvertisingPictures(TripDao.getInstance(activity.getApplicationContext()));
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        // Reached only after an exception, so a failed lookup still opens the guide and not the
        // ads.
        return false;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return runInBackground();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected void onPostExecute(Boolean hasAdPictures) {
        super.onPostExecute(hasAdPictures);
        // The activity's onDestroy nulls waitingProgress, so this check skips navigation once the
        // activity is gone or finishing.
        if (activity.waitingProgress!=null && activity.isFinishing()==false){
            activity.waitingProgress.setVisibility(View.INVISIBLE);

            new FirstTimeStatsTask(activity).execute();

            if (hasAdPictures) {
                AppNavigator.openAds(activity);
            } else {
                AppNavigator.startGuideActivity((Context) activity);
            }
        }

    }

}
