package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import java.util.Date;
import org.mapsforge.a.a.a_2;

/**
 * Static SQL builders for POI list queries, plus the two favourite setters. Every query method
 * catches any Throwable, logs it and returns whatever it holds by then, so a caller gets null on
 * failure and must check for it before reading a cursor.
 */
public class Poi extends a_2 {
	public static Cursor queryActiveTours( TripDao tripDao) {
		
		Cursor r = null;
		try {
			
			// Only tour subjects are included: active subject, active and not hidden POI, and a
			// selected guide. A null ZHIDDEN counts as visible through ifnull.
			String sel = " zguide.zisselected=1 AND ZPOI.zsubject=zsubject.zidmtrip " 
			+" AND zsubject.zisactive=1 AND zsubject.ztype = 'tour' "
			+ SqlJoins.cityFilterCondition(false) 
			+ " AND ZPOI.ZISACTIVE=1 " 
			+" AND ifnull(zpoi.ZHIDDEN,0) !=1 " ;

			
			String[] cols = PoiQueryColumns.concatColumns(
					PoiQueryColumns.poiUsageColumns,
					"min(zpoipricecategory.zprice) AS ZA_ZPRICECAT",
					"ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID",
					"ZSUBJECT.ZIDMTRIP AS ZSUBJECT_ZIDMTRIP"

					);
			// The ZLANGUAGE join picks one row per POI. The user language is used when one flagged
			// ZUSERLANGUAGE=1 also appears in the guide's language configuration; otherwise
			// LANGUAGEDEFAULT is used. That default is the guide's own default language, or, when
			// the guide has none, the default language of the first 'app' guide. Because AND binds
			// tighter than OR in SQL, the LANGUAGEDEFAULT condition reads as (configured AND
			// match) OR (not configured AND fallback match).
			final String tables = 
			" left join ZSUBJECTCONFITEM "+
			" on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "+
			" left join zguide "+ 
			" on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "+
			" left join ZCITY CITY "+ 
			" on zguide.zidmtrip=CITY.zguide "+
			" left join zpoi "+ 
			" on zpoi.zcity=city.zidmtrip "+

			" left join ZLANGUAGECONFITEM "+
			" on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+

			" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON "+
					" ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = "+
					" ZLANGUAGECONFITEM.ZLANGUAGE "+

					" or "+

					" ZLANGUAGECONFITEM.ZLANGUAGE is null "+

					" and "+

					" LANGUAGEDEFAULT.ZIDMTRIP = "+

					" ( "+
					" select "+
					" ZLANGUAGECONFITEM.ZLANGUAGE "+
					" from ZLANGUAGECONFITEM "+
					" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" and ZLANGUAGECONFITEM.ZLANGUAGECONF= "+
					" ( "+
					" select ZGUIDE.ZLANGUAGECONF "+
					" from zguide "+
					" where "+
					" zguide.zguidetype = 'app' "+
					" limit 1 "+
					" ) "+

					" limit 1 "+
					" ) "+

					" left join ZLANGUAGE LANGUAGE on " +
					" case when " +						
						" ( SELECT "+ 
						" ul.ZUSERLANGUAGE "+ 
						" FROM "+
						" zlanguage ul "+ 
						" WHERE "+
						" ul.ZUSERLANGUAGE = 1 "+ 
						" AND "+ 

						" ul. zcode "+ 
						" == "+ 

						" ( "+

						" SELECT "+ 
						" zlanguage.zcode "+ 
						" FROM "+
						" ZLANGUAGECONFITEM "+
						" LEFT JOIN ZLANGUAGE ON "+
						" ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+ 					
						" WHERE "+
						" ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF "+ 
						" and ul.zcode=zlanguage.zcode "+
						" ) "+
						" LIMIT "+
						" 1 "+
						" ) ==1 "+
						" then LANGUAGE.ZUSERLANGUAGE =1 "+
						" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
						+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
			
			" left join ZCATEGORY "+ 
			" on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " +SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") 
			+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
			+" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+			
			" LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
			
			" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
			" LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " +
			" and case when ZPOI.zidmtrip>0 "+
			" then ZPOI.zidmtrip=ZVISIT.ZPOI "+
			" else case when ZPOI.zidshare>0 "+ 
					" then ZPOI.zidshare=ZVISIT.zpoiidshare "+
					" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end "+
				" end "+

			" LEFT JOIN ZMODELTRAVELTAG " +
					" ON  ZMODELTRAVELTAG.ZDESTINATIONID=ztrip.zidshare " +
					" AND ( " +
						" CASE WHEN ZMODELTRAVELTAG.ZMODELIDSHARE>0 " +
						" THEN ZMODELTRAVELTAG.ZMODELIDSHARE=zpoi.zidshare " +
						" ELSE ZMODELTRAVELTAG.zmodelid=zpoi.zidmtrip END ) " +
						" AND ZMODELTRAVELTAG.zmodeltype='poi' ";
			


		
					// Element 0 is the sort key and element 1 must parse as an integer.
					Object[] sortKeyAndOrder = tripDao.getSortKeyAndOrder();
					String sortKey =sortKeyAndOrder[0].toString();
					String sortDirectionKey = tripDao.appContext.getString(R.string.preference_list_sort_order_key);
					// The parsed value is thrown away; this line only makes a non-numeric second
					// element throw, which the catch below turns into a null result.
					Integer.valueOf(sortKeyAndOrder[1].toString());
					String groupBy = PoiQueryColumns.sortClause(sortKey, sortDirectionKey).trim();
					
					// A group clause is forced in front of the sort so the joined rows collapse to
					// one row per _id; without it the many left joins (visits, pictures, price
					// categories, tags) would repeat each POI. When the sort clause already starts
					// with "group by" it is kept as it is.
					if(!groupBy.startsWith("group by")) groupBy = "group by _id "+ groupBy;
					
					
					
					
			// LIMIT 10 caps the result at ten grouped rows. It has to come after the group and
			// sort clauses, so it is appended last to the selection.
			r = tripDao.queryGrouped("zsubject", tables, cols, sel+groupBy+" LIMIT 10", new String[] {}, null);
			

			
		} catch (Throwable e) {

			AppUtils.logThrowable(e, false);
		}
		return r;
	}	
	
	/**
	 * Immutable pair of a boolean and the Date it belongs to. Both fields are package-private and
	 * final.
	 */
	public static final class DatedFlag{
		final boolean flag;
		final Date date;
		public DatedFlag(boolean flag,Date date) {
			this.flag = flag;
			this.date = date;
		}
	}
	

	
	
	public String label;
	/**
	 * Public mutable fields with no validation. They keep their defaults (null and 0) until a
	 * caller sets them.
	 */
	public int dbId;
	/**
	 * Returns the POIs of one subject, ordered by distance from geoPoint. The location columns are
	 * added from geoPoint so that the distance sort has a value to work on.
	 */
	public static Cursor queryPoisForSubject(BaseDao tripDao, int subjectId, a_2 geoPoint,String search) {
		// Both of these statements discard their results; the first one throws a
		// NullPointerException on a null dao, and that exception is caught and logged.
		tripDao.getClass().getName();
		new EmptyHolder();
		Cursor r = null;
		try {
			
			String[] cols = PoiQueryColumns.addLocationColumns(geoPoint,PoiQueryColumns.poiUsageColumns);
			
			String tables = " left join ZSUBJECTCONFITEM "+
					" on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "+
					" left join zguide "+ 
					" on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "+
					" left join ZCITY CITY "+ 
					" on zguide.zidmtrip=CITY.zguide "+
					" left join zpoi "+ 
					" on zpoi.zcity=city.zidmtrip "+
					" left join ZLANGUAGECONFITEM "+
					" on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+

					" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON "+
							" ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = "+
							" ZLANGUAGECONFITEM.ZLANGUAGE "+

							" or "+

							" ZLANGUAGECONFITEM.ZLANGUAGE is null "+


							" and "+

							" LANGUAGEDEFAULT.ZIDMTRIP = "+

							" ( "+

							" select "+
							" ZLANGUAGECONFITEM.ZLANGUAGE "+
							" from ZLANGUAGECONFITEM "+
							" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
							" and ZLANGUAGECONFITEM.ZLANGUAGECONF= "+
							" ( "+
							" select ZGUIDE.ZLANGUAGECONF "+
							" from zguide "+
							" where "+
							" zguide.zguidetype = 'app' "+
							" limit 1 "+
							" ) "+

							" limit 1 "+
							" ) "+

							" left join ZLANGUAGE LANGUAGE on " +
							" case when " +						
								" ( SELECT "+ 
								" ul.ZUSERLANGUAGE "+ 
								" FROM "+
								" zlanguage ul "+ 
								" WHERE "+
								" ul.ZUSERLANGUAGE = 1 "+ 
								" AND "+ 

								" ul. zcode "+ 
								" == "+ 

								" ( "+

								" SELECT "+ 
								" zlanguage.zcode "+ 
								" FROM "+
								" ZLANGUAGECONFITEM "+
								" LEFT JOIN ZLANGUAGE ON "+
								" ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+ 						
								" WHERE "+
								" ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF "+ 
								" and ul.zcode=zlanguage.zcode "+
								" ) "+
								" LIMIT "+
								" 1 "+
								" ) ==1 "+
								" then LANGUAGE.ZUSERLANGUAGE =1 "+
								" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
					" left join ZCATEGORY "+ 
					" on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+ SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") 
					+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
					" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
							
					" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
					" LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " +
					" and case when ZPOI.zidmtrip>0 "+
					" then ZPOI.zidmtrip=ZVISIT.ZPOI "+
					" else case when ZPOI.zidshare>0 "+ 
							" then ZPOI.zidshare=ZVISIT.zpoiidshare "+
							" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end "+
					" end ";
			

			// subjectId is concatenated directly into the SQL as an int. The search condition is
			// added only when search is not blank, and only categories with ZISSELECTED=1 are
			// kept. buildSortClause must come last because it ends the selection with the order
			// clause.
			String sel = " zguide.zisselected=1 AND ZPOI.zsubject=zsubject.zidmtrip "+ 
					" AND ZPOI.ZISACTIVE=1 "+ 
					" AND ifnull(zpoi.ZHIDDEN,0) !=1 "+ 
					" AND zsubject.zidmtrip= "+subjectId+ CategoryLookup.noFilterClause(true)
					+ SqlJoins.cityFilterCondition(false)+(CommonUtils.isBlank(search)?"":" AND "+ SqlJoins.poiNameSearchCondition(search))+
					 " and zcategory.ZISSELECTED=1 "+
					
					PoiQueryColumns.buildSortClause("distance", geoPoint, true, tripDao.appContext.getString(R.string.preference_list_sort_order_key));
			r = tripDao.queryGrouped("zsubject",tables,cols,sel,new String[] {},null);
			

			
		} catch (Throwable e) {

			AppUtils.logThrowable(e, false);
		}
		return r;
	}
	
	
	/**
	 * Sets zfavorite=1 on every ZPOI row with this zidmtrip. Returns true only if at least one row
	 * changed. An id of 0 or less returns false without touching the database, and any exception
	 * also gives false.
	 */
	public static boolean setFavoriteByMtripId(BaseDao dao, int mtripId){
		if (mtripId <= 0) return false;
		boolean updated=false;
		try {
			ContentValues cv = new ContentValues();				
			cv.put("zfavorite", 1);
			if(dao.update("ZPOI", "zidmtrip=" + mtripId, cv)>0) updated=true;
			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return updated;
	}
	
	/**
	 * Same as setFavoriteByMtripId, but matches on zidshare instead.
	 */
	public static boolean setFavoriteByShareId(BaseDao dao, int shareId){
		if (shareId <= 0) return false;
		boolean updated=false;
		try {
			ContentValues cv = new ContentValues();				
			cv.put("zfavorite", 1);
			if(dao.update("ZPOI", "zidshare=" + shareId, cv)>0) updated=true;
			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return updated;
	}
	
	
	
	/**
	 * Lists the POIs of a subject, optionally filtered by a name search. The ZMODELTRAVELTAG join
	 * is added only when travelTags is true, so any column or condition that uses that table
	 * depends on that flag.
	 */
	public static Cursor queryPoisByCategory(
			int subjectId, 
			String orderBy, 
			a_2 geoPoint,
			String search, 
			boolean travelTags,
			BaseDao baseDao
			){
		Cursor r = null;
			try {

				String[] col = PoiQueryColumns.concatColumns(
						PoiQueryColumns.addLocationColumns(geoPoint, PoiQueryColumns.poiUsageColumns)
						) ;

				String table = " left join ZSUBJECTCONFITEM "+
						" on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "+
						" left join zguide "+ 
						" on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "+
						" left join ZCITY CITY "+ 
						" on zguide.zidmtrip=CITY.zguide "+
						" left join zpoi "+ 
						" on zpoi.zcity=city.zidmtrip "+



						" left join ZCATEGORY "+ 
						" on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " +


						" left join ZLANGUAGECONFITEM "+

						" on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF "+

						" and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+

						" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON "+
								" ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = "+
								" ZLANGUAGECONFITEM.ZLANGUAGE "+

								" or "+

								" ZLANGUAGECONFITEM.ZLANGUAGE is null "+


								" and "+

								" LANGUAGEDEFAULT.ZIDMTRIP = "+

								" ( "+

								" select "+
								" ZLANGUAGECONFITEM.ZLANGUAGE "+
								" from ZLANGUAGECONFITEM "+
								" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
								" and ZLANGUAGECONFITEM.ZLANGUAGECONF= "+
								" ( "+
								" select ZGUIDE.ZLANGUAGECONF "+
								" from zguide "+
								" where "+
								" zguide.zguidetype = 'app' "+
								" limit 1 "+
								" ) "+

								" limit 1 "+
								" ) "+

								" left join ZLANGUAGE LANGUAGE on " +
								" case when " +						
									" ( SELECT "+ 
									" ul.ZUSERLANGUAGE "+ 
									" FROM "+
									" zlanguage ul "+ 
									" WHERE "+
									" ul.ZUSERLANGUAGE = 1 "+ 
									" AND "+ 

									" ul. zcode "+ 
									" == "+ 

									" ( "+

									" SELECT "+ 
									" zlanguage.zcode "+ 
									" FROM "+
									" ZLANGUAGECONFITEM "+
									" LEFT JOIN ZLANGUAGE ON "+
									" ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+ 						
									" WHERE "+
									" ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF "+ 
									" and ul.zcode=zlanguage.zcode "+
									" ) "+
									" LIMIT "+
									" 1 "+
									" ) ==1 "+
									" then LANGUAGE.ZUSERLANGUAGE =1 "+
									" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
						

	
						
						SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
						
						+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
						" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+

						" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
						" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
						" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
						" LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " +
						" and case when ZPOI.zidmtrip>0 "+
						" then ZPOI.zidmtrip=ZVISIT.ZPOI "+
						" else case when ZPOI.zidshare>0 "+ 
								" then ZPOI.zidshare=ZVISIT.zpoiidshare "+
								" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end "+
						" end " +
						
						(travelTags?
								" LEFT JOIN ZMODELTRAVELTAG " +
								" ON ZMODELTRAVELTAG.ZDESTINATIONID=ztrip.zidshare " +
								" AND ( " +
								" CASE WHEN ZMODELTRAVELTAG.ZMODELIDSHARE>0 " +
								" THEN ZMODELTRAVELTAG.ZMODELIDSHARE=zpoi.zidshare " +
								" ELSE ZMODELTRAVELTAG.zmodelid=zpoi.zidmtrip END ) " +
								" AND ZMODELTRAVELTAG.zmodeltype='poi' "
							:"");

				// Subject id 900001 switches the city filter argument to true, and free_text
				// subjects are always left out. The tag join is added to the FROM part, never to
				// this selection.
				String selection = " zguide.zisselected=1 and zcategory.ZISSELECTED=1 "+

						" AND ZPOI.zsubject=zsubject.zidmtrip "+ 
				SqlJoins.subjectFilterCondition(subjectId, "zsubject.zidmtrip")+
				 SqlJoins.cityFilterCondition(subjectId == 900001)+ " AND zsubject.ztype != 'free_text' "+
						(CommonUtils.isBlank(search)?"": " AND "+SqlJoins.poiNameSearchCondition(search))+
								" AND ZPOI.ZISACTIVE=1 "+ 
								" AND ifnull(zpoi.ZHIDDEN,0) !=1 ";

				selection += CategoryLookup.noFilterClause(true);
				
				
				
				// The sort clause is appended after every filter because it closes the selection
				// text.
				selection += PoiQueryColumns.buildSortClause(orderBy, geoPoint, true, 
						baseDao.appContext.getString(R.string.preference_list_sort_order_key));
				
				


				r = baseDao.queryGrouped("zsubject", table, col, selection, 
						new String[] {}, null);
				

			} catch (Throwable e) {
				
			AppUtils.logThrowable(e, false);
		}
			return r;


	}
	
	//queries only tagged POIs
	public static Cursor queryTaggedPois(
			String search, 
			int subjectId, 
			String orderBy,
			boolean travelTags,
			BaseDao baseDao
			){
		Cursor r = null;
		try {
			
			String[] col = PoiQueryColumns.concatColumns(
					PoiQueryColumns.poiUsageColumns, 
					"min(zpoipricecategory.zprice) AS ZA_ZPRICECAT",
					"ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID"
					);

			// A POI matches a tag through either its zidmtrip or its zidshare model tag. TAGTO
			// joins the tag from whichever of the two has a positive ztag.
			String table = " left join ZSUBJECTCONFITEM "+
					" on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "+
					" left join zguide "+ 
					" on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "+
					" left join ZCITY CITY "+ 
					" on zguide.zidmtrip=CITY.zguide "+
					" left join zpoi "+ 
					" on zpoi.zcity=city.zidmtrip "+ 

					SqlJoins.leftJoinPoiTripModelTag("zpoi.zidmtrip")+
					SqlJoins.leftJoinPoiShareModelTag("zpoi.zidshare")+
					"  LEFT JOIN "+
					"        ZTAGCONFITEM  TAGCONFITEMSHARE ON TAGCONFITEMSHARE.ztagconf = zguide.ztagconf  AND TAGCONFITEMSHARE.ztag = modeltagpoishare.ztag   "+

					" LEFT JOIN ZTAGCONFITEM TAGCONFITEMIDMTRIP ON TAGCONFITEMIDMTRIP.ztagconf = zguide.ztagconf  AND TAGCONFITEMIDMTRIP.ztag = modeltagpoimtrip.ztag   "+
					" LEFT JOIN ztag TAGTO ON  modeltagpoimtrip.ztag>0 and modeltagpoimtrip.ztag=TAGTO.zidmtrip "+
					" OR modeltagpoishare.ztag>0 and modeltagpoishare.ztag=TAGTO.zidmtrip "+

					" left join ZLANGUAGECONFITEM "+
					" on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+

					" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON "+
					" ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = "+
					" ZLANGUAGECONFITEM.ZLANGUAGE "+
					" or "+
					" ZLANGUAGECONFITEM.ZLANGUAGE is null "+
					" and "+
					" LANGUAGEDEFAULT.ZIDMTRIP = "+
					" ( "+
					" select "+
					" ZLANGUAGECONFITEM.ZLANGUAGE "+
					" from ZLANGUAGECONFITEM "+
					" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" and ZLANGUAGECONFITEM.ZLANGUAGECONF= "+
					" ( "+
					" select ZGUIDE.ZLANGUAGECONF "+
					" from zguide "+
					" where "+
					" zguide.zguidetype = 'app' "+
					" limit 1 "+
					" ) "+ 
					" limit 1 "+
					" ) "+
					" left join ZLANGUAGE LANGUAGE on " +
					" case when " +						
					" ( SELECT "+ 
					" ul.ZUSERLANGUAGE "+ 
					" FROM "+
					" zlanguage ul "+ 
					" WHERE "+
					" ul.ZUSERLANGUAGE = 1 "+ 
					" AND "+ 
					" ul. zcode "+ 
					" == "+ 
					" ( "+
					" SELECT "+ 
					" zlanguage.zcode "+ 
					" FROM "+
					" ZLANGUAGECONFITEM "+
					" LEFT JOIN ZLANGUAGE ON "+
					" ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+ 						
					" WHERE "+
					" ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF "+ 
					" and ul.zcode=zlanguage.zcode "+
					" ) "+
					" LIMIT "+
					" 1 "+
					" ) ==1 "+
					" then LANGUAGE.ZUSERLANGUAGE =1 "+
					" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
					" left join ZCATEGORY "+ 
					" on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " +
					SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
					+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
					+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
					" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+

					" LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
					" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
					" LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " +
					" and case when ZPOI.zidmtrip>0 "+
					" then ZPOI.zidmtrip=ZVISIT.ZPOI "+
					" else case when ZPOI.zidshare>0 "+ 
					" then ZPOI.zidshare=ZVISIT.zpoiidshare "+
					" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end "+
					" end ";
			

			
			// Keeps only POIs that have a tag present in the guide's tag configuration, through
			// either id path, and whose tag is selected. POIs with no tag drop out here even
			// though all the joins are left joins.
			String sel = 


					" zguide.zisselected=1  "+
					" AND "+
					" (       "+

					" TAGCONFITEMIDMTRIP.ztag > 0"+
					" or       "+

					" TAGCONFITEMSHARE.ztag > 0"+
					" )"+
					
					
					
					
					" and TAGTO.ZISSELECTED=1 "+
					SqlJoins.subjectFilterCondition(subjectId, "zsubject.zidmtrip")+
					
					
					" AND ZPOI.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1 "+

					" AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					
					
					+ CategoryLookup.noFilterClause(true)
					
					+SqlJoins.cityFilterCondition(subjectId == 900001)
					
					+(CommonUtils.isBlank(search)?"": " AND "+SqlJoins.poiNameSearchCondition(search));
			
			String sortDirectionKey = baseDao.appContext.getString(R.string.preference_list_sort_order_key);
			// This sort clause is not trimmed, unlike in queryActiveTours. With leading
			// whitespace, the startsWith test fails and a second group clause gets prepended.
			String groupBy = PoiQueryColumns.sortClause(orderBy, sortDirectionKey);
			
			// Without a group clause, each tag, picture and price row would duplicate the POI it
			// belongs to.
			if(!groupBy.startsWith("group by"))groupBy = "group by _id "+groupBy;
			sel += groupBy;
			r = baseDao.queryGrouped("zsubject",table,col,sel,new String[] {},null);
			

			
		} catch (Throwable e) {
			
			AppUtils.logThrowable(e, false);
			}
			return r;


		}
	
}
