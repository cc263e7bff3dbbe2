/*
 * Static helpers that read and update city rows for the currently selected guide through BaseDao.
 * They move the zismain flag between cities, look up city SKUs for a guide, and resolve the name
 * of the city, city area or guide attached to a POI. Each method catches and logs every Throwable
 * and returns a fallback value (false, null, an empty string or an empty list) instead of
 * throwing. Methods that open a cursor close it in finally, except queryCitySkus, which hands its
 * open cursor to the caller. An instance only carries an id, which equals compares.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;

public final class CityRepository {

    /**
     * Identity of an instance; equals compares nothing else.
     */
    public int id;

    /** Quita la marca de ciudad principal a las ciudades fuera de la guía seleccionada. */
    public static boolean resetMainCities(BaseDao dao) {
        // Returns true in every case, even when the update throws, because errors are only logged;
        // a caller cannot tell from the result whether rows were cleared.
        try {
            // The preference is reset before the SQL runs, so it stays false even if the update
            // fails.
            AppPreferences.setFreeGuideV4(dao.appContext, false);
            final AppState state = AppState.getState(dao.appContext);
            final String sql;
            // With useParentRegion a city keeps its flag when its parent region is one of the
            // selected guide's city rows; otherwise the city's own id must be one of them.
            // Example: with no guide selected the subquery is empty, NOT IN is true for every row
            // and all flags drop to 0; a selected guide with no city row yields a single NULL from
            // the LEFT JOIN, and NOT IN against a NULL matches no row, so nothing is cleared.
            if (state.useParentRegion) {
                sql = " update zcity set zismain=0 where zcity.zparentregion not in ( " +
                        " select zcity.zidmtrip" +
                        " from zguide  " +
                        " left join zregiontype on zregiontype.zsku= 'city'  " +
                        " left join zcity on zcity.zguide=zguide.zidmtrip and zregiontype.zidmtrip=zcity.zregiontype  " +
                        " where zguide.zisselected=1" +
                        " )";
            } else {
                sql = " update zcity set zismain=0 where zidmtrip not in ( " +
                        " select zcity.zidmtrip" +
                        " from zguide  " +
                        " left join zregiontype on zregiontype.zsku= 'city'  " +
                        " left join zcity on zcity.zguide=zguide.zidmtrip and zregiontype.zidmtrip=zcity.zregiontype  " +
                        " where zguide.zisselected=1" +
                        " )";
            }
            dao.execSql(sql);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }
        return true;
    }

    public static boolean setMainCity(BaseDao dao, int id) {
        // Non-positive ids are rejected before any database or preference change.
        if (id <= 0) return false;
        boolean updated = false;
        // One ContentValues object is reused: first as zismain=0 for the bulk clear, then
        // overwritten with 1 for the chosen row.
        final ContentValues values = new ContentValues();
        try {
            values.put("zismain", "0");
            // Clears zismain on cities chosen through the selected guide's bounding boxes. When
            // the city-area filter is on, these are city areas whose parent is the guide's city;
            // when the city filter is on, the guide's own cities; otherwise guide-type boxes.
            // Boxes without a max latitude or max longitude are ignored.
            dao.update("zcity",
                    "zidmtrip IN ( " +
                            " SELECT CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN CITYAREA.zidmtrip else CITY .zidmtrip end  " +
                            " FROM ZBOUNDINGBOX " +
                            " LEFT JOIN zguide ON zguide.zisselected = 1 " +
                            " LEFT JOIN zregiontype CITYAREAregiontype ON CITYAREAregiontype.zsku = " +
                            " 'city_area' " +
                            " LEFT JOIN ZCITY CITYAREA ON CITYAREA.zidmtrip = ZBOUNDINGBOX.ZMODELID  " +
                            " AND CITYAREA.ZREGIONTYPE = CITYAREAregiontype.ZIDMTRIP " +
                            " LEFT JOIN zregiontype CITYREGIONTYPE ON CITYREGIONTYPE.zsku = " +
                            " 'city' " +
                            " LEFT JOIN ZCITY CITY ON ZBOUNDINGBOX.ZMODELID = CITY.zidmtrip  " +
                            " AND CITY.ZREGIONTYPE = CITYREGIONTYPE.ZIDMTRIP " +
                            " WHERE " +
                            " zguide.zidmtrip > 0  " +
                            "  AND ZBOUNDINGBOX.ZMAXLATITUDE NOT NULL " +
                            "  AND ZBOUNDINGBOX.ZMAXLONGITUDE NOT NULL " +
                            "   AND ( " +
                            " CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 " +
                            " THEN ZBOUNDINGBOX.zmodeltype = 'city_area'  " +
                            "  AND CITYAREA.zparentregion = ( " +
                            " SELECT zidmtrip " +
                            " FROM zcity " +
                            " WHERE zcity.zguide = zguide.zidmtrip " +
                            " ) " +
                            " ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 " +
                            " THEN ZBOUNDINGBOX.zmodeltype = " +
                            " 'city'  " +
                            "  AND CITY.zguide = zguide.zidmtrip " +
                            " ELSE ZBOUNDINGBOX.zmodeltype = 'guide' " +
                            " END " +
                            " END ) )",
                    values);
            // Reached only if the clear did not throw. The result is true only when this update
            // touches a row: for example, an id with no zcity row returns false even though the
            // clear has already run.
            values.put("zismain", "1");
            updated = dao.update("zcity", "zidmtrip=" + id, values) > 0;
            // The preference and the secondary profile are reset only after both updates succeed;
            // an exception skips them.
            AppPreferences.setFreeGuideV4(dao.appContext, false);
            AppState.getState(dao.appContext).setSecondaryProfile((Currency) null);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }
        return updated;
    }

    public static String getCitySku(BaseDao dao, String guideSku) {
        // Returns null, not an empty string, when the guide is unknown or the query fails.
        String citySku = null;
        Cursor c = null;
        try {
            // The guide SKU is bound as a parameter. Only the first row is read, so a guide with
            // several cities gives whichever row SQLite returns first. A guide with no city still
            // yields one LEFT JOIN row, and its SKU is null.
            c = dao.rawQuery(" SELECT zcity.ZSKU " +
                    " FROM zguide " +
                    " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip " +
                    " WHERE zguide.zsku= ? ", new String[]{guideSku});
            if (c != null && c.moveToFirst()) {
                citySku = c.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return citySku;
    }

    public static ArrayList<String> listCitySkus(BaseDao dao, String guideSku) {
        // The list is empty, never null, when the cursor is null or the query fails.
        final ArrayList<String> r = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = queryCitySkus(dao, guideSku);
            // Every row is kept, NULL SKUs included. A guide with no city gives one LEFT JOIN row,
            // so the list is [null]; an unknown guide SKU gives no rows and an empty list.
            while (cur != null && cur.moveToNext()) {
                r.add(cur.getString(0));
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cur);
        }
        return r;
    }

    /**
     * Returns an open cursor that the caller must close, as listCitySkus does, or null after
     * logging a failure.
     */
    public static Cursor queryCitySkus(BaseDao dao, String guideSku) {
        try {
            return dao.rawQuery(" SELECT zcity.ZSKU" +
                    " FROM zguide" +
                    " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip" +
                    " WHERE zguide.zsku= ?", new String[]{guideSku});
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    public static String getCityName(BaseDao dao, int id) {
        // An empty string is returned when no ZPOI row has this id or the query fails.
        String cityName = "";
        Cursor c = null;
        try {
            // The first CASE column picks the area, city or guide name by the guide's filter
            // flags; the trailing coalesced expression is a second, separate column.
            final String selectSql = " SELECT " +
                    "( CASE " +
                    "WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN " + PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.zname", "city.zname") + " " +
                    "ELSE " +
                    " CASE " +
                    "WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN " + PoiQueryColumns.coalesceColumn("CITYTRANSLATION.zname", "city.zname") + " " +
                    "ELSE " + PoiQueryColumns.coalesceColumn("GUIDETRANSLATION.zname", "zguide.zname") + " " +
                    "END " +
                    " end), "
                    + PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.zname", "city.zname") +
                    " FROM ZPOI" +
                    "  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +
                    " left join ZTRANSLATION GUIDETRANSLATION on GUIDETRANSLATION.ZMODELTYPE='guide'  and GUIDETRANSLATION.zlanguage=LANGUAGE.ZCODE  and zguide.zidmtrip=GUIDETRANSLATION.ZMODELID " +
                    SqlJoins.leftJoinCityTranslation( "ZPOI.ZCITY") + SqlJoins.leftJoinCityArea( "ZPOI.ZCITYAREA") + " WHERE ZPOI.z_pk"
                    + "=" + id;
            // The int id is concatenated into the WHERE clause, so no argument array is passed.
            // Rows are matched by ZPOI.z_pk, the POI's key, not by a city id.
            c = dao.rawQuery(selectSql, (String[]) null);
            if (c != null && c.moveToFirst()) {
                // Only column 0, the filter-dependent name, is read; the second column is ignored
                // here.
                cityName = c.getString(0);
            }
        } catch (Throwable th) {
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return cityName;
    }

    public static String getSelectedCitySku(BaseDao dao) {
        // Stays an empty string when no guide is selected or the query fails.
        String citySku = "";
        Cursor c = null;
        try {
            // The selected guide's city SKU and the guide's own SKU are passed to coalesceColumn.
            // A guide with no city-type row therefore still yields one row from the LEFT JOIN.
            c = dao.rawQuery(" SELECT " + PoiQueryColumns.coalesceColumn("zcity.ZSKU", "zguide.ZSKU") +
                    " FROM zguide" +
                    " LEFT JOIN zregiontype ON zregiontype.zsku='city'" +
                    " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip AND zregiontype.zidmtrip=zcity.zregiontype" +
                    " WHERE zguide.zisselected=1 ", (String[]) null);
            if (c != null && c.moveToFirst()) {
                citySku = c.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return citySku;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality rests on id alone; instanceof also makes a null argument return false.
        return o instanceof CityRepository
                && ((CityRepository) o).id == this.id;
    }

}
