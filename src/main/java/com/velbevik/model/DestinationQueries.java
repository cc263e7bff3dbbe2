/*
 * Reads and writes the destinations of the main voyage (zvoyage.zismain=1) in a local SQLite
 * store. It builds raw SQL for list, flight, guide and download queries, and imports destination,
 * flight, accommodation and suggested-POI JSON into ZDESTINATIONS and related tables. Methods that
 * return a Cursor hand it open to the caller, who must close it. Methods that return a value read
 * one row and close their cursor through AppUtils.closeCursor. The import path runs
 * importDestination, which writes one row or one row per day, then translations, accommodations
 * and suggested POIs, reusing one ContentValues. Most failures are logged and turned into null,
 * -1, false or an empty result.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.api.GuideCatalog;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.action.AppPaths;
import com.velbevik.model.travel.ItemFlags;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Destination queries + import helpers.
 */
public final class DestinationQueries {

	/** Returns all destinations of the main voyage, grouped and ordered for display. */
	public static Cursor queryDestinationList(BaseDao dao) {
		// Starts as null so that any failure while building or running the query returns null. A
		// non-null result is an open cursor that the caller owns and must close.
		Cursor c = null;
		try {
			// Current user id, used to pick the group info of the voyage
			int idUser = AppPreferences.getInstance(dao.appContext).loadUserData(dao.appContext).userId;
			// The inner select is wrapped in an outer one so that the GROUP BY and ORDER BY
			// appended below can use the inner aliases, such as ZDS_ZDAYDESTINATION,
			// ZDS_ZMAINTRIP, ZVOYAGE_ZTRAVELTYPE and max_day. Several columns pack fields into one
			// string separated by '---###---', with lists joined by '_#_' (first visit info,
			// directions, guide lists, group info), so readers must split them in the same field
			// order. ZDS_ZDAY for a cruise stop rounds the days since the cruise row's start minus
			// a half, then adds two. For example, a stop 1.25 days after the cruise start gives
			// round(0.75)+2 = 3.
			String query = " select * from (  select ";
			// @formatter:off
      String destinationColumns = PoiQueryColumns.joinColumns(new String[]{
        "ZDESTINATIONS.z_pk as _id",
        "coalesce(DESTINATIONTRANSLATION.zname,ZDESTINATIONS.ZGUIDENAME) as ZDS_GUIDENAME",
        "ZDESTINATIONS.zstartdate    as zdestinations_zstartdate",
        "ZDESTINATIONS.zenddate    as ZDESTINATIONS_zenddate",
        "ZDESTINATIONS.zidmtrip as ZDS_ZIDM",
        "ZDESTINATIONS.zguidesku as ZGUIDE_SKU",
        "zvoyage.zidmtrip as ZVOYAGE_ZIDMTRIP",
        "ZDESTINATIONS.ZARRIVAL_CITY as ZDES_ARRIVAL_CITY",
        "ZDESTINATIONS.ZDEPARTURE_CITY as ZDES_DEPARTURE_CITY",
        "ZDESTINATIONS.ZTRANSPORT_TYPE as ZDS_TRANSPORT_TYPE",
        " case when zdestinations.zpoi_id>0  then coalesce(DESTINATIONPOITRANSLATION.zname,ZDESTINATIONS.ZGUIDENAME)  else  case when zdestinations.zuser_poi>0 then coalesce(DESTINATIONPOIUSERTRANSLATION.zname,ZDESTINATIONS.ZGUIDENAME)  else  coalesce(DESTINATIONTRANSLATION.zname,ZDESTINATIONS.ZGUIDENAME)  end  end as ZDS_ZNAME",
        "ZDESTINATIONS.ZNAME as ZDS_ZNAME2",
        "ZDESTINATIONS.ZDEPARTURE_HAS_TIME as ZDES_DEPARTURE_HAS_TIME",
        "ZAIRLINECOMPANY.ZURL as ZAIRLINECOMPANY_ZURL",
        "ZDESTINATIONS.zstartdate_tzr as ZDEST_zstartdate_tzr",
        "ZVOYAGE.ZDESCRIPTION as ZVOYAGE_ZDESCRIPTION",
        "ZDESTINATIONS.ZPOI_ID as ZPOI_ID",
        "ZDESTINATIONS.ZUSER_POI as ZUSER_POI",
        "ZDESTINATIONS.ZVISITS as ZDEST_ZVISITS",
        "ZDESTINATIONS.ZIDLOCAL as ZDEST_ZIDLOCAL",
        "ZDESTINATIONS.zhasacco as ZHAS_BOOK_ACCO",
        "ZDESTINATIONS.zhaschecking as ZHAS_CHEKING",
        "ZDESTINATIONS.zhasbookairport as ZHAS_BOOKING_AIRPORT",
        "ZDESTINATIONS.ZPICTUREURI as ZDS_ZPICTUREURI",
        "ZDESTINATIONS.ZTO_LAYOVER_REMAINING_TIME as ZTO_LAYOVER_REMAINING_TIME",
        "ZDESTINATIONS.Z_IS_AIRPORT_TRANSFER_HIDDEN as Z_IS_AIRPORT_TRANSFER_HIDDEN",
        "ZDESTINATIONS.Z_IS_CHECKING_HIDDEN as Z_IS_CHECKING_HIDDEN",
        "ZDESTINATIONS.zidmtrip as ZIDSHARE",
        "ZVOYAGE.zjson as ZZVOYAGEJSON",
        "ZVOYAGE.ZSTARTDATE as ZVOYAGE_ZSTARTDATE",
        "ZVOYAGE.ZENDDATE as ZVOYAGE_ZENDDATE",
        "ZVOYAGE.ZNAME as ZVOYAGE_ZNAME",
        "ZVOYAGE.ZROLE as ZVOYAGE_ZROLE",
        // ZDS_ZDAY: cruise stops count their day from the cruise start
        " CASE WHEN ZDESTINATIONS.ZCRUISEID > 0 AND                              ifnull(ZDESTINATIONS.Ztransport_type, '') != 'cruise_type' THEN (   round(    (   ZDESTINATIONS.zstartdate -   (                            SELECT DEST.zstartdate                              FROM ZDESTINATIONS DEST                             WHERE DEST.zvoyageid = zdestinations.zvoyageid AND                                    DEST.ZCRUISEID = ZDESTINATIONS.ZCRUISEID AND                                    DEST.Ztransport_type == 'cruise_type'                             LIMIT 1   )  ) / 1000.0 / 60.0 / 60.0 / 24.0 - 0.5)+1+1     )   else ZDESTINATIONS.ZDAY  end  as ZDS_ZDAY",
        "ZDESTINATIONS.ZDAYDESTINATION as ZDS_ZDAYDESTINATION", VoyageQueries.isOnlineColumnSql(),
          VoyageQueries.shareFlightStatusColumnSql(),
        "ZDESTINATIONS.ZMAINTRIP as ZDS_ZMAINTRIP",
        " (ZDESTINATIONS.zlatitude || ';'  || ZDESTINATIONS.zlongitude) as ZDESTINATION_GEOPOINT",
          //has visit
          " ( SELECT VISIT.Z_pk  FROM ZVISIT VISIT LEFT JOIN zpoi poiidshare ON poiidshare.zidshare = VISIT.zpoiidshare  LEFT JOIN zpoi poiidmtrip ON poiidmtrip.zidmtrip = VISIT.ZPOI  LEFT JOIN zpoi poilocal ON poilocal.zidshare = VISIT.ZPOIIDLOCAL  left join zsubject poisharesubject on poisharesubject.zidmtrip=poiidshare.zsubject  left join zsubject poiidmdtripsubject on poiidmdtripsubject.zidmtrip=poiidmtrip.zsubject  left join zsubject poilocalsubject on poilocalsubject.zidmtrip=poilocal.zsubject  WHERE  ztrip.z_pk = VISIT.ztrip AND  CASE WHEN ZDESTINATIONS.ZCRUISEID > 0 AND ifnull(ZDESTINATIONS.Ztransport_type, '') != 'cruise_type' THEN   VISIT.zdaynumber =  (   round(    (   ZDESTINATIONS.zstartdate -   (                            SELECT DEST.zstartdate                              FROM ZDESTINATIONS DEST                             WHERE DEST.zvoyageid = zdestinations.zvoyageid AND                                    DEST.ZCRUISEID = ZDESTINATIONS.ZCRUISEID AND                                    DEST.Ztransport_type == 'cruise_type'                             LIMIT 1   )  ) / 1000.0 / 60.0 / 60.0 / 24.0 - 0.5)+1+1     )   else   VISIT.zdaynumber = ZDESTINATIONS.ZDAY  and ZDESTINATIONS.ZDAYINTRIP=1  end    AND ( poiidshare.z_pk > 0 or poiidmtrip.z_pk > 0 or poilocal.z_pk > 0)  AND (  VISIT.zperiodtype != 7  OR (VISIT.zperiodtype = 7 AND ( VISIT.zorderinperiod > 0  OR ( select description.z_pk from zdescription description where  (  VISIT.zpoiidshare>0  and description.zpoiidshare=VISIT.zpoiidshare  OR  VISIT.ZPOI>0  AND description.ZPOI=VISIT.ZPOI  )  AND ifnull(description.ztexthtml,'')!=''  limit 1 )>0  )  ) )  LIMIT 1  ) AS ZHASVISIT",
          //first visit info
        "(select CASE when  ifnull(POITRANSLATION.zname,'')!=''  THEN POITRANSLATION.zname  else zpoi.zname  end ||'---###---'||ifnull(zpicture.ZIMAGEFILENAME,'') ||'---###---'|| ifnull(zpicture.zidmtrip,'-1') || '---###---' || ifnull(zpicture.zuri, '') from ZPOI  LEFT JOIN zpicture ON ZPOI.zidshare=zpicture.zpoiidshare  LEFT JOIN ZTRANSLATION POITRANSLATION ON POITRANSLATION.ZMODELTYPE='poi'  AND POITRANSLATION.zlanguage=LANGUAGE.ZCODE  AND POITRANSLATION.zmodelidshare=ZPOI.zidshare  where  ZPOI.zidshare>0 AND ZPOI.zidshare=ZVISIT.zpoiidshare  limit 1) as ZFIRSTVISITINFO",
          " case when ifnull(ZDESTINATIONS.Ztransport_type, '') == 'Plane'  and ZDESTINATIONS.ZDEPARTURE_HAS_TIME==1  and ZDESTINATIONS.Z_IS_AIRPORT_TRANSFER_HIDDEN!=1 and ZDESTINATIONS.zhasbookairport==1  then   "
          + Ancillary.groupAncillarySubquery("airport_transfer")
          + "  else (  case when ZDESTINATIONS.zhasacco==1  and zvoyage.ztraveltype!='organized_trip'  and zvoyage.ztraveltype !='organized_trip_2' then  "
          + Ancillary.groupAncillarySubquery("accommodation")
          + "   else (  case  when  ifnull(ZDESTINATIONS.Ztransport_type, '') == 'cruise_type'  then     "
          + Ancillary.groupAncillarySubquery("cruise_tours_activities") + "   end  ) end  ) end as ZANCIDA",
          Ancillary.groupAncillarySubquery("satisfaction_survey") + "  as ZANCIDASATIS",
          //directions to the accommodation
         " ( select  coalesce(ZTRANSPORTOPTION.ZKING,'')  ||'---###---' || coalesce(ZTRANSPORTOPTION.ZTOTALDURATION,'-1') ||'---###---' || coalesce(ZTRANSPORTOPTION.zsymbol,'')  ||'---###---' || coalesce(ZTRANSPORTOPTION.ZPRICE,'-1')  ||'---###---' || coalesce(ZTRANSPORTOPTION.ZPRICELOW,'-1')  ||'---###---' || coalesce(ZTRANSPORTOPTION.ZPRICEHIGH,'-1')  from ZTRANSPORTOPTION  where  ZDESTINATIONS.ZISACCOMMODATION=1 and ZDESTINATIONS.ZIDMTRIPACCOMMODATION>0  and ZTRANSPORTOPTION.ZACCOMMODATIONID=ZDESTINATIONS.ZIDMTRIPACCOMMODATION  and (  select zancillary.zidmtrip  from ZGROUPANCILLARY  left join zancillary on zancillary.z_pk=ZGROUPANCILLARY.zancillarypk  where  ZGROUPANCILLARY.ZGROUPID=zvoyage.ZGROUPID  and zancillary.ztype='directions_to_accommodation' limit 1 ) >0  order by  case when ZTRANSPORTOPTION.ZKING='taxi' then 1 else 0 end desc , case when ZTRANSPORTOPTION.ZTITLE='Drive' then 1 else 0 end desc , ZTRANSPORTOPTION.zposition asc  limit 1 )   as ZANCIDIRECTOACC",
        "ZDESTINATIONS.ZIDMTRIPACCOMMODATION as ZDESTINATIONS_ZIDMTRIPACCOMMODATION"
        , VoyageQueries.bookingColumnSql(),
        Ancillary.hasCreateTravelColumn("create_new_voyage"),
        "  ZVOYAGE.zgroupid  as ZVOYAGE_ZGROUPID ",
        " CASE WHEN ZDESTINATIONS.ZCRUISEID > 0 AND ifnull(ZDESTINATIONS.Ztransport_type, '') =='cruise_type' THEN (  SELECT group_concat(DEST.zlatitude || ';' || DEST.zlongitude,':')  from zdestinations DEST  WHERE  DEST.zvoyageid = zvoyage.zidmtrip  AND DEST.zshowindestination=1  AND (DEST.ZCRUISEID =ZDESTINATIONS.ZCRUISEID  AND ifnull(DEST.Ztransport_type, '') != 'cruise_type')  AND ( DEST.zlatitude between -90 and 90 ) AND ( DEST.zlongitude between -180 and 180 )  )  ELSE null  END  as ZDS_ZTRIPGEOPOINT",
          //cruise destination
          " zdestinations.ZCRUISEID as ZDS_CRUISEID",
          "zdestinations.ZENDTIME as ZDS_ENDTIME",
          "zdestinations.ZSTARTTIME as ZDS_STARTTIME",
          "zdestinations.ZSKPKG as ZDS_ZSKPKG",
          " (select DEST.z_pk from zdestinations DEST  where  DEST.zvoyageid=zvoyage.zidmtrip  and (DEST .ZCRUISEID>0 or ifnull(DEST .Ztransport_type,'')=='cruise_type' ) limit 1 )>0  as ZVOYAGE_HAS_CRUISE",
          //ship info
          " ZVOYAGE.ZUSERSHIPSTOPEXPIRATION as ZVOYAGE_ZEXPIRATION",
          " ZVOYAGE.ZUSERSHIPSTOPLAT as ZVOYAGE_ZSHIPLAT",
          " ZVOYAGE.ZUSERSHIPSTOPLON as ZVOYAGE_ZSHIPLON",
          " case when ZDESTINATIONS .ZCRUISEID>0 and ifnull(ZDESTINATIONS .Ztransport_type,'')!='cruise_type' then (select  DEST.zstartdate  from ZDESTINATIONS DEST where DEST.zvoyageid=zdestinations.zvoyageid and DEST .ZCRUISEID=ZDESTINATIONS .ZCRUISEID and DEST .Ztransport_type=='cruise_type' limit 1 )  else -1 end as ZDS_CRUISE_START_DATE",
          //get max day
          " ( (( zvoyage.zenddate -zvoyage.zstartdate )/(60*60*24*1000) )+1) as max_day",
          //get guide list
          " ( select group_concat(DEST_CONT_zguidesku  || '---###---' || DEST_CONT_zguidename  || '---###---' || DEST_CONT_zguideid  || '---###---' || ifnull(DEST_CONT_ZDEPARTURE_IATA,-1),'_#_') from (  select DEST_CONT.zidmtrip as DEST_CONT_zguideid  , DEST_CONT.zguidesku as DEST_CONT_zguidesku  , DEST_CONT.zguidename as DEST_CONT_zguidename  , DEST_CONT.ZDEPARTURE_IATA as DEST_CONT_ZDEPARTURE_IATA from ZDESTINATIONS DEST_CONT  where DEST_CONT.zvoyageid=zvoyage.zidmtrip  and DEST_CONT.ZSHOWINDESTINATION=1  and DEST_CONT.ZISACCOMMODATION!=1  AND (ZDESTINATIONS.zstartdate is null  and DEST_CONT.zstartdate is null  or DEST_CONT.zstartdate=ZDESTINATIONS.zstartdate or DEST_CONT.zenddate=ZDESTINATIONS.zstartdate  or ((ZVOYAGE.ZTRAVELTYPE = 'null' or ifnull(ZVOYAGE.ZTRAVELTYPE,'')=='')  and ZDESTINATIONS.zstartdate is null and ZDESTINATIONS.ZIDMTRIP=DEST_CONT.ZIDMTRIP ) )  order by DEST_CONT.zstartdate asc , DEST_CONT.zenddate asc  )  ) as ZDS_GUIDE_LIST",
          " ( select group_concat(DEST_CONT_zguidesku  || '---###---' || DEST_CONT_zguidename  || '---###---' || ifnull(DEST_CONT_zguideid,-1)  || '---###---' || ifnull(DEST_CONT_ZDEPARTURE_IATA,-1),'_#_') from (  select DEST_CONT.zidmtrip as DEST_CONT_zguideid , DEST_CONT.zguidesku as DEST_CONT_zguidesku  , case when DEST_CONT.ZGUIDEID>0 then DEST_CONT.zguidename else DEST_CONT.zname end as DEST_CONT_zguidename  , DEST_CONT.ZDEPARTURE_IATA as DEST_CONT_ZDEPARTURE_IATA from ZDESTINATIONS DEST_CONT  where DEST_CONT.zvoyageid=zvoyage.zidmtrip  and DEST_CONT.ZSHOWINDESTINATION=1  and DEST_CONT.ZISACCOMMODATION!=1  AND (  ZDESTINATIONS.zstartdate is null  and DEST_CONT.zstartdate is null  or DEST_CONT.zstartdate=ZDESTINATIONS.zstartdate  or DEST_CONT.zenddate=ZDESTINATIONS.zstartdate  or ((ZVOYAGE.ZTRAVELTYPE = 'null'  or ifnull(ZVOYAGE.ZTRAVELTYPE,'')=='')  and ZDESTINATIONS.zstartdate is null and ZDESTINATIONS.ZIDMTRIP=DEST_CONT.ZIDMTRIP ) )  order by DEST_CONT.zstartdate asc , DEST_CONT.zenddate asc  )  ) as ZDS_GUIDE_MAP_LIST",
          //all travel skus
         " (select group_concat(DEST_CONT_zguidesku ,'_#_')  from  (select distinct  DEST_CONT.zguidesku as DEST_CONT_zguidesku  from ZDESTINATIONS DEST_CONT  where  DEST_CONT.zvoyageid=zvoyage.zidmtrip  and DEST_CONT.ZSHOWINDESTINATION=1  and DEST_CONT.ZISACCOMMODATION!=1  AND ( ZDESTINATIONS.zstartdate is null and DEST_CONT.zstartdate is null or DEST_CONT.zstartdate=ZDESTINATIONS.zstartdate  or DEST_CONT.zenddate=ZDESTINATIONS.zstartdate  or ((ZVOYAGE.ZTRAVELTYPE = 'null' or ifnull(ZVOYAGE.ZTRAVELTYPE,'')=='') and ZDESTINATIONS.zstartdate is null and ZDESTINATIONS.ZIDMTRIP=DEST_CONT.ZIDMTRIP ) ) ))  as ZDS_GUIDE_SKU_LIST",
          //voyage travel type
          "zvoyage.ZTRAVELTYPE as ZVOYAGE_ZTRAVELTYPE",
          "ZDESTINATIONS.ZIDENTIFIER as ZDESTINATIONS_ZIDENTIFIER",
          "ZDESTINATIONS.ZDOWNLOADSTATUS as ZDS_ZDOWNLOADSTATUS",
          //destination real end date
          "(  select max(zenddate) from ZDESTINATIONS DEST  where  ZDESTINATIONS.zidmtrip=dest.zidmtrip  and ((DEST.ZPOI_ID <1 or DEST.ZPOI_ID is null)  and (DEST.ZUSER_POI is null or DEST.ZUSER_POI <1)) )  AS REAL_END_DATE",
          " zvoyage.ZSHOULDUPDATE as ZVOYAGE_ZSHOULDUPDATE",
          " (select DEST.z_pk from zdestinations DEST  where DEST.zvoyageid=zvoyage.zidmtrip  and ifnull(DEST.zguidesku,'')!=''  and DEST.zguidesku not like 'ghost_city' limit 1 )  as ZVOYAGE_ZHAS_AT_LEASE_ONE_GUIDE",
          " (select DEST.z_pk from zdestinations DEST  where DEST.zvoyageid=zvoyage.zidmtrip  and ifnull(DEST.zguidesku,'')!=''  limit 1 )  as ZVOYAGE_ZHAS_AT_LEASE_ONE_GUIDE_2",
          //next flight
          " (select DEST.z_pk from zdestinations DEST  where DEST.zvoyageid=zvoyage.zidmtrip   and DEST.ztransport_type='Plane'  and ifnull(DEST.ZISLINKED,-1)=1 and DEST.ZENDDATE / 1000  >= abs(strftime('%s', datetime('now') ) )  limit 1 )  as ZHAS_AT_LEASE_ONE_FLIGHT",
          "  (  select  coalesce(ZGROUPINFO.ZNAME,'')   || '---###---'  || coalesce(ZGROUPINFO.ZGROUPID,'')  || '---###---'  || coalesce(ZGROUPINFO.zpicture_big,'')  || '---###---'  || coalesce( ZGROUPINFO.ZGROUPCONTACTS like '%email%' or ZGROUPINFO.ZGROUPCONTACTS like '%website%' or ZGROUPINFO.ZGROUPCONTACTS like '%phone%' ,'')     from zgroupinfo   where  (zgroupinfo.zgroupid>0  and zgroupinfo.zgroupid=zvoyage.ZGROUPID) or zgroupinfo.zuser="
          + idUser + " order by zgroupinfo.zuser desc limit 1  ) as  ZVOYAGE_ZGROUPINFO_DATA",
          //download data
          Ancillary.groupAncillarySubquery("download_data") + " as download_data",
          Ancillary.groupAncillarySubquery("share_flight_status") + " as share_flight_status"
        });

      // @formatter:on
      query += destinationColumns + " from ZVOYAGE  LEFT JOIN ZDESTINATIONS ON ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip  AND ZDESTINATIONS.ZSHOWINDESTINATION=1  LEFT JOIN ztrip ON ztrip.zidshare=zdestinations.ZMAINTRIP  LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  AND zvisit.zdaynumber=ZDESTINATIONS.ZDAY  and ZDESTINATIONS.ZDAYINTRIP=1  AND zvisit.zperiodtype="
          + OpeningPeriod.DAY.id;
		    // Picks the display language. The app guide (zguidetype='app') names a language
		    // configuration, and LANGUAGEDEFAULT is that configuration's default item. LANGUAGE
		    // becomes the row flagged ZUSERLANGUAGE=1 when the user language's code appears in the
		    // configuration; otherwise it falls back to the default language row. Every
		    // translation join below keys on LANGUAGE.ZCODE.
		    query += " LEFT JOIN zguide ON zguide.zguidetype='app'  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  ";
		    // Three ZTRANSLATION aliases feed the ZDS_ZNAME choice. Destination names match on
		    // zmodelid=zidmtrip, catalogue POI names on zmodelid=zpoi_id, and user POI names on
		    // zmodelidshare=zuser_poi. The airline company row is joined per destination in the
		    // chosen language and supplies ZAIRLINECOMPANY_ZURL.
		    query += "LEFT JOIN ZTRANSLATION DESTINATIONTRANSLATION ON DESTINATIONTRANSLATION.ZMODELTYPE='Destination'  AND DESTINATIONTRANSLATION.zlanguage=LANGUAGE.ZCODE AND DESTINATIONTRANSLATION.zmodelid=ZDESTINATIONS.zidmtrip  LEFT JOIN ZTRANSLATION DESTINATIONPOITRANSLATION ON DESTINATIONPOITRANSLATION.ZMODELTYPE='poi'  AND DESTINATIONPOITRANSLATION.zlanguage=LANGUAGE.ZCODE AND DESTINATIONPOITRANSLATION.zmodelid=ZDESTINATIONS.zpoi_id  LEFT JOIN ZTRANSLATION DESTINATIONPOIUSERTRANSLATION ON DESTINATIONPOIUSERTRANSLATION.ZMODELTYPE='poi'  AND DESTINATIONPOIUSERTRANSLATION.zlanguage=LANGUAGE.ZCODE AND DESTINATIONPOIUSERTRANSLATION.zmodelidshare=ZDESTINATIONS.zuser_poi LEFT JOIN ZAIRLINECOMPANY ON ZAIRLINECOMPANY.ZDESTINATIONS=ZDESTINATIONS.z_PK  AND ZAIRLINECOMPANY.zlanguage=LANGUAGE.ZCODE  ";
		    // Restricts the result to the main voyage, and only when it has a positive server id.
		    // The LEFT JOINs above keep a voyage row even when it has no visible destination.
		    query += "where  zvoyage.zidmtrip>0  AND zvoyage.zismain=1  ";
		    // The grouping collapses rows that share both keys. For 'default_new' voyages the
		    // first key is the destination id, so the per-day rows written by importDestination
		    // merge into one. For other types, main-trip day rows without a transport type merge
		    // by their day index. For example, two rows with ZDS_ZDAYDESTINATION=3,
		    // ZDS_ZMAINTRIP=7 and no transport type form one group. Rows that fail the day
		    // condition keep _id as the second key, so they never merge.
		    query += "ORDER BY  ZDESTINATIONS.z_pk desc , ZVISIT.zorderinperiod desc )  group by  CASE WHEN ZVOYAGE_ZTRAVELTYPE=='default_new' THEN ZDS_ZIDM else CASE WHEN ZDS_ZDAYDESTINATION >0 AND ZDS_ZMAINTRIP>0 AND ifnull( ZDS_TRANSPORT_TYPE,'')=='' THEN ZDS_ZDAYDESTINATION else _id end end , CASE WHEN ZDS_ZDAYDESTINATION >0 AND ZDS_ZMAINTRIP>0 AND ifnull( ZDS_TRANSPORT_TYPE,'')=='' THEN ZDS_TRANSPORT_TYPE else _id end  ";
		    // For 'default_new' voyages the first key orders by _id; for other types it is null
		    // for every row and has no effect. Next, main-trip transport rows on day 0 or 1 (not
		    // cruises) come first. Transport rows on the last day (max_day) get 0 in a descending
		    // key and so sort last. Main-trip rows then follow in day order.
		    query += "ORDER BY CASE WHEN ZVOYAGE_ZTRAVELTYPE=='default_new' THEN _id  end asc , CASE  WHEN ZDS_ZMAINTRIP>0  AND ( ZDS_ZDAYDESTINATION ==1 or ZDS_ZDAYDESTINATION ==0 )  AND ifnull( ZDS_TRANSPORT_TYPE,'')!='' AND ifnull( ZDS_TRANSPORT_TYPE,'')!='cruise_type'  THEN 0  else 1  end asc , CASE  WHEN ZDS_ZMAINTRIP>0 AND ZDS_ZDAYDESTINATION ==max_day AND ifnull( ZDS_TRANSPORT_TYPE,'')!=''  AND ifnull( ZDS_TRANSPORT_TYPE,'')!='cruise_type'  THEN 0  else 1  end desc , CASE WHEN ZDS_ZMAINTRIP>0 THEN ZDS_ZDAYDESTINATION end  asc , ";
		    // Only 'organized_trip_2' voyages order their middle-day transport rows by start date.
		    // Main-trip rows without a transport type then run newest _id first, and destinations
		    // outside the main trip come last in insertion order.
		    query += "CASE  WHEN ZDS_ZMAINTRIP>0 and ZVOYAGE_ZTRAVELTYPE=='organized_trip_2'  AND ZDS_ZDAYDESTINATION !=max_day  AND ZDS_ZDAYDESTINATION !=1  AND ifnull(ZDS_TRANSPORT_TYPE,'')!=''  AND ifnull( ZDS_TRANSPORT_TYPE,'')!='cruise_type'  THEN zdestinations_zstartdate  else 0  end asc ,  CASE  WHEN ZDS_ZMAINTRIP>0 AND ifnull( ZDS_TRANSPORT_TYPE,'') =='' THEN  _id end desc  , CASE  WHEN ZDS_ZMAINTRIP<1 THEN  _id end asc ";

	      // No bind arguments are used. The only runtime value, idUser, is an int concatenated
	      // into the group-info subquery.
	      c = dao.rawQuery(query, null);
    } catch (Throwable throwable) {
        // Catching Throwable covers query-building and database errors alike, so callers only ever
        // see a null cursor on failure.
        AppUtils.logThrowable(throwable, false);
    }
    return c;

  }

	/** Day number of the given date counted from the cruise start date of the cursor row. */
	public static int computeDayNumber(Cursor cursor, long dateValue) {
		// ZDS_CRUISE_START_DATE exists only in cursors from queryDestinationList and holds -1 for
		// rows that are not cruise stops, so the result is a cruise day only for cruise-stop rows.
		// The stored start is passed through convertTimeZone before both instants are cut to the
		// start of their day.
		long cruiseStart = CommonUtils.convertTimeZone(
				cursor.getLong(cursor.getColumnIndex("ZDS_CRUISE_START_DATE")),
				true
		);
		// The day count is the ceiling of the whole-day difference plus one. For example, a cruise
		// starting on the 10th and a date on the 12th give ceil(2.0)+1 = 3, and a date on the
		// start day gives 1.
		return (int) Math.ceil((CommonUtils.startOfDay(dateValue) - CommonUtils.startOfDay(cruiseStart)) / 1000.0 / 60.0 / 60.0 / 24.0) + 1;
	}

	/**
	 * Returns the ZSTARTTIME text of the main-voyage destination whose start is nearest to now
	 * within the window from computeWindowHours. It returns null when no row qualifies, the value
	 * is blank, or the query fails.
	 */
	public static String findNearestStartTime(BaseDao dao) {
		String time = null;
		Cursor cursor = null;
		try {
			// zstartdate is in milliseconds while strftime('%s') gives seconds, hence the division
			// by 1000. Cruise rows are excluded, the grouping mirrors the display list, and
			// ordering by absolute distance from NOW_TIME with LIMIT 1 keeps the single closest
			// start.
			cursor = dao.rawQuery(" select zdestinations.z_pk as _id  , zdestinations.ZSTARTTIME as ZDS_STARTTIME, ZDESTINATIONS.zstartdate as zdestinations_zstartdate  , abs(strftime('%s',datetime('now' ))) as NOW_TIME  , zvoyage.ZTRAVELTYPE as ZVOYAGE_ZTRAVELTYPE , ZDESTINATIONS.zidmtrip as ZDS_ZIDM , ZDESTINATIONS.ZDAY as ZDS_ZDAY , ZDESTINATIONS.ZMAINTRIP as ZDS_ZMAINTRIP , ZDESTINATIONS.ZTRANSPORT_TYPE as ZDS_TRANSPORT_TYPE from zvoyage  left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip  where  zvoyage.zismain=1  AND zdestinations.zstartdate/1000>=NOW_TIME  AND zdestinations.zstartdate/1000<=abs(strftime('%s',datetime('now' ,'+"
							+ computeWindowHours()
							+ " hours')))  AND ifnull( ZDESTINATIONS.ZTRANSPORT_TYPE,'')!='cruise_type'  group by  CASE WHEN ZVOYAGE_ZTRAVELTYPE=='default_new' THEN ZDS_ZIDM else CASE WHEN ZDS_ZDAYDESTINATION >0 AND ZDS_ZMAINTRIP>0 AND ifnull( ZDS_TRANSPORT_TYPE,'')=='' THEN ZDS_ZDAYDESTINATION else _id end end , CASE WHEN ZDS_ZDAYDESTINATION >0 AND ZDS_ZMAINTRIP>0 AND ifnull( ZDS_TRANSPORT_TYPE,'')=='' THEN ZDS_TRANSPORT_TYPE else _id end   order by  abs(NOW_TIME- strftime('%s', datetime(zdestinations.zstartdate/1000,'unixepoch') )) asc  limit 1 ",
							null);
			if (cursor != null && cursor.moveToFirst()) {
				time = cursor.getString(cursor.getColumnIndex("ZDS_STARTTIME"));
				// A blank start time is reported as null, so callers only need one emptiness
				// check.
				if (CommonUtils.isBlank(time)) time = null;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
      // Closing here in finally also covers the early-exit and exception paths, so the cursor
      // never outlives the call.
      AppUtils.closeCursor(cursor);
		}
		return time;
	}

	/**
	 * Gives the look-ahead window in hours from now to the end of the current day. The sign is
	 * dropped, and a result under one hour (0) becomes 24, so the window is never empty.
	 */
	private static long computeWindowHours() {
    long timeDiff = CommonUtils.hoursBetween(
        System.currentTimeMillis(),
        CommonUtils.endOfDayMillis(System.currentTimeMillis())
      );
    timeDiff = Math.abs(timeDiff);
    if (timeDiff<1) timeDiff = 24;
    return timeDiff;
  }

  /**
   * Returns the start date of the main voyage destination nearest to now within the
   * current time window, or the fallback date when there is none.
   */
	public static long getNearestStartDate(BaseDao dao) {
		// Shares the window query with findNearestStartTime but returns the raw zstartdate in
		// milliseconds instead of the time text.
		Cursor cursor = null;
		try {
			cursor = dao.rawQuery(" select  zdestinations.z_pk as _id  , zdestinations.ZSTARTTIME as ZDS_STARTTIME, ZDESTINATIONS.zstartdate as zdestinations_zstartdate  , abs(strftime('%s',datetime('now' ))) as NOW_TIME  , zvoyage.ZTRAVELTYPE as ZVOYAGE_ZTRAVELTYPE , ZDESTINATIONS.zidmtrip as ZDS_ZIDM , ZDESTINATIONS.ZDAY as ZDS_ZDAY , ZDESTINATIONS.ZMAINTRIP as ZDS_ZMAINTRIP , ZDESTINATIONS.ZTRANSPORT_TYPE as ZDS_TRANSPORT_TYPE from zvoyage  left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip  where  zvoyage.zismain=1 and zdestinations.zstartdate/1000>=NOW_TIME and zdestinations.zstartdate/1000<=abs(strftime('%s',datetime('now' ,'+"
				+ computeWindowHours()
				+ " hours'))) AND ifnull( ZDESTINATIONS.ZTRANSPORT_TYPE,'')!='cruise_type'  group by  CASE WHEN ZVOYAGE_ZTRAVELTYPE=='default_new' THEN ZDS_ZIDM else CASE WHEN ZDS_ZDAYDESTINATION >0 AND ZDS_ZMAINTRIP>0 AND ifnull( ZDS_TRANSPORT_TYPE,'')=='' THEN ZDS_ZDAYDESTINATION else _id end end , CASE WHEN ZDS_ZDAYDESTINATION >0 AND ZDS_ZMAINTRIP>0 AND ifnull( ZDS_TRANSPORT_TYPE,'')=='' THEN ZDS_TRANSPORT_TYPE else _id end  order by  abs(NOW_TIME- strftime('%s', datetime(zdestinations.zstartdate/1000,'unixepoch') )) asc  limit 1 ",
				null);
			if (cursor != null && cursor.moveToFirst()) {
				long timeStart = cursor.getLong(cursor.getColumnIndex("zdestinations_zstartdate"));
				// A stored start below 1 (including a NULL read as 0) is replaced by the fallback
				// from getTodayStartMillis, the same value returned when no row matches or the
				// query fails.
				return timeStart >= 1 ? timeStart : getTodayStartMillis();
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
      AppUtils.closeCursor(cursor);
		}
		return getTodayStartMillis();
	}

  /**
   * Despite its name, the method returns CommonUtils.endOfDayMillis of the current time; the
   * Calendar round trip leaves that value unchanged.
   */
  private static long getTodayStartMillis() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(CommonUtils.endOfDayMillis(calendar.getTimeInMillis()));
    return calendar.getTimeInMillis();
  }

  /**
   * Builds an ItemFlags whose label lists every guide with zisselected=1. Each entry has the
   * layout sku---###---name---###---id---###----1, and entries are joined by '_#_', matching the
   * entries of ZDS_GUIDE_MAP_LIST with the departure IATA slot set to -1.
   */
  public static ItemFlags loadSelectedGuides(BaseDao dao) {
    ItemFlags selectedGuides = new ItemFlags();
    Cursor c = null;
    try {
      AppState.isFeatureEnabled();
      selectedGuides.enabled = true;
      c = dao.rawQuery(" select group_concat( zguide. zsku  ||'---###---' || zguide.zname  || '---###---' || zguide.zidmtrip  || '---###---' || '-1','_#_') from zguide where zguide.zisselected=1 ",
          null);
      // An aggregate without GROUP BY yields one row even when no guide is selected, so the label
      // can be null. The method returns null only when the cursor is missing or an exception is
      // thrown.
      if (c != null && c.moveToFirst()) {
        selectedGuides.label = c.getString(0);
        selectedGuides.selected = false;
        return selectedGuides;
      }
    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    } finally {
      AppUtils.closeCursor(c);
    }
    return null;
  }

	/**
	 * Return a cursor containing arrival and departure information of the destinations
	 * @param dao database access
	 * @return cursor with arrival and departure cities of the destinations
	 */
  public static Cursor queryAirlineDestinations(BaseDao dao) {
		// The caller owns and closes the returned cursor; on failure it gets null.
		Cursor c = null;
		try {
			// Rows need a non-null transport type that is not a single space, in the main voyage.
			// The airline join adds ZAIRLINECOMPANY.zurl only when that URL is non-empty in the
			// resolved language, but being a LEFT JOIN it never drops a destination. Rows come in
			// insertion order (z_pk ascending).
			c = dao.queryGrouped(
        "ZDESTINATIONS",
        " LEFT JOIN ZVOYAGE ON ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join zguide on zguide.zguidetype='app'  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  "
          + "left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
          + "LEFT JOIN ZTRANSLATION DESTINATIONTRANSLATION ON DESTINATIONTRANSLATION.ZMODELTYPE='Destination' AND DESTINATIONTRANSLATION.zlanguage=LANGUAGE.ZCODE AND DESTINATIONTRANSLATION.zmodelid=ZDESTINATIONS.zidmtrip  "
          + "left join ZAIRLINECOMPANY on ZAIRLINECOMPANY.zdestinations=ZDESTINATIONS.z_pk AND ZAIRLINECOMPANY.zlanguage=LANGUAGE.ZCODE  AND ifnull(ZAIRLINECOMPANY.zurl,'')!='' ",
          new String[]{
            "ZDESTINATIONS.ZARRIVAL_CITY",
            "ZDESTINATIONS.ZDEPARTURE_CITY",
            "ZDESTINATIONS.ZAIRLINE_COMPANY",
            "ZDESTINATIONS.zidmtrip",
            "ZDESTINATIONS.zstartdate",
            "ZDESTINATIONS.zenddate",
            "ZDESTINATIONS.z_pk",
            "ZDESTINATIONS.zstartdate_tzr",
            "ZAIRLINECOMPANY.zurl",
            "zvoyage.zidmtrip"
          },
        "zvoyage.zidmtrip>0 AND zvoyage.zismain=1 AND ZDESTINATIONS.ZTRANSPORT_TYPE is not null AND ZDESTINATIONS.ZTRANSPORT_TYPE not like ' '",
          null,
          "ZDESTINATIONS.z_pk asc"
      );
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return c;
	}

	/**
	 * Return a cursor with the first transport destination of the main voyage ordered by its local start date
   * @param dao database access
   * @return cursor with start date and elapsed hours
   */
	public static Cursor queryNextFlight(BaseDao dao) {
		// Unlike the window queries, this one does not filter by time, so the single row can be a
		// past departure.
		Cursor c = null;
		try {
			// ELIPSED_TIME is the signed number of hours from now to the departure: the
			// millisecond difference is divided by 1000, 60 and 60. A departure three hours ahead
			// gives 3.0, and one already gone gives a negative value. Rows are ranked by
			// zstartdate_tzr, the departure instant parsed in the departure airport's zone by
			// importFlight.
			c = dao.rawQuery(
        "SELECT    ZDESTINATIONS.zidmtrip as ZDESTINATIONS_ZIDMTRIP, ZDESTINATIONS.zstartdate_tzr as ZDESTINATIONS_ZSTARTDATE_TZR , zvoyage.zidmtrip as ZVOYAGE_ZIDMTRIP  , ((ZDESTINATIONS.zstartdate_tzr -strftime('%s','now')*1000.0  )/1000)/60/60 as ELIPSED_TIME FROM ZDESTINATIONS   LEFT JOIN ZVOYAGE ON ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip  LEFT JOIN zguide on zguide.zguidetype='app'  where   zvoyage.zismain=1  AND ifnull(ZDESTINATIONS.ZTRANSPORT_TYPE,'')!=''  order by  ZDESTINATIONS.zstartdate_tzr asc  limit 1 ",
          null
      );
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return c;
	}

	/**----- EDIT TRIP SPOTS -----**/

	public static String getVisitsByIdmtrip(BaseDao dao, int Idmtrip) {

		// Returns the zvisits text of the main-voyage destination with this server id. Only the
		// first matching row is read.
		Cursor cursor = null;
		try {
			cursor = dao.rawQuery("SELECT ZDESTINATIONS.zvisits FROM " +
				"zvoyage " +
				" left join ZDESTINATIONS on zvoyage.zidmtrip=zdestinations" + ".zvoyageid " +
				" WHERE zvoyage.zismain=1 " +
				" and ZDESTINATIONS.zidmtrip=" + String.valueOf(Idmtrip), null);
			if (cursor != null && cursor.moveToFirst()) {
				String visits = cursor.getString(0);
				if (visits != null) {
					// Values of two characters or fewer, such as "{}", "[]" or "", count as empty
					// and lead to the null return below.
					if (visits.length() > 2) return visits;
				}
			}
		} catch (Throwable throwable) {
			AppUtils.logThrowable(throwable, false);
		} finally {
      AppUtils.closeCursor(cursor);
		}
		return null;
	}
	/**
	 * Same lookup and emptiness rule as getVisitsByIdmtrip, but matched on both destination and
	 * voyage ids, without requiring the voyage to be the main one.
	 */
	public static String getVisitsByIds(BaseDao dao, int mtripIdDest, int mtripIdVoyage) {
		Cursor cursor = null;
		try {
			cursor = dao.rawQuery("SELECT ZDESTINATIONS.zvisits FROM " +
				"ZDESTINATIONS" +
        " WHERE ZDESTINATIONS.zidmtrip=" + String.valueOf(mtripIdDest)
        + " AND ZDESTINATIONS.ZVOYAGEID=" + String.valueOf(mtripIdVoyage), null);
			if (cursor != null && cursor.moveToFirst()) {
				String visits = cursor.getString(0);
				if (visits != null) {
					if (visits.length() > 2) return visits;
				}
			}
		} catch (Throwable throwable) {
			AppUtils.logThrowable(throwable, false);
		} finally {
      AppUtils.closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Loads the trip information of a destination from its share id.
	 */
	public static Trip loadTripInfo(BaseDao dao, int shareId){

    new EmptyHolder();
    String guideSku = null;
    // The Trip is returned even when nothing matches; in that case only shareId is set.
    Trip trip = new Trip();
    trip.shareId = shareId;
    Cursor cursor = null;
    try {
      // Accommodation rows share the destination's ZIDMTRIP (see importAccommodations). The CASE
      // ordering puts rows with ZISACCOMMODATION != 1 first, so moveToFirst reads the destination
      // itself. ZGUIDE_ZNAME is the guide name translated into the resolved language, falling back
      // to zguide.zname.
      cursor = dao.queryOrdered(
        "ZDESTINATIONS",
        new String[]{
            "ZDESTINATIONS.z_pk as Z_PK",
            "ZDESTINATIONS.ZGUIDENAME as ZNAME",
            "(ZDESTINATIONS.zstartdate) as ZSTARTDATE", "(ZDESTINATIONS.zenddate) as ZENDDATE",
            "ZDESTINATIONS.zidmtrip as ZIDSHARE",
            "ZDESTINATIONS.ZIDLOCAL as ZIDLOCAL",
            "ZNBDAYS",
            "ZNBHOURS",
            "ZNBMINUTES",

            " (SELECT "+PoiQueryColumns.coalesceColumn("GUIDETRANSLATION.zname","zguide.zname")
              + " FROM zguide  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  "
              + "left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  "
              + "left join ZTRANSLATION GUIDETRANSLATION on GUIDETRANSLATION.ZMODELTYPE='guide'  and GUIDETRANSLATION.zlanguage=LANGUAGE.ZCODE  and zguide.zidmtrip=GUIDETRANSLATION.ZMODELID  WHERE zguide.zsku="
              + "ZDESTINATIONS.zguidesku) as ZGUIDE_ZNAME ",

            "ZDESTINATIONS.ZCREATEDAT as ZCREATEDAT",
            "ZDESTINATIONS.ZUPDATEDAT as ZUPDATEDAT",

            "ZDESTINATIONS.zguideid as ZGUIDE", "ZDESTINATIONS.zguidesku as ZGUIDESKU"},
          "ZIDMTRIP=" + shareId, null,
          " case when ZISACCOMMODATION==1 then 0 else 1 end desc ");
        if (cursor != null && cursor.moveToFirst()) {
              trip.setEndDate(cursor.getLong(cursor.getColumnIndex("ZENDDATE")));
              trip.setStartDate(cursor.getLong(cursor.getColumnIndex("ZSTARTDATE")));
              trip.name = cursor.getString(cursor.getColumnIndex("ZNAME"));
              guideSku = cursor.getString(cursor.getColumnIndex("ZGUIDESKU"));
              // An unnamed destination takes a name built from the My_Itinerary string resource
              // and the guide's name, except for 'ghost_city' rows, whose name stays blank.
              if (CommonUtils.isBlank(trip.name) && !"ghost_city".equalsIgnoreCase(guideSku))
                trip.name = dao.appContext.getString(
                  R.string.My_Itinerary___STRING,
                    cursor.getString(cursor.getColumnIndex("ZGUIDE_ZNAME")
                  )
                );

              trip.active = true;
              trip.localId = cursor.getString(cursor.getColumnIndex("ZIDLOCAL"));
              // These day and period values are fixed starting values, not read from the database.
              trip.mainGuideMtripId = -1;
              trip.currentDayNumber = 1;
              trip.currentPeriod = 1;
              // ZNBDAYS, ZNBHOURS and ZNBMINUTES are combined into one millisecond duration; NULL
              // columns read as 0.
              trip.duration = CommonUtils.toMillisFromDhm(
                cursor.getInt(cursor.getColumnIndex("ZNBDAYS")),
                cursor.getInt(cursor.getColumnIndex("ZNBHOURS")),
                cursor.getInt(cursor.getColumnIndex("ZNBMINUTES"))
              );

              // Overwrites the preset shareId with the stored id, which equals it because the
              // query filtered on ZIDMTRIP.
              trip.shareId = cursor.getInt(cursor.getColumnIndex("ZIDSHARE"));

              // Both timestamps pass through convertTimeZone(..., true), the same conversion
              // importDestination applies when it judges whether a destination has ended.
              trip.createdAt =
                  CommonUtils.convertTimeZone(cursor.getLong(
                    cursor.getColumnIndex("ZCREATEDAT")),
                    true
                  );
              trip.updatedAt =
                CommonUtils.convertTimeZone(cursor.getLong(
                  cursor.getColumnIndex("ZUPDATEDAT")),
                  true
                );
            }

          } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
          } finally {
      AppUtils.closeCursor(cursor);

          }
          return trip;
        }


          /**
           * Lists each main-voyage destination whose guide sku is real: not blank, not -1, and
           * with download status other than 10. In this file, status 10 is written only for
           * 'ghost_city' rows without packages, so ghost cities that have packages still appear
           * here. The caller closes the cursor.
           */
          public static Cursor queryGuideSkus(BaseDao dao) {
            Cursor c = null;
            try {
              c = dao.rawQuery("select distinct " +
                " ZDESTINATIONS.zidmtrip as ZDS_ZIDM," +
                "ZDESTINATIONS.zguidesku as ZGUIDE_SKU," +
                "zvoyage.zidmtrip as ZDESTINATIONS_ZVOYAGEID" +

                " from ZDESTINATIONS" +
                " LEFT JOIN ZVOYAGE ON ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip"+
                " where " +
                " ZDESTINATIONS.ZDOWNLOADSTATUS!=10 AND zvoyage.zidmtrip>0 AND zvoyage.zismain=1" +
                " AND ZDESTINATIONS.zguidesku!=-1" +
                " and ifnull(ZDESTINATIONS.zguidesku,'')!=''" +

                " ORDER BY  ZDESTINATIONS.z_pk asc", null
              );
            } catch (Throwable e) {
              AppUtils.logThrowable(e, false);
            }
            return c;
          }

          public static Cursor queryUnusedGuideSkus(BaseDao dao) {
            Cursor c = null;
            try {
              // Keeps other voyages that have no start or end date, or that end no earlier than
              // one day (86,400,000 ms) before CommonUtils.currentDateStamp().
              String voyageFilter = " AND " +
                  " ( "+
                  " ZVOYAGE.zenddate is null " +
                  " or ZVOYAGE.zstartdate is null " +
                  " or ZVOYAGE.zenddate >= "+
                  (CommonUtils.currentDateStamp() - ( 24*60*60*1000L))+
                  ")";

              // Finds main-voyage destinations with download status 10 whose sku is used by no
              // other voyage passing voyageFilter. The subquery drops NULL and empty skus, which
              // also keeps NOT IN from rejecting every row because of a NULL. The caller closes
              // the cursor.
              c = dao.rawQuery("select distinct " +

                " ZDESTINATIONS.zidmtrip as ZDS_ZIDM," +
                "ZDESTINATIONS.zguidesku as ZGUIDE_SKU," +
                "voyage.zidmtrip as ZDESTINATIONS_ZVOYAGEID" +

                " from ZDESTINATIONS" +

                " LEFT JOIN ZVOYAGE  voyage ON ZDESTINATIONS.zvoyageid=voyage.zidmtrip"+

                " where " +

                " ZDESTINATIONS.ZDOWNLOADSTATUS==10"+
                " AND voyage.zidmtrip>0 AND voyage.zismain=1" +

                " AND ZDESTINATIONS.zguidesku!=-1" +
                " and ifnull(ZDESTINATIONS.zguidesku,'')!=''" +

                " and zdestinations.zguidesku not in (" +

                "  select distinct " +

                "zdestinations.zguidesku " +

                "  from zvoyage " +

                " left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip" +
                "  where " +
                " zvoyage.zidmtrip!= voyage.zidmtrip"
                +voyageFilter +
                " AND ZDESTINATIONS.zguidesku!=-1" +
                " and ifnull(ZDESTINATIONS.zguidesku,'')!=''" +
                " ) ", null

              );
            } catch (Throwable e) {
              AppUtils.logThrowable(e, false);
            }
            return c;
          }

      /**
       * Returns the package keys stored in ZSKPKG for one main-voyage destination.
       * importDestination writes them comma-joined, so splitting on "," restores them.
       */
      public static ArrayList<String> getPackageList(int idMtrip, BaseDao dao) {
            Cursor cursor = null;
            ArrayList<String> packages = new ArrayList<>();
            try {
              cursor = dao.rawQuery("select distinct " +
                " ZDESTINATIONS.ZSKPKG " +

                " from ZDESTINATIONS" +
                " LEFT JOIN ZVOYAGE ON ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip"+
                " where " +
                " ZDESTINATIONS.zidmtrip="+idMtrip+
                " AND zvoyage.zidmtrip>0 AND zvoyage.zismain=1" +
                " AND ifnull(ZDESTINATIONS.ZSKPKG,'')!='' ", null);

              // Every row is split and appended. DISTINCT applies to the whole string, so the same
              // key can appear more than once when separate rows hold different lists. On error
              // the keys gathered so far are returned.
              while (cursor != null && cursor.moveToNext()) {
                packages.addAll(Arrays.asList(cursor.getString(0).split(",")));
              }
            } catch (Throwable throwable) {
              AppUtils.logThrowable(throwable, false);
            } finally {
              AppUtils.closeCursor(cursor);
            }
            return packages;
          }

          public static String getVisitsByLocalId(BaseDao dao, String idLocal) {

            Cursor cursor = null;
            try {
              // sqlEscapeString quotes the id. A null idLocal becomes the text 'null' through
              // String.valueOf and so matches only that literal.
              cursor = dao.rawQuery("SELECT ZDESTINATIONS.zvisits FROM " +
                "zvoyage " +
                " left join ZDESTINATIONS on zvoyage.zidmtrip=zdestinations.zvoyageid " +
                " WHERE zvoyage.zismain=1" +
                " and ZDESTINATIONS.ZIDLOCAL="+ DatabaseUtils.sqlEscapeString(String.valueOf(idLocal)), null);
              if (cursor != null && cursor.moveToFirst()) {
                String visits = cursor.getString(0);
                if (visits != null) {
                  if (visits.length() > 2) return visits;
                }
              }
            } catch (Throwable throwable) {
              AppUtils.logThrowable(throwable, false);
            } finally {
              AppUtils.closeCursor(cursor);
            }
            return null;
          }

          /**
           * Runs dao.execute on zdestinations with no condition and only logs a failure. The
           * result then depends only on VoyageQueries.hasVoyages: when it is true,
           * GroupInfo.deleteAll is called and true returned.
           */
          public static boolean clearDestinations(BaseDao dao) {
            try {
              dao.execute("zdestinations", null);
            } catch (Throwable throwable) {
              AppUtils.logThrowable(throwable, false);
            }
            if (VoyageQueries.hasVoyages(dao)){
              GroupInfo.deleteAll(dao);
              return true;
            }
            return false;
          }

          public static void insertDayDestinations(BaseDao dao, int mVoyageMtripId, Date[] days, boolean hasDates,
                                                   int mainGuideMtripId, String travType) {
            // Nothing is written for undated voyages or a null day array.
            if (!hasDates || days==null) return;

            Cursor cursor = null;
            try {
              boolean isNew = "default_new".equalsIgnoreCase(travType);

              // Selects the visit day numbers in trips that are main trips of this voyage's
              // destinations, excluding days already held by a destination row. For types other
              // than 'default_new', only rows without a transport type count as covering a day.
              cursor = dao.rawQuery(

                " select distinct " +
                  "zvisit.zdaynumber " +
                  " from ztrip " +
                  " left join  zvisit on zvisit.ztrip=ztrip.z_pk " +
                  "  left join zdestinations on ztrip.zidshare=zdestinations.zmaintrip " +
                  " where zdestinations.zvoyageid="+mVoyageMtripId+
                  " and zvisit.zdaynumber not in ( " +
                  "select distinct zday  " +

                  " from zvoyage " +

                  " left join zdestinations on zvoyage.zidmtrip=zdestinations.zvoyageid " +

                  " where zvoyage.zidmtrip="+mVoyageMtripId
                + (isNew ? "" : " and ifnull(ztransport_type,'')==''") +
                  "  )", null);
              // One ContentValues is reused and cleared on each pass, so no key from one inserted
              // row leaks into the next.
              ContentValues values = new ContentValues();
              while (cursor!=null && cursor.moveToNext()){
                int i = cursor.getInt(0);

                // day numbers are 1-based indexes into days
                if (i<1 || (i-1)>=days.length) continue;
                values.clear();
                values.put("zvoyageid", mVoyageMtripId);

                values.put("ZDAY", i);
                values.put("ZDAYINTRIP", 1);

                // The row spans the whole calendar day: its start is the day instant, and its end
                // is that day passed through ceilToDay, both converted by toLocalTime.
                values.put("zstartdate", CommonUtils.toLocalTime(days[i - 1].getTime()));
                values.put("zenddate",  CommonUtils.toLocalTime(CommonUtils.ceilToDay(days[i - 1]).getTime()));

                values.put("ZMAINTRIP", mainGuideMtripId);

                // For 'default_new' voyages these filler rows are hidden (ZSHOWINDESTINATION=0),
                // so queryDestinationList, which joins only shown rows, does not list them.
                if (isNew){
                  values.put("ZSHOWINDESTINATION", 0);
                }else {
                  values.put("ZSHOWINDESTINATION", 1);
                }

                dao.insert("ZDESTINATIONS", values);
              }
            } catch (Exception e) {
              AppUtils.logThrowable(e, false);
            } finally {
              AppUtils.closeCursor(cursor);
            }

          }

          public static void importDestination(BaseDao dao, int mVoyageMtripId, AppPaths paths, ContentValues values, AppPreferences appPreferences,
                                               SimpleDateFormat sdf, SimpleDateFormat sdf2, SimpleDateFormat sdfIso, Date[] days, Date[] uniqueDays,
                                               boolean hasDates, int mainGuideMtripId, JSONObject rec, String travelType,
                                               ProgressCallback progress,
                                               SimpleDateFormat mSdf3, boolean showDestination) throws ParseException, JSONException {

            // 'default_new' controls per-day visibility and accommodation import; 'organized_trip'
            // changes how each day's end time is cut.
            boolean isNew = "default_new".equalsIgnoreCase(travelType);
            boolean isOrg = "organized_trip".equalsIgnoreCase(travelType);

            // rec must hold a "destinations" object; otherwise destination is null and the next
            // line throws a NullPointerException out of this method.
            JSONObject destination              = rec.optJSONObject("destinations");
            JSONArray accommodations            = destination.has("accommodations")? destination.optJSONArray("accommodations"):null;

            int id                              = destination.optInt("id");
            String sk                           = destination.optString("start_date");
            // The ISO start is cut to the start of its day and re-formatted with mSdf3. sdf2
            // below, and sdfIso in the per-day loop, must both be able to parse that mSdf3 text.
            String start_date                   = (!CommonUtils.isBlank(sk))? mSdf3.format(CommonUtils.startOfDayDate(sdfIso.parse(sk))) : sk;


            if (!CommonUtils.isBlank(start_date))
            values.put("zstartdate", sdf2.parse(start_date).getTime());

            boolean hasEnded = false;
            // Unlike start_date, end_date is kept as the raw server text.
            String end_date = destination.optString("end_date");

            if (!CommonUtils.isBlank(end_date)){
              long newStamp = sdf2.parse(end_date).getTime();
              values.put("zenddate", newStamp);
              Date lastDate = new Date(CommonUtils.convertTimeZone(newStamp, true));
              // hasEnded marks a destination whose converted end already lies before now; it
              // forces download status 1 below.
              if (lastDate.before(new Date())) hasEnded = true;
            }

            String createdAt = destination.optString("created_at");
            if (!CommonUtils.isBlank(createdAt)) values.put("zcreatedat", sdf2.parse(createdAt).getTime());

            String updatedAt = destination.optString("updated_at");
            if (!CommonUtils.isBlank(updatedAt)) values.put("ZUPDATEDAT", sdf2.parse(updatedAt).getTime());

            // A destination with neither date gets a Trip from Trip.createForShareId, and its
            // local id is stored as ZTRIPLOCAL.
            if (CommonUtils.isBlank(start_date) && CommonUtils.isBlank(end_date)){
              Trip trip = Trip.createForShareId(id, dao);
              values.put("ZTRIPLOCAL", trip.localId);
            }

            values.put("ZSTARTTIME", destination.optString("get_start_time"));
            values.put("ZENDTIME", destination.optString("get_end_time"));

            String name                             = destination.optString("name");
            values.put("ZCRUISEID", destination.optInt("from_cruise_id", 0));

            values.put("zname", name);
            values.put("zidmtrip", id);
            values.put("zuserid", destination.optString("user_id"));
            values.put("zvoyageid", mVoyageMtripId);
            values.put("zidentifier", destination.optString("identifier"));
            values.put("zisactive", destination.optInt("is_active"));

            // zvisits holds the raw guide_description text, which the getVisitsBy methods return
            // when longer than two characters.
            values.put("zvisits", destination.optString("guide_description"));

            if (destination.has("coordinate")){
              JSONObject jsonCoordinate = destination.optJSONObject("coordinate");
              if (jsonCoordinate!=null){
                // -500 lies outside every valid latitude and longitude, so it marks a missing
                // value. Coordinates are stored only when both are present.
                double latitud = jsonCoordinate.optDouble("latitude",-500);
                double longitud = jsonCoordinate.optDouble("longitude",-500);
                if (latitud!=-500 && longitud!=-500){
                  values.put("zlatitude", latitud );
                  values.put("zlongitude", longitud );
                }
              }
            }

            String skudKey = destination.optString("guide_sku");
            // A destination without a guide sku, or without a guide_id key, is treated as a
            // 'ghost_city': it gets no guide columns and no booking flags.
            boolean isGhostCity = CommonUtils.isBlank(skudKey) || (!destination.has("guide_id"));

            if (isGhostCity){
              values.put("zhasacco", 0 );
              values.put("zhaschecking", 0 );
              values.put("zhasbookairport", 0 );
              values.put("zguidesku", "ghost_city");
              // Only the first picture's image_path is kept, and only when the array holds an
              // object with that key.
              if (destination.has("guide_pictures")) {
                JSONArray pictures = destination.optJSONArray("guide_pictures");
                if (pictures != null && pictures.length() > 0) {
                  JSONObject picture = pictures.optJSONObject(0);
                  if (picture != null && picture.has("image_path")) {
                    values.put("ZPICTUREURI", picture.optString("image_path"));
                  }
                }
              }
              values.put("ZMAINTRIP", mainGuideMtripId);
            }else{
              Context appCtx = dao.appContext;
              // zhasacco is 1 only when an accommodations array is present and empty; a missing or
              // non-empty array gives 0.
              values.put("zhasacco", (accommodations!=null && accommodations.length()<=0)?1:0 );
              values.put("zhaschecking", 0 );
              values.put("zhasbookairport", 0 );

              values.put("zguideid", destination.optInt("guide_id"));
              values.put("zguidename", destination.optString("guide_name"));
              values.put("zguidesku", skudKey);
              values.put("zidlocal", destination.optString("id_local"));
              values.put("zistemplate", destination.optInt("is_template"));
              values.put("znbdays", destination.optInt("nb_days"));
              values.put("znbhours", destination.optInt("nb_hours"));
              values.put("znbminutes", destination.optInt("nb_minutes"));
              values.put("ZMAINTRIP", mainGuideMtripId);
              // The header image URL is derived from the guide sku through AppPaths and
              // GuideCatalog, not read from the JSON.
              values.put("ZPICTUREURI", GuideCatalog.resolveUrl(paths.withHeaderImage(skudKey), "graphics", appCtx));
            }

            // Each key whose value is an object is one package. Its box is stored, and the union
            // of all package boxes is stored for the destination. For example, latitude ranges
            // [10,20] and [15,30] give a destination box spanning [10,30].
            if (isGhostCity && destination.has("zentatec_packages")){
              JSONObject skopkgPackages = destination.optJSONObject("zentatec_packages");
              if (skopkgPackages!=null && skopkgPackages.length()>0){
                ArrayList<String> list = new ArrayList<>();
                try {
                  Iterator<String> iterator = skopkgPackages.keys();
                  //bounds of all packages
                  double MINLAT = 1000*10;
                  // The starting bounds lie outside any real coordinate, so the first package's
                  // box replaces them.
                  double MAXLAT = -1000*10;

                  double MINLON = 1000*10;
                  double MAXLON = -1000;
                  while (iterator.hasNext()){
                    String next = iterator.next();
                    JSONObject jsonBounds = skopkgPackages.optJSONObject(next);
                    if (jsonBounds==null) continue;
                    list.add(next);
                    BoundingBox boundingBox = new BoundingBox(jsonBounds);
                    MINLAT = Math.min(MINLAT, boundingBox.minLatitude);
                    MAXLAT = Math.max(MAXLAT, boundingBox.maxLatitude);

                    MINLON = Math.min(MINLON, boundingBox.minLongitude);
                    MAXLON = Math.max(MAXLON, boundingBox.maxLongitude);
                    BoundingBox.insertPackageBox(boundingBox, next, id, dao);
                  }
                  BoundingBox.insertDestination(new BoundingBox(MINLAT, MAXLAT, MINLON, MAXLON), id, dao);
                  // The comma-joined keys are what getPackageList later splits.
                  values.put("ZSKPKG", CommonUtils.joinWithComma(list));
                } catch (Exception e) {
                  AppUtils.logThrowable(e, false);
                }
              }
            }

            // Status 1 means shown or already ended, and 2 means pending, which
            // hasPendingDownloads looks for. A 'ghost_city' without a packages object, or with an
            // empty one, is overridden to 10, which queryGuideSkus skips and queryUnusedGuideSkus
            // selects.
            values.put("ZDOWNLOADSTATUS", (showDestination || hasEnded)?1:2 );
            if (isGhostCity){
              if (destination.has("zentatec_packages")){
                JSONObject skopkgPackages = destination.optJSONObject("zentatec_packages");
                if (skopkgPackages==null || skopkgPackages.length()<=0){
                  values.put("ZDOWNLOADSTATUS", 10 );
                }
              }else {
                values.put("ZDOWNLOADSTATUS", 10 );
              }
            }
            // Dated destinations become one row per calendar day; every other case inserts a
            // single row in the else branch.
            if (hasDates && !CommonUtils.isBlank(start_date) && !CommonUtils.isBlank(end_date) && days!=null && uniqueDays!=null){
              long longEndDate = sdfIso.parse(end_date).getTime();
              // The day count is inclusive: a start on the 4th and an end on the 6th give a
              // difference of 2, plus 1, so 3 days.
              int daysBetween = (int) CommonUtils.daysDifference(sdf2.parse(start_date).getTime(), sdf2.parse(end_date).getTime()) + 1;

              Calendar calendar = Calendar.getInstance();
              calendar.setTimeInMillis(sdfIso.parse(start_date).getTime());
              CommonUtils.truncateCalendarToDay(calendar);
              // days must be non-empty. Only calendar days between the first and last entry of
              // days are written; days outside that range only advance the calendar.
              long INITSTAMP = days[0].getTime();
              long ENDTSTAMP = days[days.length-1].getTime();

              for (int i=0; i<daysBetween && (progress==null || progress.isCancelled()); i++) {
                if(calendar.getTime().getTime()>=INITSTAMP && calendar.getTime().getTime()<=ENDTSTAMP){
                  values.put("zstartdate", CommonUtils.toLocalTime(calendar.getTime().getTime()));
                  // Organized trips use the earlier of the day's end and the destination's end,
                  // unless that is not after the day start, in which case the full day end is
                  // used. Other types always take the earlier of the two. For example, a last day
                  // ending at 14:00 stores 14:00, and earlier days store the day end.
                  if (isOrg){
                    Date endDate = CommonUtils.ceilToDay(calendar.getTime());
                    Date lastDate = new Date(Math.min(endDate.getTime(), longEndDate));
                    if (lastDate.after(calendar.getTime())){
                      values.put("zenddate",  CommonUtils.toLocalTime(lastDate.getTime()));
                    }else {
                      values.put("zenddate",  CommonUtils.toLocalTime(endDate.getTime()));
                    }
                  }else {
                    values.put("zenddate", CommonUtils.toLocalTime(Math.min(CommonUtils.ceilToDay(calendar.getTime()).getTime(), longEndDate)));
                  }
                  int day = findMatchingDayNumber(calendar.getTime(), uniqueDays);
                  // A date outside every unique day gets ZDAYINTRIP=0. ZDAY is 1 when the date is
                  // on or before the first unique day or there are none, and otherwise the last
                  // index. With three unique days, a later date gets ZDAY 3.
                  if (day<=0){
                    values.put("ZDAY", (uniqueDays.length>0 && calendar.getTime().getTime()<=uniqueDays[0].getTime()) || uniqueDays.length<=0?1:uniqueDays.length);
                    values.put("ZDAYINTRIP", 0);
                  }else {
                    values.put("ZDAY", day);
                    values.put("ZDAYINTRIP", 1);
                  }
                  // findDateIndex returns 0 both for the first day and for no match, so an
                  // unmatched date also gets ZDAYDESTINATION 1.
                  values.put("ZDAYDESTINATION", findDateIndex(calendar.getTime(), days)+1);

                  // For 'default_new' voyages only the first written day is shown, which pairs
                  // with the list query grouping those rows by destination id.
                  if (isNew) values.put("ZSHOWINDESTINATION", i==0?1:0);else
                  values.put("ZSHOWINDESTINATION", 1);
                  // values still holds every column put earlier, so each per-day row repeats the
                  // destination data and only the day columns change.
                  dao.insert("ZDESTINATIONS",values);
                  calendar.add(Calendar.DAY_OF_MONTH, 1);
                }else {
                  calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

              }
            }else {
              values.put("ZSHOWINDESTINATION", 1);
              dao.insert("ZDESTINATIONS",values);
            }

            // Existing 'Destination' translations are deleted only when the JSON carries a
            // guide_translations array, and are then replaced one per language.
            if (!isGhostCity) {
              JSONArray translationsArray = destination.optJSONArray("guide_translations");
              if (translationsArray!=null){
                deleteDestinationTranslations(dao, id);
                for (int i = 0; i < translationsArray.length() && (progress==null || progress.isCancelled()); i++) {
                  JSONObject jsonObject = translationsArray.optJSONObject(i);
                  if (jsonObject!=null){
                    insertTranslation(dao, jsonObject.optString("name"), jsonObject.optString("lang"), id);
                  }
                }
              }
            }

            // Accommodation rows inherit 'ghost_city' or the real sku, which also forms part of
            // the preference keys written in importAccommodations.
            String skkUg = isGhostCity ? "ghost_city" : skudKey;
            // Accommodations are imported only for 'default_new', 'default' or a blank travel
            // type.
            if (isNew || CommonUtils.isBlank(travelType) || "default".equalsIgnoreCase(travelType)) {
              importAccommodations(dao, mVoyageMtripId, values, appPreferences, sdf, mainGuideMtripId, skkUg, accommodations, id, progress);
            }
            // Runs for every destination; importSuggestedPois clears values before reusing it.
            importSuggestedPois(dao, values, destination, id);
          }

          /** 1-based index of the day containing the date, or 0 when none does. */
          private static int findMatchingDayNumber(Date timestamp, Date[] uniqueDays) {
            // A day covers the span from its stored instant to ceilToDay of it, inclusive, and the
            // first matching day wins. A null array gives 0.
            for (int i = 0; uniqueDays!=null && i < uniqueDays.length; i++) {
              if (CommonUtils.isBetweenInclusive(uniqueDays[i], CommonUtils.ceilToDay(uniqueDays[i]), timestamp)){
                return i + 1;
              }
            }
            return 0;
          }

          /**
           * Returns the 0-based position of the day containing stamp. For example, a date inside
           * days[2] gives 2, while a date in no day, or a null array, gives 0, the same as the
           * first day.
           */
          private static int findDateIndex(Date stamp, Date[] days) {
            for (int i = 0; days!=null && i < days.length; i++) {
              if (CommonUtils.isBetweenInclusive(days[i], CommonUtils.ceilToDay(days[i]), stamp)){
                return i;
              }
            }
            return 0;
          }

          /** Deletes the stored translations of a destination; returns true when the delete succeeded. */
          public static boolean deleteDestinationTranslations(BaseDao dao,int id) {
            // Non-positive ids are skipped. The result is whatever dao.execute reports for
            // removing this destination's 'Destination' rows, and false when it throws.
            if (id>0){
              try {
                if (dao.execute("ZTRANSLATION", "ZMODELID=" + id + " AND zmodeltype='Destination'")) return true;
              }catch (Throwable e){
                AppUtils.logThrowable(e, false);
              }
            }
            return false;
          }

          /**
           * Writes one 'Destination' name keyed by ZMODELID with ZMODELIDSHARE=-1, the form the
           * DESTINATIONTRANSLATION join in queryDestinationList matches on zmodelid.
           */
          private static boolean insertTranslation(BaseDao dao, String zname, String zlanguage, int modelID) {

            boolean result = false;
            ContentValues values = new ContentValues();
            try {
              values.put("zname", zname);
              values.put("zmodeltype", "Destination");
              values.put("ZMODELID", modelID);
              values.put("ZMODELIDSHARE", -1);
              values.put("zlanguage", zlanguage);
              // replaceOrThrow returns a row id, so a positive value means the row was written;
              // any exception leaves the result false.
              result = dao.replaceOrThrow("ZTRANSLATION", values) > 0;
            } catch (Throwable throwable) {
              AppUtils.logThrowable(throwable, false);
            } finally {
              values.clear();
            }
            return result;
          }

          private static void importAccommodations(
            BaseDao dao, int mVoyageMtripId, ContentValues values,
            AppPreferences appPreferences, SimpleDateFormat sdf, int mainGuideMtripId,
            String skkUg, JSONArray accommodations, int dest_id,
            ProgressCallback progress)
            throws ParseException, JSONException {

            // Accommodation.importAccommodations runs first with the same array. The loop below
            // additionally stores each accommodation as a ZDESTINATIONS row.
            Accommodation.importAccommodations(
              dest_id, mVoyageMtripId, mainGuideMtripId,
              accommodations, sdf, progress, dao);

            JSONObject userPoiJson = new JSONObject();
            JSONObject accoJson = new JSONObject();
            // Each accommodation row gets the destination's id as zidmtrip, ZISACCOMMODATION=1 and
            // its own id as ZIDMTRIPACCOMMODATION. queryDestinationList uses ZIDMTRIPACCOMMODATION
            // to look up transport options.
            for (int m = 0; accommodations != null && m < accommodations.length() && (progress==null || progress.isCancelled()); m++) {
              JSONObject accomObjUg = accommodations.optJSONObject(m);
              if (accomObjUg!=null){

                // Clearing drops every destination column left from importDestination, so
                // accommodation rows carry only the keys put here.
                values.clear();

                values.put("zuserid", accomObjUg.optString("creator_id"));
                values.put("zidmtrip", dest_id);

                String startDateAcc = accomObjUg.optString("start_date");
                if (!CommonUtils.isBlank(startDateAcc))
                values.put("zstartdate", sdf.parse(startDateAcc).getTime());
                String accommodationEnd = accomObjUg.optString("end_date");
                if (!CommonUtils.isBlank(accommodationEnd))
                values.put("zenddate", sdf.parse(accommodationEnd).getTime());

                final String ID_POI = "poi_id";
                final String ID_USER_POI = "user_poi_id";
                String NAME = "name";

                int poiId = accomObjUg.optInt(ID_POI);
                int userPoiId = accomObjUg.optInt(ID_USER_POI);

                // Two maps are built: user POI id to accommodation id, and the reverse. A missing
                // user_poi_id reads as 0, so several such accommodations share the key "0" and the
                // last one wins.
                userPoiJson.put(String.valueOf(userPoiId), accomObjUg.optInt("id"));
                accoJson.put("" + accomObjUg.optInt("id"), userPoiId);
                if (poiId>0) values.put("ZPOI_ID", poiId );
                if (userPoiId>0) values.put("ZUSER_POI", userPoiId );
                values.put("zname", accomObjUg.optString(NAME) );
                values.put("zvoyageid", mVoyageMtripId );
                values.put("zguidesku", skkUg );
                values.put("ZMAINTRIP", mainGuideMtripId );
                values.put("ZSHOWINDESTINATION", 1 );
                values.put("ZISACCOMMODATION", 1 );
                values.put("ZIDMTRIPACCOMMODATION", accomObjUg.optInt("id") );
                dao.insert("ZDESTINATIONS", values);

                if (accomObjUg.has("translations")){
                  JSONObject jsonTrans = accomObjUg.optJSONObject("translations");
                  if (jsonTrans!=null){
                    Iterator<String> iterator = jsonTrans.keys();
                    while (iterator!=null && iterator.hasNext() && (progress==null || progress.isCancelled())){

                      String language = iterator.next();
                      String value = jsonTrans.optString(language);

                      try {
                        values.clear();
                        values.put("zname", value);
                        // Translated names go to the catalogue POI (ZMODELID) when poi_id is
                        // positive, and otherwise to the user POI (ZMODELIDSHARE). With neither,
                        // only name, language and the cleared values are written.
                        if (poiId>0){
                          values.put("zmodeltype", "poi");
                          values.put("ZMODELID", poiId);
                          values.put("ZMODELIDSHARE", -1);
                        }else if(userPoiId>0){
                          values.put("zmodeltype", "poi");
                          values.put("ZMODELID", -1);
                          values.put("ZMODELIDSHARE", userPoiId);
                        }
                        values.put("zlanguage", language);
                        dao.replaceOrThrow("ZTRANSLATION", values);
                      } catch (Throwable throwable) {
                        AppUtils.logThrowable(throwable, false);
                      }

                    }
                  }

                }

              }

            }
            // Both maps are saved even when no accommodation was read, as "{}". For sku
            // 'ghost_city' and destination 42 the first key is
            // HACK_ACCO_ID_RELATION_POI_ghost_city_42.
            appPreferences.putString("HACK_ACCO_ID_RELATION_POI_"+skkUg+"_"+dest_id, userPoiJson.toString());
            appPreferences.putString("HACK_ACCO_ID_RELATION_POI2_"+skkUg+"_"+dest_id, accoJson.toString());

          }

          /**
           * Writes the suggested tag to ZTAGTRAVEL and links each of its POIs to the destination
           * in ZMODELTRAVELTAG. A suggested_pois value that is not an object throws when it is
           * read and is only logged.
           */
          private static void importSuggestedPois(BaseDao dao, ContentValues values, JSONObject destination, int dest_id) {
            if (destination.has("suggested_pois")){
              try {
                values.clear();
                JSONObject tagJson = destination.optJSONObject("suggested_pois");
                JSONObject tagObject = tagJson.optJSONObject("tag");
                if (tagObject!=null){
                  values.put("zname", tagObject.optString("name"));
                  values.put("ZSKU", tagObject.optString("product_sku"));
                  // A 'prod' tag stores its id as zidmtrip; any other type stores it as zidshare.
                  if ("prod".equalsIgnoreCase(tagObject.optString("type"))){
                    values.put("zidmtrip", tagObject.optInt("id"));
                  }else {
                    values.put("zidshare", tagObject.optInt("id"));
                  }

                  dao.replace("ZTAGTRAVEL", values);
                }
                values.clear();
                // -1 when there is no tag object, so links are rebuilt only for a tag with a
                // positive id.
                int tagIdmtrip = (tagObject!=null)?tagObject.optInt("id"):-1;
                if (tagIdmtrip>0){
                  // The destination's old links are removed before the new ones are written, so a
                  // re-import does not leave stale POI links.
                  dao.execute("ZMODELTRAVELTAG", "ZDESTINATIONID="+dest_id);
                  try {
                    JSONArray jsonPoiArray = tagJson.optJSONArray("pois");
                    values.put("ZMODELTYPE", "poi");
                    values.put("ztag", tagIdmtrip);
                    values.put("ZDESTINATIONID", dest_id);
                    // The model type, tag and destination keys stay in values across iterations;
                    // only the two POI ids change for each row.
                    for (int j = 0; (jsonPoiArray!=null && j < jsonPoiArray.length()); j++) {
                      JSONObject jsonPoiItem = jsonPoiArray.optJSONObject(j);
                      values.put("ZMODELIDSHARE", jsonPoiItem.optInt("user_poi_id"));
                      values.put("ZMODELID", jsonPoiItem.optInt("id"));
                      dao.replace("ZMODELTRAVELTAG", values);
                    }
                  }catch (Exception e){
                    AppUtils.logThrowable(e, false);
                  }
                }
              }catch (Exception e){
                AppUtils.logThrowable(e, false);
              }
            }
          }

          /**
           * Imports a single flight destination from json and returns its arrival time.
           */
          public static long importFlight(
            TripDao db, int id, ContentValues values, SimpleDateFormat sdf, SimpleDateFormat mSdfIso, SimpleDateFormat sdf2, Date[] days, boolean hasDates,
            int mainGuideMtripId, ArrayList<String> languageKeys,
            long stamp,JSONObject rec, ProgressCallback progress, JSONObject destination, int uniqueDayIndex
          ) throws ParseException, JSONException {
            // The layover wait is the next departure (estimated, else scheduled) minus stamp, in
            // milliseconds. For example, a 15:00 departure and a stamp of 13:30 store 5,400,000.
            // Nothing is stored when stamp is not positive or parsing fails.
            if (destination.optBoolean("to_layover") && stamp>0) {
              String first = destination.optString("estimated_departure");
              String seco = destination.optString("departure");
              long res = parseFirstTime(sdf, first, seco);
              if (res>0){
                values.put("ZTO_LAYOVER_REMAINING_TIME", res - stamp);
              }
            }
            // ZISLINKED=1 marks a tracked flight; the list query's ZHAS_AT_LEASE_ONE_FLIGHT counts
            // only such Plane rows whose end is not yet past.
            values.put("ZISLINKED", destination.optBoolean("is_tracked") ? 1 : 0);
            String arrival = destination.optString("estimated_arrival");
            String scheduledArrival = destination.optString("arrival");

            // This is the value returned: the estimated arrival if present, otherwise the
            // scheduled one, and -1 when both are blank or the first present one fails to parse.
            long timestampFilter = parseFirstTime(sdf, arrival, scheduledArrival);

            values.put("Z_IS_CHECKING_HIDDEN", 0);
            values.put("Z_IS_AIRPORT_TRANSFER_HIDDEN", 0);

            String key = destination.optString("estimated_departure");
            key = (CommonUtils.isBlank(key)) ? destination.optString("departure") : key;
            String airline = destination.optString("airline_company");
            String timezoneRegion = null;
            JSONObject jsonDepartureAirport = destination.optJSONObject("transport_departure_airport");
            if (jsonDepartureAirport!=null){
              String departureIata = jsonDepartureAirport.optString("iata");
              if (!CommonUtils.isBlank(departureIata)){
                values.put("ZDEPARTURE_IATA", departureIata);
              }
              timezoneRegion = jsonDepartureAirport.optString("time_zone_region_name");
            }

            // The caller's sdf2 is switched to the departure airport's zone, or to GMT when none
            // is given, and it keeps that zone after this method returns. An unknown zone id also
            // gives GMT under TimeZone.getTimeZone.
            if (!CommonUtils.isBlank(timezoneRegion)){
              sdf2.setTimeZone(TimeZone.getTimeZone(timezoneRegion));
            }else {
              sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
            }

            if (!CommonUtils.isBlank(key)) {
              // The same departure text is stored twice: as an instant in the airport's zone
              // (zstartdate_tzr, used by queryNextFlight) and as parsed by sdf (zstartdate).
              values.put("zstartdate_tzr", sdf2.parse(key).getTime());
              values.put("zstartdate", sdf.parse(key).getTime());
              // A layover flight with a positive uniqueDayIndex takes that day directly.
              // Otherwise, for dated voyages, the day comes from findDayOfDate, which can yield 0
              // before the first day or days.length+1 after the last.
              if (destination.optBoolean("to_layover") && uniqueDayIndex>0){
                values.put("ZDAY", uniqueDayIndex);
                values.put("ZDAYDESTINATION", uniqueDayIndex);
                values.put("ZDAYINTRIP", 1);
              }else if (hasDates) {
                int unDaysIndex = findDayOfDate(mSdfIso.parse(key), days);
                values.put("ZDAY", unDaysIndex);
                values.put("ZDAYDESTINATION", unDaysIndex);
                values.put("ZDAYINTRIP", 1);
              }
            }

            // The end date uses the scheduled arrival only, while the return value prefers the
            // estimated one.
            key = destination.optString("arrival");
            if (!CommonUtils.isBlank(key)) {
              values.put("zenddate", sdf.parse(key).getTime());
            }

            if (destination.optBoolean("departure_has_time"))
              {
                values.put("ZDEPARTURE_HAS_TIME", 1);
            } else {
              values.put("ZDEPARTURE_HAS_TIME", 0);
            }

            values.put("ZTRANSPORT_TYPE", destination.optString("transport_type"));
            values.put("ZDEPARTURE_CITY", destination.optString("departure_city"));
            values.put("ZARRIVAL_CITY", destination.optString("arrival_city"));

            int idShare = destination.optInt("id");
            values.put("zidmtrip", idShare);
            // The caller's destination JSON is changed here: the creator id is added before the
            // whole object is saved as zvisits.
            destination.put("hk_and_creator_id", rec.optInt("creator_id"));
            values.put("zvoyageid", id);

            values.put("zvisits", destination.toString());

            if (!CommonUtils.isBlank(airline))
            values.put("ZAIRLINE_COMPANY", airline);

            JSONObject jsonArrivalAirport = destination.optJSONObject("transport_arrival_airport");
            if (jsonArrivalAirport!=null){
              key = jsonArrivalAirport.optString("iata");
              if (!CommonUtils.isBlank(key))
              values.put("ZARRIVAL_IATA", key);
            }

            // Check-in is offered only when the flight does not lead into a layover, and airport
            // booking only when it does not come out of one.
            boolean toLayover = destination.has("to_layover") && destination.optBoolean("to_layover");
            values.put("zhaschecking", toLayover?0:1);
            boolean fromLayover = destination.has("from_layover") && destination.optBoolean("from_layover");
            values.put("zhasbookairport", fromLayover?0:1);
            values.put("ZMAINTRIP", mainGuideMtripId);
            values.put("ZSHOWINDESTINATION", 1);

            db.insert("ZDESTINATIONS", values);
              if (destination.has("transport_airline_check_in_links")) {
                // The just-inserted row's local key is looked up by server id so that check-in
                // links can reference it.
                int idLocalDestination = db.findPkByMtripId(idShare, "ZDESTINATIONS");
                JSONObject links = destination.optJSONObject("transport_airline_check_in_links");
                if (links!=null && links.length()>0){

                  Iterator<String> keys = links.keys();
                  ArrayList<String> auxList = new ArrayList<>();
                  while (keys!=null && keys.hasNext() && (progress==null || progress.isCancelled())){
                    String language = keys.next();
                    auxList.add(language);
                    AirlineDao.insertAirline(db, links.optString(language), idLocalDestination, language);
                  }

                  // languages without their own link fall back to the Spanish or English one
                  for (String language : languageKeys) {
                    // Languages that already got their own link are skipped. For the rest, an 'es'
                    // link is preferred and an 'en' link is used only when 'es' is absent.
                    if (progress!=null && !progress.isCancelled() || auxList.contains(language)) continue;
                    if(links.has("es")){
                      AirlineDao.insertAirline(db, links.optString("es"), idLocalDestination, language);
                      continue;
                    }
                    if(links.has("en")){
                      AirlineDao.insertAirline(db, links.optString("en"), idLocalDestination, language);
                    }
                  }
                }
              }

            return timestampFilter;
          }

          /**
           * Only the first non-blank text is parsed: a present but unparseable estimated value
           * returns -1 without trying the fallback.
           */
          public static long parseFirstTime(SimpleDateFormat sdf, String estimated_departure, String fallback) {
            long res = -1;
            try {
              boolean first = !CommonUtils.isBlank(estimated_departure);
              boolean second = !CommonUtils.isBlank(fallback);
              if (first){
                res = sdf.parse(estimated_departure).getTime();
              }else if (second){
                res = sdf.parse(fallback).getTime();
              }
            } catch (ParseException e) {
              AppUtils.logThrowable(e, false);
            }
            return res;
          }

          /**
           * 1-based index of the day containing the date; 0 when it lies before the first day,
           * days.length + 1 when after the last one, and 1 when there are no days.
           */
          public static int findDayOfDate(Date timestamp, Date[] uniqueDays) {
            // Same inclusive day test as findMatchingDayNumber. For example, with three days, a
            // date after them gives 4, and a null array gives 1.
            for (int i = 0; uniqueDays!=null && i < uniqueDays.length; i++) {
              if (CommonUtils.isBetweenInclusive(uniqueDays[i], CommonUtils.ceilToDay(uniqueDays[i]), timestamp)){
                return i + 1;
              }
            }
            if (uniqueDays!=null && uniqueDays.length>0){
              if (timestamp.before( uniqueDays[0] ))return 0;
              return uniqueDays.length+1;
            }else {
              return 1;
            }

          }

          /**
           * Returns true when a main-voyage destination with download status 2 has a real guide
           * sku or a package list.
           */
          public static boolean hasPendingDownloads(BaseDao dao) {

            Cursor cursor = null;
            boolean resp = false;
            try {
              // AND binds tighter than OR here, so a row qualifies through a real sku or through a
              // non-empty ZSKPKG.
              cursor = dao.rawQuery("select distinct " +
                " ZDESTINATIONS.zidmtrip " +

                " from ZDESTINATIONS" +
                " LEFT JOIN ZVOYAGE ON ZDESTINATIONS" + ".zvoyageid=zvoyage.zidmtrip"+
                " where " +
                " ZDESTINATIONS.ZDOWNLOADSTATUS==2" +
                " AND zvoyage.zidmtrip>0 AND zvoyage.zismain=1" +
                " AND (" +
                "  ZDESTINATIONS.zguidesku!=-1" +
                " AND ifnull(ZDESTINATIONS.zguidesku,'')!='' " +
                " OR ifnull(ZDESTINATIONS.ZSKPKG,'')!='' "+
                " ) ", null
              );

              if (cursor == null || !cursor.moveToFirst()) {
                return false;
              }
              // The selected id is positive for a stored destination; only the first row is
              // checked.
              resp = cursor.getInt(0)>0;

            } catch (Exception e) {
              AppUtils.logThrowable(e, false);
              return false;
            } finally {
              AppUtils.closeCursor(cursor);
            }
            return resp;
          }

  /**
   * days must not be null. Its first entry is used only when the array holds at least two entries
   * and that entry is not blank. Otherwise the label is the R.string.Day text followed by the
   * number, upper-cased with the default locale.
   */
  public static String formatDayLabel(String[] days, int dayNumber, Context context) {
    if(days.length > 1 && !CommonUtils.isBlank(days[0])){
      return days[0];
    } else {
      return String.format("%s %d", context.getString(R.string.Day), dayNumber).toUpperCase();
    }
  }

  public static long getLayoverEndTime(BaseDao dao) {
		Cursor cursor = null;
		try {
			// Finds the first (by z_pk) shown Plane row of the main voyage whose arrival IATA
			// equals the departure IATA of the earliest-starting Plane row, that is, the flight
			// arriving back at the first departure airport.
			cursor = dao.rawQuery("  select " +
				" zdestinations.zenddate from zvoyage LEFT JOIN ZDESTINATIONS ON " +
				"ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip AND ZDESTINATIONS.ZSHOWINDESTINATION=1 " +
				"      where zvoyage.zidmtrip>0  AND zvoyage.zismain=1 "+
				"    AND zdestinations. ztransport_type='Plane' " +
				" and zdestinations.zarrival_iata=" +
				"(   select " +
				"zdestinations.zdeparture_iata " +
				" from zvoyage LEFT JOIN ZDESTINATIONS ON ZDESTINATIONS.zvoyageid=zvoyage" +
				".zidmtrip AND ZDESTINATIONS.ZSHOWINDESTINATION=1 " +
				"     where zvoyage.zidmtrip>0  AND zvoyage.zismain=1 "+
				"    AND zdestinations. ztransport_type='Plane' " +
				" ORDER BY   zdestinations.zstartdate asc " +
				"limit 1" +
				"  ) " +
				"  ORDER BY   zdestinations.z_pk asc " +
				" limit 1 ", null);
			if (cursor == null || !cursor.moveToFirst()) {
				return -1;
			}
			// The arrival is converted like other stored instants, then one hour is added. For
			// example, an 18:00 arrival returns 19:00; no match or an error returns -1.
			long last = CommonUtils.convertTimeZone(cursor.getLong(0), true);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(last);
			c.add(Calendar.HOUR_OF_DAY, 1);
			return c.getTimeInMillis();
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return -1;
		} finally {
      AppUtils.closeCursor(cursor);
		}
	}

}
