/*
 * Runs ContentSyncTasks.syncWeather for one guide as a task of DownloadManadgerCTIntentService,
 * passing the task itself and the service's application context; no result of that call is stored
 * on the task.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSyncTasks;

/**
 * Download task that syncs the weather for one guide.
 */
final class WeatherSyncTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    WeatherSyncTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState)
    {
        // The qualified super call makes this service the enclosing instance of the inner
        // DownloadTask.
        service.super(label, initialState, taskId);
        this.service = service;
        guide = guideState;
    }

    @Override
    public final void run()
    {
        // Set before the sync and not updated afterwards, so this task reports succeeded whatever
        // syncWeather does.
        succeeded = true;
        ContentSyncTasks.syncWeather(guide, this, service.getApplicationContext());
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
}
