/*
 * Creates, updates and deletes transports on the api host. Each call builds a Basic Authorization
 * header from the Base64 of the UTF-8 bytes of the user's getAddress value, sends the request
 * through HttpRequests, and returns null after logging any Throwable.
 */
package com.velbevik.api;

import android.content.Context;

import com.velbevik.http.HttpRequests;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.Base64Codec;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Transport HTTP calls.
 */
public final class TransportApi {

    public static HttpResult<String> createTransport(final Context context, final JSONObject transportObjectJson) {
        HttpResult<String> result = null;
        try {
            // Creation always targets the guide path with the literal -1, while update and delete
            // take guideId from the caller.
            String url = "https://api.travel-app.example/v1/guides/-1/transports";
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("Authorization", "Basic " + Base64Codec.encode(AppPreferences.getInstance(context).getUser(context).getAddress(context).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            result = HttpRequests.postJson(url, transportObjectJson, jsonHeader, true, "POST", context);
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return result;
    }

    public static HttpResult<String> updateTransport(final Context context, final JSONObject transportObjectJson, final int guideId, final int transportId) {
        HttpResult<String> result = null;
        try {
            String url = "https://api.travel-app.example/v1/guides/" + guideId + "/transports/" + transportId;
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("Authorization", "Basic " + Base64Codec.encode(AppPreferences.getInstance(context).getUser(context).getAddress(context).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            // Uses the same URL shape as deleteTransport but sends a PUT carrying the caller's
            // JSON body, with no id check before sending.
            result = HttpRequests.postJson(url, transportObjectJson, jsonHeader, true, "PUT", context);
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return result;
    }

    public static HttpResult<String> deleteTransport(final Context context, final int guideId, final int transportId) {
        HttpResult<String> result = null;
        try {
            // Both ids must be positive. With guideId 5 and transportId 0, no request is made and
            // null is returned, the same value a failure gives.
            if (transportId > 0 && guideId > 0) {
                String url = "https://api.travel-app.example/v1/guides/" + guideId + "/transports/" + transportId;
                JSONObject jsonHeader = new JSONObject();
                jsonHeader.put("Authorization", "Basic " + Base64Codec.encode(AppPreferences.getInstance(context).getUser(context).getAddress(context).getBytes(StandardCharsets.UTF_8)));
                // This call sets no Content-Type header, and the body is the empty string passed
                // to send.
                result = HttpRequests.send(url, "", jsonHeader, "DELETE", context);
            }
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return result;
    }
}
