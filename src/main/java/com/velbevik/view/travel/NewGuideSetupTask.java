/*
 * Prepares a city in the background: it activates an empty guide sku, resets the app state and
 * builds the city's status under the sku ghost_city. On the main thread it opens the travel
 * section with the guide name from that status, passing position and tripId. It then starts a city
 * update unless the status reports that everything is ready.
 */
package com.velbevik.view.travel;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.action.CityDownloader;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;

/**
 * Loads the "ghost_city" status for a city, shows the voyage info, then starts an update if the
 * guide is not fully ready.
 */
final class NewGuideSetupTask extends AsyncTask {
    final int cityId;
    final int position;
    final int pageIndex;
    final boolean forceUpdate;
    final int sortKey;
    final GuideVoyageActivity activity;
    final Context context;
    final int tripId;

    NewGuideSetupTask(int cityId, int position, int pageIndex, boolean forceUpdate, int sortKey,
            GuideVoyageActivity activity,Context context,int tripId) {
        super();
        this.cityId = cityId;
        this.position = position;
        this.pageIndex = pageIndex;
        this.forceUpdate = forceUpdate;
        this.sortKey = sortKey;
        this.activity = activity;
        this.context = context;
        this.tripId = tripId;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // Runs on a worker thread. loadGhostCityData does not throw; it returns null for a
        // negative city id or after an exception.
        return loadGhostCityData();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast holds because doInBackground returns only a GuideState or null.
        GuideState guidestate = (GuideState)result;
        super.onPostExecute(guidestate);
        try {
            // A finishing activity gets neither the section nor an update.
            if (!activity.isFinishing()) {
                String guideName;
                if (guidestate != null) {
                    guideName = guidestate.guideName;
                } else {
                    guideName = null;
                }

                // Voyage info is shown even when the status is null; the guide name is then null.
                TravelActions.openSection(
                        activity, guideName, tripId, position);
                // A null status starts no update, so a failed load only opens the section.
                if (guidestate != null && !guidestate.isAllReady())
                {
                    // The update uses the guide name from the status, not the "ghost_city" sku
                    // used to build it.
                    CityDownloader.startCityUpdate(activity, guidestate.guideName, false, cityId, false);
                    return;
                }
            }
        }
        catch (Exception exception)
        {
            // An exception from opening the section or starting the update is logged and not
            // rethrown.
            AppUtils.logThrowable(exception, false);
        }
    }

    private GuideState loadGhostCityData() {
        GuideState guidestate = null;
        try {
            // A negative cityId skips activation and the reset completely, so the result is null.
            if (cityId < 0) {
                return null;
            }

            // The order is fixed: activation with an empty sku comes first, then the state reset,
            // then the status is built for cityId.
            GuideQueries.activateGuide("", TripDao.getInstance(activity.getApplicationContext()));
            AppState.getInstance(context).reset(context);
            return CityDownloader.buildCityStatus(context, "ghost_city", false, cityId, false, false, true);
        }
        catch (Exception exception)
        {
            AppUtils.logThrowable(exception, false);
        }
        // Reached only after an exception, with guidestate still null.
        return guidestate;
    }
}
