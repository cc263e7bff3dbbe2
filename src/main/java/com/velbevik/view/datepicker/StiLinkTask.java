/*
 * Requests a single-sign-on link for the stored user in the background and shows it in a web
 * dialog, with a waiting dialog around the request. The user's address string is sent as the token
 * query parameter, and the reply's sso_link field is used when it is non-blank.
 */
package com.velbevik.view.datepicker;

import android.content.Context;
import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.http.HttpRequests;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialog;

import org.json.JSONObject;

final class StiLinkTask extends AsyncTask {
    final BaseMtripActivity activity;

    StiLinkTask(BaseMtripActivity baseMtripActivity) {
        this.activity = baseMtripActivity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchStiLink();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String url = (String) result;
        super.onPostExecute(url);
        BaseMtripActivity baseMtripActivity = this.activity;
        if (baseMtripActivity != null && !baseMtripActivity.isFinishing()) {
            try {
                AnalyticsLogger.logActivityView("Harborjet-sti");
                AppNavigator.showWebDialogNoLink(this.activity.getSupportFragmentManager(), "", url, false);
            } finally {
                // finally keeps the waiting dialog from staying open if logging or showing the
                // page throws.
                WaitingDialog.dismiss(this.activity.getSupportFragmentManager());
            }
        }
    }

    private String fetchStiLink() {
        try {
            Context applicationContext = this.activity.getApplicationContext();
            // A missing profile or a null result throws here and ends in the catch.
            HttpResult queryData = HttpRequests.queryData("https://voyager.example/harborjet_sso?token=" + AppPreferences.getInstance(applicationContext).loadUserData(applicationContext).getAddress(applicationContext), null, applicationContext);
            String optString = new JSONObject((String) queryData.body).optString("sso_link");
            if (!CommonUtils.isBlank(optString)) {
                return optString;
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        // Both a blank sso_link and any exception end here, so the user gets the fixed login page
        // instead.
        return "https://my.harborjet.example/login";
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Without a connection the error is shown and no waiting dialog appears, though the task
        // still runs.
        if (this.activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            WaitingDialog.show(this.activity.getSupportFragmentManager(), 95);
        }
    }
}
