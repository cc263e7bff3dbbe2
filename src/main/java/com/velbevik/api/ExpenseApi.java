/*
 * Wraps the trip expense endpoints of the guides API: create, list, update, delete and
 * send-by-email. Each method formats the URL from the trip id, plus the expense id where one
 * expense is targeted. It builds a Basic Authorization header from the Base64 of the stored
 * profile's getAddress value, adds a JSON Content-Type and hands off to HttpRequests. Failures of
 * any kind are logged and the method falls through to return null.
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

public final class ExpenseApi {

    /**
     * String.format fills scheme, host path and both ids, so tripId 12 and expenseId 5 give a path
     * ending in /12/expenses/5; deletion goes through send with an empty body.
     */
    public static HttpResult<String> deleteExpense(int tripId, int expenseId, Context context) {
        try {

            String url = String.format("%s://%s/%d/expenses/%d", "https", "api.guideapp.example/v1/guides", tripId, expenseId);

            JSONObject authParams = new JSONObject();
            authParams.put("Authorization", "Basic " + Base64Codec.encode(
                    AppPreferences.getInstance(context)
                            .loadUserData(context)
                            .getAddress(context)
                            .getBytes(StandardCharsets.UTF_8))
            );

            authParams.put("Content-Type", "application/json");

            return HttpRequests.send(url, "", authParams, "DELETE", context);

        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions end here; control then reaches
            // the shared return null below.
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    /**
     * Sends body with PUT to the same per-expense path that deleteExpense builds, so userExpenseId
     * addresses one expense under tripId.
     */
    public static HttpResult<String> updateExpense(int tripId, int userExpenseId, JSONObject body, Context context) {
        try {

            String url = String.format("%s://%s/%d/expenses/%d", "https", "api.guideapp.example/v1/guides", tripId, userExpenseId);

            JSONObject authParams = new JSONObject();
            authParams.put("Authorization", "Basic " + Base64Codec.encode(
                    AppPreferences.getInstance(context)
                            .loadUserData(context)
                            .getAddress(context)
                            .getBytes(StandardCharsets.UTF_8))
            );

            authParams.put("Content-Type", "application/json");

            return HttpRequests.postJson(url, body, authParams, true, "PUT", context);

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    /**
     * Creates an expense by POSTing body to the trip's expenses collection, the path without an
     * expense id.
     */
    public static HttpResult<String> createExpense(int tripId, JSONObject body, Context context) {
        try {

            String url = String.format("%s://%s/%d/expenses", "https", "api.guideapp.example/v1/guides", tripId);

            JSONObject authParams = new JSONObject();
            authParams.put("Authorization", "Basic " + Base64Codec.encode(
                    AppPreferences.getInstance(context)
                            .loadUserData(context)
                            .getAddress(context)
                            .getBytes(StandardCharsets.UTF_8))
            );

            authParams.put("Content-Type", "application/json");

            return HttpRequests.postJson(url, body, authParams, true, "POST", context);

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    /**
     * Lists expenses with a GET issued through postJson, passing an empty JSONObject as the body
     * argument.
     */
    public static HttpResult<String> listExpenses(int tripId, Context context) {
        try {
            String url = String.format("%s://%s/%d/expenses", "https", "api.guideapp.example/v1/guides", tripId);

            JSONObject body = new JSONObject();
            JSONObject authParams = new JSONObject();

            authParams.put("Authorization", "Basic " + Base64Codec.encode(
                    AppPreferences.getInstance(context)
                            .loadUserData(context)
                            .getAddress(context)
                            .getBytes(StandardCharsets.UTF_8))
            );

            authParams.put("Content-Type", "application/json");

            return HttpRequests.postJson(url, body, authParams, true, "GET", context);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    /**
     * Builds its own body with exactly two fields, email and language, and POSTs it to the trip's
     * send_to_email path; org.json drops a key whose value is null, so a null email or language is
     * simply left out.
     */
    public static HttpResult<String> sendExpensesByEmail(int tripId, String email, String language, Context context) {
        try {

            String url = String.format("%s://%s/%d/expenses/send_to_email", "https", "api.guideapp.example/v1/guides", tripId);

            JSONObject authParams = new JSONObject();
            authParams.put("Authorization", "Basic " + Base64Codec.encode(
                    AppPreferences.getInstance(context)
                            .loadUserData(context)
                            .getAddress(context)
                            .getBytes(StandardCharsets.UTF_8))
            );

            authParams.put("Content-Type", "application/json");

            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("language", language);

            return HttpRequests.postJson(url, body, authParams, true, "POST", context);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }
}
