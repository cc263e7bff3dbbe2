/*
 * Checks a city's download state in the background and, when needed, starts a city update on the
 * UI thread. doInBackground builds a GuideState through CityDownloader.buildCityStatus from the
 * outer task's activity, sku and cityId. onPostExecute reads that state and, unless the activity
 * is finishing, calls CityDownloader.startCityUpdate. Any exception in either phase is logged and
 * swallowed, so a failed status build yields null and no update.
 */
package com.velbevik.view.travel;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.action.CityDownloader;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.tools.AppUtils;

final class CityUpdateCheckTask extends AsyncTask {
    /**
     * Supplies the activity, sku and cityId used in both phases, so it must be set before execute
     * is called.
     */
    final ActivateGuideTask outer;

    CityUpdateCheckTask(ActivateGuideTask outerinstance) {
        super();
        outer = outerinstance;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return loadTripData();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is whatever loadTripData returned, and it is null when building the status
        // threw.
        GuideState guidestate = (GuideState)result;
        super.onPostExecute(guidestate);
        try {
            // A finishing activity gets no update started against it.
            if (!outer.activity.isFinishing())
            {
                // Update when a part is missing, or when everything is there and the network is up
                if (guidestate != null && !guidestate.isAllReady()
                        && (!(guidestate.hasDownloadData && guidestate.hasResourceSource && guidestate.hasResourceMap
                                && guidestate.downloaded && guidestate.hasMapData && guidestate.hasWiki
                                && guidestate.hasGps && guidestate.hasWeather && guidestate.hasEditData
                                && guidestate.hasPoiSync && guidestate.userDataUpdated && guidestate.namesUpdated)
                            || AppUtils.isNetworkConnected(outer.activity.getApplicationContext())))
                {
                    CityDownloader.startCityUpdate(outer.activity, outer.sku, false, outer.cityId, false);
                    return;
                }
            }
        }
        catch (Exception exception)
        {
            AppUtils.logThrowable(exception, false);
        }
    }

    private GuideState loadTripData() {
        // Stays null and is returned only when buildCityStatus throws.
        GuideState guidestate = null;
        try {
            Context context = outer.activity.getApplicationContext();
            return CityDownloader.buildCityStatus(context, outer.sku, false, outer.cityId, false, false, true);
        }
        catch (Exception exception)
        {
            AppUtils.logThrowable(exception, false);
        }
        return guidestate;
    }
}
