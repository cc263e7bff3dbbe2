/*
 * Decides off the main thread whether a stored guide is worth reopening, then reloads the guide
 * activity on the main thread. onPreExecute sets the activity's isStarted flag, doInBackground
 * calls findFirstAvailableArticle, and onPostExecute acts on the GuideState it returns.
 * onPostExecute clears the flag on every path. The activity passed to the constructor is the only
 * shared state: the task reads its application context on the worker thread and calls back into it
 * on the main thread. A reload happens only when a GuideState came back and the activity is not
 * finishing.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.action.CityDownloader;
import com.velbevik.action.VoyageImporter;
import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.model.Guide;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;

/**
 * Background task that picks a locally stored guide and, if it finds one, reloads the guide
 * list.
 */
final class CheckStoredGuidesTask
    extends AsyncTask
{

    /**
     * The params are ignored; the result is the chosen GuideState or null.
     */
    protected final Object doInBackground(Object[] params)
    {
        return findFirstAvailableArticle();
    }

    protected final void onPostExecute(Object result)
    {
        result = (GuideState)result;
        super.onPostExecute(result);
        // A finishing activity is not reloaded, because reloadRestoring acts on it. A null result
        // means nothing was found to restore.
        if (!activity.isFinishing() && result != null)
        {
            AppUtils.noOpG();
            // The service is checked again because it may have started after the background check.
            // Services are disabled only when it is not running.
            if (DownloadManadgerCTIntentService.isDownloading(activity.getApplicationContext()))
            {
                GuideIAMtripActivity.reloadRestoring(activity);
                activity.isStarted = false;
                return;
            } else
            {
                VoyageImporter.setServicesEnabled(activity, false);
                GuideIAMtripActivity.reloadRestoring(activity);
                activity.isStarted = false;
                return;
            }
        } else
        {
            // isStarted is cleared on every path, including a finishing activity or no result.
            activity.isStarted = false;
            return;
        }
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        // Set before the background work starts so the activity can tell that a check is under
        // way; onPostExecute resets it.
        activity.isStarted = true;
    }

    /**
     * Returns null while the download service runs or when no guide is stored. The first stored
     * guide that is not all ready is returned at once; otherwise the last usable one is kept.
     */
    private GuideState findFirstAvailableArticle()
    {
        GuideState guideState = null;
        try
        {
        	Context context = activity.getApplicationContext();
        	if (DownloadManadgerCTIntentService.isDownloading(context))
            {
                return null;
            }
        	// The skus of the guides already stored on the device. An empty list ends the search
        	// with null before the catalog is loaded.
        	ArrayList<String> localSkus = GuideQueries.getGuideSkus(TripDao.getInstance(context));
        	if(localSkus.isEmpty())
        	{
                return null;
            }        	
            // Walks the catalog in its own order and looks only at guides whose shortName is a
            // local sku. Example: catalog A, B, C with B and C stored; B is usable and all ready,
            // C is not all ready. B is kept, then C is returned.
            for (Guide ctTripList : GuideCatalog.loadGuides(false, "buenos_aires_buenos_aires", activity)) {
                if (localSkus.contains(ctTripList.shortName)) {
                    // A status is built from the application context for each stored guide; its
                    // isUsable and isAllReady decide what is kept and what is returned.
                    GuideState ctGuideState = CityDownloader.buildCityStatus(activity.getApplicationContext(),
                    		ctTripList.shortName, !ctTripList.isAvailable(), -1, false, true, true);
                    if (ctGuideState.isUsable()) {
                        guideState = ctGuideState;
                    }
                    if (!ctGuideState.isAllReady()) {
                        return ctGuideState;
                    }
                }
            }
            return guideState;
        }
        catch (Exception e) {
        	// On failure, the last usable guide found so far is still returned.
        	AppUtils.logThrowable(e, false);
            return guideState;
        }
    }

    /**
     * The activity is held for the task's whole life and is reached from both threads.
     */
    CheckStoredGuidesTask(GuideIAMtripActivity guideiamtripactivity)
    {
        super();
        activity = guideiamtripactivity;
    }

    final GuideIAMtripActivity activity;
}
