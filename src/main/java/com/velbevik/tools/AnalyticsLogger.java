/*
 * Turns each analytics call into one info-level log line of the form "event: detail" through
 * record. Each public method picks the event name and builds the detail text from its arguments.
 */
package com.velbevik.tools;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's analytics events locally, in the device log under the tag "Analytics".
 */
public final class AnalyticsLogger {

    static final String TAG = "Analytics";

    private AnalyticsLogger() {
    }

    /**
     * The detail is concatenated as given, so a null argument shows up as the text "null".
     */
    static void record(String event, String detail) {
        Log.i(TAG, event + ": " + detail);
    }

    public static void logActivityView(String screenName) {
        record("view", screenName);
    }

    public static void logTransportView(String transportType) {
        record("transport_view", transportType);
    }

    public static void logUserAction(String action) {
        record("user_action", action);
    }

    public static void logMessage(String message) {
        record("message", message);
    }

    public static void logReportException(String report) {
        record("report", report);
    }

    public static void logCurrency(String currency) {
        record("currency", currency);
    }

    /**
     * For example, method "email", success true and code 200 log "login: email success=true
     * code=200".
     */
    public static void logLogin(String method, boolean success, int code) {
        record("login", method + " success=" + success + " code=" + code);
    }

    public static void logPasswordReset(int code) {
        record("password_reset", "code=" + code);
    }

    public static void logProviderInstall(int errorCode) {
        record("provider_install", "error=" + errorCode);
    }

    public static void logPurchase2(String product, boolean success) {
        record("purchase", product + " success=" + success);
    }

    /**
     * The context is not used. A blank error leaves the error part out, giving "guide
     * success=false cancelled=true" instead of ending with " error=timeout".
     */
    public static void logDownloadEvent(String name, boolean success, boolean cancelled, Context context, String error) {
        record("download", name + " success=" + success + " cancelled=" + cancelled
                + (CommonUtils.isBlank(error) ? "" : " error=" + error));
    }
}
