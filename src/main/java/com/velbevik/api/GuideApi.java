/*
 * Builds and sends the guide, tracking and voyage requests as static calls that each read the
 * stored user from AppPreferences, assemble a URL and a JSON header object, and pass them to
 * HttpRequests. The calls to the api host authenticate with an Authorization header holding the
 * Base64 of the UTF-8 bytes of the user's getAddress value. The portal calls put that value into a
 * JSON body instead, encrypt the body with a key that CommonUtils.decryptDesCbc derives from three
 * string resources, Base64-encode the result and send it through HttpRequests.queryData. Every
 * method catches its own failures, logs them and returns null, so callers must null-check the
 * result.
 */
package com.velbevik.api;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.http.HttpRequests;
import com.velbevik.http.HttpResult;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.UserProfile;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.Base64Codec;
import com.velbevik.tools.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Guide-related HTTP calls (create/update/delete guide, tracking, import, voyages, share flight alerts).
 */
public final class GuideApi {

    /**
     * POSTs with no body to the import path for importCode under the current user's id. If the
     * user lookup, header building or request throws, the result stays null.
     */
    public static HttpResult<String> importGuide(final String importCode, final Context context) {
        HttpResult<String> result = null;
        try {
            UserProfile user = AppPreferences.getInstance(context).getUser(context);
            // %d accepts only an integral argument, so user.userId must be one. Otherwise
            // String.format throws IllegalFormatConversionException, and the catch turns that into
            // a null result.
            String url = String.format("https://api.travel-app.example/v1/travelers/%d/guides/import/%s",
                    user.userId, importCode);

            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("Authorization", Base64Codec.encode(user.getAddress(context).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            // The null body means nothing is serialized for this POST. Only deleteGuide passes
            // false as the fourth argument.
            result = HttpRequests.postJson(url, null, jsonHeader, true, "POST", context);
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return result;
    }

    /**
     * Wraps the caller's object under a "flights" key, so the server receives {"flights": {...}}
     * and not the object itself. A null flights argument makes JSONObject.put drop the key, which
     * leaves an empty object.
     */
    public static HttpResult<String> shareFlightAlerts(final Context context, final JSONObject flights) {
        HttpResult<String> result = null;
        try {
            UserProfile user = AppPreferences.getInstance(context).getUser(context);

            JSONObject list = new JSONObject();
            list.put("flights", flights);

            // The guide segment is the literal -1, not a parameter, so every call for a given user
            // goes to the same path.
            String url = String.format("https://api.travel-app.example/v1/travelers/%d/guides/%d/share_flight_alerts",
                    user.userId, -1);

            JSONObject jsonHeader = new JSONObject();
            // The user is read from AppPreferences a second time here, not taken from the user
            // variable above, and only this lookup feeds the Basic header.
            jsonHeader.put("Authorization", "Basic " + Base64Codec.encode(AppPreferences.getInstance(context).getUser(context).getAddress(context).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            result = HttpRequests.postJson(url, list, jsonHeader, true, "POST", context);
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return result;
    }

    /**
     * Serializes the name, both dates, the current group's id and a fixed trip_type into a new
     * guide, then POSTs it to the guides collection.
     */
    public static HttpResult<String> createGuide(final Context ctx, final String guideName, final long guideStartDateTime, final long guideEndDateTime) {
        HttpResult<String> result = null;
        try {
            // The pattern writes a literal Z, not an offset, and the formatter uses the device's
            // default time zone. The values it formats come through CommonUtils.toUtcTime. A new
            // formatter is created on each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat guideDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            JSONObject guideToCreate = new JSONObject();
            guideToCreate.put("name", guideName);
            guideToCreate.put("start_date", guideDateFormatter.format(CommonUtils.toUtcTime(guideStartDateTime)));
            guideToCreate.put("end_date", guideDateFormatter.format(CommonUtils.toUtcTime(guideEndDateTime)));
            // GroupInfo.findCurrent reads the current group through TripDao. If it returns null,
            // the groupId access throws NullPointerException, which is caught below, and the
            // method returns null.
            guideToCreate.put("agency_id", GroupInfo.findCurrent(TripDao.getInstance(ctx)).groupId);
            guideToCreate.put("trip_type", "type_4");

            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("Authorization", "Basic " + Base64Codec.encode(AppPreferences.getInstance(ctx).getUser(ctx).getAddress(ctx).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            result = HttpRequests.postJson("https://api.travel-app.example/v1/guides", guideToCreate, jsonHeader, true, "POST", ctx);
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return result;
    }

    /**
     * Sends the same name and date body as createGuide, without agency_id or trip_type, as a PUT
     * to a guide path whose id is fixed.
     */
    public static HttpResult<String> updateGuide(final Context ctx, final String guideName, final long guideStartDateTime, final long guideEndDateTime) {
        HttpResult<String> result = null;
        try {
            SimpleDateFormat guideDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            JSONObject guideToCreate = new JSONObject();
            guideToCreate.put("name", guideName);
            guideToCreate.put("start_date", guideDateFormatter.format(CommonUtils.toUtcTime(guideStartDateTime)));
            guideToCreate.put("end_date", guideDateFormatter.format(CommonUtils.toUtcTime(guideEndDateTime)));

            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("Authorization", "Basic " + Base64Codec.encode(AppPreferences.getInstance(ctx).getUser(ctx).getAddress(ctx).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            String url = "https://api.travel-app.example/v1/guides/-1";
            // The same postJson helper handles PUT; the method is chosen by the string argument,
            // not by a separate call.
            result = HttpRequests.postJson(url, guideToCreate, jsonHeader, true, "PUT", ctx);
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return result;
    }

    /**
     * Sends a DELETE with no body to the user's guide path. guideId is concatenated as it is, so
     * zero or negative ids are sent without any check, whereas TransportApi.deleteTransport skips
     * ids below 1.
     */
    public static HttpResult<String> deleteGuide(final Context ctx, final int guideId) {
        HttpResult<String> result = null;
        try {
            UserProfile user = AppPreferences.getInstance(ctx).getUser(ctx);
            String url = "https://api.travel-app.example/v1/travelers/" + user.userId + "/guides/" + guideId;
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("Authorization", Base64Codec.encode(user.getAddress(ctx).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            result = HttpRequests.postJson(url, null, jsonHeader, false, "DELETE", ctx);
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return result;
    }

    /**
     * GETs tracking for the guide path with the literal -1, passing an empty string as the body.
     * The catch takes only Exception, not Throwable as the POST methods do, so an Error thrown
     * inside reaches the caller.
     */
    public static HttpResult<String> getTrackingGuide(final Context context) {
        HttpResult<String> result = null;
        try {
            UserProfile user = AppPreferences.getInstance(context).getUser(context);
            String url = String.format("https://api.travel-app.example/v1/guides/%d/tracking",
                    -1);
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("Authorization", Base64Codec.encode(user.getAddress(context).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            result = HttpRequests.send(url, "", jsonHeader, "GET", context);
        } catch (final Exception e) {
            AppUtils.logError(e, false);
        }
        return result;
    }

    /** Posts one position of the traveller to the voyage's tracking. */
    public static HttpResult<String> sendTrackingPoint(final Context context, final int voyageId, final JSONObject point) {
        HttpResult<String> result = null;
        try {
            UserProfile user = AppPreferences.getInstance(context).getUser(context);
            // The caller's voyageId fills the path here, while getTrackingGuide uses a fixed id,
            // so reads and writes of tracking share one path only when voyageId is -1.
            String url = String.format("https://api.travel-app.example/v1/guides/%d/tracking", voyageId);
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("Authorization", "Basic " + Base64Codec.encode(user.getAddress(context).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            // point is sent unchanged as the JSON body; nothing is added to it or checked.
            result = HttpRequests.postJson(url, point, jsonHeader, true, "POST", context);
        } catch (final Exception e) {
            AppUtils.logError(e, false);
        }
        return result;
    }

    /**
     * GETs the voyage approvals listed under the current user's id, with the same header shape as
     * the other calls under the travelers path.
     */
    public static HttpResult<String> getVoyageApprovals(final Context context) {
        HttpResult<String> result = null;
        try {
            UserProfile user = AppPreferences.getInstance(context).getUser(context);
            String url = String.format("https://api.travel-app.example/v1/travelers/%d/voyage_approvals",
                    user.userId);
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("Authorization", Base64Codec.encode(user.getAddress(context).getBytes(StandardCharsets.UTF_8)));
            jsonHeader.put("Content-Type", "application/json");
            result = HttpRequests.send(url, "", jsonHeader, "GET", context);
        } catch (final Exception e) {
            AppUtils.logError(e, false);
        }
        return result;
    }

    /**
     * Fetches the user's voyages from the portal. A JSON body of device details, language, a fixed
     * guide id and the user's getAddress value is encrypted, Base64-encoded and handed to
     * queryData as its only parameter.
     */
    public static HttpResult<String> getUserVoyages(final Context context) {
        HttpResult<String> result = null;
        final String URL = "https://portal.travel-app.example/get_user_voyages_with_transport";
        try {
            final JSONObject content = new JSONObject();
            AppPreferences prefs = AppPreferences.getInstance(context);

            content.put("device_type", prefs.deviceInfo);
            content.put("udid", AppUtils.getUdid(context));
            content.put("app_language", AppPreferences.normalizeLanguage(AppPreferences.getLocale(context).getLanguage()));
            content.put("guide_id", 6399);
            content.put("voyage_content_list", "1");
            content.put("authentication_token", prefs.getUser(context).getAddress(context));

            // The body is serialized once to UTF-8 bytes. The encryption key is derived again on
            // every call from the three string resources, so changing any of them changes what the
            // portal receives.
            final byte[] dataToSend = content.toString().getBytes(StandardCharsets.UTF_8);
            final byte[] params = CommonUtils.encrypt(dataToSend, CommonUtils.decryptDesCbc(context.getString(R.string.PLGRGNNDDAR_sk), context.getString(R.string.PLGRGNNDDAR_em), context.getString(R.string.PLGRGNNDDAR_ss)));
            final String encodedParams = Base64Codec.encode(params);
            // If queryData returns null, reading result.code below throws NullPointerException.
            // The catch logs it, and the method still returns null.
            result = HttpRequests.queryData(URL, encodedParams, context);

            // A 200 alone does not set KEY_HAS_NOTIF_SENDED; the request body must also have a
            // push_notification_info key.
            if (result.code == 200 && content.has("push_notification_info")) {
                prefs.putBoolean("KEY_HAS_NOTIF_SENDED", true);
            }
        } catch (Exception e) {
            // Logging goes through logErrorWithMessage with the URL and the fixed guide id
            // appended. Whether the error is reported is decided by AppUtils.shouldReportErrors,
            // not by the literal false used elsewhere.
            AppUtils.logErrorWithMessage(e, AppUtils.shouldReportErrors(context), URL + "|gid:6399");
        }
        return result;
    }

    /**
     * Fetches one voyage with its visits from the portal. It uses the same encrypt-then-encode
     * body as getUserVoyages, adding voyage_id and two fixed flags.
     */
    public static HttpResult<String> getVoyage(final Context context, final int voyageID, final long timeStampValue) {
        HttpResult<String> result = null;
        final String URL = "https://portal.travel-app.example/get_voyage";
        try {
            final JSONObject content = new JSONObject();
            AppPreferences prefs = AppPreferences.getInstance(context);

            content.put("device_type", prefs.deviceInfo);
            content.put("udid", AppUtils.getUdid(context));
            content.put("voyage_id", voyageID);
            content.put("app_language", AppPreferences.normalizeLanguage(AppPreferences.getLocale(context).getLanguage()));
            content.put("with_visits", 1);
            content.put("remove_last_accommodation_visit", 1);
            content.put("authentication_token", prefs.getUser(context).getAddress(context));
            // timestamp is included only for positive values. Passing 0 or -5 leaves the field out
            // of the request entirely.
            if (timeStampValue > 0) {
                content.put("timestamp", timeStampValue);
            }
            final byte[] dataToSend = content.toString().getBytes(StandardCharsets.UTF_8);
            final byte[] params = CommonUtils.encrypt(dataToSend, CommonUtils.decryptDesCbc(context.getString(R.string.PLGRGNNDDAR_sk), context.getString(R.string.PLGRGNNDDAR_em), context.getString(R.string.PLGRGNNDDAR_ss)));
            final String encodedParams = Base64Codec.encode(params);
            result = HttpRequests.queryData(URL, encodedParams, context);

            // Both 200 and 206 count here, where getUserVoyages accepts only 200, and the same
            // push_notification_info key test applies.
            if ((result.code == 200 || result.code == 206) && content.has("push_notification_info")) {
                prefs.putBoolean("KEY_HAS_NOTIF_SENDED", true);
            }
        } catch (Exception e) {
            AppUtils.logErrorWithMessage(e, AppUtils.shouldReportErrors(context), URL + "|v_id:" + voyageID);
        }
        return result;
    }
}
