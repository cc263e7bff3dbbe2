/*
 * Queues user-data sync work on the auto-sync service, runs the queue, and sends a status only
 * when the service was cancelled. syncUserData downloads the user's POIs and favorites and writes
 * them locally, using request code 14. syncUserDataFromCache queues the pending picture uploads
 * and then a favorites upload, using request code 12.
 */
package com.velbevik.dao.services.download;

import android.content.Context;
import android.content.Intent;

import com.velbevik.api.ServerSync;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserDataSync {

    private static final Intent syncIntent = new Intent("ba9.ar.gob.buenosaires.baturismo");

    public static void syncUserData(final AutoSyncManadgerIntentService autoSync) {
        autoSync.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
            @Override
            public void run() {
                try {
                    final Context context = autoSync.getApplicationContext();
                    final TripDao tripDao = TripDao.getInstance(autoSync.getApplicationContext());
                    final JSONObject response = ServerSync.fetchUserFavorites(context, tripDao);
                    // A null response ends the task without writing anything.
                    if (response == null) {
                        return;
                    }
                    // The user POIs are written through ContentSyncTasks with the arguments 1, 0
                    // and null. The write sits between the DAO's close call and its
                    // setTransactionSuccessful and beginTransaction calls, and the favorites loop
                    // below repeats that same order.
                    tripDao.close();
                    ContentSyncTasks.syncPoiDescriptions(response.optJSONArray("user_pois"), tripDao, 1, 0, null);
                    tripDao.setTransactionSuccessful();
                    tripDao.beginTransaction();
                    final JSONArray favorites = response.optJSONArray("favorites");
                    // An empty favorites array ends the task here.
                    if (favorites.length() <= 0) {
                        return;
                    }
                    tripDao.close();
                    for (int i = 0; i < favorites.length(); i++) {
                        final JSONObject fav = favorites.getJSONObject(i);
                        // optInt returns 0 when poi_id is missing, so such entries fall back to
                        // user_poi_id. For example, {"user_poi_id":7} gives poiId 0 and marks
                        // share id 7 as a favorite.
                        final int poiId = fav.optInt("poi_id");
                        if (poiId > 0) {
                            Poi.setFavoriteByMtripId(tripDao, poiId);
                        } else {
                            Poi.setFavoriteByShareId(tripDao, fav.optInt("user_poi_id"));
                        }
                    }
                    tripDao.setTransactionSuccessful();
                    tripDao.beginTransaction();
                } catch (final Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }
        });
        // Status mapping when cancelled: -1 sends 122, 0 sends 125, and anything else sends 121,
        // all with request code 14.
        final int queueStatus = autoSync.drainQueue(syncIntent, true);
        if (autoSync.isCancelled()) {
            if (queueStatus == -1) {
                autoSync.sendStatus(syncIntent, 122, 14);
            } else if (queueStatus == 0) {
                autoSync.sendStatus(syncIntent, 125, 14);
            } else {
                autoSync.sendStatus(syncIntent, 121, 14);
            }
        }
    }

    public static void syncUserDataFromCache(final AutoSyncManadgerIntentService autoSync) {
        final ServerSync serverSync = new ServerSync(TripDao.getInstance(autoSync.getApplicationContext()));
        // The picture upload tasks are enqueued before the favorites task.
        serverSync.queuePictureUploads(autoSync);
        autoSync.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
            @Override
            public void run() {
                // The task succeeds only when uploadFavorites returns exactly 1.
                succeeded = (serverSync.uploadFavorites(autoSync.getApplicationContext()) == 1);
            }
        });
        // Same mapping as above, but with request code 12.
        final int queueStatus = autoSync.drainQueue(syncIntent, true);
        if (autoSync.isCancelled()) {
            if (queueStatus == -1) {
                autoSync.sendStatus(syncIntent, 122, 12);
            } else if (queueStatus == 0) {
                autoSync.sendStatus(syncIntent, 125, 12);
            } else {
                autoSync.sendStatus(syncIntent, 121, 12);
            }
        }
    }

}
