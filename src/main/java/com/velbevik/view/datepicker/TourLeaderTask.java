/*
 * Fetches a tour-leader page link in the background and shows it in a web dialog, with a waiting
 * dialog shown before the request and dismissed afterwards. The response body itself is the link,
 * and an empty string means none was found.
 */
package com.velbevik.view.datepicker;

import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.http.HttpResult;
import com.velbevik.api.GuideApi;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialog;

final class TourLeaderTask extends AsyncTask {
    final BaseMtripActivity activity;

    TourLeaderTask(BaseMtripActivity baseMtripActivity) {
        this.activity = baseMtripActivity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchTourLeaderLink();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String url = (String) result;
        super.onPostExecute(url);
        BaseMtripActivity baseMtripActivity = this.activity;
        if (baseMtripActivity != null && !baseMtripActivity.isFinishing()) {
            try {
                // An empty link opens nothing and logs no view; the finally block still dismisses
                // the waiting dialog.
                if (!CommonUtils.isBlank(url)) {
                    AnalyticsLogger.logActivityView("Tour-leader");
                    AppNavigator.showWebDialogNoLink(this.activity.getSupportFragmentManager(), "", url, false);
                }
            } finally {
                WaitingDialog.dismiss(this.activity.getSupportFragmentManager());
            }
        }
    }

    private String fetchTourLeaderLink() {
        try {
            TripDao.getInstance(this.activity.getApplicationContext());
            AppState.isFeatureEnabled();
            HttpResult trackingGuide = GuideApi.getTrackingGuide(this.activity.getApplicationContext());
            // A null result, a blank body or any exception all fall through to the empty string.
            if (trackingGuide != null) {
                // The body is cast to String, so a non-string body throws and is logged.
                String link = (String) trackingGuide.body;
                if (!CommonUtils.isBlank(link)) {
                    return link;
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return "";
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The waiting dialog appears only after the network check passes; otherwise the check
        // shows its own error and does not stop the task.
        if (this.activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            WaitingDialog.show(this.activity.getSupportFragmentManager(), 95);
        }
    }
}
