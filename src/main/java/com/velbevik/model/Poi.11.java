package com.velbevik.model;

import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.Tracer;
import java.util.Date;

/**
 * Map item for one point of interest, filled field by field from a single joined query row.
 * Several fields carry values that do not match their names; see loadPoi.
 */
public class Poi extends org.mapsforge.a.a.a_2 {
	public int dbId;
	public String name;
	public String address;
	public String municipality;
	public String category;
	public float rating = 1.0F;
	public String noteText;
	public String code;
	public String label;
	public String cityName;
	public int poiId;
	public int cityId;
	public int pictureId;
	public String picture;
	public String extraInfo;
	public String phone;
	public String analyticsCategoryName;
	public boolean hasRoute;
	public int categoryId;
	public String categoryName;
	public boolean favorite;
	public boolean usedInTrip;
	public boolean visited;
	public String symbol;
	public boolean hasReview;
	public boolean closedToday;
	public double duration;
	public boolean hasLink;
	public boolean hasNearby;
	public boolean hasTourPass;
	public boolean flagged;
	public int numberOfVotes;
	public String homepage;
	public boolean showRating = true;
	public int numberOfRooms;
	public int bookingId;
	public int priceRange;
	public int shareId;
	public int shareUserId;
	public String cityAreaName;
	public String bookingUrl;
	public int creatorId;
	public String guideName;
	public int subjectId;
	public int mainColor;
	public String street;
	public String houseNumber;
	public String localId;
	public String email;
	public String email2;
	public int index;

    /**
     * Immutable pair of a boolean and the date it applies to.
     */
    public static final class DatedFlag{

   	    final boolean flag;
	    final Date date;

	    public DatedFlag(boolean flag, Date date)
	    {
            this.flag = flag;
	        this.date = date;
        }

    }


    /** Loads the POI with the given primary key, or null if it is missing or the query fails. */
    public static Poi loadPoi(int poiId, int periodType, final BaseDao con){

            new Tracer((byte) 0);

            Cursor cursor = null;

            try {

                // Subquery listing the names of POIs linked as nearby to this one, within the same
                // city. It uses the translated name when one exists and skips empty names. The
                // names are sorted and comma-joined, and the result is used as transport info when
                // no metro description exists.
                String subQueryTransport = " (  SELECT GROUP_CONCAT( ZA_ZNAME,',') FROM (  SELECT " + PoiQueryColumns.coalesceColumn("NBPOI.ZNAME", "NBPOI.zname") +
                " AS ZA_ZNAME FROM znearbypoi "

                + SqlJoins.leftJoinPoiTranslation("znearbypoi.ZNEARBYZPOI")
                + " LEFT JOIN ZPOI NBPOI ON NBPOI.ZIDMTRIP=znearbypoi.ZNEARBYZPOI WHERE NBPOI.zcity=city.zidmtrip " +
                " AND znearbypoi.ZPOI=ZPOI.zidmtrip "+
                " AND ifnull(ZA_ZNAME,'')!='' " +
                " ORDER BY ZA_ZNAME ) ) AS ZA_TRANSPORT_INFO ";

                // itemLimit sets the size of the nearby search box below.
                AppState state = AppState.getState(con.appContext);
                // This is the half-width, in degrees, of the square searched for nearby POIs
                // around this POI's latitude and longitude. For example, an itemLimit of 100 gives
                // 0.00001 * 100 = 0.001, so the box spans ±0.001° on each axis.
                double delta = 0.00001 * state.itemLimit;

                // The query has no GROUP BY but uses a GROUP_CONCAT aggregate for the address.
                // Because of that aggregate, all joined rows (pictures, descriptions,
                // translations) collapse into one result row. When periodType > 0, the visit
                // subqueries match that period type; otherwise they use the main trip's current
                // period.
                String sql = " SELECT " +
                        " POITRANSLATION.ZNAME AS ZA_ZNAME_TRADUCTION " +
                        ", "+
                        " (select ZTEXTHTML FROM ZDESCRIPTION " +
                        " WHERE ZDESCRIPTION.ZPOI=ZPOI.zidmtrip " +
                        " AND ZDESCRIPTION.zsubject = 'transport_metro') " +
                        " AS TRANSPORT_METRO "+
                        ", " + subQueryTransport+
                        ", " + SqlJoins.pictureIdColumns() + " AS ZA_ZPICTURE_IDMTRIP, " +
                        "ZPOI.Z_PK AS _id " +
                        ",ZPOI.ZIDMTRIP AS ZA_ZIDMTRIP " +
                        ",ZPOI.ZLATITUDE AS ZA_ZLATITUDE " +
                        ",ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE " +
                        ",ZPOI.ZRATING AS ZA_ZRATING " +
                        ",ZPOI.ZNAME AS ZA_ZNAME " +
                        "," + SqlJoins.defaultPictureFilenameColumns() + " AS ZA_ZPICTURE" +
                        ",ZCATEGORY.ZIDMTRIP AS ZA_ZCATEGORY_ZIDMTRIP " +
                        ",ZPOI.ZSTREET AS ZA_ZSTREET " +
                        ",ZPOI.ZHOUSENO AS ZA_ZHOUSE_NUMBER " +
                        ", "+CategoryLookup.categoryNameColumn()+
                        ","+
                        " GROUP_CONCAT( case when ifnull(ZPOI.ZHOUSENO,'')!='' and trim(ZPOI.ZHOUSENO) != 'null' then ZPOI.ZHOUSENO else '' end "+
                        " ||' '||"+
                        " case when ifnull(ZPOI.ZSTREET,'')!='' and trim(ZPOI.ZSTREET) != 'null' then ZPOI.ZSTREET else '' end,'' ) "+
                        " AS ZA_ZADDRESS_PATERN"+
                        ",ZPOI.ZFAVORITE AS ZA_ZFAVORITE " +
                        ",ZPOI.ZPHONE AS ZA_ZPHONE " +
                        ",ZPOI.ZADDRESS AS ZA_ZADDRESS " +
                        ",ZPOI.ZHOMEPAGE AS ZA_ZHOMEPAGE " +
                        ",ZPOI.ZMUNICIPALITY AS ZA_ZMUNICIPALITY " +
                        ",ZPOI.ZEMAIL AS ZA_ZEMAIL " +
                        ",ZSUBJECT.ZIDMTRIP AS  ZSUBJECT_ZIDMTRIP" +
                        ",ZPOI.ZNUMBEROFVOTES AS ZA_ZNUMBEROFVOTES "+
                        ",ZPOI.ZNUMBEROFROOMS AS ZA_ZNUMBEROFROOMS "+
                        ",ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID "+
						",ZPOI.ZPRICERANGE AS ZA_ZPRICERANGE "+
                        "," +
                        "ZSUBJECT.ZSYMBOL AS ZSYMBOL , "+
                        "zsubject.zcolor AS ZA_MAINCOLOR " +
                        ",ZSUBJECTCONFITEM.ZSHOW_RATING AS ZSHOW_RATING " +
                        ",ZSUBJECT.ZTYPE AS ZTYPE,ZPOI.ZIDSHARE AS ZA_ZIDSHARE " +
                        ",ZPOI.ZDURATION AS ZA_ZDURATION " +
                        "," +
                        " coalesce( zhoteldescription.ZBODY " +
                        ",(select zhoteldescription.ZBODY "+
						" FROM zhoteldescription "+
						" WHERE zhoteldescription.zlanguage=LANGUAGEDEFAULT.ZCODE "+
						" AND ZPOI.ZIDMTRIP=zhoteldescription.ZPOI "+
						") "+
						" ) "+
                        "AS DESCRIPTION_HOTEL "+
                        ", (select zvisit.zcomments FROM zvisit " +
                        "WHERE  zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER " +
                        "AND "+(
							periodType>0 ? " zvisit.ZPERIODTYPE= "+String.valueOf(periodType) : " zvisit.ZPERIODTYPE=ztrip.ZCURRENTPERIOD "
						)+" AND ZTRIP.zisactive=1 " +
                        "AND  case WHEN ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI " +
                        "ELSE  case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare  " +
                        "ELSE ZPOI.zidlocal=ZVISIT.zpoiidlocal  END  END  LIMIT 1 ) AS visit_comment "+
						", (select zvisit.ZBOOKING_URL " +
						"FROM zvisit " +
						"WHERE  zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER  and zvisit.ZISOPTIONEL=1  and ifnull(zvisit.ZBOOKING_URL,'')!='' "+
						(
							periodType>0 ? " AND zvisit.ZPERIODTYPE= "+String.valueOf(periodType) :" AND zvisit.ZPERIODTYPE=ztrip.ZCURRENTPERIOD "
						)+
						" AND ZTRIP.zisactive=1 " +
						"AND  case WHEN ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI " +
						"ELSE  case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare  " +
						"ELSE ZPOI.zidlocal=ZVISIT.zpoiidlocal  END  END  LIMIT 1 ) AS visit_booking_url "+
                        ", coalesce(ZDESCRIPTION_POI.ZTEXTHTML " +
                        ",(select ZDESCRIPTION.ZTEXTHTML " +
                        " FROM ZDESCRIPTION  " +
                        "WHERE  ZPOI.zidmtrip>0 " +
                        "and ZPOI.zidmtrip=ZDESCRIPTION.ZPOI  " +
                        "AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  " +
                        ") ) AS ZDESCRIPTION_POI_ZTEXTHTML "+
                        ", coalesce(ZDESCRIPTION_POISHARE.ZTEXTHTML, " +
                        "(select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  " +
                        "WHERE  ZPOI.zidshare>0 " +
                        "and ZPOI.zidshare=ZDESCRIPTION.ZPOIIDSHARE " +
                        " AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  " +
                        ") ) AS ZDESCRIPTION_POISHARE_ZTEXTHTML "+
                        ", coalesce(ZDESCRIPTION_POILOCAL.ZTEXTHTML, " +
                        "(select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  " +
                        "WHERE  ifnull(ZPOI.zidlocal,'')!='' " +
                        "and ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  " +
                        ") ) AS ZDESCRIPTION_POILOCAL_ZTEXTHTML "+
                        ", (select ZREVIEW.Z_PK FROM ZREVIEW " +
						"WHERE  ZREVIEW.ZPOI=ZPOI.ZIDMTRIP " +
                        "AND ZREVIEW.zname!='me' " +
                        "LIMIT 1 ) AS ZA_HAS_REVIEW "+
                         ", (SELECT count(Z_PK ) FROM zpicture " +
                        "WHERE " +
                        " (ZPOI.zidmtrip>0 AND ZPOI=ZPOI.zidmtrip) " +
                        " OR (ZPOI.zidshare>0 AND zpoiidshare=ZPOI.zidshare) " +
                        " OR (ifnull(ZPOI.zidlocal,'')!='' AND zpoiidlocal=ZPOI.zidlocal) " +
                        " ) as ZA_HAS_MORE_THAN_ONE_PIC "+
                        ", (select ZPICTURE.ZIMAGEFILENAME FROM ZPOI POI_I " +
                        "LEFT JOIN zpicture ON zpicture.ZPOI=POI_I.ZIDMTRIP WHERE  POI_I.zcity=city.zidmtrip  " +
                        "AND ifnull( zpicture.ZIMAGEFILENAME , '') != '' AND POI_I.ZIDMTRIP !=ZPOI.ZIDMTRIP LIMIT 5,1) " +
                        "AS ZA_ZPICTURE_RANDOM , (select zperiodtype.zidmtrip FROM ZPERIODTYPESUBJECT " +
                        "LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=ZPERIODTYPESUBJECT.zperiodtype " +
						"WHERE  zsubject.zidmtrip=ZPERIODTYPESUBJECT.zsubject LIMIT 1) AS ZA_HAS_VALID_PERIOD, " +
                        "(select ZVISIT.ZCREATORID FROM zvisit " +
                        "LEFT JOIN ztrip ON ztrip.z_pk=zvisit.ztrip  " +
                        "WHERE  zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER  " +
                        "AND zvisit.zperiodType=ztrip.ZCURRENTPERIOD  AND ZTRIP.zisactive=1 AND ZTRIP.ZISTEMPLATE!=1 " +
                        "AND  case WHEN ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI " +
                        "ELSE  case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare  " +
                        "ELSE ZPOI.zidlocal=ZVISIT.zpoiidlocal  END  END  order by ztrip.zismain DESC  " +
                        "LIMIT 1 ) AS  ZVISIT_ZCREATORID, "+
                        "(select zvisit.Z_PK FROM zvisit " +
                        "LEFT JOIN ztrip ON ztrip.z_pk=zvisit.ztrip  " +
                        "WHERE  zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER " +
                        " AND zvisit.zperiodType=ztrip.ZCURRENTPERIOD  " +
                        "AND ZTRIP.zisactive=1 AND ZTRIP.ZISTEMPLATE!=1 AND  case WHEN ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI " +
                        "ELSE  case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare  " +
                        "ELSE ZPOI.zidlocal=ZVISIT.zpoiidlocal  END  END " +
                        " order by ztrip.zismain DESC  " +
                        "LIMIT 1 ) AS ZA_ZUSEDINTRIP " +
                        ",(select ZPOIVISIT.z_pk FROM ZPOIVISIT " +
                        "LEFT JOIN ztrip ON ztrip.z_pk=ZPOIVISIT.ztrip  " +
                        "WHERE  ztrip.ZISACTIVE=1 AND ZPOIVISIT.ZPOI=ZPOI.z_pk " +
                        " AND ZPOIVISIT.zvisited=1 order by ztrip.zismain DESC  " +
                        "LIMIT 1 ) AS ZPOIVISIT_ZVISITED " +
                        ",(select ZSOURCE.zurl " +
                        "FROM zsource " +
                        "LEFT JOIN ZSOURCECONFITEM ON zsource.ZSOURCETYPE=ZSOURCECONFITEM.ZSOURCETYPE " +
                        "LEFT JOIN ZSOURCETYPE ON ZSOURCECONFITEM.ZSOURCETYPE=ZSOURCETYPE.ZIDMTRIP " +
                        "WHERE  ZSOURCECONFITEM.zsourceconf=zguide.zsourceconf " +
                        "AND ZSOURCETYPE.zvisible=1 " +
                        "AND ZSOURCETYPE.zname='yelp' AND (ZSOURCE.ZMODELTYPE='poi' AND ZSOURCE.ZMODELID=ZPOI.zidmtrip) " +
                        "LIMIT 1 ) AS ZA_HAS_YELP " +
                        ", (select POI_I.z_pk FROM Zsubject " +
                        " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " +
                        " LEFT JOIN Zpoi POI_I ON POI_I.zsubject=Zsubject.zidmtrip " +
                        "WHERE  zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf " +
                        " AND Zsubject.zisactive=1 AND Zsubject.ztype != 'advertising" +
						"' AND Zsubject.ztype != 'free_text' AND POI_I.z_pk!=ZPOI.z_pk AND POI_I.Zsubject=Zsubject.zidmtrip " +
                        "AND POI_I.ZISACTIVE=1 AND POI_I.zcity=city.zidmtrip  AND (POI_I.ZHIDDEN=0 OR POI_I.zhidden is null) " +
                        "AND (POI_I.ZLATITUDE BETWEEN ZPOI.zlatitude-"+delta+" AND ZPOI.zlatitude+"+delta+" " +
                        "AND POI_I.zlongitude BETWEEN ZPOI.zlongitude-"+delta+" " +
                        "AND ZPOI.zlongitude+"+delta+")  LIMIT 1 ) AS ZA_HAS_NEAR_BY " +
                        ", (select POI_I.z_pk FROM zsubject " +
                        " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " +
                        " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " +
                        " left join zpoi POI_I on POI_I.zcity=city.zidmtrip " +
                        " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=POI_I.zidmtrip"+
                        SqlJoins.leftJoinPoiTripModelTag("POI_I.zidmtrip")+
                        SqlJoins.leftJoinPoiShareModelTag("POI_I.zidmtrip")+
                        " WHERE  zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf " +
                        " AND zsubject.ztype='tour' AND zsubject.zisactive=1 " +
                        "AND POI_I.zsubject=zsubject.zidmtrip " +
                        "AND POI_I.zcity=city.zidmtrip  AND ZPOIRELATION.ztopoi =ZPOI.ZIDMTRIP AND (modeltagpoimtrip.ztag=202" +
                        " OR modeltagpoishare.ztag=202" +
                        ") LIMIT 1) AS ZA_HAS_TOUR_PASS " +
                        ",( SELECT ZBOOKINGINFO.zidmtrip FROM ZBOOKINGINFO " +
                        "WHERE  ZBOOKINGINFO.ZPOI=ZPOI.zidmtrip " +
                        "AND (ifnull( ZBOOKINGINFO.ZPHONE , '') != '' " +
                        " OR ifnull(ZBOOKINGINFO.ZWEBSITE , '') != '' " +
                        " OR ifnull(ZBOOKINGINFO.ZEMAIL , '') != '' ) LIMIT 1 ) AS ZA_HAS_BOOKING_INFO "+
                        ","+ PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.ZNAME", "CITYAREA.zname") +" AS ZCITYAREA_ZNAME " +
                        ",ZPOI.ZIDLOCAL AS ZA_ZIDLOCAL " +
                        ",ZPOI.ZUSERID AS ZA_ZUSERID " +

                        ",city.zname AS ZCITY_ZNAME " +
                        ",city.zidmtrip AS ZCITY_zidmtrip "+

                        "," +
                        "zguide.zname AS analytics_zguide_zname " +
                        ",zsubject.zname as analytics_zsubject_zname " +
                        ", zcategory.zname as analytics_zcategory_zname" +

                        "  FROM ZPOI  left join zguide on zguide.zisselected=1 " +
                        " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                        " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  "+
                        "or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( " +
                        " select ZLANGUAGECONFITEM.ZLANGUAGE " +
                        " from ZLANGUAGECONFITEM " +
                        " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                        " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF " +
                        " from zguide " +
                        " where  zguide.zguidetype = 'app' " +
                        " limit 1 " +

                        " ) " +
                        " limit 1 " +
                        ") " +
                        " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == ( " +
                        " SELECT zlanguage.zcode" +
                        " FROM ZLANGUAGECONFITEM " +
                        " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                        " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF" +
                        " and ul.zcode=zlanguage.zcode" +
                        " ) " +
                        "LIMIT 1 " +
                        " ) ==1 " +
                        " then LANGUAGE.ZUSERLANGUAGE =1 " +
                        " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "

                        +SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+ SqlJoins.leftJoinCityTranslation("ZPOI.zcity")+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+ SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                        +" left join zsubject on ZPOI.zsubject=zsubject.zidmtrip " + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")+
                        " AND ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF " +
                        " LEFT JOIN ZCATEGORY ON ZCATEGORY.zidmtrip=ZPOI.ZCATEGORY " +
                        " left join zpicture PICTUREMTRIP on PICTUREMTRIP.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI. zidmtrip=PICTUREMTRIP.zpoi "+
                        " left join zpicture PICTURELOCAL on PICTURELOCAL.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDLOCAL=PICTURELOCAL.ZPOIIDLOCAL "+
                        " left join zpicture PICTURESHARE on PICTURESHARE.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDSHARE=PICTURESHARE.ZPOIIDSHARE "+
                        " LEFT JOIN zpicture DEFAULT_PICTUREMTRIP ON ( PICTUREMTRIP.z_pk is null or PICTUREMTRIP.z_pk <1)  and (DEFAULT_PICTUREMTRIP.ZLANGUAGE is null or DEFAULT_PICTUREMTRIP.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE) and ZPOI.zidmtrip = DEFAULT_PICTUREMTRIP.zpoi "+
                        " LEFT JOIN zpicture DEFAULT_PICTURELOCAL ON ( PICTURELOCAL.z_pk is null or PICTURELOCAL.z_pk <1)  and DEFAULT_PICTURELOCAL.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE  and ZPOI.ZIDLOCAL = DEFAULT_PICTURELOCAL.ZPOIIDLOCAL "+
                        " LEFT JOIN zpicture DEFAULT_PICTURESHARE ON ( PICTURESHARE.z_pk is null or PICTURESHARE .z_pk <1)  and DEFAULT_PICTURESHARE.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE  and ZPOI.ZIDSHARE = DEFAULT_PICTURESHARE.ZPOIIDSHARE "+
                        " LEFT JOIN zpicture DEFAULTNOLANGUAGEPICTUREMTRIP ON ( DEFAULT_PICTURESHARE.z_pk is null or DEFAULT_PICTURESHARE.z_pk <1)  and ZPOI.zpicture = DEFAULTNOLANGUAGEPICTUREMTRIP.zidmtrip "+
                        " left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI  and zdescription_POI.zlanguage=LANGUAGE.ZCODE "+
                        " left join ZDESCRIPTION ZDESCRIPTION_POISHARE on ZDESCRIPTION_POISHARE.ZPOIIDSHARE=zpoi.zidshare  and zdescription_POISHARE.zlanguage=LANGUAGE.ZCODE "+
                        " left join ZDESCRIPTION ZDESCRIPTION_POILOCAL on ZDESCRIPTION_POILOCAL.ZPOIIDLOCAL=zpoi.zidlocal  and ZDESCRIPTION_POILOCAL.zlanguage=LANGUAGE.ZCODE "+
                        " LEFT JOIN zhoteldescription ON zhoteldescription.ZPOI=ZPOI.ZIDMTRIP AND zhoteldescription.zlanguage=LANGUAGE.ZCODE "+
                        " LEFT JOIN ztrip ON ztrip.zismain=1 "+
                        " WHERE  ZPOI.z_pk="+poiId;

                // poiId is an int, so the WHERE clause only ever receives a numeric literal. No
                // bind arguments are passed.
                cursor = con.rawQuery(sql, (String[]) null);

                // Only the first row is read. If the cursor is null or empty, the method falls
                // through to return null.
                if (cursor != null && cursor.moveToFirst())
                {
                    // The constructor receives the local primary key (_id). poiId below holds the
                    // ZIDMTRIP identifier, which is a different key.
                    Poi poi = new Poi(cursor.getInt(cursor.getColumnIndex("_id")));

                    poi.priceRange = cursor.getInt(cursor.getColumnIndex("ZA_ZPRICERANGE"));

                    poi.poiId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
                    poi.setLatitude(lat);
                    poi.setLongitude(lon);
                    poi.street= cursor.getString(cursor.getColumnIndex("ZA_ZSTREET"));

                    poi.shareUserId=cursor.getInt(cursor.getColumnIndex("ZA_ZUSERID"));
                    poi.localId=cursor.getString(cursor.getColumnIndex("ZA_ZIDLOCAL"));
                    poi.houseNumber=cursor.getString(cursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                    // Embedded newlines are stripped from the phone number. The value is passed
                    // through orEmpty before replace is called.
                    poi.phone=CommonUtils.orEmpty(cursor.getString(cursor.getColumnIndex("ZA_ZPHONE"))).replace("\n","");
                    poi.rating = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
                    poi.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                    // category holds the translated POI name. When no translation exists, it falls
                    // back to the untranslated name.
                    poi.category= cursor.getString(cursor.getColumnIndex("ZA_ZNAME_TRADUCTION"));
                    if (poi.category == null) {
                        poi.category = poi.name;
                    }
                    poi.picture = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                    // code holds a picture filename taken from another POI in the same city. The
                    // subquery's LIMIT 5,1 skips five matches and takes the sixth, so this is null
                    // when fewer than six such pictures exist.
                    poi.code = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE_RANDOM"));
                    poi.pictureId = cursor.getInt(cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
                    // The subquery returns a review primary key or NULL. NULL reads as 0, so only
                    // a real match counts. Reviews named 'me' are excluded.
                    poi.hasReview = (cursor.getInt(cursor.getColumnIndex("ZA_HAS_REVIEW")) > 0);

                    // email receives the Yelp source URL, not an e-mail address. The actual e-mail
                    // goes into email2 below.
                    poi.email=cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
                    // hasRoute is true exactly when a visible Yelp source URL exists for this POI
                    // in the selected guide's source configuration.
                    poi.hasRoute = !CommonUtils.isBlank( poi.email );

                    // Only a stored value of exactly 1 counts as favorite. Any other value,
                    // including NULL, gives false.
                    poi.favorite = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE")) == 1?true:false;
                    poi.categoryId=cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));

                    // The subject fields (id, color, symbol, type) come from the subject joined by
                    // ZPOI.zsubject. All of them are NULL or 0 when the POI has no subject.
                    poi.subjectId= cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                    poi.mainColor= AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                    poi.symbol=cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                    // The rating is shown only when the subject config item for the selected guide
                    // has ZSHOW_RATING = 1. A missing config item hides the rating, even though
                    // the field defaults to true.
                    poi.showRating=cursor.getInt(cursor.getColumnIndex("ZSHOW_RATING")) == 1?true:false;
                    // label receives the subject type (ZTYPE).
                    poi.label=cursor.getString(cursor.getColumnIndex("ZTYPE"));
                    poi.municipality=cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
                    poi.categoryName=cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
                    poi.email2=cursor.getString(cursor.getColumnIndex("ZA_ZEMAIL"));
                    // The duration is read as a long, so any fractional part stored in the column
                    // is dropped before it is widened to double.
                    poi.duration=cursor.getLong(cursor.getColumnIndex("ZA_ZDURATION"));
                    // The address is built in SQL from house number and street. It contains an
                    // empty string when a part is missing or holds the literal text 'null'.
                    // orEmpty covers the case where no row contributed to the aggregate.
                    poi.address=CommonUtils.orEmpty(cursor.getString(cursor.getColumnIndex("ZA_ZADDRESS_PATERN")));
                    // closedToday is set when any period type is linked to the POI's subject. It
                    // does not check the current date.
                    poi.closedToday =(cursor.getInt(cursor.getColumnIndex("ZA_HAS_VALID_PERIOD")) > 0);
                    poi.homepage=cursor.getString(cursor.getColumnIndex("ZA_ZHOMEPAGE"));
                    poi.numberOfVotes=cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));

                    poi.numberOfRooms=cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFROOMS"));

                    poi.bookingId=cursor.getInt(cursor.getColumnIndex("ZA_ZBOOKINGID"));
                    poi.shareId=cursor.getInt(cursor.getColumnIndex("ZA_ZIDSHARE"));
                    // The trip subqueries return a primary key or NULL, so a value > 0 means a
                    // match exists. Only active, non-template trips are considered, and the main
                    // trip is preferred when there are several.
                    poi.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP")) > 0;
                    poi.visited = cursor.getInt(cursor.getColumnIndex("ZPOIVISIT_ZVISITED")) > 0;
                    // The nearby check counts only active, visible POIs in the same city that
                    // belong to an active subject of the guide's subject config. Advertising and
                    // free_text subjects are excluded, and so is the POI itself.
                    poi.hasNearby= cursor.getInt(cursor.getColumnIndex("ZA_HAS_NEAR_BY")) > 0;
                    // The tour pass is true when a tour POI in the city relates to this POI and
                    // carries tag 202 in either the trip or the share model tags.
                    poi.hasTourPass= cursor.getInt(cursor.getColumnIndex("ZA_HAS_TOUR_PASS")) > 0;
                    // flagged means booking info exists with at least one non-empty phone number,
                    // website or e-mail.
                    poi.flagged= cursor.getInt(cursor.getColumnIndex("ZA_HAS_BOOKING_INFO")) > 0;

                    poi.cityAreaName=cursor.getString(cursor.getColumnIndex("ZCITYAREA_ZNAME"));
                    poi.cityName = cursor.getString(cursor.getColumnIndex("ZCITY_ZNAME"));
                    poi.cityId = cursor.getInt(cursor.getColumnIndex("ZCITY_zidmtrip"));
                    // extraInfo starts empty so it can be built up below. If neither metro nor
                    // transport info exists, it stays empty.
                    poi.extraInfo = "";
                    // The subquery counts all pictures linked by the mtrip, share or local id.
                    // Only a count of 2 or more sets hasLink, which is why the test is > 1 and not
                    // > 0.
                    poi.hasLink = cursor.getInt(cursor.getColumnIndex("ZA_HAS_MORE_THAN_ONE_PIC")) > 1;
                    String metro = cursor.getString(cursor.getColumnIndex("TRANSPORT_METRO"));
                    // A metro description takes precedence and is prefixed with the localized
                    // label. The nearby-POI name list is used only when no metro description
                    // exists.
                    if(!CommonUtils.isBlank(metro)){
                        poi.extraInfo = poi.extraInfo + con.appContext.getString(
                                R.string.label_extra_info_metro);
                        poi.extraInfo = poi.extraInfo  + metro;
                    } else {
                        String transport = cursor.getString(cursor.getColumnIndex("ZA_TRANSPORT_INFO"));
                        if (!CommonUtils.isBlank(transport)){

                            poi.extraInfo = transport ;

                        }
                    }

                    // This reads the description columns from the same cursor, so it must run
                    // before the cursor is closed in finally.
                    poi.loadDescription(cursor);

                    // The booking URL is taken only from optional visits (ZISOPTIONEL = 1) of the
                    // current day and period that have a non-empty URL.
                    poi.bookingUrl = cursor.getString(cursor.getColumnIndex("visit_booking_url"));

                    poi.creatorId =cursor.getInt(cursor.getColumnIndex("ZVISIT_ZCREATORID"));

                    poi.guideName=cursor.getString(cursor.getColumnIndex("analytics_zguide_zname"));
                    // noteText receives the subject name, which is also selected for analytics.
                    poi.noteText=cursor.getString(cursor.getColumnIndex("analytics_zsubject_zname"));
                    poi.analyticsCategoryName=cursor.getString(cursor.getColumnIndex("analytics_zcategory_zname"));

                    return poi;
                }
            }catch (Throwable t) {
                // Any failure, including a missing column name (getColumnIndex returns -1), is
                // logged. The method then returns null instead of throwing.
                AppUtils.logThrowable(t, false);
            } finally {

                // This runs on every path, including the early return of a filled Poi, so the
                // cursor is never left open.
                AppUtils.closeCursor(cursor);

            }

        return null;
    }
}
