package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;

import java.util.Date;

public class Poi extends org.mapsforge.a.a.a_2 {

    public int dbId;
    public String label;

    public static Cursor queryNearbyPois(org.mapsforge.a.a.a_2 location, BaseDao dao) {
        String globeFormula;
        Cursor rawPoiCursor = null;
        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // distance expression used to order the pois
            globeFormula = TravelGuideUtils.buildGlobeFormula(latitude, longitude);

            final String[] poiAllColumn = {" ZPOI.Z_PK AS _id",
                    "ZPOI.zlatitude AS ZA_ZLATITUDE",
                    " ZPOI.zlongitude AS ZA_ZLONGITUDE"};

            globeFormula = (globeFormula + " DESC , ");

            rawPoiCursor = dao
                    .queryGrouped(
                            "ZSUBJECT",
                            // joins from the subject to its pois and the guide bounding box
                            " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
                                    + "left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
                                    + "left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
                                    + " LEFT JOIN ZPOI ON zpoi.zcity=city.zidmtrip "
                                    + " left join ZBOUNDINGBOX on ZBOUNDINGBOX.zmodeltype='guide' and ZBOUNDINGBOX.zmodelid=zguide.zidmtrip ",
                            // all column to display in list of poi
                            poiAllColumn,
                            // where cause for query
                            "    ZPOI.ZISTRACKING=1  AND ZPOI.ZSUBJECT =zsubject.zidmtrip AND (ZPOI.ZGEOFENCE_NOTIFIED!=1 OR ZPOI.ZGEOFENCE_NOTIFIED is null ) AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                                    + "order by "
                                    + globeFormula
                                    + " ZSUBJECTCONFITEM.zposition"
                                    + " LIMIT 99", null, null);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return null;
        }

        return rawPoiCursor;
    }

    /**
     * Returns a (populated) Poi List Cursor for specified subject sorted by the given property
     */
    public static Cursor queryPoiSections(String poiSearchValue,
                                          int subjectId, String sortProperty, boolean isFiltered, boolean showActiveTrip, BaseDao dao) {

        Cursor rawPoiCursor = null;
        try {

            String citAreaName = PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.zname", " ifnull(CITYAREA.ZNAME,'') ")
                    + " AS ZCITYAREA_ZNAME";

            boolean isAccommodationSubject = subjectId == 900001;

            boolean isPoiSearchValue = !CommonUtils.isBlank(poiSearchValue);

            StringBuilder table = new StringBuilder();
            table.append(" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject ")
                    .append(" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf ")
                    .append(" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide ")
                    .append(" left join zpoi on zpoi.zcity=city.zidmtrip and zsubject.zidmtrip=zpoi.zsubject ")
                    // get the default app language
                    .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" or  ZLANGUAGECONFITEM.ZLANGUAGE is null ")
                    .append(" and  LANGUAGEDEFAULT.ZIDMTRIP = ( ")
                    .append(" select ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" from ZLANGUAGECONFITEM ")
                    .append(" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" and ZLANGUAGECONFITEM.ZLANGUAGECONF=")
                    .append(" ( select ZGUIDE.ZLANGUAGECONF ")
                    .append(" from zguide ")
                    .append(" where  zguide.zguidetype = 'app' ")
                    .append(" limit 1 ")
                    .append(" ) ")
                    .append(" limit 1 ) ")
                    // we get the user langage to get all poi with the user language from db
                    // if we have the poi in another language we display it with the default application language
                    .append(" left join ZLANGUAGE LANGUAGE on case when ")
                    .append(" ( SELECT ul.ZUSERLANGUAGE")
                    .append(" FROM zlanguage ul")
                    .append(" WHERE  ul.ZUSERLANGUAGE = 1 ")
                    .append(" AND ul. zcode == ( ")
                    .append(" SELECT zlanguage.zcode")
                    .append(" FROM ZLANGUAGECONFITEM ")
                    .append(" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF")
                    .append(" and ul.zcode=zlanguage.zcode ")
                    .append(") LIMIT 1 ")
                    .append(" ) ==1 ")
                    .append(" then LANGUAGE.ZUSERLANGUAGE =1 ")
                    .append(" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP")
                    .append(" end ")
                    // left join category to have the symbol and the type ofr the poi
                    .append(" LEFT JOIN ZCATEGORY ON ZCATEGORY.zidmtrip=ZPOI.ZCATEGORY ")
                    .append(SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY"))
                    // this two left join for the translation for the poi and the city
                    .append(SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP"))
                    .append(" left join ZTRANSLATION CITYTRANSLATION on CITYTRANSLATION.ZMODELTYPE='city' and CITYTRANSLATION.zlanguage=LANGUAGE.ZCODE and CITY.zidmtrip=CITYTRANSLATION.ZMODELID ")
                    // left join the cityarea Translation
                    .append(SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA"))
                    .append(" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk ")
                    // visits of the main trip in its current day and period
                    .append(" LEFT JOIN ztrip ON ztrip.zismain=1 ")
                    .append(" LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip ")
                    .append(" and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI ")
                    .append(" else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare ")
                    .append(" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ")
                    .append(" AND ztrip.zcurrentdaynumber=zvisit.zdaynumber ")
                    .append(" AND ztrip.zcurrentperiod=zvisit.zperiodtype ")
                    .append(" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip ")
                    .append(" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL ")
                    .append(" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ");

            // add query filter
            StringBuilder where = new StringBuilder()
                    .append(" zguide.zisselected=1")
                    .append(SqlJoins.subjectFilterCondition(subjectId, "zsubject.zidmtrip"))
                    .append(" AND ZPOI.zsubject=zsubject.zidmtrip ")
                    .append(" AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 ")
                    // filter to city selected
                    .append(SqlJoins.cityFilterCondition(isAccommodationSubject))
                    // filter to poi by name
                    .append(isPoiSearchValue ?
                            " AND " + SqlJoins.poiNameSearchCondition(poiSearchValue) : "");
            where.append(CategoryQueries.noFilterClause(true));

            // filter to pois with a selected tag
            if (isFiltered) {

                where.append("  AND   (     select ZMODELTAG.zmodelid")
                        .append(" from ZMODELTAG ")
                        .append(" left join ztag on ztag.zidmtrip=zmodeltag.ztag ")
                        // to separate between the user poi, share and download poi
                        .append(" where   ztag.zisselected = 1 ")
                        .append("    and  (CASE WHEN zpoi.zidshare  > 0 THEN ZMODELTAG.ZMODELIDSHARE = zpoi.zidshare ELSE ZMODELTAG.zmodelid = zpoi.zidmtrip END)")
                        .append(" AND ZMODELTAG.zmodeltype ='poi'")
                        .append("  limit 1 ")
                        .append("    )>0 ");

            } else if (!isAccommodationSubject) {
                // in case of accommodation we don't want take into account the selected categories
                where.append(" and zcategory.ZISSELECTED=1 ");
            }

            final String POI_ZNAME_SORT = dao.appContext.getString(2131821167);

            String sorting = PoiQueryColumns.sortClause(sortProperty, POI_ZNAME_SORT);
            where.append(sorting);

            String colums = "";
            if (!isPoiSearchValue && "cityArea.name".equalsIgnoreCase(sortProperty)) {
                // count the number for all the group not added for search option
                String uniqueKey= PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.ZNAME", "CITYAREA.zname");
                String selectCount = " (SELECT count(distinct( "+uniqueKey+" )) FROM ZSUBJECT ";
                colums = selectCount + table + " WHERE " + where + " ) AS SECTION_COUNT";
            } else if (!isPoiSearchValue && "municipality".equalsIgnoreCase(sortProperty)) {
                String selectCount = " (SELECT count(distinct(ZPOI.ZMUNICIPALITY)) FROM ZSUBJECT ";
                colums = selectCount + table + " WHERE " + where + " ) AS SECTION_COUNT";
            } else if (!isPoiSearchValue && "cityArea.name_header".equalsIgnoreCase(sortProperty)) {
                // count the number of city area to locate the good alpha in the list

                colums = " count( coalesce( CITYAREATRANSLATION.zname,CITYAREA.ZNAME,'" + dao.appContext.getString(2131821167) + "')) AS ITEM_NUMBER_OF_SECTION " +
                        ", sum(( CASE WHEN ZPOI.ZCITYAREA is null THEN 1 ELSE 0 END )) AS ITEM_NUMBER_OF_SECTION_EMPTY";
            } else if (!isPoiSearchValue && "municipality_header".equalsIgnoreCase(sortProperty)) {
                // count the number of municipalities to locate the good alpha in the list

                colums = " count(ZPOI.z_pk) AS ITEM_NUMBER_OF_SECTION " +
                        ", sum(( CASE WHEN ifnull( ZPOI.zmunicipality , '') = '' THEN 1 ELSE 0 END )) AS ITEM_NUMBER_OF_SECTION_EMPTY";
            }
            if ((!isPoiSearchValue && "cityArea.name_header".equalsIgnoreCase(sortProperty)) ||
                    (!isPoiSearchValue && "municipality_header".equalsIgnoreCase(sortProperty))
                    ) {
                final String[] poiAllColumn = new String[]{colums,
                        citAreaName,
                        " coalesce( ZPOI.ZMUNICIPALITY ,'" + dao.appContext.getString(2131821167) + "')  AS ZA_ZMUNICIPALITY"};

                table = new StringBuilder().append(" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject ")
                        .append(" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf ")
                        .append(" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide ")
                        .append(" left join zpoi on zpoi.zcity=city.zidmtrip ")
                        .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                        .append(" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                        .append(" or  ZLANGUAGECONFITEM.ZLANGUAGE is null ")
                        .append(" and  LANGUAGEDEFAULT.ZIDMTRIP = ( ")
                        .append(" select ZLANGUAGECONFITEM.ZLANGUAGE ")
                        .append(" from ZLANGUAGECONFITEM ")
                        .append(" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                        .append(" and ZLANGUAGECONFITEM.ZLANGUAGECONF=")
                        .append(" ( select ZGUIDE.ZLANGUAGECONF ")
                        .append(" from zguide ")
                        .append(" where  zguide.zguidetype = 'app' ")
                        .append(" limit 1 ")
                        .append(" ) ")
                        .append(" limit 1 ) ")
                        // we get the user langage to get all poi with the user language from db
                        // if we have the poi in another language we display it with the default application language
                        .append(" left join ZLANGUAGE LANGUAGE on case when ")
                        .append(" ( SELECT ul.ZUSERLANGUAGE")
                        .append(" FROM zlanguage ul")
                        .append(" WHERE  ul.ZUSERLANGUAGE = 1 ")
                        .append(" AND ul. zcode == ( ")
                        .append(" SELECT zlanguage.zcode")
                        .append(" FROM ZLANGUAGECONFITEM ")
                        .append(" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                        .append(" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF")
                        .append(" and ul.zcode=zlanguage.zcode ")
                        .append(") LIMIT 1 ")
                        .append(" ) ==1 ")
                        .append(" then LANGUAGE.ZUSERLANGUAGE =1 ")
                        .append(" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP")
                        .append(" end ")
                        .append(" LEFT JOIN ZCATEGORY ON ZCATEGORY.zidmtrip=ZPOI.ZCATEGORY ")
                        .append(SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY"))
                        .append(SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA"))
                        .append(SqlJoins.leftJoinPoiTranslation("zpoi.zidmtrip"))
                        .append(" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk " )

                        .append(" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip ")
                        .append(" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL ")

                        .append(" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ")
                        .append(isAccommodationSubject ? " LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=ZPOI.zidmtrip " : "");

                rawPoiCursor = dao.queryGrouped("ZSUBJECT", table.toString(), poiAllColumn, where.toString(), new String[]{}, null /* group by */);
            } else {
                final String[] poiAllColumn =
                        new String[]{
                                "ZPOI.Z_PK AS _id",
                                "ZPOI.ZIDMTRIP AS ZA_ZIDMTRIP",
                                " CASE WHEN zvisit.z_pk>0 THEN 1 ELSE 0 END AS ZA_ZUSEDINTRIP",
                                "ZPOI.ZLATITUDE AS ZA_ZLATITUDE",
                                "ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE",
                                "ZPOI.ZRATING AS ZA_ZRATING",
                                "ZPOI.ZPOPULARITYRANK AS ZA_ZPOPULARITYRANK",
                                PoiQueryColumns.coalesceColumn("POITRANSLATION.ZNAME", "ZPOI.zname")+" AS ZA_ZNAME",
                                SqlJoins.pictureFilenameColumns() + " AS ZA_ZPICTURE",
                                "ZPOI.ZCITYAREA AS ZA_ZCITYAREA",
                                "ZCATEGORY.ZIDMTRIP AS ZCATEGORY_ZNAME",
                                " CASE WHEN ZCATEGORY.zname like 'not classified' THEN '' ELSE ( "+PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.ZNAME", "ZCATEGORY.zname") +" ) END AS ZCATEGORY_ZNAME",
                                "ZPOI.ZNUMBEROFVOTES AS ZA_ZNUMBEROFVOTES",
                                "ZPOI.ZPRICERANGE AS ZA_ZPRICERANGE",
                                "ZPOI.ZFAVORITE AS ZA_ZFAVORITE",
                                "ZSUBJECT.ZIDMTRIP AS ZSUBJECT_ZIDMTRIP",
                                "ZPOIVISIT.ZVISITED AS ZPOIVISIT_ZVISITED",
                                "ZPOIVISIT.ZTRIP AS ZPOIVISIT_ZTRIP",
                                "ZPOI.ZFEATURED AS ZA_ZFEATURED",
                                // get the symbol of the poi, if not set we take the symbol from the subject
                                "coalesce(NULLIF(ZCATEGORY.ZSYMBOL,''),ZSUBJECT.ZSYMBOL)  AS ZSYMBOL",
                                "ZSUBJECTCONFITEM.ZSHOW_PICTURE AS ZSHOW_PICTURE",
                                "ZSUBJECT.ZTYPE AS ZTYPE",
                                "PICTUREMTRIP.zidmtrip AS ZA_ZPICTURE_IDMTRIP",
                                "ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID",
                                // subject color
                                "ZSUBJECT.ZCOLOR AS ZA_MAINCOLOR",
                                "coalesce(NULLIF(ZCATEGORY.ZSYMBOL,''),ZSUBJECT.ZSYMBOL) AS ZSYMBOL",

                                //for knowing if a poi is already added in activ trip
                                " CASE WHEN zvisit.z_pk>0 " +
                                        " AND zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER " +
                                        " AND zvisit.zperiodType=ztrip.ZCURRENTPERIOD " +
                                        "THEN 1 ELSE 0  END AS ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD",
                                PoiQueryColumns.yelpPlaceholderColumn(),
                                PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.zname", "CITYAREA.zname") + " AS ZCITYAREA_ZNAME",
                                " ifnull( ZPOI.zmunicipality , '') AS ZA_ZMUNICIPALITY",
                                // add the creator id to check in the list if the user is the trip creator
                                "ZVISIT.ZCREATORID AS ZVISIT_ZCREATORID",
                                colums

                        };

                rawPoiCursor = dao.queryGrouped("ZSUBJECT", table.toString(), poiAllColumn, where.toString(), new String[]{}, null /* group by */);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);

            return null;
        }

        return rawPoiCursor;
    }

    public static final class DatedFlag {

        final boolean flag;
        final Date date;

        public DatedFlag(boolean flag, Date date) {
            super();
            this.flag = flag;
            this.date = date;
        }
    }

    public static boolean hasAccommodationPoi(
            BaseDao dao) {

        Cursor cursor = null;
        boolean ret = false;
        try {
            String table = " SELECT ZPOI.z_pk FROM zsubject " +
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" +
                    " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" +
                    " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " +
                    " left join zpoi on zpoi.zcity=city.zidmtrip " +
                    SqlJoins.leftJoinCityAreaRegion("ZPOI.ZCITYAREA");

            // add query filter
            String where =
                    " WHERE  zsubject.ztype='accommodation'" +
                            " "
                            + " AND zguide.zisselected=1 "
                            + " AND zpoi.zsubject=zsubject.zidmtrip AND ZPOI.ZISACTIVE=1" +
                            " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                    + SqlJoins.cityFilterCondition(false)
                    + " LIMIT 1";

            cursor = dao.rawQuery(table + where, null);
            ret = cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return ret;
    }

    /**
     * search if a selected guide has a favorite poi
     *
     * @return boolean
     */
    public static boolean hasFavoritePoi(
            BaseDao dao) {

        Cursor cursor = null;
        boolean ret = false;
        try {
            String table = " SELECT ZPOI.z_pk FROM zguide " +
                    " left join zcity city on city.zguide=zguide.zidmtrip " +
                    " left join zpoi on zpoi.zcity=city.zidmtrip ";
            // add query filter

            String where =
                    " WHERE  zguide.zisselected=1 "
                            + " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1"
                            + " and ZPOI.zfavorite=1" +
                            " LIMIT 1";
            cursor = dao.rawQuery(table + where, null);
            ret = cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return ret;
    }
    /**
     * Query for Pois by name, with location columns for the given point
     *
     * @return Cursor
     */
    public static Cursor queryPoisByLocation(String poiSearchValue, org.mapsforge.a.a.a_2 gp,
                                             BaseDao dao) {
        Cursor poiCursor = null;
        try {
            StringBuilder joins = new StringBuilder()
                    .append(" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject")
                    .append(" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf")
                    .append(" left join zcity city on zguide.zidmtrip=city.zguide ")
                    .append(" left join zpoi on zpoi.zcity=city.zidmtrip and zpoi.zsubject=zsubject.zidmtrip ")
                    .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" or  ZLANGUAGECONFITEM.ZLANGUAGE is null ")
                    .append(" and  LANGUAGEDEFAULT.ZIDMTRIP = ( ")
                    .append(" select ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" from ZLANGUAGECONFITEM ")
                    .append(" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" and ZLANGUAGECONFITEM.ZLANGUAGECONF=")
                    .append(" ( select ZGUIDE.ZLANGUAGECONF ")
                    .append(" from zguide ")
                    .append(" where  zguide.zguidetype = 'app' ")
                    .append(" limit 1 ")
                    .append(" ) ")
                    .append(" limit 1 ) ")
                            //if we have the user language of the guide we display it
                            //other wise we display the POI with the default name
                    .append(" left join ZLANGUAGE LANGUAGE on case when ")
                    .append(" ( SELECT ul.ZUSERLANGUAGE")
                    .append(" FROM zlanguage ul")
                    .append(" WHERE  ul.ZUSERLANGUAGE = 1 ")
                    .append(" AND ul. zcode == ( ")
                    .append(" SELECT zlanguage.zcode")
                    .append(" FROM ZLANGUAGECONFITEM ")
                    .append(" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF")
                    .append(" and ul.zcode=zlanguage.zcode ")
                    .append(") LIMIT 1 ")
                    .append(" ) ==1 ")
                    .append(" then LANGUAGE.ZUSERLANGUAGE =1 ")
                    .append(" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP")
                    .append(" end ")
                    .append(SqlJoins.leftJoinPoiTranslation("ZPOI.zidmtrip"))
                    .append(" LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY ")
                    .append(SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY"))
                    .append(SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA"))

                    .append(" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk ")

                    .append(" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip ")
                    .append(" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL ")
                    .append(" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ");

            StringBuilder where = new StringBuilder();

            where.append(" zguide.zisselected=1");
            // Only select subject which are active
            where.append(" " + " AND " + " zsubject.ZISACTIVE=" + "1");
            where.append("  AND zsubject.ztype != 'advertising'");
            where.append("  AND zsubject.ztype != 'coupon'");
            where.append("  AND zsubject.ztype != 'free_text'");
            where.append(" AND zsubject.ztype != 'activity'");
            // Only select pois which are active
            where.append(" " + " AND " + "ZPOI.ZISACTIVE=" + "1");
            where.append(" " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 ");
            where.append(" AND " + SqlJoins.poiNameSearchCondition(poiSearchValue));
            where.append(" GROUP BY _id");

            String[] poiAllColumn = PoiQueryColumns.poiColumnsWithPicture;

            poiAllColumn = PoiQueryColumns.addLocationColumns(gp, poiAllColumn);

            poiCursor = dao.queryGrouped("zsubject", joins.toString(), poiAllColumn,
                    where.toString(), new String[0],null);

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
        return poiCursor;
    }

}
