/*
 * Runs as one of DownloadManadgerCTIntentService's download tasks. It stores the map sync's
 * boolean result in succeeded and only then decides on the broadcast, so succeeded is set whether
 * or not code 128 goes out.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSyncTasks;

/**
 * Download task that syncs a guide's map and reports status 128 only when the sync succeeds.
 */
final class MapSyncTask
    extends DownloadManadgerCTIntentService.DownloadTask
{

    /**
     * initialState goes to DownloadTask, while guideState is the guide this task syncs and names
     * in the broadcast.
     */
    MapSyncTask(DownloadManadgerCTIntentService service, String label, GuideState initialState, int taskId, GuideState guideState, int resultCode, boolean autoDownload)
    {
        service.super(label, initialState, taskId);
        this.service = service;
        guide = guideState;
        this.resultCode = resultCode;
        this.autoDownload = autoDownload;
    }

    @Override
    public final void run()
    {
        // The result code goes both to the sync and to the status notification below.
        succeeded = ContentSyncTasks.syncMap(guide, this, service.getApplicationContext(), resultCode);
        // A failed map sync sends no status from here.
        if(succeeded)
            service.broadcastCode(128, guide.guideName, resultCode);
    }

    final DownloadManadgerCTIntentService service;
    final GuideState guide;
    final int resultCode;
    final boolean autoDownload;
}
