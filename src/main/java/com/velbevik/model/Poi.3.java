package com.velbevik.model;

import android.database.Cursor;
import android.database.DatabaseUtils;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.download.ImageUrls;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.mapsforge.a.a.a_2;

/**
 * Map item for a point of interest, built from ZPOI rows; it also turns unsynced local POI into
 * JSON for upload and runs the POI lookups below.
 */
public class Poi extends a_2 {

	public int poiId;
	public int categoryId;
	public String houseNumber;
	public String picture;
	public String zip;
	public String street;
	public String name;
	public String phone;
	public String fax;
	public String description;
	public int index;
	public String label;
	public String category;
	public String categoryName;
	public int cityAreaId;
	public boolean favourite;
	public boolean favorite;
	public int subjectId;
	public String imageUrl;
	public float rating2 = 1.0F;
	public String email2;
	public int cityId2;
	public int cityId3;
	public boolean usedInTrip;
	public String homepage;
	public int numberOfVotes;
	public String municipality;
	public long createdAt; // UNIX timestamp
	public boolean isPrivate;
	public int shareId;
	public boolean alreadySuggested;

	/**
	 * Pairs a boolean flag with the date it applies to; both fields are final once built.
	 */
	public static final class DatedFlag {
		final boolean flag;
		final Date date;

		public DatedFlag(boolean flag, Date date) {
			this.flag = flag;
			this.date = date;
		}
	}

	/**
	 * Returns an JSON containing all not synchronized Poi data.
	 * @param dao
	 * @return poi data
	 */
	public static JSONArray getPoiJsonArray(BaseDao dao) {
		JSONArray result = new JSONArray();
		final String tables = " left join zguide on zguide.zisselected=1 " + " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
				+ " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
				+ SqlJoins.leftJoinCityAreaRegion("ZPOI.zcityarea")
				+ SqlJoins.leftJoinCity("ZPOI.ZCITY"
						) +" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF "
						+ "and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " 
						+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null "
						+ "and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null " +
						" and  LANGUAGEDEFAULT.ZIDMTRIP = " +
						"(  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  " +
						"and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  " +
						"where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  " +
						"left join ZLANGUAGE LANGUAGE " +
						"on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  " +
						"AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = " +
						"ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode " +
						") LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
						+ " left join ztrip on ztrip.zismain=1 " + 
						
						" LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " + 
						" and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI " + 
						" else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare " +
						" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end "
						
						+" left join ZDESCRIPTION on ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL and zdescription.zlanguage=LANGUAGE.ZCODE " +
						" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip " +
						" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL " +
						" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ";
				
		Cursor c = null;
		try {
			c = dao.queryGrouped(
							"ZPOI",
							tables,
							PoiQueryColumns.poiDetailColumns,
							"ifnull(ZPOI.zidmtrip,0)=0 and CITY.zguide=zguide.zidmtrip " +
							"AND ZSUBJECT.ZIDMTRIP>0 " +
							"AND ((ZPOI.zidShare is null OR ZPOI.zidShare <1) " +
							"OR (ZPOI.zidShare >0 AND ZPOI.zupdatedAt >0 AND ZPOI.zupdatedAt > ZPOI.zsharedAt))",
							new String[0],
							"ZPOI.z_pk");

			Poi poi;
			// The user id is loaded once and written into every POI object.
			int userId = AppPreferences.getInstance(dao.appContext).loadUserData(dao.appContext).id;
			while (c!=null && c.moveToNext()) {
				poi = new Poi(c.getInt(c.getColumnIndex("_id")));
				poi.poiId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
				poi.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
				poi.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
				poi.zip = c.getString(c.getColumnIndex("ZA_ZZIP"));
				poi.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));
				poi.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
				poi.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
				poi.rating2 = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
				poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
				poi.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
				poi.favorite = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
				poi.fax = c.getString(c.getColumnIndex("ZA_ZFAX"));
				poi.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
				poi.subjectId = c.getInt(c.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
				poi.zip = c.getString(c.getColumnIndex("ZA_ZZIP"));				
				poi.municipality = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY")); 
				poi.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
				poi.cityAreaId =c.getInt( c.getColumnIndex("ZA_ZCITYAREA"));
				poi.cityId2 = c.getInt(c.getColumnIndex("ZA_ZCITY"));
				poi.email2 = c.getString(c.getColumnIndex("ZA_ZEMAIL"));
				poi.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
				poi.homepage = c.getString(c.getColumnIndex("ZA_ZHOMEPAGE"));				
				poi.numberOfVotes = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
				poi.description =  c.getString(c.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));				
				// cityId3 is only filled when the row has no positive city; it falls back to the
				// current bounding box city, or to 1 when no box exists.
				if (poi.cityId2 <=0){
					BoundingBox bb=BoundingBox.getCurrent(dao);
					if (bb!=null)	poi.cityId3 = bb.cityId;	
					else poi.cityId3 = 1;
				}		
				// imageUrl holds the row's local id here, and toJson sends it as "id_local".
				poi.imageUrl = c.getString(c.getColumnIndex("ZA_ZIDLOCAL"));
				// favourite holds the manually-deleted-from-trip flag, and toJson sends it under
				// that key.
				poi.favourite=c.getInt(c.getColumnIndex("ZA_ZMANUALLYDELETEDFROMTRIP")) == 1;
				poi.isPrivate=c.getInt(c.getColumnIndex("ZA_ZISPRIVATE")) == 1;				
				poi.shareId  =c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
				poi.alreadySuggested=(c.getInt(c.getColumnIndex("ZA_ZALREADYSUGGESTED")) == 1);
				
				// toJson returns null when a field cannot be put, and the following put on that
				// null object throws; the catch below then ends the loop and the POI read so far
				// are returned.
				JSONObject poiObject = poi.toJson(userId);
				// The same unsynced picture list is fetched again for every POI and attached whole
				// to each of them, so the server receives every pending picture once per POI in
				// the batch.
				JSONArray pictures = Picture.getUnsyncedJson(dao);
				if (pictures.length() > 0) {
					poiObject.put("pictures", pictures);
				} else {
					poiObject.put("pictures", new JSONArray());
				}
				result.put(poiObject);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		// always close the cursor
		AppUtils.closeCursor(c);
		
		
		return result;
	}

	/**
	 * converts the local Poi-Entity into a JSON-object
	 * @param userId
	 * @return Poi as JSON
	 */
	private JSONObject toJson(int userId) {
		JSONObject poi = new JSONObject();
		try {
			poi.put("id_local", imageUrl);
			// A positive shareId means the POI was shared before, so the server id is sent;
			// otherwise the key is left out.
			if (shareId>0){
				poi.put("id", shareId);/* if POI was already shared*/	
			}
			poi.put("subject_id", subjectId);
			poi.put("category_id", categoryId);
			// createdAt is in seconds; when it is not positive the current time is sent instead,
			// dividing the millisecond stamp by 1000, e.g. 1700000000123 ms becomes 1700000000 s.
			poi.put("created_at", createdAt > 0 ? createdAt : CommonUtils.currentDateStamp() / 1000);
			poi.put("city_id", cityId2);
			poi.put("name", name);
			poi.put("latitude", getLatitude());
			poi.put("longitude", getLongitude());
			poi.put("house_number", houseNumber);
			poi.put("street", street);
			poi.put("zip", zip);
			poi.put("phone", phone);
			poi.put("email", email2);
			poi.put("isPrivate", isPrivate);
			poi.put("usedInTrip", usedInTrip);
			poi.put("alreadySuggested", alreadySuggested);
			poi.put("manuallyDeletedFromTrip", favourite);
			poi.put("description", description);
			poi.put("user_id", userId);
		} catch (JSONException e1) {
			return null;
		}
		return poi;
	}

	/***
	 * Gets a cursor over the POI that are not suggested yet, not from mtrip and not private,
	 * in cities without SKU or with the given SKU.
	 *
	 * @return The cursor, or null on exception.
	 */
	public static Cursor queryPoisForSku(String sku,BaseDao dao) {

		final String ANY_CITY = "city.ZSKU is null OR city.ZSKU=0";

        // The SKU passes through String.valueOf before escaping, so a null sku is matched as the
        // literal text 'null' rather than failing; escaping keeps quotes in the SKU from breaking
        // the clause.
        final String VALID_FOR_APP = "(" + ANY_CITY + " OR city.ZSKU = " + DatabaseUtils.sqlEscapeString(String.valueOf(sku)) + ") " + "AND (ZPOI.zalreadysuggested=0 OR ZPOI.zalreadysuggested is null) "
				+ "AND (ZPOI.zidmtrip=0 OR ZPOI.zidmtrip is null) AND (ZPOI.zisprivate=0 OR ZPOI.zisprivate is null)";

		final String TABLES = " left join zguide on zguide.zisselected=1 "
				/* Join to translate current language entities */
				+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF "
						+ "and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " 
						+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null "
						+ "and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null " +
								" and  LANGUAGEDEFAULT.ZIDMTRIP = " +
								"(  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  " +
								"and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  " +
								"where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  " +
								"left join ZLANGUAGE LANGUAGE " +
								"on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  " +
								"AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = " +
								"ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = " +
								"ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode " +
								") LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " 
				+ " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + " LEFT JOIN zsubject ON ZCATEGORY.zsubject=zsubject.zidmtrip"
				+ " left join ZDESCRIPTION on ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL and zdescription.zlanguage=LANGUAGE.ZCODE "
				 + " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip " +
				 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL " +
				 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "
				+ SqlJoins.leftJoinCityTranslation("zpoi.zcity");
		


		// distinct on Z_PK keeps one row per POI even when the picture and language joins multiply
		// rows.
		final String[] projections = new String[] {
			"distinct(ZPOI.Z_PK) AS _id",
				"ZPOI.ZHOUSENO AS ZA_ZHOUSE_NUMBER",
				"ZPOI.ZIDLOCAL AS ZA_ZIDLOCAL",
				"ZPOI.ZLATITUDE AS ZA_ZLATITUDE",
				"ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE",
				"ZPOI.ZEMAIL AS ZA_ZEMAIL",
				"ZPOI.ZSTREET AS ZA_ZSTREET",	
				"ZPOI.ZNAME AS ZA_ZNAME",				
				SqlJoins.pictureFilenameColumns() + " AS ZA_ZPICTURE",
				"ZPOI.ZZIP AS ZA_ZZIP",			
				
				"ZDESCRIPTION.ZTEXTHTML AS ZDESCRIPTION_ZTEXTHTML",
				"ZPOI.ZPHONE AS ZA_ZPHONE",
				
				"ZCATEGORY.ZIDMTRIP AS ZCATEGORY_ZIDMTRIP",
				"ZSUBJECT.ZIDMTRIP AS ZSUBJECT_ZIDMTRIP",
				"ZPOI.ZSUBJECT AS ZA_ZSUBJECT",
				"ZPOI.ZFAX AS ZA_ZFAX",				
		};

		try {
			// No selection args, group or order are passed; all filtering is in VALID_FOR_APP.
			return dao.queryGrouped(                    
                    "ZPOI",
                    TABLES,
					projections,
					VALID_FOR_APP,null,null);
			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return null;
	}

	/***
	 * Queries the distinct municipalities of the active, not hidden POI of the selected guide,
	 * filtered by subject.
	 */
	public static Cursor queryMunicipalities(BaseDao dao, int subjectId) {

		final String TABLES 			= " left join zcity city on city.zguide=zguide.zidmtrip" +
										" left join zpoi on zpoi.zcity=city.zidmtrip " +
										" left join zsubject on zsubject.zidmtrip=zpoi.zsubject ";

		// The localized "unknown" text stands in for a null municipality so nulls group and sort
		// as one entry; it is inlined between quotes, so a translation with a single quote would
		// break the SQL.
		String unknown = dao.appContext.getString(R.string.unknown);

        final String[] PROJECTION	    = new String[] {
                        " distinct( ifnull( ZPOI.zmunicipality , '" + unknown + "')  ) AS ZA_ZMUNICIPALITY"
        };


		final String WHERE_CLAUSE = " zguide.zisselected=1" + " AND ZPOI.ZISACTIVE=1"
				+ " AND ifnull(zpoi.ZHIDDEN,0) !=1 " + SqlJoins.subjectFilterCondition(subjectId, "ZPOI.zsubject");
        final String[] whereParams 	= {};


		final String ORDER_BY 		= " ZPOI.ZMUNICIPALITY asc ";

		// The final false is passed straight through to queryDistinct; the rows come sorted by
		// municipality ascending.
		return dao.queryDistinct("zguide", TABLES, PROJECTION, WHERE_CLAUSE, whereParams, ORDER_BY ,false);
	}

	/**
	 * Get the z_pk & zsubject of the active poi with the given idmtrip
	 */
	public static Integer[] findPoiIdAndSubject(BaseDao dao, int zidmtrip){
		Cursor c = null;
		// Negative ids return null without a query; zero still queries.
		if (zidmtrip < 0)  return null;
		try {
			// zidmtrip is an int, so concatenating it into the SQL cannot inject text.
			String sql = " SELECT "
				+ " ZPOI.z_pk "
				+ " , zpoi.zsubject"
            	+ " FROM ZPOI "
            	+ " WHERE "
            	+ " ZPOI.zisactive=1"
				+ " AND ZPOI.zidmtrip=" + zidmtrip + " LIMIT 1";

			c = dao.rawQuery(sql, null);
			if((c != null) && (c.moveToFirst())) {
				// Element 0 is z_pk and element 1 is zsubject; a null zsubject reads as 0.
				return new Integer[]{c.getInt(0), c.getInt(1)};
			}
		}
		catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		finally {
			AppUtils.closeCursor(c);
		}
		return null;
	}

	/**
	 * Returns the image URL of the POI's picture, or null for a negative id, no row, or an error;
	 * with several rows only the first is used.
	 */
	public static String getPictureFilePath(BaseDao dao,int zidmtrip){
		Cursor c = null;
		if (zidmtrip<0)  return null;
		try {
			String sql = " SELECT "
						+ " ZPICTURE.ZIDMTRIP, zpicture.zimagefilename"
		            	+ " FROM ZPOI "
		            	+ " LEFT JOIN zpicture ON zpicture.zidmtrip=zpoi.zpicture" 
		            	+ " WHERE "
		             	+ " ZPOI.zidmtrip=" + zidmtrip;

			c = dao.rawQuery(sql, null);
			if((c != null) && (c.moveToFirst())) {
				// Without a matching picture the left join yields nulls, read here as id 0 and a
				// null file name.
				return ImageUrls.getImageUrl(c.getInt(0), c.getString(1));
			}
		}
		catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		finally {
			AppUtils.closeCursor(c);
		}
		return null;
	}

	/**
	 * Returns whether the POI with the given idmtrip belongs to a coupon subject
	 * @param zidmtrip
	 */
	public static boolean isCouponPoi(BaseDao dao, int zidmtrip){
		Cursor c = null;
			try {			
				// Non-positive ids count as not a coupon and skip the query; the cursor is still
				// closed in finally.
				if (zidmtrip <= 0) return false;
				String sql = "SELECT " 
							+ "zsubject.ztype"
							+" FROM ZPOI" + " LEFT JOIN zsubject ON zsubject.zidmtrip=ZPOI.zsubject"
							+" WHERE ZPOI.zidmtrip=" + zidmtrip
							+ " AND zsubject.ztype = 'coupon' ";
				
				c = dao.rawQuery(sql, null);
			// Any matching row means coupon, since the type is already filtered in the WHERE
			// clause.
			if((c != null) && (c.moveToFirst())) {
				return true;
			}	
			}
			catch (Throwable e) {				
				AppUtils.logThrowable(e, false);
			}
			finally {
				AppUtils.closeCursor(c);
			}
			return false;
	}

	/**
	 * Returns up to four POI related to the given one, by popularity
	 * @param zidmtrip
	 * @return the cursor, or null for a non-positive id or on exception
	 */
	public static Cursor queryRelatedPois(BaseDao dao, int zidmtrip) {

		if (zidmtrip <= 0) return null;

		final String TABLES 			= " left join zcity city on city.zguide=zguide.zidmtrip " +
				" LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF " +
				" left join zpoi on zpoi.zcity=city.zidmtrip " +
				" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=" + zidmtrip +
				" left join zsubject on ZPOI.zsubject=zsubject.zidmtrip " +
				" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " +
				" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF "
				+ "and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " 
				+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null "
				+ "and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null " +
				" and  LANGUAGEDEFAULT.ZIDMTRIP = " +
				"(  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  " +
				"and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  " +
				"where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  " +
				"left join ZLANGUAGE LANGUAGE " +
				"on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  " +
				"AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = " +
				"ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = " +
				"ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode " +
				") LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +
				SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") 							
				+ SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
				+" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk"
				+" LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip "
				+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP") 
				+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip " +
				 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL " +
				 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "
				 
				 + " LEFT JOIN zmodeltag ON ( CASE WHEN zmodeltag.ZMODELIDSHARE>0 THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare " +
						"ELSE zmodeltag.zmodelid=zpoi.zidmtrip END ) AND zmodeltag.zmodeltype='poi'" ;

		String GROUP_BY = "ZPOI.z_pk";

        final String PROJECTION 		= PoiQueryColumns.joinColumns(PoiQueryColumns.poiBasicColumns);

		// Chercher que les poi qui sont lies en relation pour le poi,
		// sans ceux qui portent le tag choisi par l'ancillary actif ou le tag 202
		String WHERE = "zguide.zisselected=1 "
				+ " AND zpoi.zcity=city.zidmtrip " +
				" AND ZPOIRELATION.ztopoi =ZPOI.zidmtrip" +  		
				" AND ZPOI.zidmtrip not in("+
				" select ZPOI.zidmtrip FROM ZPOI "+
				" LEFT JOIN zmodeltag ON ( CASE WHEN zmodeltag.ZMODELIDSHARE>0 THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare ELSE zmodeltag.zmodelid=zpoi.zidmtrip END ) AND zmodeltag.zmodeltype='poi'"+
				" WHERE (zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) " +
				" OR zmodeltag.ztag=202)"+
				" )" ;

		// LIMIT rides in the ORDER BY text, so the four most popular related POI are returned, one
		// row each because of the grouping on z_pk.
		String ORDER_BY = "ZPOI.zpopularityrank DESC LIMIT 4";

		try {
			// The caller owns the returned cursor and must close it; on error null is returned
			// after logging.
			return dao.rawQuery(
					" SELECT " 
								+ PROJECTION 
							+" FROM zguide "+
							TABLES +
							" WHERE " +
							WHERE + " GROUP BY " + GROUP_BY + " order by " + ORDER_BY
							, null);
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return null;
	}
}
