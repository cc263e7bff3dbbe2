/*
 * Calls the current traveler's journal endpoints: list, fetch, create, update, delete and PDF
 * download. Every URL embeds the userId of the profile loaded from AppPreferences. Every request
 * carries an Authorization header built from the Base64 of that profile's getAddress value:
 * getJournalPdf and updateJournal prefix it with "Basic ", while the other methods send the Base64
 * text alone. All methods log failures and return null instead of throwing.
 */
package com.velbevik.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velbevik.action.AppPaths;
import com.velbevik.http.HttpRequests;
import com.velbevik.http.HttpResult;
import com.velbevik.model.UserProfile;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.Base64Codec;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Suppresses the lint warning for String.format without an explicit Locale, which every URL and
 * path builder here uses.
 */
@SuppressLint("DefaultLocale")
public final class JournalApi {

    /**
     * Serves a cached PDF at graphicsDir/journals/<id>.pdf when it exists, returning a result
     * built locally with code 200 and the file path as body, with no network call; otherwise GETs
     * the PDF into that same path through sendToFile, so the next call for that id is served
     * locally.
     */
    public static HttpResult<String> getJournalPdf(int journalId, Context context) {
        try {
            String localFile = String.format("%s/journals/%d.pdf", AppPaths.getInstance(context).getGraphicsDir(), journalId);

            if (new File(localFile).exists()) {
                HttpResult<String> result = new HttpResult<>();
                result.code = 200;
                result.body = localFile;

                return result;
            }

            String urlPattern = String.format("https://api.guideapp.example/v1/travelers/%d/journals/%d/pdf",
                    AppPreferences.getInstance(context).loadUserData(context).userId, journalId);

            JSONObject authParams = new JSONObject();
            authParams.put("Authorization", "Basic " + Base64Codec.encode(
                    AppPreferences.getInstance(context).loadUserData(context).getAddress(context).getBytes(StandardCharsets.UTF_8))
            );

            authParams.put("Content-Type", "application/json");

            return HttpRequests.sendToFile(urlPattern, "", authParams, "GET", localFile, context);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    /**
     * Sends body with PUT to the journal's path under the current userId, so userId 3 and id 9
     * give a path ending in /travelers/3/journals/9.
     */
    public static HttpResult<String> updateJournal(int id, JSONObject body, Context context) {
        try {

            String url = String.format("https://api.guideapp.example/v1/travelers/%d/journals/%d",
                    AppPreferences.getInstance(context)
                            .loadUserData(context).userId, id);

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
     * Loads the profile once and reuses it for both URL and header; the DELETE goes through
     * postJson with a null body and false as the fourth argument.
     */
    public static HttpResult<String> deleteJournal(int jourId, Context context) {
        try {
            UserProfile profile = AppPreferences.getInstance(context).loadUserData(context);

            String url = String.format("https://api.guideapp.example/v1/travelers/%d/journals/%d",
                    profile.userId, jourId);

            JSONObject authParams = new JSONObject();
            authParams.put("Authorization", Base64Codec.encode(
                    profile.getAddress(context).getBytes(StandardCharsets.UTF_8)));

            authParams.put("Content-Type", "application/json");

            return HttpRequests.postJson(url, null, authParams, false, "DELETE", context);

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }

    /**
     * Lists the traveler's journals with a GET via send and an empty body; only exceptions, not
     * errors, are caught, and they are logged with the reachability flag.
     */
    public static HttpResult<String> getJournals(Context context) {
        try {
            UserProfile profile = AppPreferences.getInstance(context).loadUserData(context);

            String urlPattern = String.format("https://api.guideapp.example/v1/travelers/%d/journals", profile.userId);

            JSONObject authParams = new JSONObject();
            authParams.put("Authorization", Base64Codec.encode(
                    profile.getAddress(context).getBytes(StandardCharsets.UTF_8)));

            authParams.put("Content-Type", "application/json");

            return HttpRequests.send(urlPattern, "", authParams, "GET", context);
        } catch (Exception e) {
            AppUtils.logThrowable(e, AppUtils.isInternetReachable(context), "getJournals list ");
        }

        return null;
    }

    public static HttpResult<String> getJournal(int journalId, Context context) {
        // Non-positive ids return null at once, with no profile load or request.
        if (journalId <= 0) return null;

        try {

            UserProfile profile = AppPreferences.getInstance(context).loadUserData(context);

            String url = String.format("https://api.guideapp.example/v1/travelers/%d/journals/%d", profile.userId, journalId);

            JSONObject authParams = new JSONObject();
            authParams.put("Authorization", Base64Codec.encode(profile.getAddress(context).getBytes(StandardCharsets.UTF_8)));
            authParams.put("Content-Type", "application/json");

            return HttpRequests.send(url, "", authParams, "GET", context);

        } catch (Exception e) {
            AppUtils.logThrowable(e, AppUtils.isInternetReachable(context), "getJournals:" + String.valueOf(journalId));
        }

        return null;
    }

    /**
     * Takes context before json, unlike the other methods here, and POSTs json to the traveler's
     * journals collection.
     */
    public static HttpResult<String> createJournal(Context context, JSONObject json) {

        try {

            UserProfile profile = AppPreferences.getInstance(context).loadUserData(context);

            String url = String.format("https://api.guideapp.example/v1/travelers/%d/journals", profile.userId);

            JSONObject authParams = new JSONObject();
            authParams.put("Authorization", Base64Codec.encode(profile.getAddress(context).getBytes(StandardCharsets.UTF_8)));
            authParams.put("Content-Type", "application/json");

            return HttpRequests.postJson(url, json, authParams, true, "POST", context);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }
}
