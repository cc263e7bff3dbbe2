/*
 * Runs as one of DownloadManadgerCTIntentService's download tasks, handing the guide, this task
 * and the service's application context to ContentSyncTasks.syncMetro. The guide is kept apart
 * from the initialState given to DownloadTask, though both are GuideState.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSyncTasks;

/**
 * Download task that syncs the metro data for one guide; succeeded mirrors the sync result.
 */
final class MetroSyncTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    MetroSyncTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState, boolean autoDownload)
    {
        service.super(label, initialState, taskId);
        this.service = service;
        guide = guideState;
        this.autoDownload = autoDownload;
    }

    @Override
    public final void run()
    {
        succeeded = ContentSyncTasks.syncMetro(guide, this, service.getApplicationContext());
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
    final boolean autoDownload;
}
