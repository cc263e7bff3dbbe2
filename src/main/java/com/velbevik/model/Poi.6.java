package com.velbevik.model;

import android.database.Cursor;
import android.location.Location;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import java.util.ArrayList;
import java.util.Date;
import org.mapsforge.a.a.a_2;

public class Poi extends a_2
{	
	public int dbId;
	public String code;
	public String label;
	public String picture;
	public String category;
	public int cityAreaId;
	public float rating2=1;
	
	public static Cursor queryNearbyPois(BaseDao dao,String terms,int tripId,String order)
	{	
		Cursor cursor=null;
		
		try 
		{
			// Without an accommodation for the current day there is no centre for the bounding
			// box, so the method returns null rather than an unfiltered list.
			Poi currentAccommodation = findCurrentAccommodation(dao);
			if(currentAccommodation==null)
				return null;			
				
			// The box is built around the accommodation using the state's itemLimit; a null box
			// also ends the query with null, so callers must handle a null cursor.
			BoundingBox bounds=GeoUtils.toBounds(currentAccommodation,
					AppState.getState(dao.appContext).itemLimit);
			if(bounds==null)
				return null;			
			
			cursor=dao.queryGrouped("zsubject",
					" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"+
					" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"+
					" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "+
					" left join zpoi on zpoi.zcity=city.zidmtrip "+
					" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+
					" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
					" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "+
					" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "+
					" left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "+
					" AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
					" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "+
					" then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
					SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")+
					SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
					" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+
					SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
					" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
					" LEFT JOIN ztrip ON ztrip.zismain=1"+
					" LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip "+
					" and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI "+
					" else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare "+
					" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ",
					PoiQueryColumns.addLocationColumns(currentAccommodation,PoiQueryColumns.poiUsageColumns),
					 " zguide.zisselected=1 AND zpoi.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+
					 (CommonUtils.isBlank(terms)?"":" AND " + SqlJoins.poiNameSearchCondition(terms))+
					 (currentAccommodation.dbId>0?(" AND ZPOI.z_pk!="+currentAccommodation.dbId):"")+
					 " and zcategory.ZISSELECTED=1 "+CategoryQueries.noFilterClause(true)+							 
					 (tripId>0?(" AND zsubject.zidmtrip = "+tripId):"")+
					 " AND (  (ZPOI.ZLATITUDE BETWEEN "+bounds.minLatitude+" AND "+bounds.maxLatitude+" AND ZPOI.zlongitude BETWEEN "+bounds.minLongitude+" AND "+bounds.maxLongitude+") ) "+
					 PoiQueryColumns.buildSortClause(order,currentAccommodation,true,dao.appContext.getString(R.string.sortPopularity)),
					 new String[]{},null);
		} 
		catch (Throwable t) 
		{
			// Any failure, including a malformed query, is logged and not rethrown; the method
			// then returns whatever cursor was assigned, normally null.
			AppUtils.logThrowable(t, false);
		}

		return cursor;
	}
	
	// Accommodation poi of the current day of the main trip
	public static Poi findCurrentAccommodation(BaseDao dao)
	{
		Poi ret=null;
		Cursor cursor=null;
		
		try 
		{
			cursor=dao.rawQuery(
					" SELECT  ZPOI.Z_PK AS _id,"+
							 "ZPOI.ZLATITUDE AS ZA_ZLATITUDE,ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE "+
					 "FROM ztrip  left join zguide on zguide.zisselected=1  LEFT JOIN zvisit ON ztrip.z_pk=zvisit.ztrip "+
					 " LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype "+
					 " LEFT JOIN ZPOI ON  ZVISIT.ztrip = ztrip.z_pk    AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+
					 " and  case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI "+
					 " else  case when ZVISIT.zpoiidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare "+
					 " else ZPOI.zidlocal=ZVISIT.zpoiidlocal  end  end "+
					 " WHERE ztrip.ZISTEMPLATE!=1 AND ztrip.zismain=1 AND zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER AND zperiodtype.ZISACCOMMODATION=1 "+
					 "ORDER BY zvisit.zdaynumber LIMIT 1 ",
							(String[])null);
			
			
			// moveToNext on a fresh cursor reads the first row; LIMIT 1 means at most one row is
			// ever read.
			if(cursor!=null && cursor.moveToNext())
			{
				ret=new Poi(cursor.getInt(cursor.getColumnIndex("_id")));
				ret.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
				ret.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
			}
				
		} 
		catch (Throwable t) 
		{
			AppUtils.logThrowable(t, false);
		}
		finally
		{
			// The cursor is closed here in every case, so the returned Poi holds copied values and
			// no open cursor.
			AppUtils.closeCursor(cursor);
		}
		
		
		return ret;
	}
	
	public static Cursor queryTourPois(BaseDao dao,String terms,int cityId,ArrayList<Integer> hideTypes,String orderBy)
	{	
		Cursor cursor=null;
		
		try 
		{
			// The two branches build the same query text; only the order of two WHERE conditions
			// differs, so hideTypes does not change the result.
			if(hideTypes==null || hideTypes.isEmpty())
			{
				cursor=dao.queryGrouped("zsubject",
						" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"+
						" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"+
						" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "+
						" left join zpoi on zpoi.zcity=city.zidmtrip "+
						" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
						" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
						" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "+
						" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
						" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "+
						" left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "+
						" AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
						" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "+
						" then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
						SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
						" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+						 
						SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
						 " LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
						 " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
						 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
						 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+					 
						 " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+	 
						 " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip "+
						 " LEFT JOIN ZPOI TOPOIRELATION ON TOPOIRELATION.zidmtrip=ZPOIRELATION.ztopoi "+
						 " left join zmodeltag ON ( CASE WHEN  zmodeltag.ZMODELIDSHARE>0  THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare  ELSE zmodeltag.zmodelid=zpoi.zidmtrip  END  )  AND zmodeltag.zmodeltype='poi' ",
						PoiQueryColumns.poiPriceColumns,
						 " zguide.zisselected=1 AND zsubject.zisactive=1 AND zsubject.ztype='tour' AND ZPOI.zsubject=zsubject.zidmtrip "+
						 " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+
						 " AND (TOPOIRELATION.zcity=city.zidmtrip AND TOPOIRELATION.zsubject="+cityId+" AND TOPOIRELATION.ZISACTIVE=1 AND TOPOIRELATION.ZHIDDEN!=1 ) "+		
						 " AND zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) "+
						 SqlJoins.cityFilterCondition(false)+
						 (CommonUtils.isBlank(terms)?"":" AND " + SqlJoins.poiNameSearchCondition(terms))+
						 PoiQueryColumns.buildSortClause(orderBy,null,true,dao.appContext.getString(R.string.sortPopularity)),
						 new String[]{},null);
			}else{
				// Any edit to this query must be repeated in the other branch, since both are
				// meant to select the same rows.
				cursor=dao.queryGrouped("zsubject",
						" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"+
						" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"+
						" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "+
						" left join zpoi on zpoi.zcity=city.zidmtrip "+						
						" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
						" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
						" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "+
						" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
						" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "+
						" left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "+
						" AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
						" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "+
						" then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
						SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
						" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+						
						SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
						 " LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
						 " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
						 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
						 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+						 
						 " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+	 
						 " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip "+
						 " LEFT JOIN ZPOI TOPOIRELATION ON TOPOIRELATION.zidmtrip=ZPOIRELATION.ztopoi "+
						 " left join zmodeltag ON ( CASE WHEN  zmodeltag.ZMODELIDSHARE>0  THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare  ELSE zmodeltag.zmodelid=zpoi.zidmtrip  END  )  AND zmodeltag.zmodeltype='poi' ",
						PoiQueryColumns.poiPriceColumns,
						 " zguide.zisselected=1 AND zsubject.zisactive=1 AND zsubject.ztype='tour' AND ZPOI.zsubject=zsubject.zidmtrip "+
						 " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+
						 " AND zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) "+
						 " AND (TOPOIRELATION.zcity=city.zidmtrip AND TOPOIRELATION.zsubject="+cityId+" AND TOPOIRELATION.ZISACTIVE=1 AND TOPOIRELATION.ZHIDDEN!=1 ) "+
						 SqlJoins.cityFilterCondition(false)+
						 (CommonUtils.isBlank(terms)?"":" AND " + SqlJoins.poiNameSearchCondition(terms))+
						 PoiQueryColumns.buildSortClause(orderBy,null,true,dao.appContext.getString(R.string.sortPopularity)),
						 new String[]{},null);
			}
		} 
		catch (Throwable t) 
		{
			AppUtils.logThrowable(t, false);
		}

		return cursor;
	}		
	/**
	 * Returns grouped points of selected guides for a trip tag, or null on failure. When
	 * currentLocation is given, distance columns are added and the sort may use them.
	 */
	public static Cursor queryPois(BaseDao dao,String terms,int cityId,int tripId,String orderBy,Location currentLocation,boolean isMapMode)
	{	
		Cursor cursor=null;
		String[] projection;
		String finalOrderBy;
		
		try 
		{
			// A null location falls back to the plain column set and a sort clause that needs no
			// reference point.
			boolean addDistance=currentLocation!=null;
			
			if(addDistance)
			{
				// The platform Location is wrapped so the column and sort helpers can read its
				// coordinates like a Poi.
				a_2 location=new a_2(currentLocation);
				projection=PoiQueryColumns.concatColumns(PoiQueryColumns.addLocationColumns(location,PoiQueryColumns.poiGroupedColumns),new String[0]);
				finalOrderBy=PoiQueryColumns.buildSortClause(orderBy,location, true,dao.appContext.getString(R.string.sortPopularity));
						
			}
			else
			{			
				projection=PoiQueryColumns.poiGroupedColumns;
				finalOrderBy=PoiQueryColumns.sortClause(orderBy,dao.appContext.getString(R.string.sortPopularity));
				
			}

			// The caller's sort clause may already carry its own grouping; a GROUP BY is added
			// only when it has none, so the query never gets two.
			if(!finalOrderBy.contains("group by"))
				finalOrderBy=" GROUP BY _id "+finalOrderBy;
			
			cursor=dao.queryGrouped("zsubject",			
					" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"+
					" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"+
					" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "+
					" left join zpoi on zpoi.zcity=city.zidmtrip "+
					" left join ZMODELTRAVELTAG modeltagTravelpoimtrip on modeltagTravelpoimtrip.zmodelid=zpoi.zidmtrip and modeltagTravelpoimtrip.zmodeltype='poi' "+
					" left join ZMODELTRAVELTAG modeltagTravelpoishare on modeltagTravelpoishare.ZMODELIDSHARE=zpoi.zidshare and modeltagTravelpoishare.zmodeltype='poi' "+
					" LEFT JOIN ztrip ON ztrip.zismain=1 "+					
					" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
					" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "+
					" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "+
					" left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "+
					" AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
					" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "+
					" then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
					" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+						
					SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")+
					SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+					
					" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+						
					SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
					 " LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
					 " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ",
					projection,
					" zguide.zisselected=1 AND ZPOI.zsubject=zsubject.zidmtrip "+					
					 " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+  						 
					 // without a tag, the travel tag follows the active ancillary
					 " AND ( modeltagTravelpoimtrip.ztag="+(tripId>0?tripId:" ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) ")+
					 " OR modeltagTravelpoishare.ztag="+(tripId>0?tripId:" ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) ")+" )"+							 
					 (cityId==900011? " AND (ZPOI.ZGEOFENCE_POSITION>0 AND zsubject.ZISSELECTEDBYUSER=1) ":"")+
							 CategoryQueries.noFilterClause(true)+
							 SqlJoins.cityFilterCondition(cityId==900001)+		
					 (CommonUtils.isBlank(terms)?"":(" AND "+SqlJoins.poiNameSearchCondition(terms)))+					
					 	finalOrderBy,
					new String[]{},null);
		}
		catch (Throwable t) 
		{ 
			AppUtils.logThrowable(t, false);
			// Reset explicitly so a partly built cursor is never returned after a failure.
			cursor=null;
		}
		
		return cursor;
	}
	
	/**
	 * Immutable pair of a boolean and the date it belongs to; the date may be null since the
	 * constructor accepts any value.
	 */
	public static final class DatedFlag
	{
		final boolean flag;
		final Date date;
		
		public DatedFlag(boolean flag,Date date)
		{
			this.flag=flag;		
			this.date=date;			
		}
	}
}
