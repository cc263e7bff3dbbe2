/*
 * Sends account and coupon requests to remote endpoints and turns their replies into integer
 * status codes. Each public method puts device and request fields into a JSON dictionary, encrypts
 * it with AES under a key that is itself DES-CBC-decrypted from three string resources, and sends
 * the Base64 result in an X-mTrip-Dict header. Password reset and coupon validation call OkHttp
 * directly; coupon consumption and every login go through HttpRequests.postMultipart. Validation
 * stores the accepted coupon in encrypted preferences and consumption removes it. The public login
 * methods all delegate to one private routine that, on HTTP 200, replaces the stored user profile
 * with the server's.
 */
package com.velbevik.api;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.download.HttpDownloader;
import com.velbevik.http.HeaderItem;
import com.velbevik.http.HttpRequests;
import com.velbevik.http.HttpResult;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.UserProfile;
import com.velbevik.model.Ancillary;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.Base64Codec;
import com.velbevik.tools.CommonUtils;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static calls, so there is no shared instance state. Exceptions are logged and mapped
 * to return codes instead of being propagated.
 */
public final class AccountApi {

    /**
     * Returns the HTTP status code of the reset call, or -1 when building the request or the
     * network call fails.
     */
    public static int sendPasswordReset(String email, Context context) {
        int result = -1;
        try {
            JSONObject dict = new JSONObject();
            dict.put("device_type", AppPreferences.getInstance(context).deviceInfo);
            dict.put("udid", AppUtils.getNotificationId(context));
            dict.put("email", email);
            dict.put("guide_id", 6399);

            // The key is derived from the same three resources that login uses, so both endpoints
            // share one AES key.
            byte[] dictEncoded = CommonUtils.encryptAes(dict.toString().getBytes(StandardCharsets.UTF_8),
                    CommonUtils.decryptDesCbc(context.getString(R.string.GNVBOAKREWQGTEQO_sk),
                    context.getString(R.string.GNVBOAKREWQGTEQO_em),
                    context.getString(R.string.GNVBOAKREWQGTEQO_ss)));

            Request request = new Request.Builder().url("https://api.example/send_reset_password")
                    .addHeader("X-mTrip-Dict", Base64Codec.encode(dictEncoded)).build();

            // newBuilder derives a client from the shared one but raises both timeouts to 60 s for
            // this call only. The try-with-resources block closes the response.
            try (Response response = HttpDownloader.getClient().newBuilder()
                    .readTimeout(60_000, TimeUnit.MILLISECONDS)
                    .connectTimeout(60_000, TimeUnit.MILLISECONDS)
                    .build().newCall(request).execute()) {
                result = response.code();
            } catch (Throwable ex) {
                // A failed call is logged here and leaves result at -1. Errors while building the
                // dictionary fall through to the outer catch instead.
                AppUtils.logThrowable(ex, true);
            }
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            // Runs on every path, so analytics records the final code, including -1.
            AnalyticsLogger.logPasswordReset(result);
        }

        return result;
    }

    /**
     * Returns 200 when the server echoes the coupon and product, and 801 when a 200 reply is
     * blank, empty or mismatched. Any other HTTP status is passed through unchanged, and 800 is
     * returned after an exception.
     */
    public static Integer validateCoupon(String coupon, String appId, String guideId, Context context) {
        try {
            JSONObject dict = new JSONObject();
            dict.put("device_type", AppPreferences.getInstance(context).deviceInfo);
            dict.put("promo_code", coupon);
            dict.put("product", appId);
            dict.put("guide_sku", guideId);
            dict.put("udid", AppUtils.getNotificationId(context));

            // Uses a different resource triple from login and reset; consumeCoupon uses the same
            // one, so both coupon calls encrypt under one key.
            String dk3des = CommonUtils.decryptDesCbc(context.getString(R.string.AFGNBJOKEWRWMSDF_sk),
                    context.getString(R.string.AFGNBJOKEWRWMSDF_em),
                    context.getString(R.string.AFGNBJOKEWRWMSDF_ss));
            byte[] xmdict = CommonUtils.encryptAes(dict.toString().getBytes(StandardCharsets.UTF_8), dk3des);

            Request request = new Request.Builder().url("https://coupons.example/validate_in_app_coupon")
                    .addHeader("X-mTrip-Dict", Base64Codec.encode(xmdict)).build();

            try (Response response = HttpDownloader.getClient().newBuilder()
                    .readTimeout(60_000, TimeUnit.MILLISECONDS)
                    .connectTimeout(60_000, TimeUnit.MILLISECONDS)
                    .build().newCall(request).execute()) {
                ResponseBody body = response.body();

                if (response.code() == 200) {
                    if (body != null) {
                        String content = body.string();

                        if (!CommonUtils.isBlank(content)) {
                            JSONObject json = new JSONObject(content);

                            // An empty object such as {} is treated like a blank body and yields
                            // 801.
                            if (json.length() > 0) {
                                JSONObject promoCode = json.optJSONObject("promo_code");

                                // Matching is case-insensitive. For example, coupon "ABC" with
                                // reply {"promo_code":{"key":"abc"},"product":appId} passes, while
                                // a reply whose product differs yields 801.
                                if (!CommonUtils.isBlank(promoCode.toString()) &&
                                        promoCode.optString("key").equalsIgnoreCase(coupon) &&
                                        json.optString("product").equalsIgnoreCase(appId)) {
                                    // Saves the accepted coupon encrypted under this preference
                                    // key; consumeCoupon removes the same key after a successful
                                    // consume.
                                    AppPreferences.getInstance(context).putStringEncrypted("KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY", coupon);
                                    return 200;
                                } else {
                                    return 801;
                                }
                            } else {
                                return 801;
                            }
                        } else {
                            return 801;
                        }
                    } else {
                        return response.code();
                    }
                } else {
                    return response.code();
                }
            } catch (Exception iEx) {
                AppUtils.logThrowable(iEx, false);
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }

        // Reached only after one of the two catches has logged an exception.
        return 800;
    }

    /**
     * Sends the same dictionary and key as validateCoupon, but as a multipart POST. An
     * unsuccessful HttpResult returns 800 rather than its status code.
     */
    public static Integer consumeCoupon(String coupon, String appId, String guideId, Context context) {
        try {
            JSONObject dict = new JSONObject();
            dict.put("device_type", AppPreferences.getInstance(context).deviceInfo);
            dict.put("promo_code", coupon);
            dict.put("product", appId);
            dict.put("guide_sku", guideId);
            dict.put("udid", AppUtils.getNotificationId(context));

            String dk3des = CommonUtils.decryptDesCbc(context.getString(R.string.AFGNBJOKEWRWMSDF_sk),
                    context.getString(R.string.AFGNBJOKEWRWMSDF_em),
                    context.getString(R.string.AFGNBJOKEWRWMSDF_ss));
            byte[] xmdict = CommonUtils.encryptAes(dict.toString().getBytes(StandardCharsets.UTF_8), dk3des);
            HeaderItem headerItems = new HeaderItem("X-mTrip-Dict", Base64Codec.encode(xmdict));
            HttpResult result = HttpRequests.postMultipart("https://coupons.example/consume_in_app_coupon", true, null, headerItems, context);

            if (result.isSuccess()) {
                // The body is cast to String, so postMultipart is expected to deliver text here.
                if (CommonUtils.isBlank((String) result.body))
                    return 800;

                JSONObject json = new JSONObject((String) result.body);
                JSONObject promoCode = json.optJSONObject("promo_code");

                if (!CommonUtils.isBlank(promoCode.toString()) &&
                        promoCode.optString("key").equalsIgnoreCase(coupon) &&
                        json.optString("product").equalsIgnoreCase(appId)) {
                    // Clears the coupon stored by validateCoupon only after the server confirms
                    // the same key and product.
                    AppPreferences.getInstance(context).removeEncryptedKey("KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY");
                    return 200;
                } else {
                    return 801;
                }
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }

        return 800;
    }

    /**
     * The method label is not one of the two passwordless labels, so this posts to
     * verify_user_login.
     */
    public static int verifyFacebookLogin(Context context, String fbToken, BaseDao db) {
        return login(context, fbToken, "", "", "", "", "", "", "", db,
                "verifyUserLoginFacebook");
    }

    /**
     * Blank arguments are left out of the dictionary, so callers pass "" for fields they do not
     * use. Returns the final result code, or -1 after any Throwable, and logs analytics exactly
     * once on each path.
     */
    private static int login(final Context context, String fbToken,
                             final String username, String password, final String firstName,
                             final String lastName, final String bookingReference,
                             final String userId, final String authenticationToken,
                             final BaseDao db, final String userLoginMethod) {
        HttpResult loginResult = null;

        try {
            JSONObject dict = new JSONObject();
            AppPreferences appPreferences = AppPreferences.getInstance(context);

            dict.put("device_type", appPreferences.deviceInfo);
            // The language is read from the current locale and normalized before it is sent.
            dict.put("language", AppPreferences.normalizeLanguage(AppPreferences.getCurrentLocale(context).getLanguage()));
            dict.put("udid", AppUtils.getNotificationId(context));
            dict.put("guide_id", 6399);
            dict.put("with_ancillaries", false);

            if (!CommonUtils.isBlank(firstName))
                dict.put("first_name", firstName);

            if (!CommonUtils.isBlank(lastName))
                dict.put("last_name", lastName);

            if (!CommonUtils.isBlank(bookingReference))
                dict.put("booking_reference", bookingReference);

            if (!CommonUtils.isBlank(userId))
                dict.put("id", userId);

            if (!CommonUtils.isBlank(authenticationToken))
                dict.put("authentication_token", authenticationToken);

            String auth0Token = null;

            if (!CommonUtils.isBlank(auth0Token))
                dict.put("auth0_token", auth0Token);

            if (!CommonUtils.isBlank(username))
                dict.put("user_name_or_email", username);

            if (!CommonUtils.isBlank(password))
                dict.put("user_password", password);

            if (!CommonUtils.isBlank(fbToken))
                dict.put("user_facebook_access_token", fbToken);

            byte[] dictEncoded = CommonUtils.encryptAes(dict.toString().getBytes(StandardCharsets.UTF_8),
                    CommonUtils.decryptDesCbc(context.getString(R.string.GNVBOAKREWQGTEQO_sk),
                            context.getString(R.string.GNVBOAKREWQGTEQO_em),
                            context.getString(R.string.GNVBOAKREWQGTEQO_ss)));

            // Only the labels "booking_id" and "name_booking_id", compared case-insensitively,
            // select the passwordless endpoint.
            boolean emptyPasswordLogin = "booking_id".equalsIgnoreCase(userLoginMethod)
                    || "name_booking_id".equalsIgnoreCase(userLoginMethod);
            loginResult = HttpRequests.postMultipart(emptyPasswordLogin ?
                    "https://api.example/verify_user_login_without_password" : "https://api.example/verify_user_login", true, null,
                    new HeaderItem("X-mTrip-Dict", Base64Codec.encode(dictEncoded)), context);

            // Logins without password report 202/203 when the user still has to register
            if (emptyPasswordLogin && (loginResult.code == HttpURLConnection.HTTP_ACCEPTED ||
                    loginResult.code == HttpURLConnection.HTTP_NOT_AUTHORITATIVE))
                loginResult.code = 230;

            // Only an exact 200 updates local data; the remapped 230 and every other code leave
            // stored state untouched.
            if (loginResult.code == HttpURLConnection.HTTP_OK) {
                if (dict.has("push_notification_info"))
                    appPreferences.putBoolean("KEY_HAS_NOTIF_SENDED", true);

                AppPreferences appPrefs = AppPreferences.getInstance(context);
                // Any previously registered user's data is cleared first, so the profile loaded
                // next starts without that user's fields.
                if (AppPreferences.isUserRegistered(context))
                    appPrefs.clearUserData(context, db);

                UserProfile userData = appPrefs.loadUserData(context);
                JSONObject userJson = new JSONObject((String) loginResult.body);

                String authToken = userJson.optString("authentication_token");
                userData.setAddress(authToken, context);
                // Unlike the optString calls, getString throws when "phone" is absent. Control
                // then goes to the catch and the method returns -1, after the old data has already
                // been cleared.
                userData.setPhone(userJson.getString("phone"), context);
                userData.setFirstName(userJson.optString("first_name"), context);
                userData.setLastName(userJson.optString("last_name"), context);
                userData.setAvatarUrl(userJson.optString("username"), context);
                userData.setEmail(userJson.optString("email"), context);
                userData.setNationality(userJson.optString("urlname"), context);
                userData.setPassportNumber(userJson.optString("avatar"), context);
                // optInt yields 0 when "id" is missing, and that id is then used to save the
                // groups.
                userData.userId = userJson.optInt("id");
                JSONArray groups = userJson.optJSONArray("group_infos_array");
                // Groups are saved only when a DAO was supplied.
                if (db != null)
                    GroupInfo.saveFromJson(db, groups, userData.userId, true);
                // The profile is persisted only after every field above has been parsed and set.
                appPrefs.saveUserData(userData, context);

                // Ancillary offers are saved only when the key is present; the group id falls back
                // to 0 when absent.
                if (userJson.has("ancillaries")) {
                    JSONArray ancillaryItems = userJson.optJSONArray("ancillaries");
                    int ancillaryGroupId = userJson.optInt("group_id");
                    Ancillary.saveOffers(ancillaryItems, ancillaryGroupId, null, db);
                }
            }
        } catch (Throwable ex) {
            // The nested finally makes sure analytics is logged even if logThrowable throws. -501
            // marks a failure that happened before any HTTP result existed.
            try {
                AppUtils.logThrowable(ex, true);
            } finally {
                AnalyticsLogger.logLogin(userLoginMethod,
                        loginResult != null && loginResult.code == HttpURLConnection.HTTP_OK,
                        loginResult != null ? loginResult.code : -501);
            }
            return -1;
        }

        // On the normal path loginResult is non-null, because a null result would have thrown
        // above and gone to the catch.
        AnalyticsLogger.logLogin(userLoginMethod, loginResult.code == HttpURLConnection.HTTP_OK, loginResult.code);
        return loginResult.code;
    }

    /**
     * Authenticates with a stored id and authentication token only, which take the password
     * endpoint under the "branch" label.
     */
    public static int branchLogin(Context context, final String id, final String authenticationToken, final BaseDao db) {
        return login(context, "", "", "", "", "", "", id, authenticationToken, db, "branch");
    }

    /**
     * Sends a username and password as user_name_or_email and user_password under the
     * "email_password" label.
     */
    public static int emailLogin(Context context, final String username, final String password, final BaseDao db) {
        return login(context, "", username, password, "", "", "", "", "", db, "email_password");
    }
}
