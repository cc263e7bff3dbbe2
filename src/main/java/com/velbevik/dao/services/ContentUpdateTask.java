/*
 * One of DownloadManadgerCTIntentService's download tasks: run refreshes the guide's content
 * through ContentSync.updateContent, then may fetch its itineraries by guide name through
 * ServerSync.syncItineraries. Both calls get this task and the service's application context,
 * which is read when run executes.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.api.ServerSync;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSync;

/**
 * Download task that refreshes a guide's content and then, unless the guide is flagged forced,
 * fetches its suggested itineraries.
 */
final class ContentUpdateTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    ContentUpdateTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState, boolean forceUpdate)
    {
        // service.super is the qualified superclass constructor call that an inner class like
        // DownloadTask needs; it ties this task to that service instance.
        service.super(label, initialState, taskId);
        this.service = service;
        guide = guideState;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final void run()
    {
        Context context = service.getApplicationContext();
        // The result of the content update alone decides succeeded; the itinerary fetch below does
        // not change it.
        succeeded = ContentSync.updateContent(guide, context, this, true, forceUpdate);
        // Forced guides skip the itinerary fetch entirely.
        if(!guide.forced)
        {
            ServerSync.syncItineraries(guide.guideName, context, this);
        }
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
    final boolean forceUpdate;
}
