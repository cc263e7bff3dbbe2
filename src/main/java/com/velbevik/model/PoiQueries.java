/*
 * Answers whether a browse list would have any entry, using a single-row existence query instead
 * of loading the list.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppUtils;

/**
 * Checks whether a browse list has items: the POIs related to a POI, or the POIs of a subject.
 */
public final class PoiQueries {

    /**
     * With a positive poiId: whether an active POI is related to that POI (ZIDMTRIP). Otherwise whether
     * the subject has an active, visible POI in the selected guide's cities.
     */
    public static boolean hasItems(int subjectId, boolean subjectList, int poiId, BaseDao dao) {
        // A poiId of zero or less means a subject list, so the answer comes from SubjectItem
        // instead.
        if (poiId <= 0) {
            return SubjectItem.hasPoisInSubject(dao, subjectId);
        }
        Cursor c = null;
        try {
            // The given POI is on the ZTOPOI side of each relation, and the related POI is found
            // through ZFROMPOI. That POI must be active and not hidden, and a null ZHIDDEN counts
            // as visible.
            c = dao.rawQuery("SELECT RELATED.Z_PK FROM ZPOIRELATION"
                    + " JOIN ZPOI RELATED ON RELATED.ZIDMTRIP=ZPOIRELATION.ZFROMPOI"
                    + " WHERE ZPOIRELATION.ZTOPOI=?"
                    + " AND RELATED.ZISACTIVE=1 AND ifnull(RELATED.ZHIDDEN,0)!=1 LIMIT 1",
                    new String[]{String.valueOf(poiId)});
            return c != null && c.moveToFirst();
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return false;
        } finally {
            AppUtils.closeCursor(c);
        }
    }
}
