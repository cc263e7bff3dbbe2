/*
 * Runs ContentSyncTasks.syncTripDatabase for one guide as a task of
 * DownloadManadgerCTIntentService, passing the task itself and the service's application context,
 * and stores the returned flag in succeeded.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSyncTasks;

/**
 * Download task that syncs the trip database for one guide; succeeded mirrors the sync result.
 */
final class TripDatabaseSyncTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    TripDatabaseSyncTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState)
    {
        // The service instance becomes the enclosing instance of the inner DownloadTask.
        service.super(label, initialState, taskId);
        this.service = service;
        guide = guideState;
    }

    @Override
    public final void run()
    {
        succeeded = ContentSyncTasks.syncTripDatabase(guide, this, service.getApplicationContext());
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
}
