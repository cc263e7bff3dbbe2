/*
 * Fetches one voyage from the server, stores it locally and reports each step as a local broadcast
 * on a shared intent with request code 16. syncVoyage uses stored timestamps to decide whether a
 * fetch is due and sends the last update stamp with the request. An exact 200 response triggers a
 * full import, while other success codes only update the existing rows. Afterwards it reschedules
 * the location job, toggles services, and sends a final status derived from updateStatus and
 * success.
 */
package com.velbevik.dao.services.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.action.AppPaths;
import com.velbevik.http.HttpResult;
import com.velbevik.action.VoyageImporter;
import com.velbevik.api.GuideApi;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.dao.services.LocationJobService;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.UserProfile;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.Voyage;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.services.EventVisitReceiver;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import org.json.JSONObject;

public class VoyageSync {

    /**
     * Extras are put on this single instance, so each send overwrites the extras left by the
     * previous one.
     */
    private static final Intent voyageIntent = new Intent("ba7.ar.gob.buenosaires.baturismo");

    public static void sendFinishedBroadcast(final Context context) {
        voyageIntent.putExtra("fbMode", 122);
        voyageIntent.putExtra("rq_code", 16);
        LocalBroadcastManager.getInstance(context).sendBroadcast(voyageIntent);
    }



    /**
     * Sends status 121 and tolerates a null service.
     */
    private static void sendFailedStatus(final AutoSyncManadgerIntentService autoSync) {
        if (autoSync == null) {
            return;
        }
        autoSync.sendStatus(voyageIntent, 121, 16);
    }

    public static void syncVoyage(final AutoSyncManadgerIntentService autoSync, final ProgressCallback progressCallback,
                                  final Context context, int voyageId, boolean backgroundSync, final boolean checkAlways,
                                  final boolean isExtendedSync) {
        boolean success = false;
        boolean shouldUpdate = false;
        boolean doRefreshVisitAlarm = false;
        // Starting at 502 means an exception, or a path that never changes the value, ends in the
        // 502 branch of the final switch.
        int updateStatus = 502;
        new EmptyHolder();
        final TripDao tripDao = TripDao.getInstance(context);
        try {
            // Any id of zero or below is turned into -1 before the queries.
            if (voyageId <= 0) {
                AppState.isFeatureEnabled();
                voyageId = -1;
            }
            final AppPreferences prefs = AppPreferences.getInstance(context);
            final long[] timeStamps = VoyageQueries.getVoyageTimestamps(tripDao, voyageId);
            if (!checkAlways) {
                // timeStamps[1] is read as seconds. The refresh case holds when online and either
                // the value is below 2 or at least 120 seconds have passed. For example, a stamp
                // 300 seconds old gives 300 >= 120, which is true.
                doRefreshVisitAlarm = (AppUtils.isNetworkConnected(context) && (timeStamps[1] < 2 || CommonUtils.secondsBetween(timeStamps[1] * 1000, System.currentTimeMillis()) >= 2 * 60l));
                Integer.valueOf(voyageId);
                shouldUpdate = VoyageQueries.isShouldUpdate(tripDao, voyageId);
            }
            // If none of the three flags holds, nothing is fetched, and updateStatus stays 502, so
            // 502 is reported.
            if (doRefreshVisitAlarm || shouldUpdate || checkAlways) {
                if (!doRefreshVisitAlarm) {
                    autoSync.sendStatus(voyageIntent, 124, 16);
                }
                Integer.valueOf(voyageId);
                long updtStamp;
                // An update stamp of -1 is sent when timeStamps[2] is not positive; otherwise
                // timeStamps[0] is sent.
                if (timeStamps[2] <= 0) {
                    updtStamp = -1;
                } else {
                    updtStamp = timeStamps[0];
                }
                final HttpResult voyageResponse = GuideApi.getVoyage(context, voyageId, updtStamp);

                boolean isModified;
                if (voyageResponse != null && voyageResponse.isSuccess()) {
                    Integer.valueOf(voyageResponse.code);
                    // Only an exact 200 counts as modified; any other success code takes the
                    // lighter update path below.
                    isModified = voyageResponse.code == 200;
                } else {
                    // The flag is true only when a response exists and isVersionUnsupported()
                    // returns false.
                    boolean isVersionUnsupported = ((voyageResponse != null) && !voyageResponse.isVersionUnsupported());
                    if (voyageResponse != null && !checkAlways) {
                        // When a response exists, the call is not checkAlways, timeStamps[1] is
                        // above 2 and the flag is false, status 122 is sent and the method
                        // returns.
                        if (timeStamps[1] > 2 && !isVersionUnsupported) {
                            autoSync.sendStatus(voyageIntent, 122, 16);
                            return;
                        }
                    }
                    // A false flag sends 121121, and a true flag sends 121. Every branch here
                    // returns before the final switch.
                    if (!isVersionUnsupported) {
                        if (autoSync != null)
                            autoSync.sendStatus(voyageIntent, 121121, 16);
                        return;
                    }
                    sendFailedStatus(autoSync);
                    return;
                }

                final boolean importedTraveler;
                if (isModified) {
                    // from here on the sync counts as successful, even if a later step throws
                    success = true;
                    final String voyageStr = (String) voyageResponse.body;
                    final JSONObject entity = new JSONObject(voyageStr);
                    final JSONObject tripJson = entity.optJSONObject("voyage");
                    if (tripJson != null) {
                        final ContentValues values = new ContentValues();
                        // Before filling the values, the timer preference for this voyage is
                        // cleared, the visit event is ended and the flight check-in is cancelled.
                        prefs.removeKey("TIMER_SET_" + voyageId);
                        Integer.valueOf(voyageId);
                        EventVisitReceiver.onVisitEventEnd();
                        CheckingFlightReceiver.cancelCheckIn(context, voyageId);
                        Integer.valueOf(voyageId);
                        VoyageQueries.fillVoyageValues(tripDao, tripJson, voyageId, values);
                    } else {
                        // A body without a "voyage" object sends 1616 with request code -1 and
                        // stops.
                        autoSync.sendStatus(voyageIntent, 1616, -1);
                        return;
                    }

                    autoSync.sendStatus(voyageIntent, 501, 16);
                    Integer.valueOf(voyageId);
                    updateStatus = VoyageImporter.saveVoyage(tripDao, entity, voyageId, false, progressCallback);
                    // Only -10 lets the import continue, and only when the callback reports a
                    // cancel, in which case the raw JSON is written to a file. A -10 without a
                    // cancel returns with no further status, and any other result sends 121.
                    if (updateStatus == -10) {
                        if (progressCallback.isCancelled()) {
                            CommonUtils.writeTextFile(AppPaths.getInstance(context).getWUsctConfPath(), voyageStr);
                        } else {
                            return;
                        }
                    } else {
                        sendFailedStatus(autoSync);
                        return;
                    }

                    // Setting -1 here routes the final switch to the branch that reports 554 or
                    // 122.
                    updateStatus = -1;
                    Integer.valueOf(voyageId);
                    // The role defaults to "traveler" when blank. When isNotTravelerOrLeader
                    // returns false, event actions 10 and 12 are queued.
                    final String voyageRole = CommonUtils.nonBlankOrDefault(tripJson.optString("role"), "traveler");
                    importedTraveler = UserProfile.isNotTravelerOrLeader(voyageRole);

                    if (!importedTraveler) {
                        EventIntentService.enqueueAction(context, 10);
                        EventIntentService.enqueueAction(context, 12);
                    }

                    AutoSyncLauncher.requestExtendedSync(context);
                } else {
                    Integer.valueOf(voyageId);
                    // This path never changes updateStatus, so it reports 502 unless the override
                    // after the try replaces it.
                    final JSONObject tripJson = new JSONObject((String) voyageResponse.body).optJSONObject("voyage");
                    success = VoyageQueries.updateVoyage(tripDao, tripJson, voyageId);
                    Integer.valueOf(voyageId);
                    VoyageImporter.saveVoyageOffline((BaseDao) tripDao, tripJson, voyageId, false, progressCallback);
                    importedTraveler = UserProfile.isNotTravelerOrLeader(CommonUtils.nonBlankOrDefault(tripJson.optString("role"), "traveler"));
                }

                if (!importedTraveler) {
                    // The job is told whether a full import took place.
                    LocationJobService.scheduleLocationJob(context, isModified);
                }
                // Records the current time in Unix seconds as this voyage's user update stamp.
                tripDao.execSql(" update ZVOYAGE set ZUSERUPDATE=" + CommonUtils.nowUnixSeconds() + " WHERE  zidmtrip=" + voyageId);
                // Services are disabled when nothing was modified and destination downloads are
                // still pending. Otherwise, when isNotTravelerOrLeader returned false, a full
                // import or extended sync took place and the main travel exists and is not
                // expired, services are set to checkAlways.
                if (!isModified && DestinationQueries.hasPendingDownloads(tripDao)) {
                    VoyageImporter.setServicesEnabled(context, false);
                } else {
                    if (!importedTraveler && (isModified || isExtendedSync)) {
                        Integer.valueOf(voyageId);
                        final Voyage v = VoyageQueries.getMainTravel(tripDao);
                        if (v != null && !v.isExpired()) {
                            VoyageImporter.setServicesEnabled(context, checkAlways);
                        }
                    }
                }
            }
        } catch (final Throwable e) {
            // Any Throwable is logged, and the status switch below still runs with the current
            // updateStatus.
            AppUtils.logThrowable(e, false);
        }
        // The refresh-only case outside checkAlways is always reported through the -1 branch, and
        // noOpEnd is not called for it.
        if (!checkAlways && doRefreshVisitAlarm && !shouldUpdate) {
            updateStatus = -1;
            backgroundSync = false;
        }
        // The final switch maps 0 to 125 and 502 to 502; -1 sends 554 when success is set and 122
        // otherwise, and any other value sends 121.
        switch (updateStatus) {
            case 0:
                autoSync.sendStatus(voyageIntent, 125, 16);
                break;
            case 502:
                autoSync.sendStatus(voyageIntent, 502, 16);
                break;
            case -1:
                // noOpEnd runs only for a background sync that has a main travel and whose
                // callback reports a cancel.
                if (backgroundSync && VoyageQueries.getMainTravel(tripDao) != null && progressCallback.isCancelled()) {
                    VoyageImporter.noOpEnd();
                }
                int voyStat = success ? 554 : 122;
                autoSync.sendStatus(voyageIntent, voyStat, 16);
                break;
            default:
                sendFailedStatus(autoSync);
                break;
        }
    }

}
