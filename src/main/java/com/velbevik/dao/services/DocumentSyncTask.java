/*
 * Runs as one of DownloadManadgerCTIntentService's download tasks, handing the guide, this task
 * and the TripDao instance for the service's application context to ContentSyncTasks.syncDocument
 * and storing its boolean result in succeeded. The guide is kept apart from the initialState given
 * to DownloadTask.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSyncTasks;

/**
 * Download task that syncs a guide's documents through the TripDao singleton.
 */
final class DocumentSyncTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    DocumentSyncTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState)
    {
        service.super(label, initialState, taskId);
        this.service = service;
        guide = guideState;
    }

    @Override
    public final void run()
    {
        succeeded = ContentSyncTasks.syncDocument(guide, this, TripDao.getInstance(service.getApplicationContext()));
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
}
