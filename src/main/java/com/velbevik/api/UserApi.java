/*
 * Talks to the accounts service for sign-up, sign-in, guide listing and password reset. Each call
 * builds its URL from resolveBaseUrl and a JSON header object holding X-API-KEY, adds a nested
 * JSON body for POSTs, and sends the request through HttpRequests. Failures are logged with the
 * reporting flag set to true and turn into a null result.
 */
package com.velbevik.api;

import android.content.Context;
import android.os.Build;

import com.velbevik.http.HttpRequests;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.Locale;

import org.json.JSONObject;

public final class UserApi {

    /**
     * The field is public and not final, so other code can point every call at another host.
     * resolveBaseUrl returns the same default if it is set to null or empty.
     */
    public static String baseUrl = "https://accounts.guide-service.example/api/v1";

    // Falls back to the default profile service when no base URL is configured.
    private static String resolveBaseUrl() {
        if (!CommonUtils.isEmpty(UserApi.baseUrl)) return UserApi.baseUrl;
        return "https://accounts.guide-service.example/api/v1";
    }

    /**
     * Sends the account fields under "user" and the device description under "device", so the body
     * is {"user": {...}, "device": {...}}, with subscribed as a JSON boolean. This is the only
     * call here that adds the app-* headers.
     */
    public static HttpResult<String> signUp(final String first_name, final String last_name, final String password, final String country, final String selectedCity, final String email, final boolean subscribed, final Context ctx) {
        HttpResult<String> result = null;
        try {
            final JSONObject json_user = new JSONObject();
            json_user.put("email", email);
            json_user.put("first_name", first_name);
            json_user.put("last_name", last_name);
            json_user.put("password", password);
            json_user.put("home_city", selectedCity);
            json_user.put("country", country);
            json_user.put("subscribed", subscribed);

            final JSONObject json_device = new JSONObject();
            json_device.put("udid", AppUtils.getUdid(ctx));
            json_device.put("system", "mobile_app");
            json_device.put("platform", "android");
            json_device.put("type", AppUtils.isTablet(ctx) ? "tablet" : "phone");
            json_device.put("campaign", "mobile app sign up - android");
            // Locale.toString gives forms such as en_US, with an underscore, not a hyphenated
            // language tag.
            json_device.put("locale", Locale.getDefault().toString());

            final JSONObject requestData = new JSONObject();
            requestData.put("user", json_user);
            requestData.put("device", json_device);

            final String url = resolveBaseUrl() + "/user";
            final JSONObject headers = new JSONObject();
            headers.put("X-API-KEY", "YOUR_API_KEY");
            headers.put("app-version", AppUtils.getAppVersion(ctx));
            headers.put("app-os", "android");
            headers.put("app-os-version", Build.VERSION.RELEASE);
            headers.put("app-fbMode", "standard");

            result = HttpRequests.postJson(url, requestData, headers, true, "POST", ctx);
        } catch (Throwable t) {
            AppUtils.logError(t, true);
        }
        return result;
    }

    /**
     * Places the credentials under auth_request next to the same device block signUp sends, and
     * sets only the X-API-KEY header.
     */
    public static HttpResult<String> authenticate(final String email, final String password, final Context ctx) {
        HttpResult<String> result = null;
        try {
            final JSONObject authRequest = new JSONObject();
            authRequest.put("email", email);
            authRequest.put("password", password);

            final JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("udid", AppUtils.getUdid(ctx));
            deviceInfo.put("system", "mobile_app");
            deviceInfo.put("platform", "android");
            deviceInfo.put("type", AppUtils.isTablet(ctx) ? "tablet" : "phone");
            deviceInfo.put("locale", Locale.getDefault().toString());
            deviceInfo.put("campaign", "mobile app sign up - android");

            final JSONObject bodyJson = new JSONObject();
            bodyJson.put("auth_request", authRequest);
            bodyJson.put("device", deviceInfo);

            final String url = resolveBaseUrl() + "/user/auth";
            final JSONObject headers = new JSONObject();
            headers.put("X-API-KEY", "YOUR_API_KEY");

            result = HttpRequests.postJson(url, bodyJson, headers, true, "POST", ctx);
        } catch (Throwable t) {
            AppUtils.logError(t, true);
        }
        return result;
    }

    /**
     * GETs the user's guides, identifying the user through the uuid and user-auth-token headers
     * and sending no body. A null token or uuid makes JSONObject.put drop that header.
     */
    public static HttpResult<String> getUserGuides(final String userAuthToken, final String userUuid, final Context ctx) {
        HttpResult<String> result = null;
        try {
            final String url = resolveBaseUrl() + "/user/guides";

            final JSONObject headers = new JSONObject();
            headers.put("X-API-KEY", "YOUR_API_KEY");
            headers.put("uuid", userUuid);
            headers.put("user-auth-token", userAuthToken);
            headers.put("User-Agent", "Android");

            result = HttpRequests.send(url, "", headers, "GET", ctx);
        } catch (Throwable t) {
            AppUtils.logError(t, true);
        }
        return result;
    }

    /**
     * POSTs only the email. The response is returned unchanged for the caller to interpret.
     */
    public static HttpResult<String> requestPasswordReset(final String email, final Context ctx) {
        HttpResult<String> result = null;
        try {
            final String url = resolveBaseUrl() + "/user/request_user_password_reset";
            final JSONObject bodyJson = new JSONObject();
            bodyJson.put("email", email);

            final JSONObject headers = new JSONObject();
            headers.put("X-API-KEY", "YOUR_API_KEY");

            result = HttpRequests.postJson(url, bodyJson, headers, true, "POST", ctx);
        } catch (Throwable t) {
            AppUtils.logError(t, true);
        }
        return result;
    }
}
