/*
 * Reads and writes itinerary visits, the ZVISIT rows that place a point of interest on a given day
 * and period of a trip, joining them to places, period configuration, guides, languages, pictures
 * and tags. Query methods return open cursors that the caller must close, or null after a logged
 * failure. The load methods close their own cursor and return lists or arrays. Several writers add
 * buildCreatorFilter so that only rows created by the current user, or with no creator, change,
 * and many call Trip.touchMainTrips afterwards. addVisitAtBestPosition chains queryPeriodPosition,
 * a neighbour query, queryLaterVisits, updateVisitRow and addVisit, while importTripVisits
 * rebuilds a shared trip's visits from JSON and saves every visit row before looking it up again
 * to attach tags.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.dao.services.download.ContentSyncTasks;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.ActivityCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances hold one itinerary stop as built by loadItineraryVisits; every other member is static
 * and works on the database through the DAO it is given.
 */
public final class Visit {
    /**
     * Day of the trip the stop falls on, copied from ZVISIT_ZDAYNUMBER.
     */
    public int dayNumber;
    /**
     * Period type id of the stop, the value the queries match against zperiodtype.zidmtrip.
     */
    public int periodType;
    /**
     * When loadItineraryVisits fills it, this Poi carries only coordinates, category name and id,
     * duration and creator id.
     */
    public Poi place;
    /**
     * Filled from the cursor's _id column; loadItineraryVisits builds place with this same value.
     */
    public int id;
    public String label = "";

    /**
     * Returns a cursor with one row per visit of the given day in the trip whose row id is tripId,
     * carrying the place, period, picture, description, related-place and tag data for that day.
     * It returns null when tripId is not positive or the query throws. The caller owns the cursor
     * and must close it. dayNumber and tripId are concatenated into the SQL text rather than bound
     * as arguments.
     */
    public static Cursor queryDayVisits(final int dayNumber, final int tripId, final BaseDao dao) {
        if (tripId <= 0) {
            return null;
        }
        Cursor result = null;
        // A visit that references a place is kept only if that place joined as active and not
        // hidden, while a visit with no place reference stays as a free row. Rows are ordered by
        // the period's position in the guide configuration and then by ZORDERINPERIOD.
        try {
            // Column ZVISIT_ZTAGS holds the names of the tags linked to this visit through
            // ZMODELTRAVELTAG for the trip's share id, translated into the resolved LANGUAGE where
            // a translation exists and joined with single spaces. It is null when the visit has no
            // tags.
            String tagsCursor = "   (SELECT group_concat( " + PoiQueryColumns.coalesceColumn("tagtranslation.zname", "ztagtravel.zname")
                    + ",\" \")    FROM ZMODELTRAVELTAG    LEFT JOIN ztagtravel ON ztagtravel.zidshare= ZMODELTRAVELTAG.ztag    left join ZTRANSLATION TAGTRANSLATION on TAGTRANSLATION.ZMODELTYPE='tag_travel'     and TAGTRANSLATION.zlanguage=LANGUAGE.ZCODE    and ztagtravel.zidshare = TAGTRANSLATION.ZMODELIDshare    WHERE ZMODELTRAVELTAG.zmodelid=zvisit.z_pk      AND ZMODELTRAVELTAG.zmodeltype='visit'  and ZMODELTRAVELTAG.ZDESTINATIONID=ztrip.zidshare  ) AS ZVISIT_ZTAGS";
            // Column ZPOI_RELATED_CURSOR is built only for places with a positive share id and is
            // the empty string otherwise. Each related place becomes seven "##"-separated fields:
            // row pk, subject symbol, translated or plain name, subject type, share id, related
            // id, and picture file or '_none_'. The entries are joined with "||" in
            // ZUSER_POI_RELATIONS.zposition order.
            String related_cursor = "(CASE WHEN POI.zidshare>0 THEN (  SELECT group_concat( POIRELATED_z_pk  || \"##\"  || zsubject_zsymbol || \"##\"   || ("
                    + PoiQueryColumns.coalesceColumn("POITRANSLATION_ZNAME", "POIRELATED_ZNAME")
                    + " )  || \"##\" || ZSUBJECT_ZTYPE || \"##\" || ZUSER_POI_RELATIONS_ZPOI_SHARE_ID || \"##\" || POIRELATED_zidmtrip  || \"##\" || ifnull(PICTUREMTRIP_zimagefilename,'_none_'), \"||\" )    FROM (            SELECT POIRELATED.z_pk AS POIRELATED_z_pk,                   zsubject.zsymbol AS zsubject_zsymbol,                   POITRANSLATION.ZNAME AS POITRANSLATION_ZNAME,                   POIRELATED.ZNAME AS POIRELATED_ZNAME,                   ZSUBJECT.ZTYPE AS ZSUBJECT_ZTYPE,                   ZUSER_POI_RELATIONS.ZPOI_SHARE_ID AS ZUSER_POI_RELATIONS_ZPOI_SHARE_ID,                   ZUSER_POI_RELATIONS.ZPOI_ID_MTRIP_RELATION AS POIRELATED_zidmtrip  ,                  PICTUREMTRIP.zimagefilename AS PICTUREMTRIP_zimagefilename              FROM ZUSER_POI_RELATIONS                   LEFT JOIN                   ZPOI POIRELATED ON ZUSER_POI_RELATIONS.ZPOI_ID_MTRIP_RELATION = POIRELATED.zidmtrip                   LEFT JOIN                   zsubject ON zsubject.zidmtrip = POIRELATED.zsubject "
                    + SqlJoins.leftJoinPoiTranslation("ZUSER_POI_RELATIONS.ZPOI_ID_MTRIP_RELATION")
                    + " left join   zpicture PICTUREMTRIP ON ZUSER_POI_RELATIONS.ZPOI_ID_MTRIP_RELATION = PICTUREMTRIP.zpoi             WHERE ZUSER_POI_RELATIONS.ZPOI_SHARE_ID = POI.ZIDSHARE             ORDER BY ZUSER_POI_RELATIONS.zposition ASC        )         )  ELSE '' END ) AS ZPOI_RELATED_CURSOR";
            // Column ZGUIDE_TRAVEL_TYPE packs guide sku, travel type, destination id (-1 when
            // absent) and departure code with "###", taking the first matching row of the main
            // voyage. For type 'default_new' or no type, the destination is the one whose dates
            // hold the trip start plus 86400000 ms per day after the first, so day 3 adds
            // 172800000 ms. Other types take any destination when the voyage has no main trip, and
            // otherwise the destination flagged as day-in-trip for this day number.
            String extraColumns = PoiQueryColumns.yelpPlaceholderColumn();
            // POI joins only when it is active and not hidden and one of the visit's three ids
            // matches. The guide is the city's own guide when it has one, and otherwise any guide
            // of type 'app'. LANGUAGEDEFAULT is that guide's default language, or the first 'app'
            // guide's default when the guide has no default item. LANGUAGE is the user-flagged
            // language when its code is in the guide's language config, and LANGUAGEDEFAULT
            // otherwise. Translated names and descriptions fall back to plain or default-language
            // text.
            result = dao.queryGrouped("ztrip ",
                    " left JOIN ZVISIT ON ztrip.z_pk=ZVISIT.ztrip  left join zperiodtype on ZVISIT.zperiodtype=ZPERIODTYPE.zidmtrip  LEFT JOIN ZPOI POI ON (     POI.ZISACTIVE = 1 AND POI.ZHIDDEN=0   AND  ( ZVISIT.ZPOI > 0 AND  POI.zidmtrip = ZVISIT.ZPOI   OR  ZVISIT.zpoiidshare > 0 AND    poi.zidshare = ZVISIT.zpoiidshare   OR     ifnull(ZVISIT.zpoiidlocal, '') != '' AND  poi.zidlocal = ZVISIT.zpoiidlocal  ))    left join zcity city on city.zidmtrip=poi.zcity  left join zguide on city.zguide>0 AND city.zguide=zguide.zidmtrip OR ( (city.zguide is null OR city.zguide<1) AND zguide.zguidetype ='app')  LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPECONF=zguide.ZPERIODTYPECONF AND zperiodtype.zidmtrip=ZPERIODTYPECONFITEM.ZPERIODTYPE  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZTRANSLATION PERIODTYPETRANSLATION on PERIODTYPETRANSLATION.ZMODELTYPE='period_type' and zperiodtype.zidmtrip=PERIODTYPETRANSLATION.ZMODELID and PERIODTYPETRANSLATION.zlanguage=LANGUAGE.ZCODE LEFT JOIN zsubject ON POI.zsubject=zsubject.zidmtrip "
                            + SqlJoins.leftJoinCategoryTranslation("POI.ZCATEGORY") + SqlJoins.leftJoinCityArea("POI.ZCITYAREA")
                            + SqlJoins.leftJoinPoiTranslation("POI.ZIDMTRIP")
                            + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=POI.z_pk  left join ZDESCRIPTION ZDESCRIPTION_POI on POI.zidmtrip=ZDESCRIPTION_POI.ZPOI  and zdescription_POI.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POISHARE on ZDESCRIPTION_POISHARE.ZPOIIDSHARE=poi.zidshare  and zdescription_POISHARE.zlanguage=LANGUAGE.ZCODE  LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=POI.ZCATEGORY",
                    new String[]{"(select coalesce(zdestinations.zguidesku,' ')  || \"###\" || coalesce(zvoyage.ztraveltype,' ') || \"###\" || coalesce(zdestinations.zidmtrip,-1)  || \"###\" || coalesce(zdestinations.ZDEPARTURE_IATA,' ')  from zvoyage  left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip  and zdestinations.ztransport_type IS NULL  and  case when ifnull(zvoyage.ztraveltype,'default_new')='default_new' then  (ztrip.zstartdate + ( 1000*60*60*24*("
                            + dayNumber
                            + "-1) )  between zdestinations.zstartdate and zdestinations.zenddate ) else   case when zvoyage.zmaintrip is null or zvoyage.zmaintrip<1  then 1==1  else  ZDESTINATIONS.ZDAYINTRIP=1  and zdestinations.zday = "
                            + dayNumber
                            + " end  end  where zvoyage.zismain=1  order by case when ifnull(zvoyage.ztraveltype,'default_new')='default_new' then zdestinations.zstartdate else 1=1 end asc  ) as ZGUIDE_TRAVEL_TYPE",
                            " zperiodtype.zidmtrip AS ZPERIODTYPE_ZIDMTRIP",
                            " zperiodtype.ZISACCOMMODATION AS ZPERIODTYPE_ZISACCOMMODATION",
                            "ZPERIODTYPECONFITEM.zposition AS ZPERIODTYPE_ZPOSITION",
                            PoiQueryColumns.coalesceColumn("PERIODTYPETRANSLATION.zname", "zperiodtype.zname") + " AS ZPERIODTYPE_ZNAME",
                            "POI.Z_PK AS _id", "POI.ZIDMTRIP AS ZA_ZIDMTRIP", "POI.ZRATING AS ZA_ZRATING",
                            PoiQueryColumns.coalesceColumn("POITRANSLATION.ZNAME", "POI.ZNAME") + " as ZA_ZNAME",
                            "(  select zpicture.zimagefilename || '###' || coalesce(zpicture.zidmtrip ,' ') from zpicture  where  POI.zpicture>0 AND POI.zpicture=zpicture.zidmtrip  OR POI.zidshare>0 AND POI.zidshare=zpicture.zpoiidshare  OR ifnull(POI.zidlocal,'')!='' AND POI.zidlocal=zpicture.zpoiidlocal  OR POI.zpicture<1 and zpicture.zpoi>0 and zpicture.zpoi=POI.ZIDMTRIP  order by zpicture.zposition, zpicture.zdate asc  limit 1  ) AS ZA_ZPICTURE",
                            PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
                            "ZVISIT.ZORDERINPERIOD AS ZVISIT_ZORDERINPERIOD", "ZVISIT.zperiodType AS ZVISIT_ZPERIODTYPE",
                            "POI.ZLATITUDE AS ZA_ZLATITUDE", "POI.ZLONGITUDE AS ZA_ZLONGITUDE",
                            "ZSUBJECT.ZIDMTRIP AS ZSUBJECT_ZIDMTRIP", "CITYAREA.ZNAME AS ZCITYAREA_ZNAME",
                            "POI.ZSUBJECT AS ZA_ZSUBJECT", "ZCATEGORY.ZIDMTRIP AS ZA_ZCATEGORY_ZIDMTRIP",
                            "ZSUBJECT.ZSYMBOL AS ZSYMBOL", "ZSUBJECT.ZCOLOR AS ZA_MAINCOLOR",
                            "ZPOIVISIT.ZVISITED AS ZPOIVISIT_ZVISITED", "POI.ZMUNICIPALITY AS ZA_ZMUNICIPALITY",
                            "ZVISIT.ZSTART_TIME AS ZVISIT_ZSTART_TIME", "ZVISIT.ZVISIT_DURATION AS ZVISIT_ZVISIT_DURATION",
                            "ZSUBJECT.ZTYPE AS ZTYPE",
                            " coalesce(ZDESCRIPTION_POI.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE POI.zidmtrip>0 and POI.zidmtrip=ZDESCRIPTION.ZPOI  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POI_ZTEXTHTML ",
                            " coalesce(ZDESCRIPTION_POISHARE.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE POI.zidshare>0 and POI.zidshare=ZDESCRIPTION.ZPOIIDSHARE  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POISHARE_ZTEXTHTML ",
                            "ZCATEGORY.ZSYMBOL AS ZCATEGORY_ZSYMBOL", "POI.ZIDSHARE AS ZA_ZIDSHARE",
                            "ZVISIT.ZCOMMENTS AS ZVISIT_ZCOMMENTS", "ZVISIT.ZBOOKING_URL AS ZVISIT_ZBOOKING_URL",
                            "ZVISIT.ZISOPTIONEL AS ZVISIT_ZISOPTIONEL", "ZVISIT.ZRESERVATION_CODE AS ZVISIT_ZRESERVATION_CODE",
                            "ZVISIT.ZTYPE_OF_ROOM AS ZVISIT_ZTYPE_OF_ROOM", "ZVISIT.Z_PK AS ZVISIT_Z_PK",
                            "ZVISIT.ZCREATORID AS ZVISIT_ZCREATORID", extraColumns,
                            " (CASE WHEN ZSUBJECT.ZTYPE ='activity'   THEN (SELECT group_concat( Z_PK || \"##\" || ZIMAGEFILENAME || \"##\" || POI.z_pk || \"##\" || zuri || \"##\" || zidmtrip,\"||\")  FROM zpicture WHERE  (POI.zpicture>0 AND POI.zpicture=zpicture.zidmtrip) OR ( poi.zidmtrip>0 AND poi.zidmtrip=zpicture.zpoi )  OR (zpicture.zpoiidshare>0 AND POI.zidshare=zpicture.zpoiidshare) OR (ifnull(zpicture.zpoiidlocal,'')!='' AND POI.zidlocal=zpicture.zpoiidlocal)  ORDER BY zposition asc )  ELSE ''  END) AS ZPICTURE_CURSOR",
                            related_cursor, tagsCursor, " POI.zreviewable as ZA_REVIEWABLE"},
                    " ztrip.z_pk=" + tripId + " AND ZVISIT.ZDAYNUMBER=" + dayNumber
                            + " AND case when ZVISIT.ZPOI > 0 or ZVISIT.zpoiidshare > 0 or ifnull(ZVISIT.zpoiidlocal, '') != '' then poi.z_pk>0 else 1==1 end  ORDER BY ZPERIODTYPECONFITEM.zposition asc, ZVISIT.ZORDERINPERIOD ",
                    new String[0], null);
        } catch (Throwable e) {
            // A throw while building or running the query is logged and not rethrown, so callers
            // get null, just as they do for a non-positive tripId.
            AppUtils.logThrowable(e, false);
        }
        return result;
    }

    /**
     * Returns an SQL condition that matches visits with no creator (null or -1) or created by
     * planOwnerId. For 42 it yields " ( ifnull(ZVISIT.ZCREATORID,-1)==-1 or
     * ZVISIT.ZCREATORID=42)". The column is qualified with ZVISIT, so the statement that uses it
     * must refer to that table by that name.
     */
    public static String buildCreatorFilter(final int planOwnerId) {
        return " ( ifnull(ZVISIT.ZCREATORID,-1)==-1 or ZVISIT.ZCREATORID=" + planOwnerId + ")";
    }

    /**
     * Row-level check on a cursor that has already been read. It is true when no owner is given
     * (planOwnerId <= 0), when the cursor lacks a ZVISIT_ZCREATORID column, when the stored
     * creator is zero or negative, or when it equals planOwnerId. With owner 42, a row created by
     * 7 gives false.
     */
    public static boolean isVisitOwnedBy(final int planOwnerId, final Cursor c) {

        if (planOwnerId <= 0) return true;

        int cIdx = c.getColumnIndex("ZVISIT_ZCREATORID");
        if (cIdx == -1) return true;

        return c.getInt(cIdx) <= 0 || c.getInt(cIdx) == planOwnerId;
    }

    /**
     * Returns the main trip's visits for its current day (ztrip.ZCURRENTDAYNUMBER) whose places
     * are active and not hidden, ordered by period position and then order in period, or null on
     * failure. ids is a comma-separated list placed inside NOT IN, so "3,8" drops the places with
     * row pk 3 and 8, and a blank value applies no exclusion.
     */
    public static Cursor queryVisitsExcluding(final String ids, final BaseDao dao) {
        Cursor c = null;
        try {
            // In this shared join chain a visit's place is found by its mtrip id when that is
            // positive, otherwise by its share id when positive, and otherwise by its local id.
            // Guide, LANGUAGE and LANGUAGEDEFAULT are resolved as in queryDayVisits. Each of the
            // three picture joins, by mtrip, local and share id, can match several pictures for
            // one place.
            String allJoins = " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE  LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.zidmtrip  LEFT JOIN ZPOI ON case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  left join zcity city on city.zidmtrip=zpoi.zcity  left join zguide on city.zguide>0 AND city.zguide=zguide.zidmtrip OR ( (city.zguide is null OR city.zguide<1) AND zguide.zguidetype ='app')  left join zsubject on ZPOI.zsubject=zsubject.zidmtrip  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
                    + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk  left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ";
            // The condition also requires the guide's period configuration to be the one that
            // holds the period item, which keeps only period items of the guide's own
            // configuration.
            c = dao.queryGrouped("ztrip",
                    allJoins + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA"),
                    PoiQueryColumns.poiVisitColumns,
                    (CommonUtils.isBlank(ids) ? "" : " ZPOI.z_pk not IN (" + ids + ") AND ")
                            + " zguide.ZPERIODTYPECONF=ZPERIODTYPECONFITEM.ZPERIODTYPECONF AND ztrip.zismain=1 AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 AND ZVISIT.ZDAYNUMBER=ztrip.ZCURRENTDAYNUMBER ",
                    new String[]{},
                    "ZPERIODTYPECONFITEM.zposition,ZVISIT.ZORDERINPERIOD");
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            c = null;
        }
        return c;
    }

    /**
     * Returns the visits of one day in trip tripId, one row per visit, with the shared place
     * columns plus ZVISIT_ZPERIODTYPE. Places must be active, visible and in the guide's
     * configured periods. Rows are ordered by period position and then order in period, and the
     * result is null on failure.
     */
    public static Cursor queryPeriodVisits(
            final int dayNumber, final int listStyle, final int tripId, final BaseDao dao) {

        Cursor c = null;
        try {
            // Uses the same join chain as queryVisitsExcluding, so the picture joins can produce
            // several rows per visit before grouping.
            String allJoins = " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE  LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.zidmtrip  LEFT JOIN ZPOI ON case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  left join zcity city on city.zidmtrip=zpoi.zcity  left join zguide on city.zguide>0 AND city.zguide=zguide.zidmtrip OR ( (city.zguide is null OR city.zguide<1) AND zguide.zguidetype ='app')  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join zsubject on ZPOI.zsubject=zsubject.zidmtrip  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
                    + SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
                    + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk  left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ";
            // Adds the visit's period type after the shared place columns so that readers can
            // split rows by period.
            String[] colsSingularPoi = PoiQueryColumns.concatColumns(PoiQueryColumns.poiVisitColumns,
                    "zvisit.ZPERIODTYPE AS ZVISIT_ZPERIODTYPE");
            // this list style only keeps places that have coordinates
            String sql = (listStyle == 31409 ? " (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0) AND " : "")
                    + " zguide.ZPERIODTYPECONF=ZPERIODTYPECONFITEM.ZPERIODTYPECONF AND ztrip.z_pk= " + tripId
                    + " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 AND zVISIT.ZDAYNUMBER=" + dayNumber
                    + " GROUP BY zvisit.z_pk  ORDER BY ZPERIODTYPECONFITEM.ZPOSITION asc, ZVISIT.ZORDERINPERIOD ";
            // When listStyle is 31409, a place is dropped only when both coordinates are exactly
            // 0.0, and one non-zero coordinate is enough to keep it. GROUP BY zvisit.z_pk
            // collapses the rows repeated by the picture joins. GROUP BY and ORDER BY are carried
            // inside the condition string, which is why the order argument is null.
            c = dao.queryGrouped("ztrip", allJoins, colsSingularPoi, sql, new String[]{}, null);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            c = null;
        }
        return c;
    }

    /**
     * Returns every visit of the main trip whose place is active and visible, using the
     * tripVisitColumns projection and ordered by ZVISIT_ZPERIODTYPE, or null on failure. No day
     * filter is applied.
     */
    public static Cursor queryMainTripVisitTypes(final BaseDao dao) {
        try {
            String allJoins = " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE  LEFT JOIN ZPOI ON case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  left join zcity city on city.zidmtrip=zpoi.zcity  left join zguide on city.zguide>0 AND city.zguide=zguide.zidmtrip OR ( (city.zguide is null OR city.zguide<1) AND zguide.zguidetype ='app')  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY ";

            return dao.queryGrouped("ztrip", allJoins, PoiQueryColumns.tripVisitColumns,
                    "ztrip.zismain=1 AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 ",
                    null,
                    "ZVISIT_ZPERIODTYPE");
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * Returns the main trip's visits on one day and period, leaving out free_text and activity
     * subjects, with one row per place (GROUP BY _id) ordered by order in period, or null on
     * failure. Because the exclusions compare zsubject.ztype, a place with no joined subject gives
     * NULL and is also left out.
     */
    public static Cursor queryVisitsByDayAndPeriod(final int dayNumber, final int periodType,
                                                   final BaseDao dao) {
        Cursor c = null;
        try {
            String allJoins = " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE  LEFT JOIN ZPOI ON case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  left join zcity city on city.zidmtrip=zpoi.zcity  left join zguide on city.zguide>0 AND city.zguide=zguide.zidmtrip OR ( (city.zguide is null OR city.zguide<1) AND zguide.zguidetype ='app')  left join zsubject on ZPOI.zsubject=zsubject.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
                    + SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
                    + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk  left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ";
            // dayNumber and periodType are concatenated into the text, and GROUP BY and ORDER BY
            // ride in the condition string.
            String sql = "ztrip.zismain=1 AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zsubject.ztype != 'free_text' AND zsubject.ztype != 'activity' AND ZVISIT.ZDAYNUMBER="
                    + dayNumber + " AND ZVISIT.zperiodType=" + periodType + " GROUP BY _id ORDER BY ZVISIT.ZORDERINPERIOD ";
            c = dao.queryGrouped("ztrip", allJoins, PoiQueryColumns.poiVisitColumns, sql, new String[]{}, null);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            c = null;
        }
        return c;
    }

    /**
     * Loads every main-trip visit outside accommodation periods whose place is active, visible and
     * not an activity or free_text subject. Each becomes a Visit with a minimal Poi, sorted by
     * ZVISIT_ZORDERINPERIOD across all days. The cursor is always closed, and after a failure the
     * list holds the visits read before it, possibly none.
     */
    public static ArrayList<Visit> loadItineraryVisits(final BaseDao dao) {
        final ArrayList<Visit> visits = new ArrayList<Visit>();
        Cursor c = null;
        try {
            String allJoins = " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE  LEFT JOIN ZPOI ON case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  left join zcity city on city.zidmtrip=zpoi.zcity  left join zguide on city.zguide>0  AND city.zguide=zguide.zidmtrip OR ( (city.zguide is null OR city.zguide<1) AND zguide.zguidetype ='app')  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                    + " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
                    + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip");

            // ZISACCOMMODATION!=1 also drops visits with no period row or a null flag, because the
            // comparison is then NULL.
            String sql = " ztrip.zismain=1  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zperiodtype.ZISACCOMMODATION!=1  AND ZSUBJECT.ztype != 'activity'  AND ZSUBJECT.ztype != 'free_text' ";
            c = dao.queryGrouped(
                    "ztrip", allJoins, PoiQueryColumns.visitColumns,
                    sql, null,
                    "ZVISIT_ZORDERINPERIOD");
            if (c != null) {
                while (c.moveToNext()) {
                    Visit v = new Visit();
                    // A missing alias gives column index -1, so the read throws and the catch ends
                    // the loop; these aliases must exist in PoiQueryColumns.visitColumns.
                    v.id = c.getInt(c.getColumnIndex("_id"));
                    v.dayNumber = c.getInt(c.getColumnIndex("ZVISIT_ZDAYNUMBER"));
                    v.periodType = c.getInt(c.getColumnIndex("ZVISIT_ZPERIODTYPE"));
                    // The Poi is keyed by the same _id as the visit.
                    Poi p = new Poi(v.id);
                    p.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
                    p.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
                    p.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
                    p.duration = c.getDouble(c.getColumnIndex("ZA_ZDURATION"));
                    p.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));

                    // The creator id is stored on the place object, not on the Visit.
                    p.creatorId = c.getInt(c.getColumnIndex("ZVISIT_ZCREATORID"));

                    v.place = p;
                    visits.add(v);
                }
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return visits;
    }

    /**
     * Deletes every visit, in any trip and by any creator, that refers to the place with row pk
     * poiId through its mtrip, share or local id, then touches the main trips. Returns false if
     * anything throws.
     */
    public static boolean deleteVisitsOfPoi(final int poiId, final BaseDao dao) {
        try {
            // Each of the three branches has its own placeholder, so poiId is bound three times
            // below. The positive and non-empty tests stop unset ids from matching one another.
            String delete = " delete from ZVISIT  where  (  (zpoi>0 AND zpoi= (select zidmtrip FROM zpoi WHERE z_pk=? )) OR (zpoiidshare>0 AND zpoiidshare= (select zidshare FROM zpoi WHERE z_pk=? )) OR  (ifnull(zpoiidlocal,'')!='' AND zpoiidlocal= (select zidlocal FROM zpoi WHERE z_pk=? )))";

            dao.execSqlOrThrow(delete, new String[]{String.valueOf(poiId), String.valueOf(poiId), String.valueOf(poiId)});

            // Main trips are touched only after the delete ran without throwing.
            Trip.touchMainTrips(dao);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return false;
        }
        return true;
    }

    /**
     * Moves the visit whose primary key is visitId to dayNumber and leaves period and order
     * unchanged. Returns true only when the update reports at least one changed row. No creator
     * filter is applied.
     */
    public static boolean updateVisitDay(final int visitId, final int dayNumber, final BaseDao dao) {
        ContentValues values = new ContentValues();
        boolean updated = false;
        try {
            values.put("ZDAYNUMBER", dayNumber);
            if (dao.update("ZVISIT", "Z_PK=" + visitId, values) > 0) {
                updated = true;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            values.clear();
        }
        return updated;
    }

    /**
     * Returns visits of the main, active, non-template trip on one day whose period type id lies
     * in fromPeriodType..toPeriodType inclusive, ordered by day and then order, or null on
     * failure. For day 2 and range 1..3, periods 1, 2 and 3 of day 2 qualify. The condition uses
     * the ZVISIT_ aliases, so visitColumns must define them.
     */
    public static Cursor queryVisitsInPeriodRange(final int dayNumber, final int fromPeriodType,
                                                  final int toPeriodType, final BaseDao dao) {
        try {
            // Here the guide is the selected one (zisselected=1) rather than the place's city
            // guide. The place's active and hidden tests sit in the join, so a visit without a
            // matching place still yields a row with null place columns.
            return dao.queryGrouped("ztrip",
                    " left join zguide on zguide.zisselected=1  LEFT JOIN ZVISIT ON zvisit.ztrip=ztrip.z_pk left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZPOI ON  ZVISIT.ztrip = ztrip.z_pk    AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  and  case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI  else  case when ZVISIT.zpoiidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal  end  end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                            + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY"), PoiQueryColumns.visitColumns,
                    " ztrip.zismain=1 AND ZTRIP.zisactive=1 AND ZTRIP.ZISTEMPLATE!=1 AND ZVISIT_ZDAYNUMBER = " + dayNumber
                            + " AND ZVISIT_ZPERIODTYPE >= " + fromPeriodType + " AND ZVISIT_ZPERIODTYPE <= " + toPeriodType, null,
                    "ZVISIT_ZDAYNUMBER ASC, ZVISIT_ZORDERINPERIOD ASC ");
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * Deletes the visits of trip tripId on days after dayNumber that the current user created or
     * that have no creator; with dayNumber 4, day 5 and later go. Main trips are touched only when
     * the delete reports success, and any exception gives false.
     */
    public static boolean deleteVisitsAfterDay(final double dayNumber, final int tripId, final BaseDao dao) {
        boolean success = false;
        try {
            // The current user's share id is the owner passed to buildCreatorFilter.
            final int creatorId = AppPreferences.getUserIdShare(dao.appContext);

            success = dao.executeWithArgs("zvisit",
                    "ztrip=" + tripId
                            + " AND zdaynumber>" + dayNumber
                            + " AND " + buildCreatorFilter(creatorId),
                    (String[]) null);

            if(success){
                Trip.touchMainTrips(dao);
            }

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            success = false;
        }

        return success;
    }

    /**
     * Moves the visit of place poiId, owned by the current user or unowned, from oldPeriodType to
     * newPeriodType on the given day and trip, and sets its order. It returns true whenever
     * nothing throws, so it cannot tell whether any row matched. Main trips are not touched.
     */
    public static boolean updateVisitPeriod(final BaseDao dao,final int poiId,
                                            final int orderInPeriod, final int dayNumber,final int newPeriodType,final int oldPeriodType,final int tripId) {
        boolean success = true;
        try {
            String update = " update ZVISIT set  zorderinperiod = ?  ,zperiodType = ?  where  ztrip = " + tripId
                    + " AND zdayNumber = " + dayNumber
                    + " AND zperiodtype=" + oldPeriodType
                    + " AND " + buildCreatorFilter(AppPreferences.getUserIdShare(dao.appContext))
                    + " AND (  (zpoi>0 AND zpoi= (select zidmtrip FROM zpoi WHERE z_pk=? )) OR (zpoiidshare>0 AND zpoiidshare= (select zidshare FROM zpoi WHERE z_pk=? )) OR  (ifnull(zpoiidlocal,'')!='' AND zpoiidlocal= (select zidlocal FROM zpoi WHERE z_pk=? )))";

            // The argument order follows the placeholders: order, new period, then poiId once for
            // each of the three place-id branches.
            dao.execSqlOrThrow(update, new String[]{String.valueOf(orderInPeriod),
                    String.valueOf(newPeriodType),
                    String.valueOf(poiId), String.valueOf(poiId), String.valueOf(poiId)});
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            success = false;
        }
        return success;
    }

    /**
     * Sets the order of one place's visit within a day and period of the trip, using the same
     * creator and place-id matching as updateVisitPeriod. True means only that nothing threw.
     */
    public static boolean updateVisitOrder(final BaseDao dao,final int poiId,
                                           final int orderInPeriod, final int dayNumber, final int period,final int tripId) {
        boolean success = true;
        try {
            String update = " update ZVISIT set zorderinperiod = ?  where  ztrip = " + tripId
                    + " AND zdayNumber = " + dayNumber
                    + " AND zperiodtype=" + period
                    + " AND " + buildCreatorFilter(AppPreferences.getUserIdShare(dao.appContext))
                    + " AND (  (zpoi>0 AND zpoi= (select zidmtrip FROM zpoi WHERE z_pk=? )) OR (zpoiidshare>0 AND zpoiidshare= (select zidshare FROM zpoi WHERE z_pk=? )) OR  (ifnull(zpoiidlocal,'')!='' AND zpoiidlocal= (select zidlocal FROM zpoi WHERE z_pk=? )))";

            dao.execSqlOrThrow(update, new String[]{String.valueOf(orderInPeriod),
                    String.valueOf(poiId), String.valueOf(poiId), String.valueOf(poiId)});
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            success = false;
        }
        return success;
    }

    /**
     * Formats every accommodation of the place in the main voyage as nine display strings,
     * earliest start first. Returns an empty list when there are none or the query fails. Dates
     * use the app's month-day format, and times follow the device's 12- or 24-hour setting.
     */
    public static List<String[]> loadAccommodationStrings(final BaseDao dao, final Poi poi) {
        List<String[]> values = new ArrayList<String[]>();
        Cursor c = null;
        try {
            c = queryAccommodations(dao, poi);

            DateFormat df = AppUtils.getMonthDayFormat(dao.appContext);
            Calendar cal = Calendar.getInstance();
            String checkInSrc, checkOutSrc, checkIn, checkOut, tags;
            SimpleDateFormat dateFormatDisplay, dateFormatComputer;
            long start, end;
            while (c != null && c.moveToNext()) {
                start = c.getLong(c.getColumnIndex("ZACCO_ZSTARTDATE"));
                end = c.getLong(c.getColumnIndex("ZACCO_ZENDDATE"));
                // Stored dates go through convertTimeZone with true before formatting, the same
                // conversion used by loadAccommodationDates and loadAccommodationTimes.
                cal.setTimeInMillis(CommonUtils.convertTimeZone(start, true));
                final String startStr = df.format(cal.getTime());
                cal.setTimeInMillis(CommonUtils.convertTimeZone(end, true));
                final String endStr = df.format(cal.getTime());

                String timeFormat;
                // With 24-hour display "15:00" stays "15:00"; otherwise it becomes "3:00" followed
                // by the locale's afternoon marker.
                if (android.text.format.DateFormat.is24HourFormat(dao.appContext)) {
                    timeFormat = "HH:mm";
                } else {
                    timeFormat = "h:mm a";
                }
                dateFormatDisplay = new SimpleDateFormat(timeFormat, AppPreferences.getCurrentLocale(dao.appContext));
                // Stored check-in and check-out times are parsed as 24-hour "HH:mm" text.
                dateFormatComputer = new SimpleDateFormat("HH:mm", AppPreferences.getCurrentLocale(dao.appContext));
                checkInSrc = c.getString(c.getColumnIndex("ZACCO_ZCHECKINTIME"));
                checkIn = "";
                // A blank or unparsable time leaves an empty string, and a parse error is only
                // logged, so the row is still added.
                if (!CommonUtils.isBlank(checkInSrc)) {
                    try {
                        checkIn = dateFormatDisplay.format(dateFormatComputer.parse(checkInSrc));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                }

                checkOutSrc = c.getString(c.getColumnIndex("ZACCO_ZCHECKOUTTIME"));
                checkOut = "";
                if (!CommonUtils.isBlank(checkOutSrc)) {
                    try {
                        checkOut = dateFormatDisplay.format(dateFormatComputer.parse(checkOutSrc));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                }

                // Tag names arrive joined with '---###---' by the query and are passed on without
                // splitting.
                tags = c.getString(c.getColumnIndex("ZACC_TAG"));

                // The order is start date, end date, nights, reservation code, room type,
                // comments, tags, check-in and check-out. Nights are the integer part of
                // daysDifference with a floor of 1, so a result of 0 reads "1".
                values.add(new String[]{startStr, endStr,
                        String.format("%d", Math.max(1, (int) CommonUtils.daysDifference(start, end))),

                        c.getString(c.getColumnIndex("ZACCO_zreservation_code")),
                        c.getString(c.getColumnIndex("ZACCO_ZTYPE_OF_ROOM")),
                        c.getString(c.getColumnIndex("ZACCO_ZCOMMENTS")),
                        tags,
                        checkIn,
                        checkOut
                });
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return values;
    }

    /**
     * Selects the main voyage's accommodations for the place. It matches by poiId when positive,
     * else by the escaped localId when not blank, else by shareId when positive. With none of
     * these there is no place filter, and every accommodation of the main voyage is returned. Rows
     * are ordered by start date.
     */
    private static Cursor queryAccommodations(final BaseDao dao, final Poi poi) {
        // ZACC_TAG collects the accommodation's tag names, translated into the selected guide's
        // resolved LANGUAGE when possible and separated by '---###---'.
        String sql = "SELECT     ZACCOMMODATION.zreservation_code as ZACCO_zreservation_code,ZACCOMMODATION.ZTYPE_OF_ROOM as ZACCO_ZTYPE_OF_ROOM,ZACCOMMODATION.ZSTARTDATE as ZACCO_ZSTARTDATE,ZACCOMMODATION.ZENDDATE as ZACCO_ZENDDATE,ZACCOMMODATION.ZCOMMENTS as ZACCO_ZCOMMENTS,ZACCOMMODATION.ZCHECKINTIME as ZACCO_ZCHECKINTIME,ZACCOMMODATION.ZCHECKOUTTIME as ZACCO_ZCHECKOUTTIME,( SELECT  group_concat( "
                + PoiQueryColumns.coalesceColumn("tagtranslation.zname", "ztagtravel.zname")
                + ", '---###---') FROM ZMODELTRAVELTAG   LEFT JOIN ztagtravel ON ztagtravel.zidShare=ZMODELTRAVELTAG.ztag LEFT JOIN ztrip ON ztrip.zismain = 1  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                + SqlJoins.leftJoinPoiTagShareTranslation("ZMODELTRAVELTAG.ztag")
                + " WHERE    ZACCOMMODATION.zidmtrip=ZMODELTRAVELTAG.zmodelid AND ZMODELTRAVELTAG.zmodeltype='accommodation' ) as ZACC_TAG FROM ZACCOMMODATION  left join zvoyage on zvoyage.zismain=1  WHERE  ZACCOMMODATION.zvoyageid=zvoyage.zidmtrip "
                + (poi.poiId > 0 ? " AND ZACCOMMODATION.ZPOI=" + poi.poiId
                : (!CommonUtils.isBlank(poi.localId) ? " AND ZACCOMMODATION.ZPOIIDLOCAL=" + DatabaseUtils.sqlEscapeString(poi.localId) :
                (poi.shareId > 0 ? " AND ZACCOMMODATION.ZPOIIDSHARE=" + poi.shareId : " ")))
                + " order by ZACCOMMODATION.ZSTARTDATE asc ";
        // Nothing is caught here, so each caller wraps the call in its own try and closes the
        // cursor.
        return dao.rawQuery(sql, (String[]) null);
    }

    /**
     * Returns each accommodation's start and end as a pair of Dates after the same time-zone
     * conversion, in start-date order. Returns an empty list on failure.
     */
    public static List<Date[]> loadAccommodationDates(final BaseDao dao, final Poi poi) {
        List<Date[]> values = new ArrayList<Date[]>();
        Cursor c = null;
        try {
            c = queryAccommodations(dao, poi);

            Calendar cal = Calendar.getInstance();
            long start, end;
            while (c != null && c.moveToNext()) {
                start = c.getLong(c.getColumnIndex("ZACCO_ZSTARTDATE"));
                end = c.getLong(c.getColumnIndex("ZACCO_ZENDDATE"));
                cal.setTimeInMillis(CommonUtils.convertTimeZone(start, true));
                Date startStr = cal.getTime();
                cal.setTimeInMillis(CommonUtils.convertTimeZone(end, true));
                Date endStr = cal.getTime();


                values.add(new Date[]{startStr, endStr});
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return values;
    }

    /**
     * Returns seven strings for each accommodation. The first two are start and end as
     * epoch-millisecond text, with the stored check-in and check-out times applied to the dates.
     * Nights, reservation code, room type, comments and tags follow. A start day with check-in
     * "14:00" yields the millis of 14:00 on that converted day.
     */
    public static List<String[]> loadAccommodationTimes(final BaseDao dao, final Poi poi) {
        List<String[]> values = new ArrayList<String[]>();
        Cursor c = null;


        try {
            c = queryAccommodations(dao, poi);

            Calendar hourMinute = Calendar.getInstance();
            Calendar hourMinuteSrc;
            SimpleDateFormat simpleDateFormat;
            String value;
            long start, end;
            while (c != null && c.moveToNext()) {
                start = c.getLong(c.getColumnIndex("ZACCO_ZSTARTDATE"));
                end = c.getLong(c.getColumnIndex("ZACCO_ZENDDATE"));
                // Read for every row but used only in the check-out branch.
                boolean is24Hour = android.text.format.DateFormat.is24HourFormat(dao.appContext);

                // Stored times are 24-hour "HH:mm" in either mode, so they are parsed with that
                // pattern.
                simpleDateFormat =
                        new SimpleDateFormat("HH:mm", AppPreferences.getCurrentLocale(dao.appContext));
                // The calendar starts at the converted start date, and only hour, minute and AM/PM
                // are replaced, so seconds and milliseconds are kept.
                hourMinute.setTimeInMillis(CommonUtils.convertTimeZone(start, true));
                value = c.getString(c.getColumnIndex("ZACCO_ZCHECKINTIME"));
                if (!CommonUtils.isBlank(value)) {
                    try {
                        hourMinuteSrc = Calendar.getInstance();
                        hourMinuteSrc.setTime(simpleDateFormat.parse(value));
                        // HOUR runs 0-11 and AM_PM selects the half of the day, so copying both
                        // restores the parsed hour of day; "14:00" gives HOUR 2 and PM.
                        hourMinute.set(Calendar.HOUR, hourMinuteSrc.get(Calendar.HOUR));
                        hourMinute.set(Calendar.MINUTE, hourMinuteSrc.get(Calendar.MINUTE));
                        hourMinute.set(Calendar.AM_PM, hourMinuteSrc.get(Calendar.AM_PM));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        // A parse failure resets the calendar to the plain converted start and
                        // drops any partial change.
                        hourMinute.setTimeInMillis(CommonUtils.convertTimeZone(start, true));
                    }
                }
                String startCal = hourMinute.getTime().getTime() + "";


                hourMinute.setTimeInMillis(CommonUtils.convertTimeZone(end, true));
                value = c.getString(c.getColumnIndex("ZACCO_ZCHECKOUTTIME"));
                if (!CommonUtils.isBlank(value)) {
                    try {
                        hourMinuteSrc = Calendar.getInstance();
                        hourMinuteSrc.setTime(simpleDateFormat.parse(value));
                        // Both branches carry the same hour of day: 12-hour mode copies HOUR
                        // together with AM_PM, and 24-hour mode copies HOUR_OF_DAY directly.
                        if(!is24Hour) {
                            hourMinute.set(Calendar.HOUR, hourMinuteSrc.get(Calendar.HOUR));
                            hourMinute.set(Calendar.AM_PM, hourMinuteSrc.get(Calendar.AM_PM));
                        }else{
                            hourMinute.set(Calendar.HOUR_OF_DAY, hourMinuteSrc.get(Calendar.HOUR_OF_DAY));
                        }
                        hourMinute.set(Calendar.MINUTE, hourMinuteSrc.get(Calendar.MINUTE));

                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        // As for check-in, a failed parse falls back to the plain converted end
                        // date.
                        hourMinute.setTimeInMillis(CommonUtils.convertTimeZone(end, true));
                    }
                }
                String endCal = hourMinute.getTime().getTime() + "";

                String tags = c.getString(c.getColumnIndex("ZACC_TAG"));


                values.add(new String[]{startCal, endCal,
                        String.format("%d", Math.max(1, (int) CommonUtils.daysDifference(start, end))),

                        c.getString(c.getColumnIndex("ZACCO_zreservation_code")),
                        c.getString(c.getColumnIndex("ZACCO_ZTYPE_OF_ROOM")),
                        c.getString(c.getColumnIndex("ZACCO_ZCOMMENTS")),
                        tags
                });
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return values;
    }

    /**
     * Deletes every visit of trip tripId, by any creator, whose period type is flagged
     * ZISACCOMMODATION. Main trips are touched even when executeWithArgs reports false, as long as
     * nothing threw. The result is that report, or false after an exception.
     */
    public static boolean deleteAccommodationVisits(final int tripId, final BaseDao dao) {
        boolean success = false;
        try {
            success = dao.executeWithArgs("zvisit",
                    "ztrip=" + tripId
                            + " AND zperiodType IN (SELECT zidmtrip FROM ZPERIODTYPE WHERE ZISACCOMMODATION=1) ",
                    (String[]) null);
            Trip.touchMainTrips(dao);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }

        return success;
    }

    /**
     * Returns the highest ZORDERINPERIOD among the trip's visits on that day and period, taken
     * from the first row of a descending sort. Orders 1, 2 and 4 give 4. Returns 0 when there are
     * none or the query fails.
     */
    public static int maxOrderInPeriod(final int dayNumber,
                                       final int period,
                                       final int tripId,
                                       final BaseDao dao) {

        Cursor c = null;
        try {
            String sql = "ztrip=" + tripId
                    +" AND zdaynumber="+dayNumber
                    +" AND zperiodType= " + period
                    + "  order by  zorderinperiod DESC ";
            c = dao.query("zvisit", new String[]{"zorderinperiod"}, sql, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        }  catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return 0;
    }

    /**
     * Appends place poiId to the end of a day period. It requires a positive poiId and period,
     * then calls addVisit with share id -1 and an order one past the current maximum. With orders
     * 1, 2 and 4 present the new visit gets 5, and with none it gets 1. Any failure gives false.
     */
    public static boolean appendVisit(final int poiId,
                               final int dayNumber, final int period,final int tripId,
                               final ActivityCallback callback, final TripDao dao) {
        if (poiId > 0 && period > 0) {
            try {
                return addVisit(poiId, -1, dayNumber, period, maxOrderInPeriod(dayNumber, period, tripId, dao) + 1,
                        tripId, callback, dao);
            } catch (Throwable e) {
                AppUtils.logThrowable(e, false);
                return false;
            }
        }
        return false;
    }

    /**
     * Deletes the visits of place poiId on that day, period and trip that the current user owns or
     * that have no owner. updatePlace triggers Poi.setUsedInTrip, updateMTrip touches main trips,
     * and a non-null callback sends a tracking event. Returns the delete result, and errors give
     * false.
     */
    public static boolean removeVisit(final int poiId, final int dayNumber, final int period,boolean updatePlace,
                                      boolean refreshUI, final int tripId, final boolean updateMTrip,
                                      final ActivityCallback callback, final BaseDao dao) {
        boolean success = false;
        try {
            // Ids are concatenated into the text, so the statement runs with null arguments.
            // Matching covers the same three place-id forms as the other writers.
            String wherePetition =
                     " zperiodType=" + period
                    +" AND zdaynumber="+dayNumber
                    +" AND ztrip="+tripId
                    +" AND "+ buildCreatorFilter(AppPreferences.getUserIdShare(dao.appContext))
                    +" AND (  (zpoi>0 AND zpoi= (select zidmtrip FROM zpoi WHERE z_pk=" + poiId
                    + " )) OR (zpoiidshare>0 AND zpoiidshare= (select zidshare FROM zpoi WHERE z_pk=" + poiId
                    + " )) OR  (ifnull(zpoiidlocal,'')!='' AND zpoiidlocal= (select zidlocal FROM zpoi WHERE z_pk=" + poiId
                    + " )))";

            success = dao.executeWithArgs("zvisit", wherePetition, (String[]) null);

            if (updatePlace) {
                Poi.setUsedInTrip(poiId, refreshUI, dao);
            }
            if (updateMTrip) {
                Trip.touchMainTrips(dao);
            }

            // The place is loaded again after the delete to name the event. When it cannot be
            // loaded, the label falls back to the numeric poiId, or to an empty string for a
            // negative id, and the category is empty.
            if (callback != null) {
                Poi place = Poi.loadPoi(poiId, dao);
                String category = (place == null?"" : CategoryQueries.getCategoryName(place.categoryId, dao));
                new EventParamsBuilder()
                        .putString("type", "visit")
                        .putString("item_category", category)
                        .putInt("item_id", place != null ? place.poiId : -1)
                        .putString("item_name", place != null ? place.name : "");
                TrackingHelper.sendEvent(
                        category,
                        "delete_from_itinerary",
                        place == null ?
                                (poiId < 0 ? "" : (poiId+""))
                                :
                                place.name,
                        false,
                        false,
                        dao.appContext);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            // The user action is logged whenever refreshUI is set, even if the delete failed or
            // threw.
            if (refreshUI)
                AnalyticsLogger.logUserAction("Removed visit from trip");
        }
        return success;
    }

    /**
     * Deletes all visits, by any creator, of the trip whose share id is tripShareId, and touches
     * main trips when execute reports success. When no trip has that share id, the subquery yields
     * NULL, ztrip=NULL matches nothing and no rows are removed.
     */
    public static boolean deleteVisitsForShare(final int tripShareId,final BaseDao dao){
        boolean deleted = false;
        try {
            deleted = dao.execute("zvisit",
                    "ztrip=( select ztrip.z_pk "
                            + " from ztrip "
                            + " where "
                            + " zidshare>0 " +
                            " and zidshare="
                            +tripShareId
                            + ")"
            );
            if(deleted){
                Trip.touchMainTrips(dao);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }
        return deleted;
    }

    /**
     * True when trip tripId already has a visit of place poiId on that day and period, under the
     * three place-id forms. No creator filter is used, and errors give false.
     */
    public static boolean hasVisitAtPoi(BaseDao dao,
                                        int poiId,
                                        int dayNumber,
                                        int period,
                                        int tripId){
        boolean result = false;
        Cursor c = null;
        try {
            String sql = " select z_pk from ZVISIT  where  ztrip = " + tripId
                    + " AND zdayNumber = " + dayNumber
                    + " AND zperiodtype=" + period
                    + " AND (  (zpoi>0 AND zpoi= (select zidmtrip FROM zpoi WHERE z_pk=" + poiId
                    + " )) OR (zpoiidshare>0 AND zpoiidshare= (select zidshare FROM zpoi WHERE z_pk=" + poiId
                    + " )) OR  (ifnull(zpoiidlocal,'')!='' AND zpoiidlocal= (select zidlocal FROM zpoi WHERE z_pk=" + poiId
                    + " ))) limit 1";
            c = dao.rawQuery(sql,(String[])null);
            if (c != null && c.moveToFirst()) {
                // A found row counts only when its pk is positive.
                result = c.getInt(0) > 0;
            }
        }  catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }

        return result;
    }

    /**
     * Inserts place poiId into a day period of the main trip at the position where it adds the
     * least distance between neighbours. It shifts later visits of that period up by one, saves
     * the new visit through addVisit and clears the Trip cache. When the place has no location or
     * there are no neighbours, the visit gets order 1. Returns addVisit's result.
     */
    public static boolean addVisitAtBestPosition(final int poiId, int dayNumber, int period, int tripId,
                                                 final ActivityCallback cb,final TripDao dao) {
        int dayPeriodZPosition;
        String sql;

        List<Poi> points = new ArrayList<Poi>();

        // The joins use the selected guide's period configuration, join each visit only through
        // its own period item, and require the place to lie in a city of that guide. Place
        // pictures join by mtrip, share or local id.
        String allJoins = " LEFT JOIN zguide ON zguide.zisselected=1  LEFT JOIN ZPERIODTYPECONFITEM ON zguide.ZPERIODTYPECONF= ZPERIODTYPECONFITEM.ZPERIODTYPECONF  LEFT JOIN zvisit ON ztrip.z_pk=zvisit.ztrip AND zvisit.zperiodtype=ZPERIODTYPECONFITEM.zperiodtype  left join zcity city on city.zguide=zguide.zidmtrip  LEFT JOIN ZPOI ON zpoi.zcity=city.zidmtrip AND ( (ZVISIT.ZPOI>0 AND ZPOI.zidmtrip=ZVISIT.ZPOI) OR (ZVISIT.zpoiidshare>0 AND ZPOI.zidshare=ZVISIT.zpoiidshare) OR (ifnull(ZVISIT.zpoiidlocal,'')!='' AND ZPOI.zidlocal=ZVISIT.zpoiidlocal )  )  left join zsubject on ZPOI.zsubject=zsubject.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
                + SqlJoins.leftJoinPoiTranslation("zpoi.zidmtrip")
                + " LEFT JOIN zpicture ON (zpoi.zpicture>0 and zpoi.zpicture=zpicture.zpoi  or zpoi.zidshare>0  and zpoi.zidshare=zpicture.zpoiidshare  or ifnull(zpoi.zidlocal,'')!='' and zpoi.zidlocal=zpicture.zpoiidlocal) ";

        // Turns the picture column array into one comma-separated list and adds the period
        // position, which the outer UNION query sorts on.
        StringBuilder builder = new StringBuilder();
        for (int i = 0, len = PoiQueryColumns.poiPictureColumns.length; i < len; i++) {
            builder.append(PoiQueryColumns.poiPictureColumns[i]);
            if (i < len - 1) builder.append(",");
        }
        builder.append(",").append("ZPERIODTYPECONFITEM.zposition AS zperiodtype_zposition");

        // The prefix ends with the position column, so each subquery appends its own comparison
        // and position. Trip, guide, day and place filters apply to all three subqueries.
        String mtripTrip = " ztrip.zismain=1  AND zguide.zisselected=1  AND ZVISIT.ZDAYNUMBER=" + dayNumber
                + " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 AND ZPERIODTYPECONFITEM.zposition ";
        // Gives -1 when the period is not in the selected guide's configuration.
        dayPeriodZPosition = queryPeriodPosition(period, dao);

        Cursor c = null;
        try {
            // A null location skips the neighbour search, which leaves points empty and puts the
            // visit at order 1.
            final org.mapsforge.core.model.GeoPoint centerGeo = Poi.loadLocation(poiId, dao);
            if (centerGeo != null) {
                String columns = builder.toString();
                // the last visit of the previous period, the visits of the chosen period and the first visit of the next period
                sql = " SELECT * FROM ( SELECT " + columns + " FROM ztrip " + allJoins + " WHERE " + mtripTrip
                        + "<" + dayPeriodZPosition
                        + " order by zvisit.zorderinperiod desc LIMIT 1 ) UNION SELECT * FROM ( SELECT "
                        + columns + " FROM ztrip " + allJoins + " WHERE " + mtripTrip + "=" + dayPeriodZPosition
                        + " ) UNION SELECT * FROM ( SELECT " + columns + " FROM ztrip " + allJoins + " WHERE "
                        + mtripTrip + ">" + dayPeriodZPosition
                        + " order by zvisit.zorderinperiod asc LIMIT 1 ) order by zperiodtype_zposition , ZVISIT_ZORDERINPERIOD";
                // UNION removes duplicate rows, and the outer ORDER BY lines the neighbours up:
                // the previous period's last visit, then the chosen period's visits, then the next
                // period's first visit.
                c = dao.rawQuery(sql, (String[]) null);

                String name;
                Poi poiDetails;
                // Each row becomes a Poi with its place id, period, order and coordinates, plus
                // its distance to the new place.
                while (c != null && c.moveToNext()) {
                    int rowId = c.getInt(c.getColumnIndex("_id"));
                    name = c.getString(c.getColumnIndex("ZA_ZNAME"));
                    poiDetails = new Poi(rowId);
                    poiDetails.poiId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                    poiDetails.name = name;
                    poiDetails.periodType = c.getInt(c.getColumnIndex("ZVISIT_ZPERIODTYPE"));
                    poiDetails.orderInPeriod = c.getInt(c.getColumnIndex("ZVISIT_ZORDERINPERIOD"));
                    poiDetails.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
                    poiDetails.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
                    poiDetails.startIndex = dayNumber;
                    // Comparing the row pk with poiId keeps the place's own existing visit, if
                    // any, out of the neighbours.
                    if (rowId != poiId) {
                        poiDetails.distance = GeoUtils
                                .distanceMeters(centerGeo.getLatitude(),
                                                centerGeo.getLongitude(),
                                                poiDetails.getLatitude(),
                                                poiDetails.getLongitude()
                                                );
                        points.add(poiDetails);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }

        // pick the position where the new place adds the least distance between its neighbours
        double minDistance = Double.MAX_VALUE;
        Iterator<Poi> it = points.iterator();
        Poi nextPoi = null;
        int j = 0;
        int bestPosition = 0;
        double localMinDistance;
        // Walks consecutive pairs (current, nextPoi). The first pass takes the first two entries,
        // each later pass slides the pair by one, and the loop ends once the last entry has served
        // as nextPoi. A single entry gives one pass with nextPoi null.
        while (it.hasNext()) {
            Poi current;
            if (j == 0) {
                current = it.next();
                if (it.hasNext()) {
                    nextPoi = it.next();
                }
            } else if (it.hasNext() && nextPoi != null) {
                Poi following = it.next();
                current = nextPoi;
                nextPoi = following;
            } else if (it.hasNext()) {
                current = it.next();
                nextPoi = null;
            } else {
                current = null;
                nextPoi = null;
            }
            //distance with center
            if (current != null && current.periodType == period && j == 0) {
                // Only a first entry in the chosen period can claim position 0, meaning order 1
                // before it. Its own distance is the cost, and any finite distance beats the
                // starting Double.MAX_VALUE.
                localMinDistance = Math.min(minDistance, current.distance);
                if (localMinDistance != minDistance) {
                    bestPosition = 0;
                }
                minDistance = localMinDistance;
            }
            //distance with next point
            if (current != null && nextPoi == null) {
                // A lone entry from another period cannot host the visit, so the search stops and
                // the default position stands.
                if (current.periodType != period) {
                    break;
                }
                minDistance = Math.min(minDistance, current.distance);
            } else if (current != null && nextPoi != null) {
                // The cost of inserting between the pair is the detour: distance current-to-new
                // plus new-to-next minus current-to-next. With 200 m, 300 m and a 400 m direct
                // leg, the detour is 100 m.
                final double toBeSubstracted = GeoUtils
                        .distanceMeters(
                                current.getLatitude(),
                                current.getLongitude(),
                                nextPoi.getLatitude(),
                                nextPoi.getLongitude());
                localMinDistance = Math.min(minDistance,
                        (current.distance + nextPoi.distance) - toBeSubstracted);
                // The new visit would follow current, so its order is one past current's, and only
                // a strictly smaller cost replaces bestPosition. For a pair B (order 1, 200 m) and
                // C (order 2, 300 m, 400 m from B), B first sets position 0 at cost 200. The
                // pair's 100 m detour then wins, and bestPosition becomes 2.
                int candidatePosition = current.orderInPeriod + 1;
                double previousMinDistance = minDistance;
                minDistance = localMinDistance;
                if (localMinDistance != previousMinDistance) {
                    bestPosition = candidatePosition;
                }
            }
            j++;
        }

        //order of the new visit
        final int newOrder = Math.max(1, bestPosition);

        //increase by 1 the order of the later visits in the same period
        final int bligatoryOrder = newOrder - 1;
        // Continuing that example, newOrder is max(1, 2) = 2. Visits of other places with order
        // above 1 move up by one, so C goes from 2 to 3, before the new row takes order 2. A
        // bestPosition of 0 becomes order 1 and shifts the whole period.
        Cursor later = null;
        try {
            // All later visits are read before any update. Each update is keyed by place, day and
            // period rather than by order, so the rewrites do not depend on one another.
            later = queryLaterVisits(poiId, dayNumber, period, bligatoryOrder, dao);
            int userId = AppPreferences.getUserIdShare(dao.appContext);

            while (later != null && later.moveToNext()) {
                // The share id is read as an int and the local id as text. updateVisitRow uses the
                // first usable of mtrip, share and local id.
                updateVisitRow(
                        later.getInt(later.getColumnIndex("ZA_ZIDMTRIP")),
                        later.getInt(later.getColumnIndex("ZA_ZIDSHARE")),
                        later.getString(later.getColumnIndex("ZA_ZIDLOCAL")),
                        later.getInt(later.getColumnIndex("ZVISIT_ZORDERINPERIOD")) + 1, dayNumber,
                        later.getInt(later.getColumnIndex("ZVISIT_ZPERIODTYPE")), tripId, userId, dao
                );
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(later);
        }

        //insert point here
        boolean success = addVisit(poiId, -1, dayNumber, period, newOrder, tripId, cb, dao);
        // The Trip cache is cleared whether or not the insert succeeded.
        Trip.clearCache();
        if (success) {

            AnalyticsLogger.logUserAction("Add visit to trip");

        }
        return success;
    }

    /**
     * Looks up the position of period in the selected guide's period configuration and takes the
     * first row. Returns -1 when no such item exists or the query fails.
     */
    private static int queryPeriodPosition(final int period, final BaseDao dao){
        Cursor c = null;
        String sql;
        int dayPeriodZPosition = -1;
        try {
            sql = "SELECT  ZPERIODTYPECONFITEM.zposition  FROM zperiodtype LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.zperiodtype=zperiodtype.zidmtrip LEFT JOIN zguide ON zguide.ZPERIODTYPECONF= ZPERIODTYPECONFITEM.ZPERIODTYPECONF WHERE  zguide.ZPERIODTYPECONF=ZPERIODTYPECONFITEM.ZPERIODTYPECONF AND zguide.zisselected=1 AND zperiodtype.zidmtrip= "
                    + period;
            c = dao.rawQuery(sql, (String[]) null);
            if (c != null && c.moveToFirst()) {
                dayPeriodZPosition = c.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return dayPeriodZPosition;
    }

    /**
     * Returns the main-trip visits on that day and period with order above bligatoryOrder, in
     * ascending order, leaving out visits of place poiId itself. Returns null on failure. The
     * columns provide each place's three ids, which updateVisitRow needs to find the row again.
     */
    private static Cursor queryLaterVisits(final int poiId, final int dayNumber, final int period,
                                           final int bligatoryOrder, final BaseDao dao){
        Cursor c = null;
        try {
            // The exclusion compares the same id the visit refers by. When poiId has no place row,
            // ifnull substitutes -1 or '-1', and every visit is kept.
            String where = " case WHEN ZVISIT.ZPOI>0 THEN  ifnull((select zidmtrip from zpoi where z_pk= " + poiId
                    + "),-1) !=ZVISIT.ZPOI  ELSE  case WHEN ZVISIT.zpoiidshare>0  then  ifnull((select zidshare from zpoi where z_pk= "
                    + poiId + "),-1)!=ZVISIT.zpoiidshare  ELSE  ifnull((select zidlocal from zpoi where z_pk= " + poiId
                    + "),'-1')!=ZVISIT.zpoiidlocal  END  END ";
            c = dao.queryGrouped("ztrip",
                    " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE  LEFT JOIN ZPOI ON case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  left join zcity city on city.zidmtrip=zpoi.zcity  left join zguide on city.zguide>0 AND city.zguide=zguide.zidmtrip OR ( (city.zguide is null OR city.zguide<1) AND zguide.zguidetype ='app')  left join zsubject on ZPOI.zsubject=zsubject.zidmtrip ",
                    new String[]{"ZPOI.Z_PK AS _id", "ZPOI.ZIDSHARE AS ZA_ZIDSHARE", "ZPOI.ZIDMTRIP AS ZA_ZIDMTRIP",
                            "ZPOI.ZIDLOCAL AS ZA_ZIDLOCAL", "ZVISIT.ZORDERINPERIOD AS ZVISIT_ZORDERINPERIOD",
                            "ZVISIT.zperiodType AS ZVISIT_ZPERIODTYPE"},
                    "ztrip.zismain=1 AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND " + where
                            + " AND ZVISIT.ZDAYNUMBER=" + dayNumber
                            + " AND ZVISIT.zperiodType=" + period
                            + " AND ZVISIT.ZORDERINPERIOD >" + bligatoryOrder,
                    new String[]{},
                    "ZVISIT_ZORDERINPERIOD");
        }  catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            c = null;
        }
        return c;
    }

    /**
     * Sets order, period and day on the visit of one place in trip tripId, choosing the key in
     * priority order: ZPOI when poiId is positive, else ZPOIIDSHARE when poiShareId is positive,
     * else the escaped ZPOIIDLOCAL. Only visits owned by creatorId or unowned are touched. Returns
     * true when an update changed a row, and main trips are then touched.
     */
    private static boolean updateVisitRow(final int poiId, final int poiShareId,
                                          final String poiLocalId, final int orderInPeriod,
                                          final int dayNumber, final int period, final int tripId,
                                          final int creatorId, final BaseDao dao){
        boolean success = false;
        ContentValues values = new ContentValues();
        try {
            try {
                values.put("zorderinperiod", orderInPeriod);
                values.put("zperiodType", period);
                values.put("zdayNumber", dayNumber);
                success = true;
                TripDao.putTimestamps(true, values);
                if (poiId > 0) {
                    String where = "ztrip=" + tripId + " AND ZPOI=" + poiId
                            + " AND zdayNumber=" + dayNumber
                            + " AND zperiodType=" + period
                            + " AND " + buildCreatorFilter(creatorId);
                    if (dao.update("zvisit", where, values) <= 0) {
                        success = false;
                    }
                } else if (poiShareId > 0) {
                    String where = "ztrip=" + tripId + " AND ZPOIIDSHARE=" + poiShareId
                            + " AND zdayNumber=" + dayNumber
                            + " AND zperiodType=" + period
                            + " AND " + buildCreatorFilter(creatorId);
                    if (dao.update("zvisit", where, values) <= 0) {
                        success = false;
                    }
                } else if (CommonUtils.isBlank(poiLocalId) || dao.update("zvisit",
                        "ztrip=" + tripId + " AND ZPOIIDLOCAL=" + DatabaseUtils.sqlEscapeString(poiLocalId)
                                + "  AND zdayNumber=" + dayNumber
                                + " AND zperiodType=" + period
                                + " AND " + buildCreatorFilter(creatorId), values) <= 0) {
                    // A blank local id fails without querying; otherwise the update count decides.
                    success = false;
                }
            } catch (Throwable t) {
                success = false;
                AppUtils.logThrowable(t, false);
                // Returning from the inner catch still runs the outer finally, so values is
                // cleared.
                return success;
            }
            // A failure while touching trips is logged and does not change the result.
            if (success) {
                try {
                    Trip.touchMainTrips(dao);
                } catch (Throwable t) {
                    AppUtils.logThrowable(t, false);
                }
            }
        } finally {
            values.clear();
        }
        return success;
    }

    /**
     * Inserts a visit row for the current user through DownloadDao, calls Poi.setUsedInTrip and
     * touches main trips. With a callback it also sends an add_to_itinerary tracking event under
     * the place's category. It requires period > 0 and at least one positive id, and it returns
     * false on any throw.
     */
    public static boolean addVisit(final int poiId,int poiShareId,
                               final int dayNumber, final int period,
                               final int orderInPeriod,final int tripId,
                               final ActivityCallback callback, final TripDao dao) {
        if ((poiId <= 0 && poiShareId<=0) || period <= 0) {
            return false;
        }
        boolean success = true;
        try {
            com.velbevik.dao.entity.Visit visitRow = new com.velbevik.dao.entity.Visit();
            visitRow.dayNumber = dayNumber;
            visitRow.periodType = period;
            visitRow.orderInPeriod = orderInPeriod;
            visitRow.poiIdLocal = poiId;
            visitRow.poi = poiShareId;
            visitRow.poiIdShare = -1;
            visitRow.poiCode = null;
            visitRow.trip = tripId;
            visitRow.createdAt = CommonUtils.currentDateStamp();
            visitRow.updatedAt = CommonUtils.currentDateStamp();
            visitRow.creatorId = AppPreferences.getUserIdShare(dao.appContext);
            // Any exception from the save skips the remaining steps and yields false.
            DownloadDao.getInstance(dao.appContext).save(visitRow, true);

            Poi.setUsedInTrip(poiId, false, dao);

            Trip.touchMainTrips(dao);
            // The event is skipped when the place cannot be loaded.
            if (callback != null) {
                Poi place = Poi.loadPoi(poiId, dao);
                if (place != null) {
                    new EventParamsBuilder()
                            .putInt("item_id", place.poiId)
                            .putString("item_name", place.name)
                            .putString("type", "visit")
                            .putString("item_category", "itinerary");
                    TrackingHelper.sendEvent(
                            CategoryQueries.
                                    getCategoryName(place.categoryId, dao),
                            "add_to_itinerary",
                            place.name,
                            false,
                            false,
                            dao.appContext);
                }
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            success = false;
        }
        return success;
    }

    /**
     * Performs the same insert as addVisit for a visit known by its place id and share id. It
     * calls Poi.markUsedInTrip instead of setUsedInTrip and sends no tracking event.
     */
    public static boolean addSharedVisit(final int poiId,int poiShareId,
                               final int dayNumber, final int period,
                               final int orderInPeriod,final int tripId,
                               final BaseDao dao) {
        if ((poiId <= 0 && poiShareId<=0) || period <= 0) {
            return false;
        }
        boolean success = true;
        try {
            com.velbevik.dao.entity.Visit visitRow = new com.velbevik.dao.entity.Visit();
            visitRow.dayNumber = dayNumber;
            visitRow.periodType = period;
            visitRow.orderInPeriod = orderInPeriod;
            visitRow.poiIdLocal = -1;
            visitRow.poi = poiId;
            visitRow.poiIdShare = poiShareId;
            visitRow.poiCode = null;
            visitRow.trip = tripId;
            visitRow.createdAt = CommonUtils.currentDateStamp();
            visitRow.updatedAt = CommonUtils.currentDateStamp();
            visitRow.creatorId = AppPreferences.getUserIdShare(dao.appContext);
            DownloadDao.getInstance(dao.appContext).save(visitRow, true);

            Poi.markUsedInTrip(poiId, dao);

            Trip.touchMainTrips(dao);

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            success = false;
        }
        return success;
    }

    /**
     * Adds one to ZORDERINPERIOD for every visit in that day and period of the trip that the
     * current user owns or that has no owner, and gives all rows one shared update timestamp.
     * Orders 1, 2 and 3 become 2, 3 and 4. Errors are logged, and the cursor is always closed.
     */
    public static boolean renumberVisits(BaseDao dao, final int dayNumber, final int period,final int tripId) {

        boolean shouldSave = false;
        Cursor c = null;
        try {
            ContentValues values = new ContentValues();
            c = dao.queryOrdered("ZVISIT", new String[]{
                    "z_pk", "zorderinperiod"
            }, "zperiodType=" + period
                    + " AND zdayNumber=" + dayNumber
                    + " AND ztrip=" + tripId + " AND "
                    + buildCreatorFilter(AppPreferences.getUserIdShare(dao.appContext)),
                    null, "zorderinperiod");
            if (c != null) {
                // Rewinds before iterating so that the first row is not skipped if the cursor was
                // already positioned.
                c.moveToPosition(-1);
                final long initTimestamp = CommonUtils.currentDateStamp();
                while (c.moveToNext()) {
                    // Each row is updated by its primary key, so the shift does not depend on
                    // processing order, and values is cleared before the next row.
                    values.put("zorderinperiod", c.getInt(1) + 1);
                    TripDao.putTimestampsAt(true,values,initTimestamp);
                    dao
                            .update(
                                    "zvisit",
                                    "z_pk=" + c.getInt(0),
                                    values
                            );
                    values.clear();
                }
            }

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return shouldSave;
    }

     /**
      * Replaces the visits of the trip whose share id is tripShareId with downloaded JSON. It
      * saves voyage tags, syncs place descriptions, rebuilds the trip row, deletes old visits, and
      * writes each visit and then its tags while reporting progress through callback. Work is
      * committed in stages through setTransactionSuccessful and beginTransaction. Returns true
      * only when visits were imported without cancellation.
      */
     public static boolean importTripVisits(int tripShareId, ProgressCallback callback,
                                            TripDao dao,
                                            JSONObject voyageInfoJson, long tripStartTimestamp,
                                            long tripEndTimestamp,
                                            JSONArray allPoisJson,
                                            JSONArray destinationsJson,
                                           long timestamp, int lowestToDay, int currentFromDay, int currentToDay){
         String voyageType = voyageInfoJson.optString("voyage_type");
         ContentValues insertValues = new ContentValues();
         // These three voyage types read visits from main_trip and keep only the days from
         // currentFromDay to currentToDay; other types take destinationsJson in full.
         boolean onlyTripTime = "organized_trip".equalsIgnoreCase(voyageType)
                 || "organized_trip_2".equalsIgnoreCase(voyageType)
                 || "default_new".equalsIgnoreCase(voyageType);
         // insertValues is shared scratch space, so it is cleared after the tags are saved.
         TravelTags.saveTags(dao, voyageInfoJson.optJSONArray("tags"), insertValues);
         insertValues.clear();
         JSONObject jsonObject = voyageInfoJson.optJSONObject("main_trip");
         JSONArray visitsJson;
         if(onlyTripTime && jsonObject!=null){
             visitsJson = jsonObject.optJSONObject("destinations").optJSONArray("visits");
             // The main trip's own timestamp replaces the one passed in and becomes the stored
             // fetch time.
             timestamp = jsonObject.optLong("timestamp");
         } else {
             visitsJson = destinationsJson;
         }
         // The progress total is three fixed steps plus one per visit and one per place; 10 visits
         // and 5 places give 18.
         int start = 3, step;
         if(visitsJson!=null)start = visitsJson.length() + 3;
         if(allPoisJson!=null){
             start += allPoisJson.length();
         }
         String textImport = dao.appContext.getString(R.string.Extracting_data);
         // With a callback, step 1 is reported here and the sync is handed 2 as its starting step;
         // without one it starts at 1.
         if(callback!=null){
             callback.onProgress(new double[]{start, 1.0},
                     textImport, null);
             step = 2;
         } else {
             step = 1;
         }
         dao.close();
         ContentSyncTasks.syncPoiDescriptions(allPoisJson,dao,start, step,callback);
         // Marks the work so far as successful and begins a new transaction before the trip and
         // visits are written.
         dao.setTransactionSuccessful();
         dao.beginTransaction();
         if(visitsJson!=null) {
             try {
                 Trip trip;
                 // For those voyage types the Trip is built from main_trip fields and the given
                 // start and end; otherwise it is loaded from stored destination data.
                 if (onlyTripTime && jsonObject != null) {
                     trip = new Trip();
                     trip.shareId = jsonObject.optInt("trip_id");
                     trip.createdAt = jsonObject.optLong("timestamp");
                     trip.isActive=true;
                     trip.updatedAt = jsonObject.optLong("timestamp");
                     trip.setStartDate(tripStartTimestamp);
                     trip.setEndDate(tripEndTimestamp);

                 } else {
                     trip = DestinationQueries.loadTripInfo(dao, tripShareId);
                 }
                 int tripRowId = dao.findPkByShareId(tripShareId, "ztrip");
                 trip.rowId = tripRowId;
                 //remove current visits
                 deleteVisitsForShare(tripShareId,dao);
                 Trip.saveTrip(trip, false, false, dao);
                 // A non-positive row id means the trip row was new, so the id is looked up again
                 // after saveTrip.
                 if(tripRowId<=0) {
                    tripRowId = dao.findPkByShareId(tripShareId, "ztrip");
                    trip.rowId = tripRowId;
                 }
                 dao.close();

                 // Converts visit start times, reading them as "HH:mm" and writing them as "h:mm
                 // a" in the app locale.
                 SimpleDateFormat dateFormatTime12 =
                         new SimpleDateFormat("h:mm a",
                                 AppPreferences.getCurrentLocale(dao.appContext));
                 SimpleDateFormat dateFormatTime24 =
                         new SimpleDateFormat("HH:mm",
                                 AppPreferences.getCurrentLocale(dao.appContext));
                 JSONObject destinationJson;
                 String startTime24;
                 JSONObject reminderObject;
                 int simultaneosLen = visitsJson.length();
                 int dayNumber;
                 // Cancellation is checked before each visit, and rows already written stay.
                 for (int i = 0; i < simultaneosLen && (callback == null || !callback.isCancelled()); i++) {
                     destinationJson = visitsJson.optJSONObject(i);
                     // Day numbers are shifted by lowestToDay, so day_number 5 with lowestToDay 2
                     // is stored as day 3, and the range check uses the shifted value.
                     dayNumber = destinationJson.optInt("day_number")-lowestToDay;

                     if(!onlyTripTime || (dayNumber>=currentFromDay && dayNumber<=currentToDay)) {

                         startTime24 = CommonUtils.orEmpty(destinationJson.optString("start_t"));
                         try {
                             if (!CommonUtils.isBlank(startTime24)) {
                                 // A "start_t" value in "HH:mm" form is stored in "h:mm a" form.
                                 // If parsing fails, the value from the JSON is kept unchanged and
                                 // the error is logged.
                                 startTime24 = dateFormatTime12.format(dateFormatTime24.parse(startTime24));
                             }
                         } catch (Exception e) {
                             AppUtils.logThrowable(e, true);
                         }
                         // The reminder object is stored as its JSON text, or as an empty string
                         // when it is absent.
                         reminderObject = destinationJson.optJSONObject("reminder");

                         // optInt and optString give 0 and "" for missing keys, so a visit without
                         // poi_id arrives with id 0.
                         saveImportedVisit(
                                 destinationJson.optInt("poi_id"),
                                 destinationJson.optInt("user_poi_id"),
                                 dayNumber,
                                 destinationJson.optInt("period_type_id"),
                                 destinationJson.optInt("order_in_period"),
                                 tripRowId,
                                 destinationJson.optString("reservation_code"),
                                 destinationJson.optString("type_of_room"),
                                 destinationJson.optString("comments"),
                                 startTime24,
                                 destinationJson.optInt("visit_duration"),
                                 tripShareId,
                                 destinationJson.optBoolean("is_optional"),
                                 destinationJson.optString("booking_url"),
                                 reminderObject != null ? reminderObject.toString() : "",
                                 destinationJson.optInt("creator_id"),
                                 dao
                         );
                     }
                 }
                 // Visit rows are committed before the tag pass, which finds each visit again by
                 // day, period, order, trip and place.
                 dao.setTransactionSuccessful();
                 dao.beginTransaction();

                 dao.close();
                 for (int i = 0; i < simultaneosLen; i++) {
                     if (callback != null && callback.isCancelled()) {
                         break;
                     }
                     destinationJson = visitsJson.optJSONObject(i);
                     // This loop checks the range on the shifted day, like the first loop. Tags
                     // receive the shifted day so that they match the rows saved above.
                     dayNumber = destinationJson.optInt("day_number")-lowestToDay;
                     if(!onlyTripTime || (dayNumber>=currentFromDay && dayNumber<=currentToDay)) {
                         saveVisitTags(dao, destinationJson.optJSONArray("tags"),
                                 destinationJson.optInt("poi_id"),
                                 destinationJson.optInt("user_poi_id"),
                                 dayNumber,
                                 destinationJson.optInt("period_type_id"),
                                 destinationJson.optInt("order_in_period"),
                                 tripRowId, tripShareId);
                     }
                 }
                 dao.setTransactionSuccessful();
                 dao.beginTransaction();
                 // Returns false when the user cancelled during either pass, even though earlier
                 // rows were already written.
                 return callback == null || !callback.isCancelled();
             } catch (Exception e) {
                 // After an exception, control falls through to storing the fetch timestamp and
                 // returning false; the successful path returns above without storing it.
                 AppUtils.logThrowableWithMessage(e, AppUtils.isInternetReachable(dao.appContext),
                         (!CommonUtils.isBlank((String) null) ? null : "no current app with :")
                                 + "_" + tripShareId);
             }
         }

         // put last update time into preference
         AppPreferences.getInstance(dao.appContext)
                 .putLong("LAST_TIME_TRIP_FETCHED" + tripShareId, timestamp);
        return false;
    }

    /**
     * Writes one imported visit with all its fields and creator through DownloadDao. It then sets
     * the place's ZUSEDINTRIP to 1 or 0 depending on whether any visit refers to it, and sets the
     * trip's ZUPDATEDAT to the current time. It skips only when both place ids are negative, and
     * errors are logged.
     */
    private static boolean saveImportedVisit(int poiId, int poiIdShare, int dayNumber, int periodType,
                                             int orderInPeriod, int tripRowId,
                                             String reservationCode, String roomType, String comments, String startTime,
                                             int visitDuration, int tripIdShare, boolean isOptional, String bookingUrl,
                                             String reminder, int creatorId, BaseDao dao){

        if(poiId<0 && poiIdShare<0){
            return false;
        }
        ContentValues visitRow = new ContentValues();
        try {
            com.velbevik.dao.entity.Visit visit = new com.velbevik.dao.entity.Visit();
            visit.dayNumber = dayNumber;
            visit.periodType = periodType;
            visit.orderInPeriod = orderInPeriod;
            visit.poi = poiId;
            visit.poiIdShare = poiIdShare;
            visit.trip = tripRowId;
            visit.createdAt = CommonUtils.currentDateStamp();
            visit.updatedAt = CommonUtils.currentDateStamp();
            visit.reservationCode = reservationCode;
            visit.roomType = roomType;
            visit.comments = comments;
            visit.startTime = startTime;
            visit.visitDuration = visitDuration;
            visit.isOptional = isOptional;
            visit.bookingUrl = bookingUrl;
            visit.reminder = reminder;
            visit.creatorId = creatorId;
            DownloadDao.getInstance(dao.appContext).save(visit, true);

            Cursor c = null;
            try {
                // The CASE turns the visit count into 1 or 0 for the used flag.
                String sql = " SELECT CASE WHEN count(z_pk)>0 THEN 1 ELSE 0 END FROM zvisit WHERE ";
                sql += (poiId > 0 ? " ZPOI =" + poiId : " ZPOIIDSHARE =" + poiIdShare + " LIMIT 1 ");
                c = dao.rawQuery(sql, (String[]) null);
                if (c != null && c.moveToFirst()) {
                    visitRow.clear();
                    visitRow.put("ZUSEDINTRIP", c.getInt(0));
                    // The place is addressed by share id when that is positive, and otherwise by
                    // mtrip id.
                    dao.update("ZPOI",
                            poiIdShare > 0 ? "ZIDSHARE=" + poiIdShare : "zidmtrip=" + poiId, visitRow);
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e,false);
            } finally {
                AppUtils.closeCursor(c);
            }
            visitRow.clear();
            // The trip is found by share id, so the timestamp reaches the imported trip without
            // its row id.
            visitRow.put("ZUPDATEDAT", System.currentTimeMillis());
            dao.update("ZTRIP", "ztrip.ZIDSHARE=" + tripIdShare, visitRow);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            visitRow.clear();
        }
        return false;
    }

    /**
     * Attaches the JSON tags to the visit found by day, period, order, trip and place, writing one
     * ZMODELTRAVELTAG row through replaceOrThrow for each tag with a positive id. Returns 1 when
     * tags were present, even if no visit matched, and -1 when there were none or on error.
     */
    private static int saveVisitTags(TripDao dao, JSONArray tags, int poidmtrip, int poishareid,
                                     int dayNumber, int periodType, int orderInPeriod,
                                     int tripRowId, int tripShareId){
        try {
            int idOfVisit;
            ContentValues tagsVisit = new ContentValues();
            if (tags != null && tags.length() > 0) {
                int tagXItemId;
                String sql = "zdaynumber=" + dayNumber + " AND zperiodType=" + periodType
                        + " AND zorderinperiod=" + orderInPeriod;
                sql += " AND ztrip=" + tripRowId;
                // Uses the mtrip id when it is positive and the share id otherwise.
                sql += poidmtrip > 0 ? " AND ZPOI =" + poidmtrip : " AND ZPOIIDSHARE =" + poishareid;
                idOfVisit = dao.findPkWhere(sql, "zvisit");

                if (idOfVisit > 0) {
                    tagsVisit.clear();
                    for (int j = 0; j < tags.length(); j++) {
                        // optJSONObject returns null for a non-object entry, which makes this line
                        // throw and ends the whole tag list through the catch.
                        tagXItemId = tags.optJSONObject(j).optInt("id");
                        if (tagXItemId > 0) {
                            tagsVisit.put("ZDESTINATIONID", tripShareId);
                            tagsVisit.put("zmodelid", idOfVisit);
                            tagsVisit.put("ZMODELIDSHARE", -1);
                            tagsVisit.put("ztag", tagXItemId);
                            tagsVisit.put("zmodeltype", "visit");

                            // replaceOrThrow reports errors as exceptions, which the outer catch
                            // turns into -1.
                            dao.replaceOrThrow("ZMODELTRAVELTAG", tagsVisit);
                        }
                    }
                }
                return 1;
            } else {
                return -1;//continue, no tags
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            return -1;//continue, errors processing tags won't cancel importation
        }
    }
}
