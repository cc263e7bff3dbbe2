/*
 * Sends create, update and delete requests for accommodations to the guides API, each returning
 * the HttpResult from HttpRequests. Every method builds an Authorization header of "Basic " plus
 * the Base64 of the stored profile's getAddress value in UTF-8, read fresh from AppPreferences on
 * each call. Any Throwable, including one thrown while loading the profile, is logged and turned
 * into a null result, so callers must null-check.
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

public final class AccommodationApi {

    /**
     * Posts body as JSON with method POST to the accommodations collection and returns the
     * HttpResult that postJson produces.
     */
    public static HttpResult<String> create(Context context, JSONObject body) {
        try {
            String url = new StringBuilder("https://api.guideapp.example/v1/guides/-1/accommodations")
                    .toString();

            JSONObject header = new JSONObject();
            header.put("Authorization", "Basic " + Base64Codec.encode(
                    AppPreferences.getInstance(context)
                            .loadUserData(context)
                            .getAddress(context)
                            .getBytes(StandardCharsets.UTF_8)));
            header.put("Content-Type", "application/json");

            return HttpRequests.postJson(url, body, header, true, "POST", context);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * Uses PUT on the collection path with accId appended, so accId 7 targets the path ending in
     * /accommodations/7.
     */
    public static HttpResult<String> update(Context context, JSONObject json, int accId) {
        try {
            String url = "https://api.guideapp.example/v1/guides/-1/accommodations/" + accId;

            JSONObject header = new JSONObject();
            header.put("Authorization", "Basic " + Base64Codec.encode(
                    AppPreferences.getInstance(context)
                            .loadUserData(context)
                            .getAddress(context)
                            .getBytes(StandardCharsets.UTF_8)));
            header.put("Content-Type", "application/json");

            return HttpRequests.postJson(url, json, header, true, "PUT", context);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * Deletes through send with an empty string body; unlike create and update, no Content-Type
     * header is added.
     */
    public static HttpResult<String> delete(Context context, int accommodationId) {
        try {
            String url = "https://api.guideapp.example/v1/guides/-1/accommodations/" + accommodationId;

            JSONObject header = new JSONObject();
            header.put("Authorization", "Basic " + Base64Codec.encode(
                    AppPreferences.getInstance(context)
                            .loadUserData(context)
                            .getAddress(context)
                            .getBytes(StandardCharsets.UTF_8)));

            return HttpRequests.send(url, "", header, "DELETE", context);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }
}
