/*
 * Fetches a single-sign-on link for a menu item whose URL carries username and url query
 * parameters, then shows it in a web dialog. onPreExecute shows a waiting dialog, fetchSsoLink
 * runs the request in the background, and onPostExecute opens the link and dismisses the waiting
 * dialog.
 */
package com.velbevik.view.datepicker;

import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.http.HttpResult;
import com.velbevik.api.SsoPage;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialog;

import java.util.HashMap;

import org.json.JSONObject;

final class SsoLinkTask extends AsyncTask {
    final VoyageMenuItem item;
    final BaseMtripActivity activity;

    SsoLinkTask(VoyageMenuItem voyageMenuItem, BaseMtripActivity baseMtripActivity) {
        this.item = voyageMenuItem;
        this.activity = baseMtripActivity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchSsoLink();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String url = (String) result;
        super.onPostExecute(url);
        BaseMtripActivity baseMtripActivity = this.activity;
        if (baseMtripActivity != null && !baseMtripActivity.isFinishing()) {
            try {
                AnalyticsLogger.logActivityView("Harborjet-sso");
                AppNavigator.showWebDialogNoLink(this.activity.getSupportFragmentManager(), "", url, false);
            } finally {
                // Dismissal sits in finally, so the waiting dialog closes even if logging or
                // opening the web dialog throws.
                WaitingDialog.dismiss(this.activity.getSupportFragmentManager());
            }
        }
    }

    private String fetchSsoLink() {
        try {
            HashMap<String, String> parseQueryParams = AppUtils.parseQueryParams(this.item.url);
            HttpResult requestSsoPage = SsoPage.requestSsoPage(this.activity.getApplicationContext(), parseQueryParams.get("username"), parseQueryParams.get("url"));
            // With no result, or a blank sso_link in the JSON body, the link is built from the
            // fixed base address plus the url parameter; for example, url=booking gives the base
            // followed by "booking".
            if (requestSsoPage != null) {
                String optString = new JSONObject((String) requestSsoPage.body).optString("sso_link");
                if (!CommonUtils.isBlank(optString)) {
                    return optString;
                }
            }
            return "https://www.harborjet.example/" + parseQueryParams.get("url");
        } catch (Exception e) {
            // Any exception, such as a body that is not JSON, yields the bare base address.
            AppUtils.logThrowable(e, false);
            return "https://www.harborjet.example/";
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The waiting dialog shows only when the network check passes, and the check does not
        // cancel the task.
        if (this.activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            WaitingDialog.show(this.activity.getSupportFragmentManager(), 95);
        }
    }
}
