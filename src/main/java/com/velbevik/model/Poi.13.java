package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.ActivityCallback;
import java.util.Date;

public class Poi extends org.mapsforge.a.a.a_2 {

	/**
	 * Pairs a boolean with a date. Both fields are final and set only in the constructor.
	 */
	public final static class DatedFlag {
		
		public DatedFlag(boolean value, Date d) {
			this.flag = value;
			this.date = d;
		}
		
		final boolean flag;
		
		final Date date; 
		
	}	
	
	public int dbId;
	public int cityAreaId;
	public int subjectId;
	
	public String name;
	public String label;
	
	/**
	 * Defaults to 1 unless a load reads ZRATING.
	 */
	public float rating2=1f;

	public String symbol;
	public String email2;
	
	public int mainColor;


	public String code;
	public String picture;

	
	/**
	 * Looks up by zidmtrip and returns the name in the resolved language, or null when there is no
	 * row or the query throws.
	 */
	public static String getNameById(int pZid, BaseDao context) {
		Cursor c = null;
		try {
			c = context.rawQuery(" SELECT "+PoiQueryColumns.poiNameColumn()
					+" FROM ZPOI  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
					+" WHERE "
					+" ZPOI.zidmtrip= "+pZid ,(String[])null);
			if (c!= null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return null;		
	}

	
	/**
	 * Looks up by z_pk despite the parameter name. Returns null for a negative id, a missing row
	 * or any exception.
	 */
	public static Poi loadById(int zIdMtrip, TripDao context) {
		if (zIdMtrip<0) {
			return null;
		}
		
		Cursor c = null;
		try {
			c = context.queryGrouped("ZPOI",
					
					" left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
							+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
							+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY ", // << join

					
					new String[] {
						"ZPOI.z_pk", // 0
						"ZPOI.zlatitude", // 1
						"ZPOI.zlongitude", // 2

						"zsubject.zidmtrip AS ZSUBJECT_ZIDMTRIP", // 3
						PoiQueryColumns.poiNameColumn(), // 4
						"ZPOI.zrating", // 5

						
						"ZPOI.zname", // 6

						"ZCATEGORY.ZIDMTRIP", 		// 7

						"ZPOI.ZSUBJECT AS ZA_ZSUBJECT", 	// 8
						"ZSubject.ZCOLOR", 			// 9
						"zsubject.ZSYMBOL", 		// 10
					},  
					
					
					" ZPOI.z_pk=" + zIdMtrip + " LIMIT 1", // WHERE
					new String[] { },
					null
			);
			
			
			if (c != null && c.moveToFirst()) {
				Poi model = new Poi(c.getInt(0));
				model.setLatitude(c.getDouble(1));
				model.setLongitude(c.getDouble(2));
				
				
				model.name = c.getString(4);
				model.rating2 = c.getFloat(5);

				final int categoryId;
				categoryId=  c.getInt(7);
				
				
				model.subjectId = resolveSubjectId(c, categoryId, context);
				model.mainColor = AppUtils.parseColor(c.getString(9));
				model.symbol = c.getString(10);
				return model;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return null;
	}


	/**
	 * The cursor must already be on a row that has the ZSUBJECT_ZIDMTRIP and ZA_ZSUBJECT columns.
	 * Returns -1 if any lookup throws.
	 */
	public static int resolveSubjectId(Cursor cursor, int categoryId, TripDao dao) {
		int subjectId=-1;
		final EmptyHolder emptyHolder= new EmptyHolder();
		
		try {
			subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
			// A subject joined directly on the POI wins and skips the category lookup.
			if (subjectId >0) {
				return subjectId;				
			}

			// Mira si el poi está incluido en una categoría
			

			subjectId = dao.findPkWhere(CategoryLookup.getSubjectId(String.valueOf(categoryId), dao),"zsubject");
			if (subjectId>0) {
				subjectId =cursor.getInt(cursor.getColumnIndex("ZA_ZSUBJECT"));
			} 
			if (subjectId >0) {
				subjectId = 900000;
			}
			
			
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return -1;
		}

		return subjectId;
	}


	/**
	 * Loads only the id and coordinates. Other fields keep their defaults, so rating2 stays 1.
	 */
	public static Poi loadBasicById(int poiId, TripDao context) {
		if (poiId<0) {
			return null;
		}
		
		Cursor c = null;
		try {
			c = context.queryGrouped("ZPOI",
							null,
					
					new String[] {
						"ZPOI.z_pk", // 0
						"ZPOI.zlatitude", // 1
						"ZPOI.zlongitude", // 2
					},  
					
					
					" ZPOI.z_pk=" + poiId + " LIMIT 1", // WHERE
					new String[] { },
					null
			);

			if (c != null && c.moveToFirst()) {
				Poi model = new Poi(c.getInt(0));
				model.setLatitude(c.getDouble(1));
				model.setLongitude(c.getDouble(2));
				
				return model;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return null;
	}

	
	

	/**
	 * Sets ZUSEDINTRIP to 1 if any visit refers to the POI, else 0. The manually-deleted flag is
	 * only ever set here, never cleared. Returns true only if a row was updated.
	 */
	public static boolean setUsedInTrip(int pZid, boolean pIsManuallyDeletedFromTrip, BaseDao context) {
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			
			// A visit is matched to the POI by the first id it carries: ZPOI if positive, else the
			// share id, else the local id. The POI here is looked up by z_pk.
			String w= " case WHEN ZVISIT.ZPOI>0 "
					+" then (select zidmtrip from zpoi where z_pk= "+pZid+") = ZVISIT.ZPOI "
					+" ELSE "
					+" case WHEN ZVISIT.zpoiidshare>0 "
					+" then (select zidshare from zpoi where z_pk= "+pZid+") = ZVISIT.zpoiidshare "
					+" ELSE"
					+" (select zidlocal from zpoi where z_pk= "+pZid+") = ZVISIT.zpoiidlocal "
					+" END "
					+" END ";
								
			cursor = context.rawQuery(" SELECT CASE WHEN count(z_pk)>0 THEN 1 ELSE 0 END FROM zvisit WHERE "+w+" LIMIT 1 ", (String[])null);

			if (cursor!=null && cursor.moveToFirst()) {
				values.put("ZUSEDINTRIP", cursor.getInt(0));		// <<
				if (pIsManuallyDeletedFromTrip) {
					values.put("ZMANUALLYDELETEDFROMTRIP", "1");	// <<
				}
				
				return context.update("ZPOI", "z_pk="+pZid, values)>0;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return false;
	}

	
	
	// Recalcula ZUSEDINTRIP de un POI identificado por su zidmtrip
	public static boolean markUsedInTrip(int poiId, BaseDao context) {
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			
			// Same matching as setUsedInTrip, but here poiId is a zidmtrip, so it is compared to
			// ZVISIT.ZPOI directly.
			String w= " case WHEN ZVISIT.ZPOI>0 "
					+" then   "+poiId+"  = ZVISIT.ZPOI "
					+" ELSE "
					+" case WHEN ZVISIT.zpoiidshare>0 "
					+" then (select zidshare from zpoi where zidmtrip= "+poiId+") = ZVISIT.zpoiidshare "
					+" ELSE"
					+" (select zidlocal from zpoi where zidmtrip= "+poiId+") = ZVISIT.zpoiidlocal "
					+" END "
					+" END ";
								
			cursor = context.rawQuery(" SELECT CASE WHEN count(z_pk)>0 THEN 1 ELSE 0 END FROM zvisit "
					+" WHERE "
					+w
					+" LIMIT 1 ", (String[])null);
			if (cursor!=null && cursor.moveToFirst()) {
				values.put("ZUSEDINTRIP", cursor.getInt(0));		// <<
				// The update is keyed by zidmtrip, not z_pk.
				return context.update("ZPOI", "zidmtrip="+poiId, values)>0;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return false;
	}


	/**
	 * Adds an accommodation visit for the POI on each day of the span in the current trip. Returns
	 * false for a non-positive day, a negative id, a span longer than the trip or any exception.
	 * The trip cache is cleared on every exit.
	 */
	public static boolean validatePeriod(int pZid, int dayFrom, int dayTo, TripDao context) {
		if (dayTo<=0 || dayFrom<=0 || pZid<0) {
			Trip.clearCache();
			return false;
		}
		
		
		
		// Si el rango abarca más de un día, el último día no se incluye
		if ((dayTo-dayFrom)>1) {
			dayTo-=1;
		}
		
		boolean result = false;

		try {
			Trip trip= Trip.getCurrent(context);
			final int tripId = trip.rowId;
			final int accommodationPeriodTypeId = PeriodTypeQueries.getAccommodationPeriodTypeId((BaseDao) context);

			// The span is checked after the last day is dropped, so with a 4-day trip dayFrom=1,
			// dayTo=6 becomes 1 to 5, and the difference of 4 still passes.
			if (dayTo-dayFrom>trip.computeDayCount()) {
				return false;
			}
			
			result = true;
			// A single day goes through the same two steps as the loop, just without iterating.
			if (dayFrom==dayTo) {

				hasVisit(dayFrom,accommodationPeriodTypeId,tripId,context);
				result = result && Visit.appendVisit(pZid, dayFrom, accommodationPeriodTypeId, tripId, null, context);	
				return result;
			}
			
			// i runs zero-based, and days are passed one-based as i+1. With &=, one failed day
			// makes the result false, but the remaining days are still processed.
			for (int i=dayFrom-1; i<=dayTo-1; i++) {
				hasVisit(i+1,accommodationPeriodTypeId,tripId,context);
				result &= Visit.appendVisit(pZid, i+1, accommodationPeriodTypeId, tripId, null, context);				
			}			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			result=false;
		} finally {
			Trip.clearCache();
		}

		return result;
	}


	private static boolean hasVisit(int day, int accommodationPeriodTypeId, int zId, BaseDao context) {
		boolean dayExists=false;
		
		try {
			dayExists=context.executeWithArgs("zvisit",
					" zperiodType="+accommodationPeriodTypeId
					+" AND zdaynumber="+day
					+" AND ztrip="+zId
					+" AND " + Visit.buildCreatorFilter(AppPreferences.getUserIdShare(context.appContext)),
					(String[])null);
			// Runs after every day's query, whatever its outcome.
			Trip.touchMainTrips(context);
			
		} catch (Throwable e){
			AppUtils.logThrowable(e, false);
		}
		return dayExists;
	}


	/**
	 * Adds an accommodation visit for the POI on every day of the current trip, from day 1 up to
	 * the day count, passing the callback to each append.
	 */
	public static boolean checkDays(int pZid, ActivityCallback callback, TripDao context) {
		
		boolean result = false;

		try {
			Trip trip= Trip.getCurrent(context);
			final int tripId = trip.rowId;
			final int accommodationPeriodTypeId = PeriodTypeQueries.getAccommodationPeriodTypeId((BaseDao) context);
			
			double tripDays=trip.computeDayCount();
			
			result = true;
			// tripDays is a double, so a fractional count rounds the loop up: 3.5 gives days 1 to
			// 4.
			for (int i=0; i<tripDays; i++) {
				hasVisit(i+1,accommodationPeriodTypeId,tripId,context);
				result &= Visit.appendVisit(pZid, i+1, accommodationPeriodTypeId, tripId, callback, context);				
			}			
			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			result=false;
		} finally {
			Trip.clearCache();
		}
		
		return result;
	}


	/**
	 * Only tests whether at least one match exists, hence LIMIT 1 and the row count. Matches
	 * active, non-hidden favourites of the selected guide that were not manually removed from the
	 * trip. Errors report false.
	 */
	public static boolean hasFavoriteSpots(BaseDao context) {
		Cursor c = null;
		boolean r = false;
		try {
			c =  context.rawQuery(
					" SELECT "
					
					+"ZPOI.Z_PK AS _id" // _id
					+",ZPOI.ZFAVORITE AS ZA_ZFAVORITE" // 1
					+",ZPOI.ZUSEDINTRIP AS ZA_ZUSEDINTRIP" // 2
					+",ZPOI.ZLATITUDE AS ZA_ZLATITUDE" // 3
					+",ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE" // 4
					+",ZPOI.ZRATING AS ZA_ZRATING" // 5
					+",ZPOI.ZDURATION AS ZA_ZDURATION" // 6

					+", CASE WHEN ZCATEGORY.zname like 'not classified' THEN '' ELSE ( "
					+PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.ZNAME","ZCATEGORY.zname")
					+" ) END AS ZCATEGORY_ZNAME" // 7
					+",ZCATEGORY.ZIDMTRIP AS ZA_ZCATEGORY_ZIDMTRIP" // 8 

					+",ZPOI.ZNUMBEROFVOTES AS ZA_ZNUMBEROFVOTES" // 9
					
					+" FROM zsubject "
					+" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
					+" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
					+" left join zpoi on zpoi.zcity=city.zidmtrip "
					+" LEFT JOIN ZSUBJECTCONFCATEGORYITEM ON ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONF =zguide.ZSUBJECTCONF  "
					+"left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
					+SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
					+" WHERE "
					+" zguide.zisselected=1"
					+" AND ZPOI.zfavorite=1 "
					+" AND zpoi.zsubject=zsubject.zidmtrip "
					+" AND ZPOI.ZISACTIVE=1 "
					+" AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+" AND (ZPOI.zmanuallydeletedfromtrip=0 OR ZPOI.zmanuallydeletedfromtrip is Null)"
					+" AND (ZSUBJECTCONFITEM.ZIS_IN_GENIUS_FAV=1 OR ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1 )"
					+" LIMIT 1 ",(String[])null);
			
			
			if (c!=null&& c.getCount()>0){
				r = true;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			r = false;
		} finally {
			AppUtils.closeCursor(c);
		}
		return r;
	}
	
	/**
	 * Maps z_pk to zidmtrip. It returns 0 both for a missing row and for an error, so callers
	 * cannot tell the two apart.
	 */
	public static int getMtripId(int poiId, BaseDao context) {
		Cursor cursor = null;
		try {
			cursor = context.query("ZPOI", new String[] {"ZPOI.zidmtrip"}, " ZPOI.z_pk=?",   new String[] { String.valueOf(poiId)});
			
			if (cursor!= null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);		
		}
		return 0;
	}
	

	public static Poi createEmpty(TripDao context) {
		return loadAccommodation(-1, -1, true, context);
	}

}
