/*
 * Records a finished download in the CatalogDao as the last step of a Bolts task chain. It
 * captures the entry's identifying values when constructed; when the preceding task completes, it
 * builds a DownloadEntry, saves it only if DownloadEntry.isNewerThanStored accepts it, and then
 * resets the dao.
 */
package com.velbevik.dao.guidesync;

import bolts.Continuation;
import bolts.Task;

import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.DownloadEntry;
import com.velbevik.dao.guide.sync.UrlEntry;
import com.velbevik.tools.CommonUtils;

import java.util.HashMap;

final class SaveEntryContinuation implements Continuation
{

    /**
     * Ignores the task's result value; only its faulted state is read.
     */
    @Override
    public Object then(Task task) throws Exception {
        return saveDownloadEntry(urlEntry,
                guideId, sku, canViewAllPois, cityId, subjectId, sql, zSourceConf, dao_Method, dao, task);
    }

    public SaveEntryContinuation (UrlEntry urlEntry, Integer guideId,
                                  String sku, boolean canViewAllPois, int cityId, int subjectId, String sql,
                                  String zSourceConf, HashMap dao_Method, CatalogDao dao){
        this.urlEntry = urlEntry;
        this.guideId = guideId;
        this.sku = sku;
        this.canViewAllPois = canViewAllPois;
        this.cityId = cityId;
        this.subjectId = subjectId;
        this.sql = sql;
        this.zSourceConf = zSourceConf;
        this.dao_Method = dao_Method;
        this.dao = dao;
    }
    private final UrlEntry urlEntry;
    private final Integer guideId;
    private final String sku;
    private final boolean canViewAllPois;
    private final int cityId;
    private final int subjectId;
    private final String sql;
    private final String zSourceConf;
    private final HashMap dao_Method;
    private final CatalogDao dao;

    private static Object saveDownloadEntry(
            com.velbevik.dao.guide.sync.UrlEntry urlEntry,
            java.lang.Integer guideId, java.lang.String sku, boolean canViewAllPois,
            int cityId, int subjectId, java.lang.String sql, java.lang.String zSourceConf,
            java.util.HashMap dao_Method, com.velbevik.dao.CatalogDao dao, bolts.Task task) throws Exception{

        if(task.isFaulted()) {
            task.getError();
        }
        DownloadEntry downloadEntry = new DownloadEntry();
        // A faulted task, a null urlEntry or a null timestamp all give -1, so a failed download is
        // still saved with timestamp -1 whenever the newer check accepts that.
        long timestamp = !task.isFaulted() && urlEntry != null && urlEntry.timestamp != null ? urlEntry.timestamp : -1L;
        downloadEntry.timestamp = timestamp;
        int id = guideId != null ? guideId : -1;
        downloadEntry.id = id;
        java.lang.String language = CommonUtils.orEmpty(sku);
        downloadEntry.language = language;
        downloadEntry.isMain = canViewAllPois;
        downloadEntry.cityId = cityId;
        downloadEntry.subject = subjectId;
        // sql fills the file field and zSourceConf the sku field.
        downloadEntry.file = sql;
        downloadEntry.sku = zSourceConf;
        if(com.velbevik.dao.guide.sync.DownloadEntry.isNewerThanStored(downloadEntry, downloadEntry.timestamp, dao_Method)) {
            dao.saveIndex(downloadEntry);
        }
        // The dao is reset whether or not an entry was saved, and the null return ends the chain
        // successfully; an exception from saveIndex or reset fails the chain instead.
        dao.reset();
        return null;
    }
}
