/*
 * Requests the partner single sign-on page. The user's getAddress value is appended as the token
 * without encoding, and the username and destination URL are URL-encoded and appended only when
 * non-empty. queryData is given no parameters, and any exception is logged and gives a null
 * result.
 */
package com.velbevik.api;

import android.content.Context;

import com.velbevik.http.HttpRequests;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.net.URLEncoder;

/**
 * Fetches the partner single sign-on page for the current user.
 */
public final class SsoPage {

    public static HttpResult<String> requestSsoPage(final Context context, final String username, final String destinationUrl) {
        HttpResult<String> result = null;
        try {
            String url = "https://portal.travel-app.example/partner_custom_sso?token=" + AppPreferences.getInstance(context).getUser(context).getAddress(context);
            if (!CommonUtils.isEmpty(username)) url += ("&username=" + URLEncoder.encode(username, "UTF-8"));
            if (!CommonUtils.isEmpty(destinationUrl)) url += ("&destination_url=" + URLEncoder.encode(destinationUrl, "UTF-8"));

            result = HttpRequests.queryData(url, null, context);
        } catch (Exception e) {
            AppUtils.logError(e, false);
        }
        return result;
    }
}
