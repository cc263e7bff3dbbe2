/*
 * Builds and runs raw SQLite queries about categories and their subjects, and updates category
 * selection flags. The class also serves as a plain holder of lookup and statistics values that
 * equals compares. The queries share building blocks: the selected guide and its cities, active
 * POIs that are not hidden, and a start-of-today cut-off on operation hours. They also share a
 * language join that prefers the user's language and the city or area CASE from buildFilterCase.
 * Errors are logged through AppUtils and become null, false, -1 or an empty name. Returned cursors
 * belong to the caller, who must close them.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;

import org.mapsforge.core.model.GeoPoint;

import java.util.Calendar;
import java.util.Date;

/**
 * Instances carry mutable public fields that callers fill in; only index, label and status take
 * part in equals.
 */
public final class CategoryQueries {
    /**
     * These are default settings for a new lookup. The status starts at -2, and the offset and
     * scale start at 0 and 1, which leaves values unchanged.
     */
    public int status = -2;
    public double offset = 0.0D;
    public double scale = 1.0D;
    public double radius = 30.0D;
    public int limit = 100;
    public int index;
    /**
     * equals calls equalsIgnoreCase on this label, so it must be non-null on the receiving object;
     * a null label on the other object simply compares unequal.
     */
    public String label;
    public double lowerBound;
    public double upperBound;
    // genius statistics of a category (Poi.loadCategories)
    public int id;
    public String name;
    public float intensity;
    public int maxNumGenius;
    public int duration;
    public int intensityWeight;
    public int sumDoRegenerate;
    public int sumDoNotRegenerate;

    /**
     * The category id is concatenated into the condition, so the lookup matches ZCATEGORY.zidmtrip
     * exactly and reads the untranslated ZNAME of the first row only.
     */
    public static String getCategoryName(int categoryId, BaseDao dao) {
        // This returns an empty string, not null, when the category is not found or the query
        // fails.
        String name = "";
        // Declared outside the try so that finally can close it on every path.
        Cursor c = null;

        try {
            c = dao.query("ZCATEGORY", new String[]{"ZCATEGORY.ZNAME"}, " ZCATEGORY.zidmtrip=" + categoryId, null);

            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (Throwable e) {
            // Any Throwable is caught, so even errors end in the empty-name result.
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }

        return name;
    }

    /**
     * Lists the categories of a subject that have at least one displayable POI, with the
     * translated name; the returned cursor must be closed by the caller.
     */
    public static Cursor queryPois(int subjectId, BaseDao dao) {
        // LANGUAGE is the user's language when a user-language row shares its code with a language
        // in the guide's language configuration. Otherwise it is the guide's default language,
        // falling back to the default of the guide of type 'app'. The four picture joins look up
        // the POI's picture in that language by POI id, local id and share id, with the POI's own
        // default picture last. A POI passes the city check when its city belongs to the selected
        // guide or when it has no city (null or below 1).
        try {
            // Today is truncated to the start of the day so that POIs ending today still count.
            // The value is converted to seconds to match the stored end dates.
            Date startOfDay = CommonUtils.startOfDayDate(Calendar.getInstance().getTime());
            long timestamp = CommonUtils.millisToSeconds(startOfDay.getTime());
            // A POI passes the date check when any linked operation-hours row ends on or after the
            // start of today (in seconds), or when it has no end date. It also needs a non-empty
            // image name from the first available picture source, in the order user language,
            // local, share, then default.
            String where = "  (zguide.zidmtrip = city.zguide  or  zpoi.zcity<1  or zpoi.zcity is null )    AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZOPERATIONHOURS.zendDate >=" + timestamp + " OR ZOPERATIONHOURS.zendDate is null) AND zsubject.zidmtrip=" + subjectId + " AND " + PoiQueryColumns.coalesceColumnList("PICTUREMTRIP.zimagefilename", "PICTURELOCAL.zimagefilename", "PICTURESHARE.zimagefilename", "ZPICTUREDEFAULT.zimagefilename") + " != ''  AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN (cityarea.zismain=1 OR ifnull( cityarea.zidmtrip , '') = '' OR cityarea.zidmtrip <1)  else  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN (city.zismain=1 OR ifnull( city.zidmtrip , '') = '' OR city.zidmtrip <1)  else 1==1  END  END) ";
            // The result is distinct per category, so a category with many POIs returns one row.
            // The "_id" alias is the cursor id that adapters expect.
            return dao.queryDistinct("ZPOI", " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                    + " LEFT JOIN zsubject ON zcategory.zsubject=zsubject.zidmtrip LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip left join zpicture PICTUREMTRIP on PICTUREMTRIP.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI. zidmtrip=PICTUREMTRIP.zpoi  left join zpicture PICTURELOCAL on PICTURELOCAL.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDLOCAL=PICTURELOCAL.ZPOIIDLOCAL  left join zpicture PICTURESHARE on PICTURESHARE.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDSHARE=PICTURESHARE.ZPOIIDSHARE  LEFT JOIN zpicture ZPICTUREDEFAULT ON ZPOI.zpicture = ZPICTUREDEFAULT.zidmtrip   "
                    + SqlJoins.leftJoinCity("ZPOI.zcity") + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA"), new String[]{"zcategory.zidmtrip AS _id", "zcategory.zidmtrip AS ZCATEGORY_ZIDMTRIP", PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " AS ZCATEGORY_ZNAME"}, where, null, null, true);
        } catch (Throwable e) {
            // On any failure the error is logged and null is returned, so callers must check for a
            // null cursor before use.
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * Answers whether the category has more than one qualifying row for the subject, matching
     * ZPOI.zsubject and ZPOI.ZCATEGORY directly rather than going through the category table.
     */
    public static boolean hasMultiplePois(int subjectId, int categoryId, BaseDao dao) {
        boolean hasMultiple = false;
        Cursor c = null;

        try {
            // Unlike queryPois, there is no picture requirement and no city or area filter; POIs
            // count only when reached through the selected guide's cities.
            Date startOfDay = CommonUtils.startOfDayDate(Calendar.getInstance().getTime());
            long timestamp = CommonUtils.millisToSeconds(startOfDay.getTime());
            // This counts joined rows rather than distinct POIs. A POI with several
            // operation-hours rows can push the count above 1 on its own.
            String where = " SELECT count(*) FROM zguide  left join zcity city on city.zguide=zguide.zidmtrip  left join zpoi on zpoi.zcity=city.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                    + " LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip WHERE  zguide.zisselected=1  AND ZPOI.ZISACTIVE=1 AND ZPOI.zsubject="
                    + subjectId + " AND ZPOI.ZCATEGORY =" + categoryId
                    + " AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZOPERATIONHOURS.zendDate >=" + timestamp
                    + " OR ZOPERATIONHOURS.zendDate is null)";
            c = dao.rawQuery(where, (String[]) null);
            // "Multiple" means more than one, so a count of exactly 1 returns false.
            if (c != null && c.moveToFirst() && c.getInt(0) > 1) {
                hasMultiple = true;
            }
        } catch (Throwable e) {
            // Errors are logged and leave the answer false.
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }

        return hasMultiple;
    }

    /**
     * Needs at least two distinct categories: no POI gives a count of 0 and a single category
     * gives 1, and both return false.
     */
    public static boolean hasMultipleCategories(int subjectId, BaseDao dao) {
        boolean hasMultiple = false;
        Cursor c = null;

        try {
            Date startOfDay = CommonUtils.startOfDayDate(Calendar.getInstance().getTime());
            long timestamp = CommonUtils.millisToSeconds(startOfDay.getTime());
            // This counts distinct categories among the subject's visible POIs in the selected
            // guide, applying the same city or area filter as the listing query.
            String where = " SELECT count(distinct(ZPOI.zcategory)) FROM zguide  left join zcity city on city.zguide=zguide.zidmtrip  left join zpoi on zpoi.zcity=city.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip "
                    + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
                    + " WHERE zguide.zisselected=1 AND ZPOI.ZISACTIVE=1 AND zpoi.zsubject=" + subjectId
                    + " AND ifnull(zpoi.ZHIDDEN,0) !=1 AND (ZOPERATIONHOURS.zendDate >=" + timestamp
                    + " OR ZOPERATIONHOURS.zendDate is null) AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN (cityarea.zismain=1 OR ifnull( cityarea.zidmtrip , '') = '' OR cityarea.zidmtrip <1)  else  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN (city.zismain=1 OR ifnull( city.zidmtrip , '') = '' OR city.zidmtrip <1)  else 1==1  END  END) ";
            c = dao.rawQuery(where, (String[]) null);
            if (c != null && c.moveToFirst() && c.getInt(0) > 1) {
                hasMultiple = true;
            }
        } catch (Throwable e) {
            // A failure is logged and reported as false.
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }

        return hasMultiple;
    }

    /**
     * Returns null when the cursor is null, when it has no row, or when the query throws.
     */
    public static Object[] getCategorySummary(int subjectId, BaseDao dao) {
        Cursor c = null;

        Object[] summary;
        try {
            Date startOfDay = CommonUtils.startOfDayDate(Calendar.getInstance().getTime());
            long timestamp = CommonUtils.millisToSeconds(startOfDay.getTime());
            // The count is an aggregate without GROUP BY, so a single row is returned even when no
            // POI matches. In that case the count is 0 and the name and id come from an arbitrary
            // row or are null.
            String where = " SELECT count( zcategory.zidmtrip ),ZCATEGORY.ZNAME,ZCATEGORY.zidmtrip FROM zguide  left join zcity city on city.zguide=zguide.zidmtrip  left join zpoi on zpoi.zcity=city.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY  LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip "
                    + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
                    + " WHERE  zguide.zisselected  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZOPERATIONHOURS.zendDate >="
                    + timestamp + " OR ZOPERATIONHOURS.zendDate is null) AND ZPOI.zsubject=" + subjectId
                    + " AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN (cityarea.zismain=1 OR ifnull( cityarea.zidmtrip , '') = '' OR cityarea.zidmtrip <1)  else  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN (city.zismain=1 OR ifnull( city.zidmtrip , '') = '' OR city.zidmtrip <1)  else 1==1  END  END) ";
            // The count is of joined rows, so a POI with several operation-hours rows adds one per
            // row. The guide condition here is the bare zguide.zisselected column, which SQLite
            // treats as true for any non-zero value.
            c = dao.rawQuery(where, (String[]) null);
            if (c != null && c.moveToFirst()) {
                // The array holds three values in this order: count, category name, category id.
                // Callers index it by position.
                summary = new Object[]{c.getInt(0), c.getString(1), c.getInt(2)};
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed before the array reaches the caller.
                return summary;
            }

            summary = null;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        } finally {
            AppUtils.closeCursor(c);
        }

        return summary;
    }

    /**
     * Looks up the subject that owns a category id given as text; -1 covers not found, not
     * parseable and failed.
     */
    public static int getSubjectId(String categoryId, BaseDao dao) {
        int result = -1;
        Cursor c = null;

        try {
            // A blank or non-positive id returns -1 without querying. A non-numeric string throws
            // inside the try block, is logged, and also gives -1.
            if (CommonUtils.isBlank(categoryId)) {
                // The early returns inside the try still pass through finally, where c is still
                // null.
                return result;
            }

            // Example: "15" parses to 15 and is queried, while "0" or "-3" returns -1 at once. "
            // 15" also throws, because valueOf does not trim surrounding spaces.
            int categoryIdInt = Integer.valueOf(categoryId);
            if (categoryIdInt <= 0) {
                return result;
            }

            // The original string is placed in the SQL, not the parsed integer, so any text that
            // parsed successfully is what gets matched.
            c = dao.queryOrdered("zcategory", new String[]{"zcategory.zsubject"}, "zcategory.zidmtrip=" + categoryId, null, null);
            // Only the zsubject of the first matching row is used.
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                result = c.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }

        return result;
    }

    /**
     * Returns the categories that have POIs near the trip, or null when the needed locations are
     * missing. The query runs outside any try, so a database error reaches the caller instead of
     * being logged.
     */
    public static Cursor queryNearbyCategories(BaseDao dao, boolean addressDefined) {
        String bounds_location = "";
        if (addressDefined) {
            // When an address is set, POIs are accepted near either of two trip edge locations,
            // found with the flag true and then false. A missing one makes the whole query return
            // null rather than search around only the other.
            GeoPoint address = Poi.findTripEdgeLocation(dao, true);
            GeoPoint addressCheckOut = Poi.findTripEdgeLocation(dao, false);
            if (address == null || addressCheckOut == null) {
                return null;
            }

            // Each location is widened by 500.0 into a bounding box. The two boxes are ORed, so a
            // POI inside either box qualifies.
            BoundingBox boundingBox = GeoUtils.toBounds(address, 500.0D);
            BoundingBox boundingAddressCheckOut = GeoUtils.toBounds(addressCheckOut, 500.0D);
            // The box edges are concatenated as Java double text. Latitude and longitude use
            // BETWEEN, which is inclusive at both ends.
            String extremitiesArrival = " (ZPOI.ZLATITUDE BETWEEN " + boundingBox.minLatitude + " AND " + boundingBox.maxLatitude + " AND ZPOI.zlongitude BETWEEN " + boundingBox.minLongitude + " AND " + boundingBox.maxLongitude + ")";
            String extremitiesCheckOut = "  ( ZPOI.ZLATITUDE BETWEEN " + boundingAddressCheckOut.minLatitude + " AND " + boundingAddressCheckOut.maxLatitude + " AND ZPOI.zlongitude BETWEEN " + boundingAddressCheckOut.minLongitude + " AND " + boundingAddressCheckOut.maxLongitude + ")";
            bounds_location = " AND ( " + extremitiesArrival + " OR " + extremitiesCheckOut + " ) ";
        } else {
            Poi accommodation = Poi.findCurrentAccommodation(dao);
            if (accommodation == null) {
                return null;
            }

            // AppState comes from the DAO's application context, and its itemLimit is the distance
            // handed to toBounds below.
            AppState appState = AppState.getState(dao.appContext);
            // Without an address, the box is built around the current accommodation using the item
            // limit from app state. A null box ends the query with null.
            BoundingBox bounds = GeoUtils.toBounds(accommodation, appState.itemLimit);
            if (bounds == null) {
                return null;
            }

            String extremities = " (ZPOI.ZLATITUDE BETWEEN " + bounds.minLatitude + " AND " + bounds.maxLatitude + " AND ZPOI.zlongitude BETWEEN " + bounds.minLongitude + " AND " + bounds.maxLongitude + ")";
            // Either branch leaves bounds_location starting with AND, ready to be spliced into the
            // POI subquery.
            bounds_location = " AND ( " + extremities + " ) ";
        }

        // A category is listed only when its subject matches the main trip's current period. The
        // category must also have at least one active, unhidden POI in the guide's city inside the
        // bounds, and must pass the guide's city or area filter. If the subject has no period
        // rows, the category is dropped.
        String where = " SELECT distinct zcategory.ZIDMTRIP AS ZCATEGORY_ZIDMTRIP,"
                + PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.ZNAME", "ZCATEGORY.zname")
                + " AS ZCATEGORYTRANSLATION_zname, zcategory.zname AS ZCATEGORY_ZNAME , ZCATEGORY.ZISSELECTED as ZCATEGORY_ZISSELECTED  FROM ZSUBJECTCONFCATEGORYITEM  left join zguide on zguide.zisselected=1  left join zcity city on city.zguide=zguide.zidmtrip LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONFITEM=ZSUBJECTCONFITEM.zidmtrip   LEFT JOIN ztrip ON ztrip.zismain = 1   LEFT JOIN         zsubject ON ZSUBJECTCONFITEM.zsubject = zsubject.zidmtrip     LEFT JOIN         ZPERIODTYPESUBJECT ON ZPERIODTYPESUBJECT.ZSUBJECT = zsubject.zidmtrip         LEFT JOIN         ZPERIODTYPE ON ZPERIODTYPE.zidmtrip = ZPERIODTYPESUBJECT.ZPERIODTYpe    LEFT JOIN         ZCATEGORY ON ZCATEGORY.zsubject =zsubject.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                + SqlJoins.leftJoinCategoryTranslation("ZCATEGORY.zidmtrip")
                + " WHERE  ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONF = zguide.ZSUBJECTCONF AND        ZPERIODTYPE.zidmtrip = ztrip.zcurrentperiod   AND (  SELECT zpoi.z_pk FROM zpoi  WHERE  ZPOI.ZISACTIVE=1  AND ZPOI.zsubject =zcategory.zsubject AND zpoi.zcategory=zcategory.zidmtrip "
                + noFilterClause(true) + " AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpoi.zcity=city.zidmtrip " + bounds_location + " AND "
                + buildFilterCase(" (SELECT zpoi.z_pk  FROM zpoi  left join zcity cityarea on cityarea.zidmtrip=zpoi.zcityarea  WHERE ZPOI.ZISACTIVE=1  AND zpoi.zcity=city.zidmtrip AND cityarea.zismain=1  AND ZPOI.zsubject =zcategory.zsubject  AND zpoi.zcategory=zcategory.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1  limit 1)>0 ",
                "(  SELECT zpoi.z_pk  FROM zpoi  LEFT JOIN zcity city ON city.zidmtrip = zpoi.zcity  WHERE ZPOI.ZISACTIVE = 1   AND zpoi.zcity = city.zidmtrip   AND city.zismain = 1   AND ZPOI.zsubject = zcategory.zsubject   AND zpoi.zcategory = zcategory.zidmtrip AND  ifnull(zpoi.ZHIDDEN, 0) != 1  LIMIT 1  )  > 0 ",
                "       (              SELECT zpoi.z_pk                FROM zpoi                     LEFT JOIN                     zcity ON zcity.zidmtrip = zpoi.zcity               WHERE zsubject.zisactive = 1 AND                      zcity.zguide = zguide.zidmtrip AND                      ZPOI.zsubject = zsubject.zidmtrip AND                      ZPOI.zisactive = 1 AND                      ifnull(zpoi.ZHIDDEN, 0) != 1               LIMIT 1          )   >      0  ")
                + " limit 1 )>0 ORDER BY ZCATEGORYTRANSLATION_zname asc ";
        // Without a city or area flag, the last filter branch only needs the subject to be active
        // and to have some active, visible POI in a guide city, not necessarily in this category.
        // The open cursor goes to the caller, who must close it.
        return dao.rawQuery(where, (String[]) null);
    }

    /**
     * This builds the nested CASE that every query uses. The area-filter flag on the guide wins
     * over the city-filter flag, and the last argument applies when neither flag is 1. The first
     * parameter is used under the area flag and the second under the city flag, whatever their
     * names suggest.
     */
    private static String buildFilterCase(String filterCity, String filterCityArea, String filterNothing) {
        // The three arguments are inserted as they are, so each must be a complete boolean SQL
        // expression, and the query must have ZGUIDE in scope. Example: arguments A, B and C give
        // " CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN A ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER
        // ==1 THEN B ELSE C END END ".
        return " CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1  THEN " + filterCity + " ELSE CASE WHEN  ZGUIDE.ZHASCITYFILTER ==1  THEN " + filterCityArea + " ELSE " + filterNothing + " END  END ";
    }

    /**
     * Lists the categories in the selected guide's subject configuration that have a qualifying
     * POI in one of the guide's cities, with the special subject ids handled below; the cursor is
     * the caller's to close.
     */
    public static Cursor queryCategoriesForSubject(BaseDao dao, int subjectId) {
        String subjectConditionCategory = "";
        // Subject 900001 adds no subject condition on categories, and neither does any id of zero
        // or below. 900000 keeps subjects of type 'accommodation', 900011 keeps subjects the user
        // selected, and any other positive id keeps only that subject's categories.
        if (subjectId > 0 && subjectId != 900001) {
            if (subjectId == 900000) {
                subjectConditionCategory = " AND zsubject.ztype='accommodation'";
            } else if (subjectId == 900011) {
                subjectConditionCategory = " AND zsubject.ZISSELECTEDBYUSER=1 ";
            } else {
                subjectConditionCategory = " AND zcategory.zsubject = " + subjectId;
            }
        }

        String subjectConditionPoi = "";
        // The POI condition is chosen on its own. 900001 keeps favourite POIs and 900011 keeps
        // POIs with a positive geofence position. Every other id, including 900000, ties the POI
        // to the category and its subject.
        if (subjectId == 900001) {
            subjectConditionPoi = " AND ZPOI.zfavorite=1 ";
        } else if (subjectId == 900011) {
            subjectConditionPoi = " AND ZPOI.ZGEOFENCE_POSITION>0 ";
        } else {
            subjectConditionPoi = " AND ZPOI.zsubject =zcategory.zsubject AND zpoi.zcategory=zcategory.zidmtrip ";
        }

        // noFilterClause adds nothing, so the POI condition is exactly the one chosen above.
        subjectConditionPoi = subjectConditionPoi + noFilterClause(true);
        // Example: for 900001 no category condition applies, and the POI check asks only for an
        // active, visible favourite in a guide city. So without a city or area flag, every
        // configured category is listed once any such favourite exists. For 42, only categories of
        // subject 42 that have a POI of their own are listed.
        String where = " SELECT distinct zcategory.ZIDMTRIP AS ZCATEGORY_ZIDMTRIP,"
                + PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.ZNAME", "ZCATEGORY.zname")
                + " AS ZCATEGORYTRANSLATION_zname, zcategory.zname AS ZCATEGORY_ZNAME , ZCATEGORY.ZISSELECTED as ZCATEGORY_ZISSELECTED  FROM ZSUBJECTCONFCATEGORYITEM  left join zguide on zguide.zisselected=1  left join zcity city on city.zguide=zguide.zidmtrip LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=ZSUBJECTCONFCATEGORYITEM.ZCATEGORY  LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONFITEM=ZSUBJECTCONFITEM.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                + SqlJoins.leftJoinCategoryTranslation("ZCATEGORY.zidmtrip")
                + " LEFT JOIN zsubject ON ZSUBJECTCONFITEM.zsubject=zsubject.zidmtrip  WHERE  ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONF = zguide.ZSUBJECTCONF "
                + subjectConditionCategory + " AND (  SELECT zpoi.z_pk FROM zpoi  WHERE  ZPOI.ZISACTIVE=1 " + subjectConditionPoi
                + " AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpoi.zcity=city.zidmtrip  AND "
                + buildFilterCase(" (SELECT zpoi.z_pk  FROM zpoi  left join zcity cityarea on cityarea.zidmtrip=zpoi.zcityarea  WHERE ZPOI.ZISACTIVE=1  AND zpoi.zcity=city.zidmtrip AND cityarea.zismain=1  AND ZPOI.zsubject =zcategory.zsubject  AND zpoi.zcategory=zcategory.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1  limit 1)>0 ",
                "(  SELECT zpoi.z_pk  FROM zpoi  LEFT JOIN zcity city ON city.zidmtrip = zpoi.zcity  WHERE ZPOI.ZISACTIVE = 1   AND zpoi.zcity = city.zidmtrip   AND city.zismain = 1   AND ZPOI.zsubject = zcategory.zsubject   AND zpoi.zcategory = zcategory.zidmtrip AND  ifnull(zpoi.ZHIDDEN, 0) != 1  LIMIT 1  )  > 0 ",
                "1==1") + " limit 1 )>0 ORDER BY ZCATEGORYTRANSLATION_zname asc ";
        // Unlike most methods here, errors are not caught, so they reach the caller.
        return dao.rawQuery(where, (String[]) null);
    }

    /**
     * Answers whether a subject offers more than one tag or more than one category in the selected
     * guide's city.
     */
    public static boolean hasTaggedPois(BaseDao dao, int subjectId) {
        boolean hasTaggedMultiple = false;
        Cursor c = null;

        try {
            // Empty, as noFilterClause always returns, so no extra POI condition is added anywhere
            // it is spliced.
            String joins_with_types = noFilterClause(false);
            // Each branch counts distinct tags for the subject's active, unhidden POIs in the
            // selected guide's city. A tag counts when it is linked by the POI id or by its share
            // id. The first branch also limits the count to POIs inside a child area of the city.
            String having_default = buildFilterCase(" (  SELECT count(distinct MODELTAGTO.ztag) FROM zpoi  LEFT JOIN zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid=zpoi.zidmtrip AND MODELTAGTO.zmodeltype='poi'  LEFT JOIN zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE=zpoi.zidshare AND MODELTAGTOIDSHARE.zmodeltype='poi'  left join zcity cityarea on cityarea.zparentregion=city.zidmtrip  WHERE  zpoi.zcity=city.zidmtrip AND zpoi.zcityarea=cityarea.zidmtrip AND zpoi.zsubject= ?  AND zpoi.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (MODELTAGTO.ztag>0 OR MODELTAGTOIDSHARE.ztag)  )",
                    " (  SELECT count(distinct MODELTAGTO.ztag) FROM zpoi  LEFT JOIN zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid=zpoi.zidmtrip AND MODELTAGTO.zmodeltype='poi'  LEFT JOIN zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE=zpoi.zidshare AND MODELTAGTOIDSHARE.zmodeltype='poi'  WHERE  zpoi.zcity=city.zidmtrip  AND zpoi.zsubject= ?  AND zpoi.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                    + joins_with_types + " AND (MODELTAGTO.ztag>0 OR MODELTAGTOIDSHARE.ztag)  )",
                    " (  SELECT count(distinct MODELTAGTO.ztag) FROM zpoi  LEFT JOIN zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid=zpoi.zidmtrip AND MODELTAGTO.zmodeltype='poi'  LEFT JOIN zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE=zpoi.zidshare AND MODELTAGTOIDSHARE.zmodeltype='poi'  WHERE  zpoi.zcity=city.zidmtrip  AND zpoi.zsubject= ?  AND zpoi.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                    + joins_with_types + " AND (MODELTAGTO.ztag>0 OR MODELTAGTOIDSHARE.ztag)  )");
            // The alias names the first selected column.
            having_default = having_default + " as tagcount_default ";
            // This is a parallel count of distinct categories per branch. Only the first and third
            // branches take the extra clause; the second branch has none.
            String having = buildFilterCase(" (  SELECT count(distinct zpoi.ZCATEGORY) AS tagcount  FROM zpoi  left join zcity cityarea on cityarea.zparentregion=city.zidmtrip  where  zpoi.zcity=city.zidmtrip  AND cityarea.zidmtrip=zpoi.zcityarea  AND zpoi.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpoi.zsubject= ? "
                    + joins_with_types + " ) ",
                    " (  SELECT count(distinct zpoi.ZCATEGORY) AS tagcount  FROM zpoi  where  zpoi.zcity=city.zidmtrip  AND zpoi.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpoi.zsubject= ?  ) ",
                    " (  SELECT count(distinct zpoi.ZCATEGORY) AS tagcount  FROM zpoi  where  zpoi.zcity=city.zidmtrip  AND zpoi.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpoi.zsubject= ? "
                    + joins_with_types + " ) ");
            // Both counts are computed for every zguide and city row, but only the first row is
            // read below. So when the selected guide has several cities, only the first city's
            // counts decide the answer.
            having = having + " as tagcount ";
            // Six bind values are passed because the two filter cases hold six "?" placeholders
            // between them, three in each, in the order they appear in the SQL. Adding or removing
            // a "?" in any branch means changing this array to match, or the binding fails or
            // shifts.
            c = dao.rawQuery(" SELECT" + having_default + " ," + having + " FROM " + "zguide " + " left join zcity city on city.zguide=zguide.zidmtrip " + " where zguide.zisselected=1", new String[]{String.valueOf(subjectId), String.valueOf(subjectId), String.valueOf(subjectId), String.valueOf(subjectId), String.valueOf(subjectId), String.valueOf(subjectId)});
            // The row carries two counts from one statement: column 0 is the number of distinct
            // tags and column 1 the number of distinct categories; either count above 1 is enough
            // to return true, so a single tag and a single category still gives false.
            if (c != null && c.moveToFirst() && (c.getInt(1) > 1 || c.getInt(0) > 1)) {
                hasTaggedMultiple = true;
            }
        } catch (Exception e) {
            // Exceptions are logged and leave the answer false.
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }

        return hasTaggedMultiple;
    }

    /**
     * Returns a select-list fragment with its alias, so the caller's query must join ZCATEGORY and
     * CATEGORYTRANSLATION under those names.
     */
    public static String categoryNameColumn() {
        // Categories named 'not classified' show an empty name. LIKE in SQLite ignores ASCII case
        // here. Other categories use the translated name, falling back to the base name.
        return " CASE WHEN ZCATEGORY.zname like 'not classified'  THEN '' ELSE ( " + PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.ZNAME", "ZCATEGORY.zname") + " ) END  as ZCATEGORY_ZNAME";
    }

    /**
     * Lists the categories of the selected guide's subjects that have an active, visible POI in a
     * guide city, narrowed by SqlJoins.subjectFilterCondition, and falls back to a wider list when
     * none qualify.
     */
    public static Cursor queryCategoriesWithCounts(BaseDao dao, int subjectId) {
        try {
            // Under the area flag a row needs a child region of the city, CITYAREA joined through
            // zparentregion, that is marked main; under the city flag or no flag the filter is
            // always true.
            Cursor c = dao.queryDistinct("zsubject", " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join ZCITY CITYAREA on CITY.zidmtrip=CITYAREA.zparentregion  left join zpoi on zpoi.zcity=city.zidmtrip AND zpoi.zsubject=zsubject.zidmtrip  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                    , new String[]{"zcategory.zidmtrip AS _id", "zcategory.zidmtrip AS ZCATEGORY_ZIDMTRIP", PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " AS ZCATEGORY_ZNAME", " zcategory.ZISSELECTED as ZCATEGORY_ZISSELECTED", " zcategory.zsubject as ZSUBJECT_ZIDMTRIP"}, "zguide.zisselected=1  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND " + buildFilterCase("cityarea.zismain=1", "1=1", "1=1") + SqlJoins.subjectFilterCondition(subjectId, "zsubject.zidmtrip"), null, "ZCATEGORY_ZNAME asc ", true);
            // If the joined query finds no category, the cursor is closed and replaced by a
            // broader query over all categories with a positive id. A null cursor is returned as
            // it is, with no fallback.
            if (c != null && c.getCount() <= 0) {
                AppUtils.closeCursor(c);
                // The fallback drops the POI active and hidden checks but keeps the same filter
                // and subject condition. It groups by category id so each category appears once.
                // Its rows have no ZCATEGORY_ZISSELECTED column.
                String where = "SELECT zcategory.zidmtrip AS _id  , zcategory.zidmtrip as ZCATEGORY_ZIDMTRIP , "
                        + PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.zname", "ZCATEGORY.zname")
                        + " AS ZCATEGORY_ZNAME , zcategory.zsubject as ZSUBJECT_ZIDMTRIP FROM zcategory left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join ZCITY CITYAREA on CITY.zidmtrip=CITYAREA.zparentregion  left join zpoi on zpoi.zcity=city.zidmtrip  LEFT JOIN zsubject ON zcategory.zsubject=zsubject.zidmtrip "
                        + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip") + SqlJoins.leftJoinCategoryTranslation("zcategory.zidmtrip")
                        + " WHERE zcategory.zidmtrip>0  AND " + buildFilterCase("cityarea.zismain=1", "1=1", "1=1")
                        + SqlJoins.subjectFilterCondition(subjectId, "zsubject.zidmtrip")
                        + " group by zcategory.zidmtrip  order by ZCATEGORY_ZNAME asc ";
                c = dao.rawQuery(where, (String[]) null);
            }

            // The caller owns whichever cursor is returned.
            return c;
        } catch (Throwable e) {
            // A failure in either query is logged and returns null.
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * Lists the categories marked for the genius list, with the translated name and _id for
     * adapters; the cursor belongs to the caller, or null is returned after a logged error.
     */
    public static Cursor queryGeniusCategories(BaseDao dao) {
        try {
            // A category is included only when it is flagged for this list in the guide's subject
            // configuration and has an active, unhidden POI in one of the guide's cities.
            String where = " SELECT ( " + PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.ZNAME", "ZCATEGORY.zname")
                    + " ) AS ZCATEGORY_ZNAME ,zcategory.zidmtrip AS _id ,zcategory.ZIDMTRIP AS ZCATEGORY_ZIDMTRIP  FROM zguide  LEFT JOIN ZSUBJECTCONFCATEGORYITEM ON ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONF = zguide.ZSUBJECTCONF  LEFT JOIN ZCATEGORY ON ZCATEGORY.zidmtrip=ZSUBJECTCONFCATEGORYITEM.zcategory  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinCategoryTranslation("zcategory.zidmtrip")
                    + " WHERE  zguide.zisselected=1  AND ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1  AND ( select ZPOI.z_pk FROM ZPOI WHERE zpoi.zcity=city.zidmtrip AND ZPOI.ZCATEGORY =ZCATEGORY.ZIDMTRIP AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 LIMIT 1) >0  ORDER BY ZCATEGORY_ZNAME asc ";
            return dao.rawQuery(where, (String[]) null);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    public static void setCategorySelectedForSubject(int subjectId, int is_selected, BaseDao dao) {
        // Ids of zero or below are ignored. The "ZISSELECTED!=" part restricts the update to rows
        // whose value actually changes.
        if (subjectId > 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("ZISSELECTED", is_selected);
                // Example: subject 12 with is_selected 1 gives "zsubject=12 and ZISSELECTED!=1".
                // Rows holding NULL also fail the != test in SQL, so they stay unchanged.
                String where = "zsubject=" + subjectId + " and ZISSELECTED!=" + is_selected;
                dao.update("zcategory", where, values);
            } catch (Exception e) {
                // Errors are only logged; nothing is reported back.
                AppUtils.logThrowable(e, false);
            }
        }
    }

    /**
     * Unlike the subject version, there is no id check, and the row is written whether or not its
     * value changes.
     */
    public static void setCategorySelected(boolean isSelected, int categoryId, BaseDao dao) {
        try {
            ContentValues values = new ContentValues();
            values.put("ZISSELECTED", isSelected ? 1 : 0);
            dao.update("zcategory", "zidmtrip=" + categoryId, values);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public static void toggleSubjectSelection(int subjectId, BaseDao dao) {
        // If any category of the subject is unselected, all of them get selected. Only when every
        // category is already selected are they all cleared.
        boolean toSelect = !hasUnselectedCategories(subjectId, dao);

        // Example: categories flagged 1, 1, 0 make hasUnselectedCategories return false, so
        // toSelect is true and all become 1. Once all are 1 it returns true and all become 0. A
        // subject id of 0 gives toSelect false, and the update then ignores that id.
        setCategorySelectedForSubject(subjectId, toSelect ? 1 : 0, dao);
    }

    /**
     * This returns true for a non-positive id, for an error, and when no unselected category is
     * found. It returns false only when the first unselected category has a positive id. Callers
     * therefore see "unselected" as the safe default.
     */
    public static boolean hasUnselectedCategories(int subjectId, BaseDao dao) {
        boolean unselected = true;
        if (subjectId <= 0) {
            unselected = true;
            return unselected;
        } else {
            Cursor c = null;

            try {
                // Only existence matters, so one row is fetched. ZISSELECTED!=1 skips NULL flags,
                // since a comparison with NULL is not true in SQL.
                String sql = "select ZCATEGORY.zidmtrip from ZCATEGORY  where  ZISSELECTED!=1  and zsubject=" + subjectId + " limit 1";
                c = dao.rawQuery(sql, (String[]) null);
                // A row whose id is zero or negative is ignored, and the method reports the
                // subject as having unselected categories.
                if (c != null && c.moveToFirst() && c.getInt(0) > 0) {
                    unselected = false;
                    // Returning inside the try still runs finally, which closes the cursor.
                    return unselected;
                } else {
                    unselected = true;
                    return unselected;
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
                unselected = true;
            } finally {
                AppUtils.closeCursor(c);
            }

            // Reached only after an exception, with the default of true.
            return unselected;
        }
    }

    public static void updateAllSubjectsSelection(BaseDao dao) {
        // The flag reads inverted: when some category of an active subject is still unselected,
        // the value becomes 1 and every category is selected. Otherwise the value is 0 and every
        // category is cleared. This toggles all subjects together.
        boolean hasErrornoUnSelectedSubjects = !isSelectionConsistent(dao);
        int is_selected = hasErrornoUnSelectedSubjects ? 1 : 0;

        try {
            ContentValues values = new ContentValues();
            values.put("ZISSELECTED", is_selected);
            // The "ZISSELECTED!=" guard limits the update to rows that actually change. The
            // subquery takes every subject in the selected guide's subject configuration, without
            // the current-period or active-POI checks that the consistency query applies.
            String where = " ZISSELECTED!=" + is_selected + " and zsubject in (  SELECT           zsubject.zidmtrip    FROM zguide         LEFT JOIN         ztrip ON ztrip.zismain = 1         LEFT JOIN         ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.ZSUBJECTCONF = ZGUIDE.ZSUBJECTCONF         LEFT JOIN         zsubject ON zsubject.zidmtrip = ZSUBJECTCONFITEM.zsubject         LEFT JOIN         ZPERIODTYPESUBJECT ON ZPERIODTYPESUBJECT.ZSUBJECT = zsubject.zidmtrip         LEFT JOIN         ZPERIODTYPE ON ZPERIODTYPE.zidmtrip = ZPERIODTYPESUBJECT.ZPERIODTYpe   WHERE  ZGUIDE.ZISSELECTED = 1   group by zsubject.zidmtrip )";
            // A failed update is only logged.
            dao.update("zcategory", where, values);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

    }

    public static boolean isSelectionConsistent(BaseDao dao) {
        boolean noUnSelectedSubjects = true;
        Cursor c = null;

        try {
            // This returns a row only when an unselected category exists under a subject. That
            // subject must belong to the selected guide, match the main trip's current period, and
            // have at least one active, unhidden POI in a city of that guide.
            String where = " SELECT          ZSUBJECT.zidmtrip   FROM zguide        LEFT JOIN        ztrip ON ztrip.zismain = 1        LEFT JOIN        ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.ZSUBJECTCONF = ZGUIDE.ZSUBJECTCONF        LEFT JOIN        zsubject ON zsubject.zidmtrip = ZSUBJECTCONFITEM.zsubject        LEFT JOIN        ZPERIODTYPESUBJECT ON ZPERIODTYPESUBJECT.ZSUBJECT = zsubject.zidmtrip        LEFT JOIN        ZPERIODTYPE ON ZPERIODTYPE.zidmtrip = ZPERIODTYPESUBJECT.ZPERIODTYpe    left join ZCATEGORY on ZCATEGORY .zsubject=zsubject.zidmtrip  WHERE ZGUIDE.ZISSELECTED = 1 and ZCATEGORY.ZISSELECTED!=1     AND   ZPERIODTYPE.zidmtrip = ztrip.zcurrentperiod       AND   (            SELECT zpoi.z_pk              FROM zpoi                   LEFT JOIN                   zcity ON zcity.zidmtrip = zpoi.zcity             WHERE zsubject.zisactive = 1 AND                    zcity.zguide = zguide.zidmtrip AND                    ZPOI.zsubject = zsubject.zidmtrip AND                    ZPOI.zisactive = 1 AND                    ifnull(zpoi.ZHIDDEN, 0) != 1             LIMIT 1        ) >      0   ";
            // Example: subject 5 matches the main trip's current period, has an unselected
            // category and has an active POI in a guide city. The query returns 5, so the method
            // reports false and updateAllSubjectsSelection selects everything. NULL selection
            // flags and a null current period produce no row.
            c = dao.rawQuery(where, (String[]) null);
            // A null or non-positive subject id in the first row counts as consistent, the same as
            // an empty result.
            if (c != null && c.moveToFirst() && c.getInt(0) > 0) {
                noUnSelectedSubjects = false;
                return noUnSelectedSubjects;
            }

            noUnSelectedSubjects = true;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            // Errors count as consistent, so the all-subjects toggle then clears every category.
            noUnSelectedSubjects = true;
        } finally {
            AppUtils.closeCursor(c);
        }

        return noUnSelectedSubjects;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof CategoryQueries) {
            CategoryQueries other = (CategoryQueries) object;
            // Two lookups are equal when index and status match and their labels match ignoring
            // case. Any other type is compared by identity through the Object rule.
            return this.index == other.index && this.label.equalsIgnoreCase(other.label) && this.status == other.status;
        } else {
            return super.equals(object);
        }
    }

    // Extra POI condition for category queries; currently adds nothing.
    public static String noFilterClause(boolean isJoin) {
        // isJoin is ignored. Callers splice the result directly after an AND condition, so a
        // non-empty value would need its own leading AND.
        return "";
    }
}
