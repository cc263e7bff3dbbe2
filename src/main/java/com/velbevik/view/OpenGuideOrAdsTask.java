/*
 * Clears the saved app state and the stored scroll key off the main thread, then opens the ads
 * screen when the database holds advertising pictures and the guide screen otherwise. onPreExecute
 * sets the activity's isStarted flag before the work, and onPostExecute clears it before it
 * navigates.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;

/**
 * Background task that resets the saved app state, then opens either the ads screen or the guide
 * screen, depending on the result.
 */
final class OpenGuideOrAdsTask
    extends AsyncTask
{
    protected final Object doInBackground(Object[] params)
    {
        return loadSyncState();
    }
	
    protected final void onPostExecute(Object value)
    {
        // The value is either the query's answer or false from the failure path of loadSyncState.
        Boolean result = (Boolean)value;
        super.onPostExecute((Object)result);
        // isStarted is set in onPreExecute and cleared here before navigating.
        activity.isStarted = false;
        activity.getApplicationContext();
        if (result.booleanValue())
        {
            AppNavigator.openAds(activity);
            return;
        } else
        {
            AppNavigator.startGuideActivity(activity);
            return;
        }
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        activity.isStarted = true;
    }

    /**
     * Returns false when any step throws, so the flow falls back to the guide screen.
     */
    private Boolean loadSyncState()
    {
        Boolean fallback = Boolean.valueOf(false);
        Context ctx;
        Boolean hasPictures;
        try
        {
        	ctx = activity.getApplicationContext();
            // The state is reset before the query, so both screens start from a cleared state; the
            // saved scroll key is dropped as well.
            AppState.getState(ctx).reset(ctx);
            activity.getPrefs().remove("KY_KEY_SCROLL_STATE");
            // A true answer here sends the flow to the ads screen.
            hasPictures = GuideQueries.hasAdvertisingPictures(TripDao.getInstance(ctx));
        }
        catch(Exception e)
        {
        	AppUtils.logThrowable(e, false);
        	return fallback;
        }
        return hasPictures;
    }

    OpenGuideOrAdsTask(GuideIAMtripActivity guideiamtripactivity)
    {
        super();
        activity = guideiamtripactivity;
    }

    final GuideIAMtripActivity activity;
}
