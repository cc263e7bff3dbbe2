package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSyncTasks;

/**
 * Download task that syncs the metro data for one guide; succeeded mirrors the sync result.
 */
final class MetroSyncTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    MetroSyncTask(DownloadManadgerCTIntentService service, String s, GuideState guidestate, int i, GuideState guidestate1, boolean flag)
    {
        service.super(s, guidestate, i);
        this.service = service;
        guide = guidestate1;
        force = flag;
    }

    @Override
    public final void run()
    {
        succeeded = ContentSyncTasks.syncMetro(guide, this, service.getApplicationContext());
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
    final boolean force;
}
