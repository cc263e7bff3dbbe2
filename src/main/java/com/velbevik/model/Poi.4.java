package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMainMtripActivity;
import org.mapsforge.a.a.a_2;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

// Point of interest model with its database query helpers.
public class Poi extends a_2{

	/**
	 * Defaults to 1.0 until a value is assigned.
	 */
	public float rating2 = 1.0F;
	public int id;
	public String name;
	public String picture;
	public String label;
	public String detail;
	public String openingNote;
	public int position;

	/**
	 * Immutable pair of a flag and the date it refers to. The date may be null, since nothing here
	 * checks it.
	 */
	public static final class DatedFlag {
		final boolean flag;
		final Date date;

		public DatedFlag(final boolean flag, final Date date) {
			this.flag = flag;
			this.date = date;
		}
	}

	// Reviews of the given poi, excluding the tour guide's own review, in the selected language first.
	public static Cursor queryReviews(BaseDao dao, int id) {
		Cursor c = null;
		try {
			c = dao.rawQuery(
					" SELECT ZREVIEW.Z_PK AS _id"
					+ " ,ZREVIEW.ZNAME AS ZREVIEW_ZNAME"
					+ " ,ZREVIEW.ZIDMTRIP AS ZREVIEW_ZIDMTRIP"
					+ ",ZREVIEW.ZTEXT AS ZREVIEW_ZTEXT"
					+ ",ZREVIEW.ZIDSHARE AS ZIDSHARE"
					+ ",ZREVIEW.ZCREATEDAT AS ZCREATEDAT"
					+ ",zsource.zsourcetype AS ZSOURCETYPE_ZIDMTRIP"
					+ " FROM zpoi "// poi 
					+ " LEFT JOIN ZREVIEW ON zpoi.zidmtrip=zreview.zpoi "// review 
					+ " LEFT JOIN zsource ON (ZSOURCE.ZMODELTYPE='review' AND ZSOURCE.ZMODELID=ZREVIEW.zidmtrip) "// source  
					+ " left join zguide on zguide.zisselected=1 "// selected guide 
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "// language configuration 
					+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
					+ " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "// DEFAULT CHECK  
					+ " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
					+ " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1 "
					+ " )  limit 1 ) "// END DEFAULT CHECK 
					+ " left join ZLANGUAGE LANGUAGE on case"// USED SELECTED LANGUAGE IF AVAILABLE 
					+ " when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "
					+ " AND ul. "
					+ "zcode"
					+ " == ( "
					+ " SELECT zlanguage.zcode"
					+ " FROM ZLANGUAGECONFITEM "
					+ " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
					+ " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode"
					+ " ) LIMIT 1 " + " ) ==1 " + " then LANGUAGE.ZUSERLANGUAGE =1 "
					+ " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP" + " end "
					// END USED SELECTED LANGUAGE IF AVAILABLE
									
					+ " WHERE zpoi.z_pk="+id				
					+ " AND ZREVIEW.zname!='"+dao.appContext.getString(R.string.REVIEW_TOUR_GUIDE_NAME)+"'"
					+ " order by (CASE WHEN ZREVIEW.ZLANGUAGE= LANGUAGE.ZCODE THEN 0 else 1 END) DESC ,ZREVIEW.zupdatedat DESC ", null);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}

		// Null when the query throws. Otherwise the caller owns the cursor and must close it.
		return c;
	}

	
	// Marks the poi, and the picture with the given file name if any, as already suggested.
	public static boolean markSuggested(final BaseDao dao, final int poiId, final String checkinPicture) {
		try {
			ContentValues values = new ContentValues();
			values.put("zalreadysuggested", "1");			 
			if(!CommonUtils.isBlank(checkinPicture)){		
				// Doubling single quotes keeps file names with apostrophes inside the SQL literal.
				// Rows changed here do not affect the return value.
				dao.update("zpicture", "ZIMAGEFILENAME = '"+checkinPicture.replace("'", "''")+"'",values);
			}
			// The same values object is reused, so the poi row and the picture both get
			// zalreadysuggested set to 1.
			int nrows=dao.update("ZPOI","z_pk="+String.valueOf(poiId), values);

			
			// True only when at least one poi row was updated. An unknown id gives false, the same
			// as a failure.
			return nrows>0;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}
	
	
	// Sends the screen view of the given poi to the tracker.
	public static void trackPoiView(BaseDao dao, int viewPoi,
			BaseMainMtripActivity mtripActivity) {
		final String DAO = dao.getClass().getName();
		new EmptyHolder();
		Cursor cSelected = null;
		// Non-positive ids stop here, before any query or tracking.
		if(viewPoi <= 0){
			AppUtils.closeCursor((Cursor) null);
			return;
		}
		try {
			final String SQL = " SELECT "
				+ " zguide.zname"//0
				+ " ,zsubject.zname"//1
				+ " ,zcategory.zname"//2
				+ " ,zpoi.zname"//3
				+ " ,zpoi.zidmtrip "//4
				+ " FROM zpoi "
				+ " left join zguide on zguide.zisselected=1 "// selected guide 
				+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
				+ " LEFT JOIN zcategory ON zcategory.zidmtrip=zpoi.zcategory "
				+ " WHERE  zguide.zisselected=1"
				+ " AND zpoi.z_pk="+viewPoi
				;
				
			cSelected = dao.rawQuery(SQL, null);

			// Only the first row is used. Nothing is sent when the activity is null or already
			// finishing.
			if (cSelected != null && cSelected.moveToFirst()) {
				if(mtripActivity != null && !mtripActivity.isFinishing()){
					final String guideValue = cSelected.getString(0);
					
					final String subjectValue = cSelected.getString(1);
					final String categoryValue = cSelected.getString(2);
					final String poiValue = cSelected.getString(3);
					
					final int idmtrip = cSelected.getInt(4);
					new EventParamsBuilder().put("item_id", idmtrip).put("item_category", categoryValue).put("item_name", poiValue);
					// Sends the full guide, subject, category and poi path first, then a shorter
					// subject-only path with the opposite pair of flags. Null names appear as the
					// text "null" in the path.
					TrackingHelper.sendScreenView(guideValue+"/Poi_View/"+subjectValue+"/"+categoryValue+"/"+poiValue,false, true, dao.appContext);
					
					TrackingHelper.sendScreenView("/Poi_View/"+subjectValue, true, false, dao.appContext);
				}
			}
		} catch (final Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			// Runs on every exit from the try, including exceptions.
			AppUtils.closeCursor(cSelected);
		}
	}

	public static int findPkByName(final BaseDao dao, final String name) {
		// -1 is returned both when no row matches and when the query fails.
		int id = -1;
		Cursor cc = null;
		try {			
			// Doubling single quotes keeps names with apostrophes inside the SQL literal. A null
			// name throws here and ends with -1.
			final String sqlSelect = "zname = '"+name.replaceAll("'", "''")+"'";
			cc = dao.query("ZPOI", new String[] { "z_pk" },sqlSelect,null);
			if (cc != null && cc.getCount() > 0) {
				id =  cc.getInt(0);				
			}
		} catch (final Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(cc);
		}
		return id;
	}
	public static int findPkByLocalId(final BaseDao dao, final String localId) {
		int id = -1;
		Cursor cc = null;
		try {
			// String.valueOf turns a null id into the text "null", so null searches for that
			// literal value instead of throwing.
			final String sqlSelect = " zidlocal = '"+String.valueOf(localId).replace("'", "''")+"'";
			cc = dao.query("ZPOI", new String[] { "z_pk" },sqlSelect,null);
			if (cc != null && cc.getCount() > 0) {
				id =  cc.getInt(0);				
			}
		} catch (final Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(cc);
		}
		return id;
	}
	

	// Active pois of the selected guide inside the bounds around the given location.
	public static Cursor queryNearbyPois(final BaseDao dao,final int subjectId, final a_2 myLocation, final int sixDigitid) {
		// A null location gives null without touching the database. Callers must handle a null
		// cursor.
		if (myLocation == null) {
			return null;
		}
		try {
			// The box size follows the itemLimit of the app state. When no box can be built, null
			// is returned, the same as a missing location.
			final BoundingBox bb = GeoUtils.toBounds(myLocation,AppState.getState(dao.appContext).itemLimit);
			if(bb == null){
				return null;
			}
			// The location columns are built from myLocation so the query can produce the
			// ZA_ZDISTANCE value used for ordering below.
			String[] countColumns = PoiQueryColumns.addLocationColumns(myLocation, PoiQueryColumns.poiCityAreaColumns);
			
			final String tables 
					= " LEFT JOIN ZCITY CITY ON CITY.zguide=zguide.zidmtrip "// cities of the guide
					+ " LEFT JOIN ZPOI on ZPOI.ZCITY=CITY.zidmtrip "// pois of the cities
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "// language configuration
					+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
					+ " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "// DEFAULT CHECK
					+ " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
					+ " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1 "
					+ " )  limit 1 ) "// END DEFAULT CHECK
					+ " left join ZLANGUAGE LANGUAGE on case"// USED SELECTED LANGUAGE IF AVAILABLE
					+ " when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "
					+ " AND ul. "
					+ "zcode"
					+ " == ( "
					+ " SELECT zlanguage.zcode"
					+ " FROM ZLANGUAGECONFITEM "
					+ " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
					+ " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode"
					+ " ) LIMIT 1 " + " ) ==1 " + " then LANGUAGE.ZUSERLANGUAGE =1 "
					+ " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP" + " end " 
						+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
					+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "// picture mtrip 
					+ " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "// picture local
					+ " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "// picture share
					+ " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
					+SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
					+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
					+SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
					+ " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk ";

						
			// The poi with pk sixDigitid is excluded only when that id is positive, and the
			// subject filter applies only when subjectId is positive. A null ZHIDDEN counts as not
			// hidden, so only rows explicitly set to 1 are dropped.
			final String where = " zguide.zisselected=1"
					+(sixDigitid>0?" AND ZPOI.z_pk!="+sixDigitid:"")
					+" AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+ (subjectId > 0?" AND zpoi.zsubject = "+subjectId:"")
					+" AND ( "
					+ " (ZPOI.ZLATITUDE BETWEEN "+bb.minLatitude+" AND "+bb.maxLatitude+" AND ZPOI.zlongitude BETWEEN "+bb.minLongitude+" AND "+bb.maxLongitude+")"
					+" ) ";
			final String[] extraParamsSortValue = 
				new String[] {};
			// Results are ordered by distance only when the location is a valid point. Otherwise
			// the order string is empty and no sort is applied.
			final String order = GeoUtils.isValidPoint(myLocation) ? "ZA_ZDISTANCE DESC " : "";
			return dao.queryGrouped("ZGUIDE", tables, countColumns, where, extraParamsSortValue, order);
		} catch (final Throwable t) {
			AppUtils.logThrowable(t, false);
			// Any failure is logged and turned into null. Callers cannot tell an error from a
			// missing location.
			return null;
		}
	}	
	
	// Up to four coupon pois related to the given poi that are still valid today.
	public static ArrayList<Poi> queryCouponPois(BaseDao dao, int poiId) {
		// Never null. An empty list means no match or a failed query.
		ArrayList<Poi> suggestions = new ArrayList<Poi>();		
		Cursor c = null;
		try {	
			Calendar cal = Calendar.getInstance();
			// The end date is compared with the start of today in epoch milliseconds, so a coupon
			// ending earlier today is still included. A null end date counts as having no expiry.
			Date today = cal.getTime();
			c = dao.rawQuery(" SELECT distinct (ZPOI.Z_PK) AS _id, "
				+SqlJoins.pictureFilenameColumns()+" AS ZA_ZPICTURE,"
				+PoiQueryColumns.poiNameColumn()+","
				+PoiQueryColumns.subjectTranslationColumn()
				+" FROM zsubject "
				+" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
				+" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
				+" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
				+" left join zpoi on zpoi.zcity=city.zidmtrip "
			
				+" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip"
				+" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "// poi 
			
				
				+" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "// language configuration
				+" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
				+" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "// DEFAULT CHECK
				+" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
				+" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1 "
				+" )  limit 1 ) "// END DEFAULT CHECK
				+" left join ZLANGUAGE LANGUAGE on case"// USED SELECTED LANGUAGE IF AVAILABLE
				+" when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "
				+" AND ul. "
				+ "zcode"
				+ " == ( "
				+ " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
				+" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
				+" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode"
				+" ) LIMIT 1 " + " ) ==1 " + " then LANGUAGE.ZUSERLANGUAGE =1 "
				+" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP" + " end "			
				+SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")		
				+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
				
				+" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "
				+" LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip "
				+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
				+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "// picture mtrip
				+ " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "// picture local
				+ " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "// picture share
				+SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
				
				+ " LEFT JOIN zmodeltag ON ( CASE WHEN "// tags of the poi
				+ " zmodeltag.ZMODELIDSHARE>0"
				+ " THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare"
				+ " ELSE zmodeltag.zmodelid=zpoi.zidmtrip"
				+ " END ) AND zmodeltag.zmodeltype='poi'"
				+ " WHERE "
				+" zsubject.ztype='coupon' AND zguide.zisselected=1"// coupons of the selected guide
				+" AND zpoi.zsubject=zsubject.zidmtrip"
				+" AND ZPOIRELATION.ztopoi = "+poiId
				+" AND (ZOPERATIONHOURS.zendDate >="+CommonUtils.startOfDayDate(today).getTime()+""
				+" OR ZOPERATIONHOURS.zendDate is null)"				
				
				// exclude pois tagged to hide their surroundings
				+" AND ZPOI.zidmtrip not in(select POIMTRIP.zidmtrip FROM zmodeltag"
				+" left join zpoi POIMTRIP on zmodeltag.zmodelid=POIMTRIP.zidmtrip and zmodeltag.zmodeltype='poi' "
				+" WHERE  POIMTRIP.zcity=city.zidmtrip "
				+" AND ( zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69'"
				+" WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END"
				+" FROM zancillary WHERE "
				+" (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) "
				+" OR zmodeltag.ztag=202"
				+") )"
				+" GROUP BY ZPOI.z_pk"
				+" order by ZPOI.zpopularityrank desc LIMIT 4", null);
			// Column names come from the aliases produced by PoiQueryColumns. Renaming those
			// aliases would make getColumnIndex return -1 here.
			while ((c != null) && c.moveToNext()) {
				Poi rv = new Poi(c.getInt(0));
				rv.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
				rv.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
				// The subject translation is stored in openingNote for these coupon items.
				rv.openingNote = c.getString(c.getColumnIndex("ZSUBJECT_TRANSLATION"));
				
				suggestions.add(rv);
			}
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return suggestions;
	}

	// Up to four described tour pois related to the given poi.
	public static Cursor queryTourPois(BaseDao dao, int poiId) {
		// Non-positive ids return null without querying.
		if(poiId<=0){
			return null;
		}
		try {

			final String sqlSelect = " SELECT "

				+PoiQueryColumns.joinColumns(PoiQueryColumns.poiBasicColumns)
				+" FROM zsubject "
				
				+" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"
				
				+" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"				
				
				+" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
				+" left join zpoi on zpoi.zcity=city.zidmtrip "
				+" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip"
				
				+" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "// language configuration
				+" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
				+" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "// DEFAULT CHECK
				+" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
				+" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1 "
				+" )  limit 1 ) "// END DEFAULT CHECK
				+" left join ZLANGUAGE LANGUAGE on case"// USED SELECTED LANGUAGE IF AVAILABLE
				+" when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "
				+" AND ul. "
				+ "zcode"
				+ " == ( "
				+ " SELECT zlanguage.zcode"
				+ " FROM ZLANGUAGECONFITEM "
				+ " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
				+ " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode"
				+ " ) LIMIT 1 " + " ) ==1 " + " then LANGUAGE.ZUSERLANGUAGE =1 "
				+ " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP" + " end "			
				+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
				
				+ " left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI "// poi 
				+ " and zdescription_POI.zlanguage=LANGUAGE.ZCODE "// language translation
				
				+ " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
				
				+ " LEFT JOIN zmodeltag ON ( CASE WHEN"// tags of the poi
				+ " zmodeltag.ZMODELIDSHARE>0"
				+ " THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare"
				+ " ELSE zmodeltag.zmodelid=zpoi.zidmtrip"
				+ " END ) AND zmodeltag.zmodeltype='poi'"
				
				//picture				
				+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "// picture mtrip
				+ " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "// picture local
				+ " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "// picture share

				+" WHERE"				
				+" zsubject.zisactive=1 AND zsubject.ztype='tour'"
				+" AND zguide.zisselected=1 "//current selected app guide
				+" AND zpoi.zsubject=zsubject.zidmtrip "
				+ " AND ifnull( ZDESCRIPTION_POI.ZTEXTHTML , '') != ''"
				+" AND ZPOIRELATION.ztopoi ="+poiId
				// exclude pois tagged to hide their surroundings
				+" AND ZPOI.zidmtrip not in ( select POIMTRIP.zidmtrip FROM zmodeltag"
				+" left join zpoi POIMTRIP on zmodeltag.zmodelid=POIMTRIP.zidmtrip and zmodeltag.zmodeltype='poi' "
				+" WHERE "
				+" (zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69'"
				+" WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END"
				+" FROM zancillary WHERE "
				+" (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) "
				+" OR zmodeltag.ztag=202"
				+")) "
				
				+"GROUP BY ZPOI.z_pk "
				+" order by ZPOI.zpopularityrank DESC "
				+" LIMIT 4";
			
			// The caller owns this cursor and must close it. On failure null is returned instead.
			Cursor c = dao.rawQuery(sqlSelect,null);
			
			return c;
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}

}
