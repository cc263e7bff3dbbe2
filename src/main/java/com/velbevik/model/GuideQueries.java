/*
 * Reads and changes guide rows and their related data in a local SQLite store through BaseDao. It
 * covers which guide is selected, its plain or translated name, SKU, languages, update times,
 * download status, flags and advertising pictures. Most query methods run one raw query, read the
 * first row or every row, log any Throwable, close the cursor in finally, and return a default
 * ("", -1, 1, false, null or an empty list) when nothing is found. The selected guide is the
 * zguide row with zisselected=1: activateGuide and markGuideSelected set it, and many other
 * methods filter on it. Deletion runs a fixed chain of statements from child tables up to zguide,
 * then removes rows left without a parent. Three advertising-picture methods fall back to one
 * another and share one rotation index stored in the preferences.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.guidesync.GuideSyncTasks;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Guide (destination) queries: selection, download status,
 * city-area detection, guide info, and deletion of all guide-related data.
 */
public class GuideQueries {

    /**
     * Lists each SKU found in zguide once; if the query fails partway, the list holds only the
     * rows read before the error, possibly none.
     */
    public static ArrayList<String> getGuideSkus(BaseDao dao) {
        ArrayList<String> skus = new ArrayList<>();
        String sql = "select distinct zguide.zsku from zguide ";
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery(sql, null);
            // The null check covers rawQuery returning null, in which case the list stays empty.
            while (cursor != null && cursor.moveToNext()) {
                skus.add(cursor.getString(0));
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return skus;
    }

    /**
     * With translation enabled, the lookup is handed entirely to getTranslatedSelectedName;
     * otherwise the plain zname of the first selected row is used. No selected guide, a query
     * failure or a null name all yield "".
     */
    public static String getSelectedName(boolean isTranslationEnabled, BaseDao dao) {
        String sql;
        Cursor cursor = null;
        String gName;
        try {
            if (isTranslationEnabled) {
                gName = getTranslatedSelectedName(dao);
                return gName;
            }
            sql = " SELECT zname FROM zguide where zisselected=1 ";

            cursor = dao.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                // orEmpty turns a null name into "", so this branch never returns null.
                gName = CommonUtils.orEmpty(cursor.getString(0));
                return gName;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return "";
    }

    /**
     * Picks the selected guide's name in one language chosen by the joins below, through the
     * column that coalesceColumn builds from the translated name and the plain zname.
     */
    private static String getTranslatedSelectedName(BaseDao dao) {
        String gName;
        new EmptyHolder();

        Cursor cursor = null;
        try {

            // LANGUAGEDEFAULT is the default language of the guide's language configuration; when
            // that item has no language, the default of the first 'app' guide's configuration is
            // taken instead. LANGUAGE is the user language when that language is part of the
            // guide's configuration, and LANGUAGEDEFAULT otherwise. GUIDETRANSLATION is then the
            // guide's ZTRANSLATION row in LANGUAGE's code. For example, a user language outside
            // the configuration gives the default language's translation, or zname when no
            // translation row exists.
            String sql = " SELECT " + PoiQueryColumns.coalesceColumn("GUIDETRANSLATION.zname", "zguide.zname")
                    + " FROM zguide  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + " LEFT JOIN ZTRANSLATION GUIDETRANSLATION ON GUIDETRANSLATION.ZMODELTYPE='guide' AND GUIDETRANSLATION.ZMODELID=ZGUIDE.ZIDMTRIP  AND GUIDETRANSLATION.zlanguage = LANGUAGE.ZCODE "
                    + " WHERE zguide.zisselected=1 ";

            cursor = dao.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                gName = CommonUtils.orEmpty(cursor.getString(0));
                return gName;
            }
            return "";
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return "";

    }

    /**
     * Returns the SKU of the first selected guide, or "" when none is selected or the query fails;
     * a selected row with a null SKU returns null.
     */
    public static String getSelectedSku(BaseDao dao) {
        String sql = " SELECT ZSKU FROM zguide WHERE zguide.zisselected=1 ";

        Cursor cursor = null;
        String gSKU = null;
        try {
            cursor = dao.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                gSKU = cursor.getString(0);
                return gSKU;
            }


        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return "";
    }


    /**
     * Looks up one guide by SKU and returns four entries: name, SKU, numeric id and the travel
     * type of the main voyage, typed String, String, Integer and String. Returns null when the SKU
     * is unknown or reading fails.
     */
    public static Object[] getGuideInfoBySku(String sku, BaseDao dao) {

        // The travel type subquery does not depend on the SKU; it reads the voyage with zismain=1
        // and yields null when no voyage is main.
        String sql = " SELECT zguide.zname, zguide.ZSKU,zguide.zidmtrip, (select ZTRAVELTYPE from zvoyage where zvoyage.zismain=1) FROM zguide WHERE zguide.ZSKU= ? ";
        Object[] guideInfo = null;
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery(sql,new String[]{sku});
            if (cursor != null && cursor.moveToFirst()) {
                // The name is lowercased in the default locale and each space becomes an
                // underscore, e.g. "Old Town" gives "old_town". A null name throws here, and the
                // catch turns that into a null result.
                guideInfo = new Object[]{(cursor.getString(0)).toLowerCase(Locale.getDefault()).replace(" ","_"),
                                         cursor.getString(1), cursor.getInt(2), cursor.getString(3)};
                return guideInfo;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }


    /**
     * Lists the language codes of the selected guide's configuration in zposition order. Both
     * joins are left joins and nothing filters the code, so a selected guide without configuration
     * items yields one null entry.
     */
    public static ArrayList<String> getSelectedLanguageCodes(BaseDao dao) {
        String sql = " select zlanguage.zcode"
                + " from zguide "
                + "left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF  "
                + " left join ZLANGUAGE  "
                + " on ZLANGUAGE.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE "
                + " where zguide.zisselected=1 "
                + "order by zlanguage.zposition  ";

        ArrayList<String> languageCodes = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                languageCodes.add(cursor.getString(0));
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return languageCodes;
    }


    /**
     * Unlike getSelectedLanguageCodes, this covers every guide of type 'app', removes duplicates,
     * and drops null and empty codes through the ifnull filter.
     */
    public static ArrayList<String> getAppLanguageCodes(BaseDao dao) {
        String sql = " select distinct zlanguage.zcode"
                + " from zguide "
                + "left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF  "
                + " left join ZLANGUAGE  "
                + " on ZLANGUAGE.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE "
                + " where  zguide.zguidetype='app' "
                + " and ifnull(zlanguage.zcode,'')!='' "
                + "order by zlanguage.zposition  ";

        ArrayList<String> languageCodes = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                languageCodes.add(cursor.getString(0));
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return languageCodes;
    }


    /**
     * Delegates straight to activateGuide with the same arguments.
     */
    public static void selectGuide(String sku, BaseDao baseDao) {
        activateGuide(sku, baseDao);
    }

    /**
     * Makes the given SKU the selected guide, then realigns the rows that depend on it: selection
     * flag, main city, main trip and bounding box, in that order.
     */
    public static void activateGuide(String guideSKU, BaseDao baseDao) {

        Trip.clearCache();
        baseDao.close();

        markGuideSelected(guideSKU, baseDao);
        updateMainCity(guideSKU, baseDao);
        // Clearing every main trip first means the next update leaves at most one trip flagged; if
        // the guide has no qualifying trip, no trip is main afterwards.
        baseDao.execSql(" update ztrip set zismain=0 WHERE zismain=1 ");

        ContentValues contentValues = new ContentValues();

        // the most recent non-template trip of the guide becomes the main trip
        String sql = "update ztrip set zismain=1  WHERE  z_pk=  (select z_pk from ztrip  WHERE (zistemplate!=1 or ifnull(zistemplate,'')='') "
                + " and  zguide=  (select zidmtrip from zguide where  zsku =? limit 1 ) "
                + " order by z_pk desc limit 1) ";

        // The inner select takes the highest z_pk among the guide's trips whose zistemplate is not
        // 1, where null or empty counts as not a template. For example, trips 4 and 7 plus
        // template 9 make 7 the main trip.
        baseDao.execSqlWithArgs(sql, new String[]{guideSKU});

        // When no bounding box can be loaded for the selected guide with its city, the guide's
        // own box is loaded instead.
        BoundingBox boundingBox = BoundingBox.loadSelectedWithCity(baseDao);
        if (boundingBox == null) {
            BoundingBox.loadSelectedGuide(baseDao);
        }

        // As its last two steps the method marks the transaction successful and then begins
        // another; every update above runs before either call.
        baseDao.setTransactionSuccessful();
        baseDao.beginTransaction();
    }


    /**
     * Clears the selection flag on every guide, then sets it on the guide with this SKU. A blank
     * SKU or "ghost_city" in any case leaves no guide selected, and so does an unknown SKU, since
     * the second update then matches no row.
     */
    public static void markGuideSelected(String guideSKU, BaseDao baseDao) {
        baseDao.execSql(" update zguide set zisselected=0 WHERE zisselected=1 ");
        if (!CommonUtils.isBlank(guideSKU) && !"ghost_city".equalsIgnoreCase(guideSKU)) {
            baseDao.execSqlWithArgs(" update zguide set zisselected=1 WHERE zsku= ? ", new String[]{guideSKU});
        }
    }

    /**
     * Marks as main city the first city (by position) of the given guide, or of the
     * selected guide when the SKU is blank, unless one of its cities is already main.
     */
    public static void updateMainCity(String guideSKU, BaseDao baseDao) {
        // The same clause fills both %s slots in the statement below. With a SKU, args therefore
        // carries it twice, once for each ? placeholder; with a blank SKU the clause has no
        // placeholder and args is null.
        String guideClause = CommonUtils.isBlank(guideSKU)
                ? " zguide.zisselected=1 "
                : " zguide.zsku = ? ";
        String[] args = CommonUtils.isBlank(guideSKU) ? null : new String[]{guideSKU, guideSKU};
        // A guide's city set depends on its flags. With ZHASCITYAREAFILTER=1 it is the 'city_area'
        // regions whose parent is the guide's 'city' region; with ZHASCITYFILTER=1 it is the
        // guide's 'city' regions. With neither flag, the region-type join matches nothing, so no
        // city qualifies and nothing changes. Within the set, the city with the smallest zposition
        // is chosen, e.g. positions 3, 1 and 5 mark the one at 1.
        baseDao.execSqlWithArgs(String.format(" UPDATE zcity  SET zismain = 1  WHERE  ifnull((select zismain from zcity where zismain=1 and zidmtrip in (SELECT zcity.zidmtrip  FROM zguide  LEFT JOIN  zregiontype ON (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN zregiontype.zsku = 'city_area' ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN zregiontype.zsku = 'city' END END)  LEFT JOIN  zcity ON zcity.zregiontype = zregiontype.zidmtrip  AND   (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN     (select zcity.zidmtrip from zcity left join zregiontype on zregiontype.zsku = 'city'  where zcity.zguide=zguide.zidmtrip  and zcity.zregiontype=zregiontype.zidmtrip ) = zcity.zparentregion     ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN  zguide.zidmtrip = zcity.zguide  else  zguide.zidmtrip = zcity.zguide  END END)   WHERE %s ) ),'0') !=1  and zidmtrip = (  SELECT zcity.zidmtrip  FROM zguide  LEFT JOIN  zregiontype ON (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN zregiontype.zsku = 'city_area' ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN zregiontype.zsku = 'city' END END)  LEFT JOIN  zcity ON zcity.zregiontype = zregiontype.zidmtrip    AND   (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN     (select zcity.zidmtrip from zcity left join zregiontype on zregiontype.zsku = 'city'  where zcity.zguide=zguide.zidmtrip  and zcity.zregiontype=zregiontype.zidmtrip ) = zcity.zparentregion     ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN  zguide.zidmtrip = zcity.zguide  else  zguide.zidmtrip = zcity.zguide  END END)   WHERE %s AND  zcity.zposition = (  SELECT min(zcity.zposition)  FROM zcity  WHERE zcity.zregiontype = zregiontype.zidmtrip    AND   (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN     (select zcity.zidmtrip from zcity left join zregiontype on zregiontype.zsku = 'city'  where zcity.zguide=zguide.zidmtrip  and zcity.zregiontype=zregiontype.zidmtrip ) = zcity.zparentregion     ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN  zguide.zidmtrip = zcity.zguide  else  zguide.zidmtrip = zcity.zguide  END END)   )  ) ",
                guideClause,
                guideClause
        ), args);
    }


    /**
     * True only when the selected guide's ZHASCITYAREAFILTER is exactly 1; any other value, no
     * selected guide or a query error gives false.
     */
    static public boolean hasCityAreaFilter(BaseDao baseDao) {
        String sql = " SELECT  zguide.ZHASCITYAREAFILTER  from zguide  where zguide.zisselected=1 ";

        Cursor cursor = null;
        boolean hasCityAreaFilter = false;
        try {
            cursor = baseDao.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                hasCityAreaFilter = cursor.getInt(0) == 1;
                return hasCityAreaFilter;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return false;
    }


    /**
     * Tells whether the guide with this SKU has at least one article in the category whose
     * zidmtrip is the fixed id bound as the second argument. The SKU is lowercased before it is
     * bound, and a blank SKU returns false without querying.
     */
    static public boolean hasArticleCategory(String sGuideSKU, BaseDao baseDao) {

        if (CommonUtils.isBlank(sGuideSKU)) return false;

        String sql = " select  ZGUIDE.ZIDMTRIP  , ZARTICLECATEGORY.ZIDMTRIP  "
                + " from zguide "
                + " left join zarticle on zarticle.zguide=zguide.zidmtrip "
                + " left join ZARTICLECATEGORY on zarticle.ZARTICLECATEGORY=ZARTICLECATEGORY.zidmtrip "
                + "where ZGUIDE.ZSKU=?  and ZARTICLECATEGORY.ZIDMTRIP=? ";


        String editorId = "41";
        Cursor cursor = null;
        boolean hasValue = false;
        try {
            cursor = baseDao.rawQuery(sql, new String[]{sGuideSKU.toLowerCase(), editorId});
            if (cursor != null && cursor.moveToFirst()) {
                int guideId = cursor.getInt(0);
                int articleCategoryId = cursor.getInt(1);
                // Both ids must be positive, so a row whose ids read as 0 counts as no match.
                hasValue = guideId > 0 && articleCategoryId > 0;
                return hasValue;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return false;
    }


    /**
     * Passing null makes getUpdateTimestamp filter on zisselected=1 instead of a SKU.
     */
    public static long getSelectedUpdateTimestamp(BaseDao baseDao) {
        return getUpdateTimestamp(baseDao, null);
    }

    /**
     * Reads ZUPDATETIMESTAMP for the SKU, or for the selected guide when the SKU is blank, and
     * multiplies it by 1000, e.g. 1700000000 gives 1700000000000. Returns -1 when no row matches
     * or the query fails.
     */
    public static long getUpdateTimestamp(BaseDao baseDao, String sGuideSKU) {

        String sql = "select ZUPDATETIMESTAMP  from zguide  where " +
                (CommonUtils.isBlank(sGuideSKU) ? " zguide.zisselected=1 "
                        : "zsku=?");
        Cursor cursor = null;

        long updateTimestamp = -1;
        try {
            cursor = baseDao.rawQuery(sql, CommonUtils.isBlank(sGuideSKU) ? null : new String[]{sGuideSKU});

            if (cursor != null && cursor.moveToFirst()) {
                updateTimestamp = cursor.getLong(0);
                return updateTimestamp * 1000;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Takes the larger of ZUSERUPDATE and ZUPDATETIMESTAMP, each replaced by 1 when null, and
     * multiplies it by 1000. For example, 500 and null give max(500, 1) = 500, then 500000. When
     * no row matches or the query fails, the current system time is returned instead.
     */
    public static long getLastUpdateTime(BaseDao baseDao, String sGuideSKU) {

        // With two arguments, SQLite's max() is the scalar form, not the aggregate, so each row is
        // compared on its own and only the first row is read.
        String sql = "select  max(COALESCE(ZUSERUPDATE,1),COALESCE(ZUPDATETIMESTAMP,1))  from zguide  where " +
                (CommonUtils.isBlank(sGuideSKU) ? " zguide.zisselected=1 "
                        : "zsku=?");
        Cursor cursor = null;

        long updateTimestamp = -1;
        try {
            cursor = baseDao.rawQuery(sql, CommonUtils.isBlank(sGuideSKU) ? null : new String[]{sGuideSKU});

            if (cursor != null && cursor.moveToFirst()) {
                updateTimestamp = cursor.getLong(0);
                return updateTimestamp * 1000;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return System.currentTimeMillis();
    }

    /**
     * Builds the single-entry list that deleteGuideSkus expects: the SKU is wrapped in single
     * quotes and any quote inside is doubled, so o'k becomes 'o''k'. A null SKU becomes the text
     * 'null'.
     */
    public static boolean deleteGuide(BaseDao dao, String sku) {
        String formattedGuideCode = "'" + String.valueOf(sku).replace("'", "''") + "'";
        return deleteGuideSkus(dao, formattedGuideCode);
    }

    /**
     * Deletes the guides and the data that belongs to them.
     *
     * @param dao      - database access
     * @param guideSKU - comma-separated list of guide SKUs, each one written within ' '
     */
    public static boolean deleteGuideSkus(BaseDao dao, String guideSKU) {

        // Statements run in a fixed order through execSqlOrThrow. The first one that throws skips
        // all the rest; the Throwable is logged and false is returned.
        try {
            // Picture.deleteFiles receives the same SKU list before any picture rows are deleted
            // below.
            Picture.deleteFiles(guideSKU, dao, true);

            // guideSKU is spliced into the IN list as given, so it must already be the quoted,
            // comma-separated form that deleteGuide builds.
            String sql = " delete FROM ZDATADOWNLOAD WHERE zsku in ( " + guideSKU + ")";
            dao.execSqlOrThrow(sql, null);

            // Pictures are deleted before POIs because this zpoi subquery needs the POI rows of
            // the guide's city to still exist.
            sql = " delete FROM zpicture WHERE zpoi in (  select zidmtrip  from zpoi  where zcity = ( SELECT zcity.zidmtrip FROM zguide "
                    + " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip  WHERE zguide.zsku  in ( "
                    + guideSKU + ") limit 1 ))";

            dao.execSqlOrThrow(sql, null);

            // POIs, station names and street names are all matched through the city that the
            // subquery picks, and those zcity rows are removed only at the end.
            sql = " delete FROM zpoi  WHERE zcity = (  SELECT  zcity.zidmtrip  FROM zguide "
                    + " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip  WHERE  zguide.zsku in ( "
                    + guideSKU + ") limit 1  ) ";

            dao.execSqlOrThrow(sql, null);

            sql = " delete FROM ZSTATIONNAME  WHERE zcity = (  SELECT zcity.zidmtrip  FROM zguide "
                    + " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip  WHERE zguide.zsku in ( "
                    + guideSKU + ") limit 1  ) ";

            dao.execSqlOrThrow(sql, null);

            sql = " delete FROM ZSTREETNAME  WHERE zcity = ( SELECT zcity.zidmtrip  FROM zguide "
                    + " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip  WHERE zguide.zsku in ( "
                    + guideSKU + ") limit 1  ) ";

            dao.execSqlOrThrow(sql, null);

            // Articles are matched by guide id, which can still be read here because zguide rows
            // are deleted later.
            sql = " delete FROM ZARTICLE  WHERE zguide = ( SELECT zguide.zidmtrip  FROM zguide "
                    + " WHERE zguide.zsku in ( "
                    + guideSKU + ") limit 1  ) ";

            dao.execSqlOrThrow(sql, null);

            // Runs after the POIs are gone, so their descriptions, tags, hours, pictures, prices,
            // relations, reviews, sources and translations are now orphans and get removed. Its
            // return value is ignored.
            deleteOrphanPoiData(dao);

            // From here on the guides no longer exist, and the statements below find the rows that
            // point at a missing guide.
            sql = " delete FROM zguide  WHERE zsku in ( " + guideSKU + ")";
            dao.execSqlOrThrow(sql, null);


            // download entries whose guide no longer exists
            sql = " delete FROM ZDATADOWNLOAD "
                    + " WHERE  ZDATADOWNLOAD.zsku not null "
                    + " AND ZDATADOWNLOAD.zsku not like '' "
                    + " AND ZDATADOWNLOAD.zsku not in (SELECT zguide.zsku FROM zguide  )";

            // Rows with a null or empty zsku are kept by the first two conditions; only non-empty
            // SKUs absent from zguide are removed.
            dao.execSqlOrThrow(sql, null);


            // Trips shared through these guides' destinations keep their rows, but their
            // zcreatedat and zupdatedat are set to -1.
            sql = "update ztrip set zcreatedat=-1,zupdatedat=-1  WHERE  zidshare in ( SELECT zidmtrip FROM zdestinations WHERE zguidesku in ( "
                    + guideSKU + "))";
            dao.execSqlOrThrow(sql, null);


            // Cities whose guide was deleted go first; the next statement then removes cities
            // whose parent region is no longer in zcity, such as the children of those cities.
            sql = " delete from zcity  where zguide>0  and zguide not in (select zidmtrip from zguide) ";
            dao.execSqlOrThrow(sql, null);
            sql = " delete from zcity  where  zparentregion >0 and zparentregion not in (select zidmtrip from zcity) ";

            dao.execSqlOrThrow(sql, null);

            return true;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return false;
        }
    }

    /**
     * Deletes rows that point to a POI, picture, description or review that no longer exists.
     */
    private static boolean deleteOrphanPoiData(BaseDao dao) {
        // Each DELETE touches only rows whose key is positive and whose LEFT JOIN to the parent
        // table finds no row (z_pk is null); rows with a key of 0 or below are never removed.
        try {
            String sql = " DELETE FROM ZDESCRIPTION "
                    + " WHERE zpoi>0 AND z_pk in (SELECT ZDESCRIPTION.z_pk "
                    + " FROM ZDESCRIPTION "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=zdescription.zpoi "
                    + " WHERE zdescription.zpoi>0 AND zpoi.z_pk is null) ";

            dao.execSqlOrThrow(sql, null);

            sql = " DELETE FROM ZMODELTAG "
                    + " WHERE zmodelid>0 AND zmodeltype ='poi' AND zidmtrip in (SELECT ZMODELTAG.ZIDMTRIP FROM ZMODELTAG "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=ZMODELTAG.zmodelid "
                    + " WHERE ZMODELTAG.zmodelid>0 AND zmodeltype ='poi' AND zpoi.z_pk is null)";

            dao.execSqlOrThrow(sql, null);

            sql = " DELETE FROM ZOPERATIONHOURS "
                    + " WHERE zpoi>0 AND zidmtrip in (SELECT ZOPERATIONHOURS.zidmtrip FROM ZOPERATIONHOURS "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=ZOPERATIONHOURS.zpoi "
                    + " WHERE ZOPERATIONHOURS.zpoi>0 AND zpoi.z_pk is null)";

            dao.execSqlOrThrow(sql, null);

            // ZPICTURE orphans are removed before the ZSOURCE pass for 'picture', so the sources
            // of those pictures are caught in the same run.
            sql = " DELETE FROM ZPICTURE "
                    + " WHERE zpoi>0 AND zidmtrip in (SELECT ZPICTURE.zidmtrip FROM ZPICTURE "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=ZPICTURE.zpoi "
                    + " WHERE ZPICTURE.zpoi>0 AND zpoi.z_pk is null) ";

            dao.execSqlOrThrow(sql, null);

            sql = " DELETE FROM ZPOIPRICECATEGORY "
                    + " WHERE zpoi>0 AND zidmtrip in (SELECT ZPOIPRICECATEGORY.zidmtrip FROM ZPOIPRICECATEGORY "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=ZPOIPRICECATEGORY.zpoi "
                    + " WHERE ZPOIPRICECATEGORY.zpoi>0 AND zpoi.z_pk is null) ";

            dao.execSqlOrThrow(sql, null);

            // ZPOIRELATION is checked once for each end, so a relation is removed when either its
            // from-POI or its to-POI is missing.
            sql = " DELETE FROM ZPOIRELATION "
                    + " WHERE ZFROMPOI>0 AND zidmtrip in (SELECT ZPOIRELATION.zidmtrip FROM ZPOIRELATION "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=ZPOIRELATION.ZFROMPOI "
                    + " WHERE ZPOIRELATION.ZFROMPOI>0 AND zpoi.z_pk is null)";

            dao.execSqlOrThrow(sql, null);

            sql = " DELETE FROM ZPOIRELATION "
                    + " WHERE ztopoi>0 AND zidmtrip in ( SELECT ZPOIRELATION.zidmtrip FROM ZPOIRELATION "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=ZPOIRELATION.ztopoi "
                    + " WHERE ZPOIRELATION.ztopoi>0 AND zpoi.z_pk is null) ";

            dao.execSqlOrThrow(sql, null);

            sql = " DELETE FROM ZREVIEW "
                    + " WHERE zpoi>0 AND zidmtrip in ( SELECT ZREVIEW.zidmtrip FROM ZREVIEW "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=ZREVIEW.zpoi"
                    + " WHERE ZREVIEW.zpoi>0 AND zpoi.z_pk is null)";

            dao.execSqlOrThrow(sql, null);

            // In ZSOURCE and ZTRANSLATION, zmodeltype selects which table zmodelid refers to, so
            // each type gets its own join and its own statement.
            sql = " DELETE FROM ZSOURCE "
                    + " WHERE zmodelid>0 AND zmodeltype ='poi' AND zidmtrip in (SELECT ZSOURCE.ZIDMTRIP FROM ZSOURCE "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=ZSOURCE.zmodelid "
                    + " WHERE ZSOURCE.zmodelid>0 AND zmodeltype ='poi' AND zpoi.z_pk is null) ";

            dao.execSqlOrThrow(sql, null);

            sql = "DELETE FROM ZSOURCE"
                    + " WHERE  zmodelid>0 AND zmodeltype ='picture' AND zidmtrip in ( SELECT ZSOURCE.ZIDMTRIP FROM ZSOURCE"
                    + " LEFT JOIN zpicture ON zpicture.zidmtrip=ZSOURCE.zmodelid "
                    + " WHERE ZSOURCE.zmodelid>0 AND zmodeltype ='picture' AND zpicture.z_pk is null)";

            dao.execSqlOrThrow(sql, null);

            // ZDESCRIPTION and ZREVIEW orphans were deleted earlier in this method, so the sources
            // of those rows are caught by these passes.
            sql = " DELETE FROM ZSOURCE "
                    + " WHERE zmodelid>0 AND zmodeltype ='description' AND zidmtrip in ( SELECT ZSOURCE.ZIDMTRIP FROM ZSOURCE "
                    + " LEFT JOIN zdescription ON zdescription.zidmtrip=ZSOURCE.zmodelid "
                    + " WHERE ZSOURCE.zmodelid>0 AND zmodeltype ='description' AND zdescription.z_pk is null)";

            dao.execSqlOrThrow(sql, null);

            sql = " DELETE FROM ZSOURCE "
                    + " WHERE zmodelid>0 AND zmodeltype ='review' AND zidmtrip in ( SELECT ZSOURCE.ZIDMTRIP FROM ZSOURCE"
                    + " LEFT JOIN zreview ON zreview.zidmtrip=ZSOURCE.zmodelid "
                    + " WHERE ZSOURCE.zmodelid>0 AND zmodeltype ='review' AND zreview.z_pk is null) ";

            dao.execSqlOrThrow(sql, null);


            sql = " DELETE FROM ZTRANSLATION "
                    + " WHERE zmodelid>0 AND zmodeltype ='poi' AND zidmtrip in ( SELECT ZTRANSLATION.ZIDMTRIP FROM ZTRANSLATION "
                    + " LEFT JOIN zpoi ON zpoi.zidmtrip=ZTRANSLATION.zmodelid "
                    + " WHERE ZTRANSLATION.zmodelid>0 AND zmodeltype ='poi' AND zpoi.z_pk is null) ";

            dao.execSqlOrThrow(sql, null);

        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        }
        return true;
    }


    /**
     * Runs the stats query that GuideSyncTasks builds for this SKU and these flags. Returns true
     * only when every column of the first row equals 1. No row, a null cursor or an error gives
     * false; a row with no columns would give true, because the loop never runs.
     */
    static public boolean queryAllFlagsSet(BaseDao baseDao, String sku, boolean hasTravel, boolean hasCityAreaFilter, boolean hasArticle) {
        Cursor cursor = null;
        try {
            String sql = GuideSyncTasks.loadGuideWithStats(sku, hasTravel, hasCityAreaFilter, hasArticle);
            cursor = baseDao.rawQuery(sql, null);

            if (cursor == null || !cursor.moveToFirst()) return false;
            String[] allFlags = cursor.getColumnNames();
            boolean allFlagsSet = true;
            for (String flag : allFlags) {
                // Once any column is not 1, the &= keeps the result false and the break stops
                // there; e.g. columns 1, 0, 1 stop at the second one.
                allFlagsSet &= (cursor.getInt(cursor.getColumnIndex(flag)) == 1);
                if (!allFlagsSet) break;
            }
            return allFlagsSet;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return false;
    }


    /**
     * True as soon as the query yields one row. A row needs an active, non-hidden POI of an
     * 'advertising' subject, with a picture whose filename is not empty. The POI must either have
     * no city (null or below 1) or have a city of the selected guide; with ZHASCITYFILTER=1 that
     * city must also be main.
     */
    public static boolean hasAdvertisingPictures(BaseDao baseDao) {
        String sql = " SELECT zpicture.zimagefilename"
                + " FROM zsubject"
                + " left join zguide on zguide.zisselected=1 "
                + " LEFT JOIN ZPOI ON ZPOI.zsubject=zsubject.zidmtrip"
                + " LEFT JOIN zregiontype CITYREGIONTYPE on CITYREGIONTYPE.zsku='city' "
                + " LEFT JOIN ZCITY CITY on zpoi.zcity=CITY.zidmtrip"
                + " and CITY.ZREGIONTYPE = CITYREGIONTYPE.ZIDMTRIP "
                + " LEFT JOIN zpicture ON zpicture.ZPOI=ZPOI.zidmtrip"
                + " WHERE  ZPOI.zisactive=1  AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                + "   and ("
                + "  ("
                + "  case when zguide.ZHASCITYFILTER=1 "
                + " then "
                + "  CITY.zismain=1 "
                + " else "
                + " 1==1 "
                + " end "
                + " and "
                + "zguide.zidmtrip=city.zguide "
                + " ) "
                + " or "
                + "zpoi.zcity is null "
                + " or zpoi.zcity<1 "
                + ") "
                + " AND zpicture.zidmtrip>0 AND zsubject.ztype = 'advertising' AND ifnull("
                + " zpicture.ZIMAGEFILENAME , '') != ''";

        Cursor cursor = null;
        boolean hasAdvertisingPictures = false;
        try {
            cursor = baseDao.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                hasAdvertisingPictures = true;
                return hasAdvertisingPictures;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return false;
    }

    /**
     * Returns the next advertising picture in rotation, remembering its index in the preferences.
     */
    public static String[] getNextPublicItem(BaseDao baseDao) {
        Cursor cursor = null;
        try {
            // KEY_PUB_ITEM holds the list index of the picture returned last, and -1 means none
            // yet. Both fallback methods read and write the same key, so all three share one
            // rotation.
            int prev = AppPreferences.getInstance(baseDao.appContext).getIntPref("KEY_PUB_ITEM", -1);

            // A picture qualifies when its subject is in the selected guide's subject
            // configuration and has type 'advertising', its POI is active and not hidden, and its
            // language is the one LANGUAGE picks in the joins below: the user language if the
            // guide's configuration has it, otherwise the default.
            String coloredAdClause = "zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"
                    + " AND zsubject.ztype= 'advertising'"
                    + " AND ZPOI.zisactive=1"
                    + " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                    + " AND zpicture.ZLANGUAGE=LANGUAGE.ZCODE";
            // Ordering by POI popularity rank, then by picture id, fixes the order the rotation
            // steps through.
            String orderBy = "ZPOI.zpopularityrank asc, zpicture.zidmtrip asc";
            String wherClause = " left join zguide on zguide.zisselected=1 " + Picture.getJoinClause() + " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
                    + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                    + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ";

            // queryGrouped gets the table, the join text, the picture search columns, the
            // condition and the order; the loop below reads the first six columns by index.
            cursor = baseDao.queryGrouped("zpicture", wherClause, PoiQueryColumns.pictureSearchColumns,
                    coloredAdClause, null, orderBy);

            // current is one past prev, and wraps to 0 at the end of the list or when nothing was
            // stored. For example, prev -1 gives 0, prev 2 of 4 rows gives 3, and prev 3 of 4
            // gives 0. A null cursor throws here, and the catch then hands over to the fallback.
            int current = prev != -1 && (prev + 1) < cursor.getCount() ? prev + 1 : 0;

            int i = 0;
            String poi = null;
            String pictId = null;
            String pictFileName = null;
            String extension = null;
            String source = null;
            String position = null;

            // Each row read overwrites the six values, so after the break they hold row number
            // current; with no rows they stay null.
            while ((cursor != null && cursor.moveToNext())) {
                poi = cursor.getString(0);
                pictId = cursor.getString(1);
                pictFileName = cursor.getString(2);
                extension = cursor.getString(3);
                source = cursor.getString(4);
                position = cursor.getString(5);

                if (i == current) {
                    break;
                }
                i++;
            }

            // When both the POI and the picture id are blank, the fallback runs and this method
            // stores no index.
            if (CommonUtils.isBlank(poi) && CommonUtils.isBlank(pictId)) {
                // nothing found: try the fallback query
                return getNextPublicItemFallback(baseDao);
            }
            // The index is stored only after a picture was found, and the next call steps on from
            // it.
            AppPreferences.getInstance(baseDao.appContext).putInt("KEY_PUB_ITEM", current);
            return new String[]{poi, pictId, pictFileName, extension, source, position};
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return getNextPublicItemFallback(baseDao);
    }

    /**
     * Uses the same rotation as getNextPublicItem, but orders only by picture id and places the
     * language joins before the picture joins. When nothing is found it moves on to
     * getNextPublicItemAny.
     */
    private static String[] getNextPublicItemFallback(BaseDao baseDao) {
        Cursor cursor = null;
        try {
            int prev = AppPreferences.getInstance(baseDao.appContext).getIntPref("KEY_PUB_ITEM", -1);

            String coloredAdClause = "zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"
                    + " AND zsubject.ztype= 'advertising'"
                    + " AND ZPOI.zisactive=1"
                    + " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                    + " AND zpicture.ZLANGUAGE=LANGUAGE.ZCODE ";
            String orderBy = "zpicture.zidmtrip asc";
            String whereClause = " left join zguide on zguide.zisselected=1 "
                    + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + Picture.getJoinClause()
                    + " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
                    + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip");

            cursor = baseDao.queryGrouped("zpicture", whereClause, PoiQueryColumns.pictureSearchColumns,
                    coloredAdClause, null, orderBy);

            // The stored index may come from one of the other methods, whose list is ordered
            // differently, so here it is only a position, not a particular picture.
            int current = prev != -1 && (prev + 1) < cursor.getCount() ? prev + 1 : 0;

            int i = 0;
            String poi = null;
            String pictId = null;
            String pictFileName = null;
            String extension = null;
            String source = null;
            String position = null;

            while ((cursor != null && cursor.moveToNext())) {
                poi = cursor.getString(0);
                pictId = cursor.getString(1);
                pictFileName = cursor.getString(2);
                extension = cursor.getString(3);
                source = cursor.getString(4);
                position = cursor.getString(5);

                if (i == current) {

                    break;
                }
                i++;
            }

            if (CommonUtils.isBlank(poi) && CommonUtils.isBlank(pictId)) {
                // nothing found: try without the language filter
                return getNextPublicItemAny(baseDao);
            }
            AppPreferences.getInstance(baseDao.appContext).putInt("KEY_PUB_ITEM", current);
            return new String[]{poi, pictId, pictFileName, extension, source, position};
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return getNextPublicItemAny(baseDao);
    }

    // Last resort: any advertising picture of the selected guide, whatever the language
    private static String[] getNextPublicItemAny(BaseDao baseDao) {
        Cursor cursor = null;
        try {
            int prev = AppPreferences.getInstance(baseDao.appContext).getIntPref("KEY_PUB_ITEM", -1);

            String orderBy = "zpicture.zidmtrip asc";
            String whereClause = " left join zguide on zguide.zisselected=1 " + Picture.getJoinClause()
                    + " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
                    + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip");

            // No language condition applies here: any advertising picture of an active, non-hidden
            // POI in the selected guide's subject configuration qualifies.
            String where = "ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF" +
                    " AND ZPOI.zisactive=1" +
                    " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                    + " AND zsubject.ztype= 'advertising'";

            cursor = baseDao.queryGrouped("zpicture", whereClause, PoiQueryColumns.pictureSearchColumns,
                    where, null, orderBy);

            int current = prev != -1 && (prev + 1) < cursor.getCount() ? prev + 1 : 0;

            int i = 0;
            String poi = null;
            String pictId = null;
            String pictFileName = null;
            String extension = null;
            String source = null;
            String position = null;

            while ((cursor != null && cursor.moveToNext())) {
                poi = cursor.getString(0);
                pictId = cursor.getString(1);
                pictFileName = cursor.getString(2);
                extension = cursor.getString(3);
                source = cursor.getString(4);
                position = cursor.getString(5);

                if (i == current) {

                    break;
                }
                i++;
            }


            // No emptiness check comes before this. With no rows, index 0 is stored and an array
            // of six nulls is returned; only an exception returns null.
            AppPreferences.getInstance(baseDao.appContext).putInt("KEY_PUB_ITEM", current);
            return new String[]{poi, pictId, pictFileName, extension, source, position};
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Builds the same four-entry array as getGuideInfoBySku, for the first selected guide. Returns
     * null when no guide is selected, its name is null or the query fails.
     */
    public static Object[] getSelectedGuideInfo(BaseDao baseDao) {

        String sql = " SELECT  zguide.zname  , zguide.ZSKU  ,zguide.zidmtrip , (select ZTRAVELTYPE from zvoyage where zvoyage.zismain=1)  FROM zguide "
                + " WHERE zguide.zisselected=1 ";

        Cursor cursor = null;
        Object[] gInfo = null;
        try {
            cursor = baseDao.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                gInfo = new Object[]{cursor.getString(0).toLowerCase(Locale.getDefault()).replace(" ","_"),
                                     cursor.getString(1), cursor.getInt(2),cursor.getString(3)};
                return gInfo;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns this SKU's guide name in the language chosen by the same joins as
     * getTranslatedSelectedName, or its zname when no translation exists. The result does not go
     * through orEmpty, so both names being null returns null; "" comes back only when no row
     * matches or the query fails.
     */
    public static String getGuideNameBySku(BaseDao dao, String guideSku) {
        dao.getClass().getName();
        new EmptyHolder();


        String sql = " SELECT " + PoiQueryColumns.coalesceColumn("GUIDETRANSLATION.zname", "zguide.zname")
                + " FROM zguide  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                + " LEFT JOIN ZTRANSLATION GUIDETRANSLATION ON GUIDETRANSLATION.ZMODELTYPE='guide' AND GUIDETRANSLATION.ZMODELID=ZGUIDE.ZIDMTRIP AND GUIDETRANSLATION.zlanguage = LANGUAGE.ZCODE "
                + " WHERE zguide.zsku=?";

        Cursor cursor = null;
        String guideName = "";
        try {
            cursor = dao.rawQuery(sql, new String[]{guideSku});
            if (cursor != null && cursor.moveToFirst()) {
                guideName = cursor.getString(0);
                return guideName;
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return "";
    }

    /**
     * Updates the user update column.
     *
     * @param ts the timestamp value to set
     */
    public static void setUserUpdate(long ts, String sku, BaseDao dao) {
        // ts is written as given into ZUSERUPDATE, where getLastUpdateTime compares it with
        // ZUPDATETIMESTAMP. Single quotes in the SKU are doubled, and a null SKU matches the text
        // 'null'.
        dao.execSql(" update zguide set ZUSERUPDATE=" + ts + " WHERE zsku='" + String.valueOf(sku).replace("'", "''") + "'");
    }

    /**
     * Writes ts into ZTRAVELUPDATE of one guide only, whose SKU is fixed in the statement rather
     * than passed in.
     */
    public static void setTravelUpdate(BaseDao baseDao, long ts) {
        String sql = " update zguide set ZTRAVELUPDATE=" + ts
                + " WHERE zsku='buenos_aires_buenos_aires'";
        baseDao.execSql(sql);
    }

    /**
     * Sets ZDOWNLOADSTATUS for one SKU. Blank SKUs and "ghost_city" in any case are ignored, and a
     * guide whose status is already 10 keeps it.
     */
    public static void setDownloadStatus(final int downloadStatus, String sku,
                                         BaseDao baseDao) {

        if (CommonUtils.isBlank(sku) || "ghost_city".equalsIgnoreCase(sku)) {
            return;
        }

        ContentValues cv = new ContentValues();

        cv.put("ZDOWNLOADSTATUS", downloadStatus);

        // The SKU is put into the where text with its single quotes doubled.
        baseDao.update("ZGUIDE", " ZDOWNLOADSTATUS!= 10 and ZGUIDE.zsku='"
                + sku.replace("'", "''") + "'", cv);
        cv.clear();
    }

    /**
     * Sets the guides whose download status is 2 back to status 1.
     */
    public static void resetDownloadingStatus(BaseDao dao) {
        ContentValues cv = new ContentValues();
        cv.put("ZDOWNLOADSTATUS", 1);
        dao.update("ZGUIDE", " ZDOWNLOADSTATUS==2", cv);
        cv.clear();
    }


    /**
     * Reads ZDOWNLOADSTATUS for the SKU and returns it only when it is positive; 0, a negative
     * value, no row or a query error all give 1.
     */
    public static int getDownloadStatus(String sku,
                                        BaseDao baseDao) {
        baseDao.getClass().getName();
        new EmptyHolder();
        String sql = " select zguide.ZDOWNLOADSTATUS from zguide where zguide.zsku=? limit 1";


        Cursor cursor = null;
        int downloadStatus;
        try {
            cursor = baseDao.rawQuery(sql, new String[]{sku});

            if (cursor != null && cursor.moveToFirst()) {
                downloadStatus = cursor.getInt(0);
                if(downloadStatus>0) return downloadStatus;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return 1;
    }

}
