/*
 * Sends screen views and events to the Google Analytics tracker held by the MtripApplication
 * instance. Each call first checks whether the package name contains "com.velbevik". With
 * mtripAppOnly, nothing is sent outside such packages; with externalOnly, nothing is sent inside
 * them. A skipped call returns false.
 */
package com.velbevik.tools;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velbevik.MtripApplication;

import java.net.URLEncoder;
import java.util.Locale;

public final class TrackingHelper {

    public static boolean sendScreenView(String screenName, boolean mtripAppOnly, boolean externalOnly, Context ctx) {
        boolean inMtripApp = ctx.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik");
        if (mtripAppOnly && !inMtripApp) {
            return false;
        } else if (externalOnly && inMtripApp) {
            return false;
        } else {
            // The application context must be a MtripApplication or the cast throws, and this
            // method has no catch.
            Tracker tracker = ((MtripApplication) ctx.getApplicationContext()).getTracker();
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            
            return true;
        }
    }

    public static boolean sendEvent(String category, String action, String label, boolean mtripAppOnly, boolean externalAppOnly, Context ctx) {
        try {
            if (mtripAppOnly && !ctx.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik")) {
                return false;
            } else if (externalAppOnly && ctx.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik")) {
                return false;
            } else {
                Tracker t = ((MtripApplication) ctx.getApplicationContext()).getTracker();
                // The label is URL-encoded as UTF-8, and a null label is sent as an empty string.
                t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label != null ? URLEncoder.encode(label, "UTF-8") : "").build());
                return true;
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return false;
        }
    }

    public static boolean trackEvent(String category, String action, String label, boolean mtripAppOnly, boolean externalAppOnly, Context ctx) {
        return sendEvent(category, action, label, mtripAppOnly, externalAppOnly, ctx);
    }
}
