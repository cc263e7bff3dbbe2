package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSyncTasks;

/**
 * Download task that syncs the trip database for one guide; succeeded mirrors the sync result.
 */
final class TripDatabaseSyncTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    TripDatabaseSyncTask(DownloadManadgerCTIntentService service, String s, GuideState guidestate, int i, GuideState guidestate1)
    {
        service.super(s, guidestate, i);
        this.service = service;
        guide = guidestate1;
    }

    @Override
    public final void run()
    {
        succeeded = ContentSyncTasks.syncTripDatabase(guide, this, service.getApplicationContext());
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
}
