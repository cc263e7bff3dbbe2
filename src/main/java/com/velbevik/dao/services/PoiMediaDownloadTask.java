/*
 * Downloads a guide's POI media through CityDownloader as a task of
 * DownloadManadgerCTIntentService, then records the outcome in analytics. The boolean returned by
 * downloadPoiMedia becomes succeeded, and that flag and isCancelled are passed to the analytics
 * call. If the download throws, the analytics call is never reached.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.action.CityDownloader;
import com.velbevik.tools.AnalyticsLogger;

/**
 * Download task that downloads POI media for a guide and logs a "picture_sync_" analytics event.
 */
final class PoiMediaDownloadTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    PoiMediaDownloadTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState)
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
        DownloadManadgerCTIntentService.alwaysTrue();
        succeeded = CityDownloader.downloadPoiMedia(service.getApplicationContext(), this, guide);
        // Logged on every normal return with the succeeded and cancel flags, e.g. "picture_sync_"
        // plus the guide name.
        AnalyticsLogger.logDownloadEvent("picture_sync_" + guide.guideName, succeeded, isCancelled(), service.getApplicationContext(), null);
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
}
