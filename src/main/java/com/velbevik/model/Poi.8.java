package com.velbevik.model;

import android.database.Cursor;
import android.util.SparseArray;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import java.util.Date;

import org.mapsforge.a.a.a_2;

// Database queries for tour POIs, POIs inside an area, per-category statistics,
// vote totals and the subject of a POI.
public class Poi extends a_2 {
    /**
     * Pairs a boolean with the date it refers to. Both fields are final and set only in the
     * constructor.
     */
    public static final class DatedFlag {
        final boolean flag;
        final Date date;

        public DatedFlag(boolean flag, Date date) {
            this.flag = flag;
            this.date = date;
        }
    }

    public int dbId;
    /**
     * Starts at 1.0 until a value is assigned.
     */
    public float rating2 = 1.0f;
    public String label;

    /**
     * Queries the POIs of the selected tour subjects that are related to the POI {@code tripId}.
     *
     * @param labelFilter optional name filter, ignored when blank
     * @param cityId      city selection; 900001 selects POIs in any city
     * @param order       ordering clause, grouped by _id unless it already starts with "group by"
     * @param store       database to operate on
     * @return the cursor, or null if the query failed
     */
    public static Cursor queryTourPois(String labelFilter, int cityId, String order, boolean isSuggestedFilterSet,
                                       int tripId, BaseDao store) {
        Cursor c;
        try {
            String[] columns = PoiQueryColumns.concatColumns(PoiQueryColumns.poiUsageColumns,
                    "min(zpoipricecategory.zprice) AS ZA_ZPRICECAT",
                    "ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID");

            // The ZVISIT join matches on the first usable identifier, in this order: zidmtrip if
            // positive, else zidshare if positive, else zidlocal. It is restricted to the main
            // trip (ztrip.zismain=1). The LANGUAGE join prefers the user language when it appears
            // in the guide's language configuration and otherwise falls back to the default
            // language.
            final String joins =
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip LEFT JOIN zmodeltag ON ( CASE WHEN zmodeltag.ZMODELIDSHARE>0 THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare ELSE zmodeltag.zmodelid=zpoi.zidmtrip END ) AND zmodeltag.zmodeltype='poi' left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                            + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                            + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
                            + SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
                            + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk  LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip  left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE  LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end "
                            + SqlJoins.leftJoinPoiTripModelTag("zpoi.zidmtrip")
                            + SqlJoins.leftJoinPoiShareModelTag("zpoi.zidshare")
                            + " LEFT JOIN  ZTAGCONFITEM ON ZTAGCONFITEM.ztagconf = zguide.ztagconf AND                         (ZTAGCONFITEM.ztag = modeltagpoimtrip.ztag OR                          ZTAGCONFITEM.ztag = modeltagpoishare.ztag)   LEFT JOIN ztag TAGTO ON  modeltagpoimtrip.ztag>0 and modeltagpoimtrip.ztag=TAGTO.zidmtrip  OR modeltagpoishare.ztag>0 and modeltagpoishare.ztag=TAGTO.zidmtrip ";
            String resolvedOrder = PoiQueryColumns.resolveOrder(order, store.context.getString(2131821167));
            // results are grouped per POI unless the ordering already carries its own grouping
            String grouping = !resolvedOrder.startsWith("group by") ? "group by _id ".concat(resolvedOrder) : resolvedOrder;
            // The values are concatenated straight into the SQL text. tripId is an int, and
            // labelFilter is passed through SqlJoins.poiNameSearchCondition, so the selection
            // arguments are left empty.
            String r = " zguide.zisselected=1  AND ZTAGCONFITEM.ztag > 0   and TAGTO.ZISSELECTED=1  AND zsubject.zisactive=1 AND zsubject.ztype='tour' AND ZPOIRELATION.ztopoi ="
                    + tripId
                    + " AND zmodeltag.ztag=202 AND ZPOI.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                    + CategoryQueries.categoryFilterClause(true)
                    + SqlJoins.cityFilterCondition(cityId == 900001) +
                    (CommonUtils.isBlank(labelFilter) ? "" : (" AND " + SqlJoins.poiNameSearchCondition(labelFilter)))
                    + grouping;
            // Any exception, including one from building the SQL, is logged and turns into a null
            // return. Callers must handle null and must close a non-null cursor themselves.
            c = store.queryGrouped("zsubject", joins, columns, r, new String[0], null);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            c = null;
        }
        return c;
    }


    /**
     * Queries the active POIs of a subject inside the area around a map center.
     *
     * @param store     database to operate on
     * @param mapCenter center of the area
     * @param mapRadius radius of the area
     * @return the cursor, or null if the query failed
     */
    public static Cursor queryPoisInArea(int selectedSubject, a_2 mapCenter, double mapRadius,
                                         BaseDao store) {
        Cursor c;
        try {
            // The zpicture join can match on zpicture, zidshare or zidlocal, so one POI can
            // produce several rows. Unlike queryTourPois, this query adds no group by.
            final String joins =
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  LEFT JOIN zpicture ON (zpoi.zpicture>0 and zpoi.zpicture=zpicture.zpoi  or zpoi.zidshare>0  and zpoi.zidshare=zpicture.zpoiidshare  or ifnull(zpoi.zidlocal,'')!='' and zpoi.zidlocal=zpicture.zpoiidlocal)  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                            + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                            + SqlJoins.leftJoinCityArea("ZPOI.zcityarea")
                            + SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
                            + " LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  LEFT JOIN zhoteldescription ON zhoteldescription.ZPOI=ZPOI.ZIDMTRIP AND zhoteldescription.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI  and zdescription_POI.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POISHARE on ZDESCRIPTION_POISHARE.ZPOIIDSHARE=zpoi.zidshare  and zdescription_POISHARE.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POILOCAL on ZDESCRIPTION_POILOCAL.ZPOIIDLOCAL=zpoi.zidlocal  and ZDESCRIPTION_POILOCAL.zlanguage=LANGUAGE.ZCODE ";
            // The area is filtered as a rectangular latitude/longitude box around the center, not
            // as a circle, so POIs near the corners but beyond mapRadius are included.
            BoundingBox toBoundingBox = GeoUtils.toBounds(mapCenter, mapRadius);
            String[] projection = new String[]{
                    "ZPOI.Z_PK as _id",
                    "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
                    "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
                    "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
                    "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
                    "ZPOI.ZRATING as ZA_ZRATING",
                    PoiQueryColumns.poiNameColumn(),
                    "ZPOI.ZDURATION as ZA_ZDURATION",
                    "zpicture.zimagefilename as ZA_ZPICTURE",
                    "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
                    "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
                    PoiQueryColumns.categoryNameColumn(),
                    "CITYAREA.ZNAME as ZCITYAREA_ZNAME",
                    "CITYAREA.ZPARENTREGION as ZCITYAREA_ZCITY",
                    "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
                    "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
                    "ZSUBJECT.ZSYMBOL as ZSYMBOL",
                    "ZSUBJECT.ZCOLOR as ZA_MAINCOLOR",
                    "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
                    "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.ZIDMTRIP where ZSOURCETYPE.zvisible=1 AND ZSOURCETYPE.zname='yelp' AND (ZSOURCE.ZMODELTYPE='poi' AND ZSOURCE.ZMODELID=ZPOI.zidmtrip) limit 1 ) as ZA_HAS_YELP",
                    " coalesce(zhoteldescription.ZBODY, (select zhoteldescription.ZBODY  FROM zhoteldescription  WHERE zhoteldescription.zlanguage=LANGUAGEDEFAULT.ZCODE  AND ZPOI.ZIDMTRIP=zhoteldescription.ZPOI)  ) AS DESCRIPTION_HOTEL ",
                    "zvisit.zcomments as visit_comment ",
                    " coalesce(ZDESCRIPTION_POI.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE ZPOI.zidmtrip>0 and ZPOI.zidmtrip=ZDESCRIPTION.ZPOI  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POI_ZTEXTHTML ",
                    " coalesce(ZDESCRIPTION_POISHARE.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE  ZPOI.zidshare>0 and ZPOI.zidshare=ZDESCRIPTION.ZPOIIDSHARE  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POISHARE_ZTEXTHTML ",
                    " coalesce(ZDESCRIPTION_POILOCAL.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE  ifnull(ZPOI.zidlocal,'')!='' and  ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POILOCAL_ZTEXTHTML ",
                    " zpoi.zidmtrip as ZA_ZIDMTRIP",
                    " zpoi.ZIDSHARE as ZA_ZIDSHARE",
                    " zpoi.ZIDLOCAL as ZA_ZIDLOCAL"
            };
            // The bounds are doubles written into the SQL with Java's default formatting. The
            // BETWEEN filter assumes that min is less than or equal to max on each axis.
            String r = " zsubject.zidmtrip=" + selectedSubject +
                    " AND ZPOI.zsubject=zsubject.zidmtrip AND zguide.zisselected=1  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                    " AND ZPOI.ZLATITUDE BETWEEN " + toBoundingBox.minLatitude + " AND " +
                    toBoundingBox.maxLatitude +
                    " AND ZPOI.zlongitude BETWEEN " + toBoundingBox.minLongitude + " AND " +
                    toBoundingBox.maxLongitude;
            // Returns null after logging when anything throws. A non-null cursor is owned by the
            // caller.
            c = store.queryGrouped("zsubject", joins, projection, r, new String[0], null);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            c = null;
        }
        return c;
    }


    /**
     * Builds a map from category id to its statistics. Failures are logged and whatever was
     * collected so far is returned, so the result is never null and may be partial or empty.
     */
    public static SparseArray<CategoryQueries> loadCategoryStats(BaseDao store) {
        Cursor c = null;
        final SparseArray<CategoryQueries> ret = new SparseArray<CategoryQueries>();
        try {
            // One row per category that is in the genius set of a selected guide and has at least
            // one active, non-hidden POI in the city. SUM_DO_REGENERATE totals the durations of
            // favorite POIs that were not manually removed from the trip. SUM_DO_NOT_REGENERATE
            // adds the condition that the POI has no ZVISIT row. A null sum is read back as 0 by
            // getInt.
            String r = " SELECT  zcategory.zname,zcategory.zidmtrip,ZSUBJECTCONFCATEGORYITEM.ZMAX_NUM_GENIUS,ZSUBJECTCONFCATEGORYITEM.ZDURATION,ZSUBJECTCONFCATEGORYITEM.ZINTENSITY_WEIGHT,(select sum(ZPOI.ZDURATION) from ZPOI  WHERE  zpoi.zcity=city.zidmtrip AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpoi.ZCATEGORY=zcategory.zidmtrip AND ZPOI.zfavorite=1 AND (ZPOI.zmanuallydeletedfromtrip=0  OR ZPOI.zmanuallydeletedfromtrip is Null)) as SUM_DO_REGENERATE, (select sum(ZPOI.ZDURATION) from ZPOI  LEFT JOIN ZVISIT ON case when ZPOI.zidmtrip>0 then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZPOI.zidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal  end end  where zpoi.zcity=city.zidmtrip  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zfavorite=1  AND (ZPOI.zmanuallydeletedfromtrip=0 OR ZPOI.zmanuallydeletedfromtrip is Null)  AND ZPOI.ZCATEGORY=zcategory.zidmtrip  AND zvisit.z_pk is null ) as SUM_DO_NOT_REGENERATE  FROM zcategory  LEFT JOIN ZSUBJECTCONFCATEGORYITEM ON ZSUBJECTCONFCATEGORYITEM.zcategory=zcategory.zidmtrip LEFT JOIN zguide ON zguide.zsubjectconf=ZSUBJECTCONFCATEGORYITEM.zsubjectconf  left join zcity city on city.zguide=zguide.zidmtrip  WHERE zguide.zisselected=1 AND ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1   AND         (            SELECT ZPOI.z_pk              FROM ZPOI             WHERE zpoi.zcity = city.zidmtrip AND                    ZPOI.ZCATEGORY = ZCATEGORY.ZIDMTRIP AND                    ZPOI.zisactive = 1 AND                    ifnull(zpoi.ZHIDDEN, 0) != 1             LIMIT 1        ) >      0 ";
            c = store.rawQuery(r, null);
            while (c != null && c.moveToNext()) {
                final CategoryQueries item = new CategoryQueries();
                item.name = c.getString(0);
                final int catIdPar = c.getInt(1);
                // Intensity comes from app preferences and not from the database, so it reflects
                // the user's stored choice for this category.
                item.intensity = AppPreferences.getIntensity(store.context, catIdPar);
                item.id = catIdPar;
                item.maxNumGenius = c.getInt(2);
                item.duration = c.getInt(3);
                item.intensityWeight = c.getInt(4);
                item.sumDoRegenerate = c.getInt(5);
                item.sumDoNotRegenerate = c.getInt(6);
                // A duplicate category id from the query replaces the earlier entry, so the last
                // row wins.
                ret.put(item.id, item);
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return ret;
    }


    /**
     * Returns {sum of votes, POI count, per-subject vote sum} from the first row. When the cursor
     * is null or empty, or the query throws, the array has only two elements, so callers reading
     * index 2 must check the length first.
     */
    public static int[] loadVoteTotals(BaseDao store) {
        Cursor c = null;
        try {
            // Aggregates without a group by, so SQLite yields a single row. The third column comes
            // from a correlated subquery evaluated against that row's city and subject, so it
            // covers only one subject rather than the whole selection.
            String r = " select sum( ZPOI.ZNUMBEROFVOTES ) ,count(ZPOI.z_pk) ,(  select sum( ZPOI.ZNUMBEROFVOTES ) from zpoi poi  where  poi.zcity=city.zidmtrip AND poi.zsubject=ZSUBJECTCONFITEM.zsubject AND poi.ZISACTIVE=1 AND ifnull(poi.ZHIDDEN,0) !=1 AND poi.ZNUMBEROFVOTES>0 ) from zguide  LEFT JOIN ZSUBJECTCONFCATEGORYITEM ON ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONF =zguide.ZSUBJECTCONF  left join ZSUBJECTCONFITEM on ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONFITEM=ZSUBJECTCONFITEM.zidmtrip  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip AND ZPOI.zsubject=ZSUBJECTCONFITEM.zsubject  where  zguide.zisselected=1  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1 ";
            c = store.rawQuery(r, null);
            if (c != null && c.moveToFirst()) {
                final int[] voteSum = new int[]{c.getInt(0), c.getInt(1), c.getInt(2)};
                return voteSum;
            } else
                return new int[]{0, 0};
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return new int[]{0, 0};
    }

    /**
     * Returns the subject of the POI whose z_pk equals poiId. Returns -1 for negative ids, for no
     * match, and on failure. A zero id still runs the query.
     */
    public static int getSubjectIdForPoi(final int poiId, BaseDao store) {

        if(poiId < 0){
            return -1;
        }

        Cursor c = null;
        try {

            String r =
                    "select  ZPOI.zsubject" +
                            "  from ZPOI" +
                            "  where  ZPOI.z_pk=" + poiId
                            + " LIMIT 1";
            c = store.rawQuery(r, null);
            if (c != null && c.moveToFirst()) {
                // A null zsubject is read as 0, which is distinct from the -1 used for no match.
                return c.getInt(0);
            }

        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return -1;
    }
}
