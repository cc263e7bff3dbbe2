/*
 * Clears the main-city flag in ZCITY, for one SKU or for every row, and logs and swallows any
 * database error so the caller never sees a failure.
 */
package com.velbevik.model;

import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppUtils;

/**
 * The main-city selection of the guide cities (ZCITY.ZISMAIN).
 */
public final class City {

    /** Clears the main flag of the city with this SKU, or of every city when the SKU is null. */
    public static void clearMainCity(String sku, BaseDao dao) {
        try {
            if (sku == null) {
                dao.execSql("UPDATE ZCITY SET ZISMAIN=0");
            } else {
                // An unknown SKU matches no rows and changes nothing.
                dao.execSqlWithArgs("UPDATE ZCITY SET ZISMAIN=0 WHERE ZSKU=?", new String[]{sku});
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }
    }
}
