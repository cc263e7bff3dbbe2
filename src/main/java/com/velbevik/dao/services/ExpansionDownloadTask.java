/*
 * Runs as one of DownloadManadgerCTIntentService's download tasks. It has CityDownloader download
 * the expansion files for the service's application context, passing this task, then logs an
 * analytics event named "expansion_" plus the guide name, with succeeded and the cancellation
 * state read at that moment.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.action.CityDownloader;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;

/**
 * Download task that downloads expansion files and logs an "expansion_" analytics event.
 */
final class ExpansionDownloadTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    ExpansionDownloadTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState)
    {
        service.super(label, initialState, taskId);
        this.service = service;
        guide = guideState;
    }

    @Override
    public final void run()
    {
        try
        {
            // The guide is not passed to the download; it only names the analytics event.
            CityDownloader.downloadExpansionFiles(service.getApplicationContext(), this);
            succeeded = true;
        }
        catch(Exception exception)
        {
            succeeded = true;
            // The exception is logged with the flag set to true.
            AppUtils.logThrowable(exception, true);
        }
        finally
        {
            // Runs on every exit path, so an "expansion_" event is logged for each attempt.
            AnalyticsLogger.logDownloadEvent((new StringBuilder("expansion_")).append(guide.guideName).toString(), succeeded, isCancelled(), service.getApplicationContext(), null);
        }
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
}
