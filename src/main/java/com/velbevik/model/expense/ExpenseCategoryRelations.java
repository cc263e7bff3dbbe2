/*
 * Saves one expense category's link to a voyage into ZPMCRELATION, the same table that holds
 * payment-mode links, using replace.
 */
package com.velbevik.model.expense;

import android.content.ContentValues;

import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppUtils;

import org.json.JSONObject;

public final class ExpenseCategoryRelations {

    /** Guarda la relación categoría-voyage. */
    public static boolean saveCategoryRelation(BaseDao dao, JSONObject json, int voyageId) {
        try {
            final ContentValues values = new ContentValues();
            values.put("ZEXPENSECATEGORY", json.optInt("id"));
            values.put("ZVOYAGEID", voyageId);
            // A missing active key reads as false and is stored as 0.
            values.put("ZACTIVE", json.optBoolean("active") ? 1 : 0);
            // True when replace reports a positive result; failures are logged and give false.
            return dao.replace("ZPMCRELATION", values) > 0;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return false;
    }
}
