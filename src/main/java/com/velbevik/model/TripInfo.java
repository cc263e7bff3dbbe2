/*
 * Writes a TripInfo's fields to one ZTRIPINFO row through TripDao.replaceOrThrow.
 */
package com.velbevik.model;

import android.content.ContentValues;

import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;

public final class TripInfo {

    public int tripInfoId = -1;
    public String name;
    public String description;
    public String language;
    public String theme;
    public int tripShareId;
    public int shareId;

    /**
     * True when the returned row id is positive; any exception is logged and gives false. The new
     * id is only compared, never stored in info, and values is cleared even on failure.
     */
    public static boolean save(TripInfo info, TripDao dao) {
        boolean result = false;
        ContentValues values = new ContentValues();
        try {
            values.put("ZDESC", info.description);
            values.put("ZLANGUAGE", info.language);
            values.put("ZNAME", info.name);
            values.put("ZIDSHARE", info.shareId);
            values.put("ZTHEME", info.theme);
            values.put("ZTRIPIDSHARE", info.tripShareId);

            long tripInfoId = dao.replaceOrThrow("ZTRIPINFO", values);
            result = tripInfoId > 0;

        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            values.clear();
        }
        return result;
    }
}
