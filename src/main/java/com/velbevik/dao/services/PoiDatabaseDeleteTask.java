/*
 * Deletes a guide's POI database, records the outcome in the inherited succeeded flag, then
 * reports back to the service through broadcastCode.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.action.CityDownloader;
import com.velbevik.tools.AppUtils;

final class PoiDatabaseDeleteTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    PoiDatabaseDeleteTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState, int resultCode)
    {
        // DownloadTask is an inner class of the service, so its constructor must be invoked on a
        // service instance through this qualified super call.
        service.super(label, initialState, taskId);
        this.service = service;
        guide = guideState;
        this.resultCode = resultCode;
    }

    @Override
    public final void run()
    {
        try
        {
            succeeded = CityDownloader.deletePoiDatabase(guide.guideName, service.getApplicationContext(), this);
        }
        catch(Exception exception)
        {
            succeeded = false;
            AppUtils.logThrowable(exception, true);
        }
        finally
        {
            // Runs in finally, so the code-128 broadcast with the guide name and resultCode goes
            // out whether deletion succeeded, failed or threw.
            service.broadcastCode(128, guide.guideName, resultCode);
        }
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
    final int resultCode;
}
