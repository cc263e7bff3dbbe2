/*
 * Starts an itinerary download for one sync key by queueing a single task on the auto-sync
 * service. It then runs the queue and reports the outcome only if the service was cancelled.
 */
package com.velbevik.dao.services.download;

import android.content.Intent;

import com.velbevik.api.ServerSync;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.dao.services.ProgressCallback;

public final class TripDownloadSync {

    /**
     * One shared intent instance carries every status broadcast sent from this class.
     */
    private static final Intent downloadIntent = new Intent("action8.com.example.cityguide");

    public static void downloadTrip(final String syncKey, final AutoSyncManadgerIntentService autoSync) {
        autoSync.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
            @Override
            public void run() {
                // The flag is set before the download and never changed afterward, so the task
                // counts as succeeded whatever the download does.
                succeeded = true;
                ServerSync.syncItineraries(syncKey, autoSync.getApplicationContext(), new ProgressCallback() {
                    @Override
                    public boolean isCancelled() {
                        return autoSync.isCancelled();
                    }

                    @Override
                    public void onProgress(final double[] downloadedKB, final String progressMsg, final GuideState guideState) {
                        // Progress is passed on to the service with the guide state replaced by
                        // null.
                        autoSync.onProgress(downloadedKB, progressMsg, null);
                    }
                });
            }
        });
        // The status is chosen from the drain result: -1 sends 122, 0 sends 125, and any other
        // value sends 121. All of them use request code 15 and are sent only after a cancel.
        final int queueStatus = autoSync.drainQueue(downloadIntent, true);
        if (autoSync.isCancelled()) {
            if (queueStatus == -1) {
                autoSync.sendStatus(downloadIntent, 122, 15);
            } else if (queueStatus == 0) {
                autoSync.sendStatus(downloadIntent, 125, 15);
            } else {
                autoSync.sendStatus(downloadIntent, 121, 15);
            }
        }
    }

}
