package com.velbevik.model;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import java.util.ArrayList;
import java.util.Date;
import org.mapsforge.a.a.a_2;

public class Poi extends a_2 {

	public float rating2 = 1.0F;
	public boolean showRating = true;
	public int numberOfVotes;
	public int priceRange;
	public int mtripId;
	public int bookingId;
	public int shareId;
	public int id;
	public String label;
	public int subjectId;
	public int mainColor;
	public String symbol;
	public String phone;
	public String address;
	public String homepage;
	public String picture;
	public boolean favorite;
	public String fax;
	public String categoryName;
	public String zip;
	public String municipality;
	public String email;
	public double distance;
	public String distanceText;
	public boolean usedInTrip;
	public String street;
	public String houseNumber;
	public int categoryId;
	public int numberOfRooms;
	public boolean isPrivate;
	public String localId;
	public int cityId;
	public String title;
	public String description;
	public String yelpUrl;
	public int cityAreaId;

	/**
	 * An immutable pair of a flag and the date it refers to. Both fields are fixed at
	 * construction.
	 */
	public static final class DatedFlag {
		final boolean flag;
		final Date date;
		public DatedFlag(final boolean flag, final Date date) {
			this.flag = flag;
			this.date = date;
		}
	}

	// Stores the distance and its formatted text; the text stays empty for a negative distance.
	public final void setDistance(final Context context, final double distance, final boolean metric) {
		// The old text is cleared first, so a distance of -1.0 or less leaves no stale text from
		// an earlier call. For example, 250.0 gets formatted, while -1.0 stays "".
		distanceText = "";
		this.distance = distance;
		if(distance > -1.0) {
			distanceText = GeoUtils.formatDistance(context, distance, metric);
		}
	}

	/**
	 * The first positive id wins, in the order mtripId, poiid, shareId; only when all three are
	 * zero or negative is localId used. A null localId is bound as the text "null".
	 */
	public static boolean hasPoi(int poiid, int mtripId,int shareId, String localId, BaseDao dao) {
		boolean result =false;
		try {
			if(mtripId > 0) {
				result = dao.executeWithArgs("ZPOI", "ZPOI.zidmtrip="+mtripId, (String[]) null);
			} else if(poiid > 0)
				result = dao.executeWithArgs("ZPOI", "ZPOI.z_pk="+poiid, (String[]) null);
			else if(shareId > 0)
				result = dao.executeWithArgs("ZPOI", "ZPOI.zidshare="+shareId, (String[]) null);
			else
				result = dao.executeWithArgs("ZPOI", "ZPOI.zidlocal=?", new String[] {String.valueOf(localId)});
			// The second lookup always checks translations against mtripId, whichever id matched
			// the POI row, so a hit on poiid, shareId or localId alone still needs a translation
			// row for mtripId to return true.
			if(result)
				result = dao.executeWithArgs("ZTRANSLATION", "ZTRANSLATION.ZMODELTYPE='poi' AND ZMODELID="+mtripId, (String[]) null);
		} catch(final Throwable x) {
			AppUtils.logThrowable(x, false);
			return false;
		}
		return result;
	}

	// Up to 50 active POIs of the category that are not in the main trip, not favorites and not rated yet.
	public static ArrayList<Poi> findUnratedPois(final int categoryId, final BaseDao dao) {
		ArrayList<Poi> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			// A POI counts as "in the trip" when the main trip has a visit linked by mtrip id,
			// else by share id, else by local id. The filter "zvisit.z_pk is null" keeps only POIs
			// without such a visit.
			cursor = dao.query("zguide",
					" left join zcity city on city.zguide=zguide.zidmtrip  left join zpoi on zpoi.zcity=city.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
					+ SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
					+ " left join ztrip on ztrip.zismain=1  LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ",
					PoiQueryColumns.poiListColumns,
					" zguide.zisselected=1  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1 AND ZCATEGORY.zidmtrip= "
					+ categoryId
					+ " AND zvisit.z_pk is null  AND (ZA_ZFAVORITE <> 1  OR ZA_ZFAVORITE IS NULL)  AND (ZPOI.zmanuallydeletedfromtrip=0  OR ZPOI.zmanuallydeletedfromtrip is Null)  AND ZA_ZRATING =0  LIMIT 0, 50",
					new String[0], null);
			// The cursor may be null, which simply yields an empty list.
			while(cursor != null && cursor.moveToNext()) {
				list.add(fromCursor2(cursor));
			}
		} catch (final Throwable x) {
			AppUtils.logThrowable(x, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Same as loadPoi, including null for a negative id or on failure.
	 */
	public static Poi findPoi(int poiid, BaseDao dao) {
		return loadPoi(poiid, dao);
	}

	public static Poi loadPoi(final int poiId,final BaseDao dao){
		Cursor cursor = null;
		Poi poi = null;
		// Only negative ids are rejected here; an id of 0 still runs the query.
		if(poiId<0) return null;
		try {
			// LANGUAGE resolves to the user's language when the selected guide's language
			// configuration offers it, and to the configured default language otherwise. All
			// description joins below match on LANGUAGE.ZCODE.
			String joins = " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ SqlJoins.poiTranslationJoin("ZPOI.ZIDMTRIP")
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
					+ SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
					+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "
					+ SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
					+ " left join ztrip on ztrip.zismain=1  LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  LEFT JOIN zhoteldescription ON zhoteldescription.ZPOI=ZPOI.ZIDMTRIP AND zhoteldescription.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI  and zdescription_POI.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POISHARE on ZDESCRIPTION_POISHARE.ZPOIIDSHARE=zpoi.zidshare  and zdescription_POISHARE.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POILOCAL on ZDESCRIPTION_POILOCAL.ZPOIIDLOCAL=zpoi.zidlocal  and ZDESCRIPTION_POILOCAL.zlanguage=LANGUAGE.ZCODE ";
			// Every alias here is read back by name below. Renaming one makes getColumnIndex
			// return -1, the read throws, and loadPoi returns null.
			String queryColumns[] = new String[] {"ZPOI.Z_PK as _id","ZPOI.ZIDSHARE as ZA_ZIDSHARE",
					"ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
					"ZPOI.ZIDLOCAL as ZA_ZIDLOCAL",
					" case WHEN zvisit.z_pk>0 then 1 ELSE 0 END as ZA_ZUSEDINTRIP",
					"ZPOI.ZLATITUDE as ZA_ZLATITUDE",
					"ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
					"ZPOI.ZRATING as ZA_ZRATING",
					PoiQueryColumns.poiNameColumn(),
					BaseDao.pictureColumn() + " as ZA_ZPICTURE",
					"ZPOI.ZCITYAREA as ZA_ZCITYAREA",
					"ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
					"ZPOI.ZSTREET as ZA_ZSTREET","ZPOI.ZHOUSENO as ZA_ZHOUSE_NUMBER",
					PoiQueryColumns.categoryNameColumn(),"CITYAREA.ZNAME as ZCITYAREA_ZNAME",
					"ZPOI.ZFAVORITE as ZA_ZFAVORITE",
					"ZPOI.ZISPRIVATE as ZA_ZISPRIVATE","ZPOI.ZPHONE as ZA_ZPHONE", "ZPOI.ZADDRESS as ZA_ZADDRESS",
					"ZPOI.ZHOMEPAGE as ZA_ZHOMEPAGE", "ZPOI.ZFAX as ZA_ZFAX", "ZPOI.ZZIP as ZA_ZZIP",
					"ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY","CITYAREA.ZPARENTREGION as ZCITYAREA_ZCITY","ZPOI.ZEMAIL as ZA_ZEMAIL",
					"ZVISIT.Z_PK as ZVISIT_Z_PK","ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER","ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
					"ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD","ZVISIT.ZPOI as ZVISIT_ZPOI",
					"ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP","ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
					"ZPOI.ZNUMBEROFROOMS as ZA_ZNUMBEROFROOMS","ZPOI.ZBOOKINGID as ZA_ZBOOKINGID","ZPOI.ZPRICERANGE as ZA_ZPRICERANGE","ZSUBJECT.ZSYMBOL as ZSYMBOL","ZSUBJECT.ZCOLOR as ZA_MAINCOLOR","ZSUBJECTCONFITEM.ZSHOW_RATING as ZSHOW_RATING","ZPOI.ZCITY as ZA_ZCITY",
					"(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.ZIDMTRIP where ZSOURCETYPE.zvisible=1 AND ZSOURCETYPE.zname='yelp' AND (ZSOURCE.ZMODELTYPE='poi' AND ZSOURCE.ZMODELID=ZPOI.zidmtrip) limit 1 ) as ZA_HAS_YELP",
					" coalesce(zhoteldescription.ZBODY, (select zhoteldescription.ZBODY  FROM zhoteldescription  WHERE zhoteldescription.zlanguage=LANGUAGEDEFAULT.ZCODE  AND ZPOI.ZIDMTRIP=zhoteldescription.ZPOI)  ) AS DESCRIPTION_HOTEL ",
					"zvisit.zcomments as visit_comment ",
					" coalesce(ZDESCRIPTION_POI.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE  ZPOI.zidmtrip>0 and ZPOI.zidmtrip=ZDESCRIPTION.ZPOI  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POI_ZTEXTHTML ",
					" coalesce(ZDESCRIPTION_POISHARE.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE ZPOI.zidshare>0 and ZPOI.zidshare=ZDESCRIPTION.ZPOIIDSHARE  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POISHARE_ZTEXTHTML ",
					" coalesce(ZDESCRIPTION_POILOCAL.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE  ifnull(ZPOI.zidlocal,'')!='' and ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POILOCAL_ZTEXTHTML ",
					" GROUP_CONCAT( case when ifnull(ZPOI.ZHOUSENO,'')!='' and trim(ZPOI.ZHOUSENO) != 'null' then ZPOI.ZHOUSENO else '' end  ||' '|| case when ifnull(ZPOI.ZSTREET,'')!='' and trim(ZPOI.ZSTREET) != 'null' then ZPOI.ZSTREET else '' end,'' )  AS ZA_ZADDRESS_PATERN"};
			// GROUP_CONCAT turns this into an aggregate query, so exactly one row comes back even
			// when no POI has this key. The row's columns are then null, including _id, which
			// reads as 0.
			cursor = dao.query("ZPOI", joins, queryColumns , "ZPOI.z_pk="+poiId+" LIMIT 1 ", new String[0], null);
			if(cursor != null && cursor.moveToFirst()){
				poi = new Poi(cursor.getInt(cursor.getColumnIndex("_id")));
				poi.priceRange = cursor.getInt(cursor.getColumnIndex("ZA_ZPRICERANGE"));
				poi.mtripId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
				poi.shareId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDSHARE"));
				double latitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
				double longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
				poi.setLatitude(latitude);
				poi.setLongitude(longitude);
				poi.zip = cursor.getString(cursor.getColumnIndex("ZA_ZZIP"));
				poi.street = cursor.getString(cursor.getColumnIndex("ZA_ZSTREET"));
				poi.houseNumber = cursor.getString(cursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
				poi.phone = cursor.getString(cursor.getColumnIndex("ZA_ZPHONE"));
				// This replaces the 1.0 default with the stored rating, which is 0 when the column
				// is null.
				poi.rating2 = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
				poi.label = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
				poi.picture = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
				poi.isPrivate = cursor.getInt(cursor.getColumnIndex("ZA_ZISPRIVATE"))==1;
				poi.favorite = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE"))==1;
				poi.fax = cursor.getString(cursor.getColumnIndex("ZA_ZFAX"));
				poi.categoryId = cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
				poi.subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
				poi.mainColor = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
				poi.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				// A missing subject configuration row yields null, which reads as 0, so the rating
				// is hidden unless ZSHOW_RATING is exactly 1.
				poi.showRating = cursor.getInt(cursor.getColumnIndex("ZSHOW_RATING"))==1;
				poi.zip = cursor.getString(cursor.getColumnIndex("ZA_ZZIP"));
				poi.municipality = cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
				poi.categoryName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
				poi.cityId = cursor.getInt(cursor.getColumnIndex("ZA_ZCITY"));
				poi.cityAreaId = cursor.getInt(cursor.getColumnIndex("ZA_ZCITYAREA"));
				poi.email = cursor.getString(cursor.getColumnIndex("ZA_ZEMAIL"));
				// The address is never null after loading; a missing pattern becomes empty text.
				poi.address = CommonUtils.orEmpty(cursor.getString(cursor.getColumnIndex("ZA_ZADDRESS_PATERN")));
				poi.localId = cursor.getString(cursor.getColumnIndex("ZA_ZIDLOCAL"));
				poi.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP"))==1;
				poi.homepage = cursor.getString(cursor.getColumnIndex("ZA_ZHOMEPAGE"));
				poi.numberOfVotes = cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));
				poi.numberOfRooms = cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFROOMS"));
				poi.bookingId = cursor.getInt(cursor.getColumnIndex("ZA_ZBOOKINGID"));
				poi.yelpUrl = cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
				// The description is read from this same cursor, so the description columns above
				// must stay in the query.
				poi.loadDescription(cursor);
			}
		} catch (final Throwable x) {
			AppUtils.logThrowable(x, false);
			// Any read failure discards the partly filled object, so callers get either a complete
			// POI or null.
			poi = null;
		} finally {
			// The cursor is closed on every path, including when the query itself throws.
			AppUtils.closeCursor(cursor);
		}		
		return poi;
	}

}
