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
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
        return loadSyncState();
    }
	
    protected final void onPostExecute(Object paramObject)
    {
        Boolean result = (Boolean)paramObject;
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
        Boolean flag1 = Boolean.valueOf(false);
        Context ctx1;
        Boolean flag;
        try
        {
        	ctx1 = activity.getApplicationContext();
            AppState.getState(ctx1).reset(ctx1);
            activity.getPrefs().remove("KY_KEY_SCROLL_STATE");
            flag = GuideQueries.hasAdvertisingPictures(TripDao.getInstance(ctx1));
        }
        catch(Exception e)
        {
        	AppUtils.logThrowable(e, false);
        	return flag1;
        }
        return flag;
    }

    OpenGuideOrAdsTask(GuideIAMtripActivity guideiamtripactivity)
    {
        super();
        activity = guideiamtripactivity;
    }

    final GuideIAMtripActivity activity;
}
