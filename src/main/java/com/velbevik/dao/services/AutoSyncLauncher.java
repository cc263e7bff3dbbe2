/*
 * Turns sync requests from the rest of the app into intents for AutoSyncManadgerIntentService and
 * enqueues them through the service's enqueue method. Each intent carries an integer under the
 * "action" extra, plus any extras that request needs. Only startAutoSync and requestInitialSync go
 * through dispatchSync, which checks the network first and, when offline, records a pending
 * request in AppPreferences instead of enqueuing. Every other method enqueues straight away. Every
 * method catches exceptions and passes them to AppUtils.logThrowable, so callers never see a
 * failure.
 */
package com.velbevik.dao.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.browse.BaseGuideBrowserListActivity;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.map.BaseGuideBrowserMapActivity;
import com.velbevik.view.more.MorePanelListActivity;
import com.velbevik.view.poi.BaseBrowsePoiActivity;
import com.velbevik.view.trip.MyTripActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripGeniusActivity;

public final class AutoSyncLauncher {
    /**
     * Lance le service de synchronisation
     */
    public static void startAutoSync(Context context) {
        // The preference gates only this entry point; when auto sync is off, nothing is enqueued
        // and no pending flag is recorded.
        if (AppPreferences.isAutoSyncEnabled(context)) {
            dispatchSync(context, 0);
        }
    }

    /**
     * Lance le service de synchronisation
     */
    private static void dispatchSync(Context context, int action) {

        if (context == null)
            return;

        try {
            // Offline requests are not queued; the flag set here keeps the request so it can be
            // made later. Actions 0 and 9 use a different flag from every other action; for
            // example, requestInitialSync's 10 goes through enableUserAskSync.
            if (!AppUtils.isNetworkConnected(context)) {
                // Pas de reseau : on memorise la demande de synchro.
                if (action == 0 || action == 9) {
                    AppPreferences.setUserAskSyncJ(context, true);
                } else {
                    AppPreferences.enableUserAskSync(context);
                }
                return;
            }

            // Both pending flags are cleared before enqueuing, so a request stored while offline
            // is not kept once a sync is actually enqueued.
            AppPreferences.setUserAskSync(context, false);
            AppPreferences.setUserAskSyncJ(context, false);
            Intent intent = new Intent(context, AutoSyncManadgerIntentService.class);
            intent.putExtra("action", action);
            AutoSyncManadgerIntentService.enqueue(context, intent);

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public static void startQuickSync(Context context) {
        startSyncAction(context, 14);
    }

    /**
     * Lance le service de synchronisation
     */
    public static void startSyncAction(Context context, int action) {
        // Unlike dispatchSync, this neither checks the network nor touches the pending flags, and
        // the action code is passed through unchanged; the shorthand methods in this class differ
        // only in the code they pass.
        try {
            Intent intent = new Intent(context, AutoSyncManadgerIntentService.class);
            intent.putExtra("action", action);
            AutoSyncManadgerIntentService.enqueue(context, intent);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public static void requestLightSync(Context context) {
        startSyncAction(context, 12);
    }

    /**
     * Enqueues action 16 with the three caller flags plus a fixed voy_id of -1 and voy_id1 of
     * false. When resync is true, a second intent with action 8, the same one requestFullSync
     * sends, is enqueued after it; if the first enqueue throws, that follow-up is skipped.
     */
    public static void startForcedSync(Context context, boolean resync, boolean forceDownload, boolean forceAllGuides) {

        try {
            Intent intent = new Intent(context, AutoSyncManadgerIntentService.class);

            intent.putExtra("action", 16);
            intent.putExtra("FORCE_DL_ALL_GUIDE", forceAllGuides);
            intent.putExtra("voy_id", -1);
            intent.putExtra("voy_id1", false);
            intent.putExtra("FORCE_DL", forceDownload);

            AutoSyncManadgerIntentService.enqueue(context, intent);

            if (resync) {
                startSyncAction(context, 8);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public static void requestFullSync(Context context) {
        startSyncAction(context, 8);
    }

    public static void requestExtendedSync(Context context) {
        startSyncAction(context, 455);
    }

    public static void requestSettingsSync(Context context) {
        startSyncAction(context, 54);
    }

    public static void startChineseCharsetSync(Context context, String forceThisGuide) {
        try {
            Intent intent = new Intent(context, AutoSyncManadgerIntentService.class);
            intent.putExtra("action", 15);
            intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", forceThisGuide);
            AutoSyncManadgerIntentService.enqueue(context, intent);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public static void requestPartialSync(Context context) {
        startSyncAction(context, 11);
    }

    public static void requestRestoreSync(Context context) {
        startSyncAction(context, 11342);
    }

    /**
     * Classifies the calling screen into three booleans for action 6: action3 is true when the
     * screen is none of the POI, guide-list or guide-map browser bases; action6 for GuideActivity
     * or MorePanelListActivity; action7 for those two plus the trip screens. A GuideActivity, for
     * example, sets both action6 and action7.
     */
    public static void startActivitySync(Activity activity) {
        try {
            boolean notBrowsing = !(activity instanceof BaseBrowsePoiActivity)
                    && !(activity instanceof BaseGuideBrowserListActivity)
                    && !(activity instanceof BaseGuideBrowserMapActivity);

            boolean guideactivity = activity instanceof GuideActivity || activity instanceof MorePanelListActivity;
            boolean ishome = activity instanceof TripActivity
                    || activity instanceof MyTripActivity
                    || activity instanceof GuideActivity
                    || activity instanceof MorePanelListActivity
                    || activity instanceof TripGeniusActivity;

            Intent intent = new Intent(activity, AutoSyncManadgerIntentService.class);
            intent.putExtra("action", 6);
            intent.putExtra("action3", notBrowsing);
            intent.putExtra("action6", guideactivity);
            intent.putExtra("action7", ishome);
            AutoSyncManadgerIntentService.enqueue(activity, intent);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Sends action 3 with the caller's four values under their own keys, and action_import always
     * set to true.
     */
    public static void startImportSync(Context context, boolean gingerbread, boolean counter, boolean kitnew, String kitnewSk2) {
        try {
            Intent intent = new Intent(context, AutoSyncManadgerIntentService.class);
            intent.putExtra("action", 3);
            intent.putExtra("GINGERBREAD", gingerbread);
            intent.putExtra("KITNEW", kitnew);
            intent.putExtra("KITNEWSK2", kitnewSk2);
            intent.putExtra("COUNTER", counter);
            intent.putExtra("action_import", true);
            AutoSyncManadgerIntentService.enqueue(context, intent);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Goes through dispatchSync without the auto-sync preference check, so it enqueues whenever
     * the network is up and is stored as pending otherwise.
     */
    public static void requestInitialSync(Context context) {
        dispatchSync(context, 10);
    }
}
