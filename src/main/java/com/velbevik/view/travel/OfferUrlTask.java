/*
 * Fetches the URL of an offer by type and id off the main thread, then shows it in a web dialog
 * without a link on the main thread. The lookup uses only the offer type and id. loadDescription
 * returns an empty string on failure, which onPostExecute treats as nothing to show.
 */
package com.velbevik.view.travel;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Ancillary;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

/**
 * Looks up an offer URL in the background and shows it in a web dialog.
 */
final class OfferUrlTask extends AsyncTask {
    final String offerType;
    final BaseMtripActivity activity;
    final int offerId;
    final long fromTime;
    final long toTime;
    final int count;

    OfferUrlTask(String offerType,BaseMtripActivity activity,int offerId,
            long fromTime,long toTime,int count) {
        super();
        this.offerType = offerType;
        this.activity = activity;
        this.offerId = offerId;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.count = count;
    }

    @Override
    protected final Object doInBackground(Object [] params) {
        return loadDescription();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast holds because loadDescription returns either the lookup's String or the empty
        // default.
        String url = (String)result;
        super.onPostExecute(url);
        // A blank or null result, including the "" returned on failure, opens no dialog.
        if (!CommonUtils.isBlank(url))
        {
            AppNavigator.showWebDialogNoLink(activity.getSupportFragmentManager(), null, url, true);
        }
    }

    private String loadDescription() {
        Object url = "";
        try {
            Context context = activity.getApplicationContext();
            // On an exception, url keeps its initial value "".
            url = Ancillary.getOfferUrl(offerType, TripDao.getInstance(context), offerId);
        }
        catch (Exception exception)
        {
            AppUtils.logThrowable(exception, false);
        }
        return ((String) (url));
    }
}
