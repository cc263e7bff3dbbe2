/*
 * Runs as one of DownloadManadgerCTIntentService's download tasks: it reloads the catalog for this
 * guide's name through GuideCatalog.loadGuides, judges success by a directory on disk, and then
 * reports to analytics. An exception anywhere in the try, including from AppPaths or the File
 * check, marks the task as failed and is logged before the event goes out.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.action.AppPaths;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;

import java.io.File;

/**
 * Download task that reloads the guide catalog for one guide and logs a "product_" analytics
 * event.
 */
final class GuideCatalogLoadTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    GuideCatalogLoadTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState)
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
            Context context = service.getApplicationContext();
            GuideCatalog.loadGuides(true, guide.guideName, context);
            // Success requires that the directory from getLogCamDir exists after loading, not just
            // that loadGuides returned.
            succeeded = (new File(AppPaths.getInstance(context).getLogCamDir())).exists();
        }
        catch(Exception exception)
        {
            // An exception can come before succeeded is assigned in the try, so it is set here for
            // the finally block to read.
            succeeded = false;
            AppUtils.logThrowable(exception, true);
        }
        finally
        {
            // Always logged, including after an exception, with the cancel state taken at that
            // moment, e.g. "product_" plus the guide name.
            AnalyticsLogger.logDownloadEvent((new StringBuilder("product_")).append(guide.guideName).toString(), succeeded, isCancelled(), service.getApplicationContext(), null);
        }
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
}
