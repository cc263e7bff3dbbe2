package com.velbevik.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.entities.Picture;
import com.velbevik.dao.entity.PoiBase;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.ActivityCallback;
import java.util.ArrayList;
import java.util.Date;

public class Poi extends org.mapsforge.a.a.a_2 {

	public int dbId;
    public int poiId;
	public int userId;
	
	public int cityId2;
	public int cityAreaId;
	public String municipality;
	
	public String zip;
	
	public String street;
	public String houseNumber;
	
	public String phone;
	public String email2;
	public String homepage;
	
	public String name;
	public String description;
	
	public boolean favorite;
	public int numberOfVotes;
	
	public String label;
	
	public String code;
	public int shareId;
	public String localId;
	public int priceRange;	
	
	public boolean visited;
	public boolean usedInTrip;
	public boolean alreadySuggested;

	public int categoryId;
    public String category;
    public String categoryName;
	
    
    /**
     * The default of 1 applies only until a value is read from a cursor.
     */
    public float rating2 = 1;	
	
    private boolean fromCruise;
    public Picture[] pictures;
    public String picture;
    
    public boolean isPrivate;
    public boolean isSynced;
    
    public int pictureId;
	public double duration;
	public int subjectId;

	// A flag together with the date it refers to.
	public static final class DatedFlag {
		final boolean flag;
		final Date date;

		public DatedFlag(boolean flag, Date date) {
			this.flag = flag;
			this.date = date;
		}
	}

	/**
	 * Returns the localized name of the active poi with this database row id. It returns an empty
	 * string when no active poi matches, and also on any error.
	 */
	public static String getPoiName(int dbId, BaseDao db) {
		Cursor c = null;
		String poiName = "";

		try {
			String table = "ZPOI";
			String lang = " left join zguide on zguide.zisselected=1 "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ";

			lang += SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP");
			String cols[] = {PoiQueryColumns.poiNameColumn()};
			String selection = "ZPOI.z_pk=" + dbId + " AND ZPOI.ZISACTIVE=1 ";
			c = db.queryGrouped(table, lang, cols, selection, null, null);

			// Only the first row is read, even if the grouped query returns more than one.
			if (c != null && c.moveToFirst()) {
				poiName = c.getString(0);
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return poiName;
	}

	/**
	 * Same as getPoiName, but matches on the server id (zidmtrip) instead of the row id.
	 */
	public static String getPoiNameByZid(int zid, BaseDao db) {
		Cursor c = null;
		String poiName = "";

		try {
			String table = "ZPOI";
			String lang = " left join zguide on zguide.zisselected=1 "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ";

			lang += SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP");
			String cols[] = {PoiQueryColumns.poiNameColumn()};
			String selection = "ZPOI.zidmtrip=" + zid + " AND ZPOI.ZISACTIVE=1 ";
			c = db.queryGrouped(table, lang, cols, selection, null, null);

			if (c != null && c.moveToFirst()) {
				poiName = c.getString(0);
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return poiName;
	}

	/**
	 * Saves the poi, its description and, if requested, its photo. Returns false if any of these
	 * writes failed. Any Throwable is logged and the result reached so far is returned.
	 */
	public static boolean savePoi(Poi poi, boolean withPicture, ActivityCallback callback, boolean isNew, BaseDao db) {
		boolean result = true;
		try {
			// The city is looked up only when none is set (cityId2 <= 0). If no bounding box
			// contains the poi, the city stays unset and the poi is still saved.
			if (poi.cityId2 <= 0) {
				BoundingBox area = BoundingBox.containing(poi, db);
				if (area != null) {
					// A city-area box sets both the area and its parent city. A plain city box
					// sets only the city, so cityAreaId keeps its earlier value.
					if (area.isCityArea) {
						poi.cityAreaId = area.id;
						poi.cityId2 = area.cityId;
					} else {
						poi.cityId2 = area.id;
					}
				}
			}
			result = storePoi(poi, true, isNew, db.context);
			// &= always runs the description save, even if storing the poi failed, so both writes
			// are attempted.
			result &= PoiDescription.save(poi.description, poi.localId, db);
			String picture = poi.picture;
			// A photo row is written only when asked for and the picture name is non-null and
			// non-empty. Its state starts at 0 and it takes the poi's own coordinates.
			if (withPicture && picture != null && !picture.equalsIgnoreCase("")) {
				PoiPhoto photo = new PoiPhoto(poi);
				photo.poiLocalId = poi.localId;
				photo.fileName = picture;
				photo.setLatitude(poi.getLatitude());
				photo.setLongitude(poi.getLongitude());
				photo.state = 0;
				// The single & still stores the photo when an earlier step failed, and the photo
				// result is folded into the overall result.
				result = PoiPhoto.store(photo, false, db) & result;
			}
			// Tracking and auto-sync happen only after a fully successful save and only when a
			// callback is given. Sync is launched only if that callback is a FragmentActivity.
			if (result && callback != null) {
				String categoryName = PoiCategory.getNameById(poi.categoryId, db);
				new EventParamsBuilder().put("content_type", "poi").put("item_category", categoryName).put("item_name", poi.name)
						.put("value", poi.isPrivate ? "create_private_place" : "create_public_place");
				TrackingHelper.trackEvent(categoryName, poi.isPrivate ? "create_private_place" : "create_public_place", poi.name,
						false, false, db.context);
				if (callback instanceof FragmentActivity) {
					AutoSyncLauncher.launch((FragmentActivity) callback);
				}
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return result;
	}

	/**
	 * Copies the poi into a PoiBase and saves it through DownloadDao. Returns false on any
	 * Throwable. The Poi itself is never changed, so a generated local id is not written back to
	 * poi.localId.
	 */
	public static boolean storePoi(Poi poi, boolean isDirty, boolean isNew,
			Context context) {
		boolean storeResult = false;
		try {

			PoiBase poiBase = new PoiBase();
			poiBase.synced = poi.isSynced;
			poiBase.fromCruise = poi.fromCruise;
			// Ids that are zero or negative are not copied, so the PoiBase keeps its own defaults
			// for them.
			if (poi.dbId > 0) {
				poiBase.id = poi.dbId;
			}


			if (poi.poiId > 0) {
				poiBase.poiId = poi.poiId;
			}

			if (poi.shareId > 0) {
				poiBase.shareId = poi.shareId;
			}

			poiBase.isPrivate = poi.isPrivate;

			boolean genLocalId = false;
			// A fresh local id is generated only when the poi has no database id, server id, share
			// id or local id. Any one of these already identifies the row, so an existing local id
			// is kept as it is.
			if (poi.dbId <= 0 && poi.poiId <= 0 && poi.shareId <= 0
					&& AppUtils.isBlank(poi.localId)) {
				genLocalId = true;
			}

			if (genLocalId) {
				poiBase.localId = CommonUtils.randomUuid();
			} else {
				poiBase.localId = poi.localId;
			}			
			
			if (poi.userId > 0) {
				poiBase.userId = poi.userId;
			}

			double lat = poi.getLatitude();
			double lon = poi.getLongitude();
						
			poiBase.name = poi.name;
			String priceRange = "";
			// Maps priceRange 1..5 to a text label, for example 3 becomes "high". Any other value,
			// including 0, gives an empty string.
			switch (poi.priceRange) {
			case 1:
				priceRange = "low";
				break;
			case 2:
				priceRange = "middle";
				break;
			case 3:
				priceRange = "high";
				break;
			case 4:
				priceRange = "very_high";
				break;
			case 5:
				priceRange = "luxury";
				break;
			default:
				break;
			}
			poiBase.priceRange = priceRange;
			poiBase.numberOfVotes = poi.numberOfVotes;
			poiBase.categoryId = poi.categoryId;
			poiBase.latitude = lat;
			poiBase.longitude = lon;

			poiBase.phone = poi.phone;
			poiBase.municipality = poi.municipality;
			poiBase.zip = poi.zip;

			// An explicit pictures array takes precedence. Otherwise a single picture name becomes
			// a one-element array carrying every id the poi has. If neither is present, pictures
			// is left unset.
			if (poi.pictures != null) {
				poiBase.pictures = poi.pictures;
			} else if (!CommonUtils.isBlank(poi.picture)) {
				Picture pic = new Picture();
				pic.imageFileName = poi.picture;
				pic.poi = poi.poiId;
				pic.poiIdLocal = poi.localId;
				pic.poiIdShare = poi.shareId;
				poiBase.pictures = new Picture[] { pic };
			}

			poiBase.street = poi.street;
			poiBase.email = poi.email2;
			poiBase.houseNo = poi.houseNumber;
			poiBase.dirty = isDirty;
			poiBase.isPrivate = poi.isPrivate;
			poiBase.visited = poi.visited;
			poiBase.alreadySuggested = poi.alreadySuggested;
			poiBase.subject = poi.subjectId;
			if (poiBase.subject == 900000) // WARNING: no subject
			{
				poiBase.subject = 0;
			}
			poiBase.categoryId = poi.categoryId;
			poiBase.city = poi.cityId2;
			poiBase.cityAreaId = poi.cityAreaId;
			poiBase.street = poi.street;
			poiBase.homepage = poi.homepage;
			DownloadDao dao = DownloadDao.getInstance(context);
			storeResult = dao.savePoi(poiBase, isNew);

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			return false;
		}

		return storeResult;
	}

	/**
	 * Returns the active, non-hidden favorite pois of the selected guide that have not been
	 * visited in the main trip and are enabled by subject or category configuration. The list is
	 * never null, and on any error it holds whatever rows were read before the error.
	 */
	public static ArrayList<Poi> getFavoritePois(BaseDao db) {

		ArrayList<Poi> pois = new ArrayList<>();

		Cursor cursor = null;
		try {

			String table = "zguide";
			// The visit join matches by server id when it is above 0, otherwise by share id when
			// that is above 0, and otherwise by local id. This follows the same id precedence used
			// when storing.
			String lang = " left join zcity city on city.zguide=zguide.zidmtrip " +
					" left join zpoi on zpoi.zcity=city.zidmtrip "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ " left join ztrip on ztrip.zismain=1 "
					+ " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end "
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip " +
					SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip") +
					" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY");
			String[] cols = PoiQueryColumns.poiFavoriteColumns;
			// "zvisit.z_pk is null" keeps only favorites that have no visit in the main trip. A
			// null zmanuallydeletedfromtrip counts as not deleted.
			String selection = "zguide.zisselected=1 AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+ " AND ZPOI.zfavorite=1 AND (ZPOI.zmanuallydeletedfromtrip=0 OR ZPOI.zmanuallydeletedfromtrip is Null)" +
					" AND ( ( ZSUBJECTCONFITEM.ZIS_IN_GENIUS_FAV=1 ) OR ( zguide.zisselected=1 AND ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1  )) " +
					" AND zvisit.z_pk is null ";
			String[] selectionArgs = new String[] {};


			cursor = db.queryGrouped(table, lang, cols, selection, selectionArgs, null);
			// Checking for a null cursor inside the loop condition ends the loop at once when the
			// query returns no cursor. The result is then an empty list.
			while (cursor != null && cursor.moveToNext()) {
				pois.add(fromCursor2(cursor) );
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}

		return pois;
	}

	/**
	 * Builds only the fields needed by the favorite lists. All other fields keep their defaults.
	 * The column aliases must match PoiQueryColumns.poiFavoriteColumns.
	 */
	private static Poi fromCursor2(Cursor cursor) {
		Poi poi = new Poi(cursor.getInt(cursor.getColumnIndex("_id")));
		poi.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
		poi.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
		poi.duration = cursor.getDouble(cursor.getColumnIndex("ZA_ZDURATION"));
		poi.rating2 = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
		poi.categoryName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
		poi.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
		poi.favorite = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE")) == 1;
		poi.numberOfVotes = cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));
		poi.categoryId = cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
		return poi;
	}

	/**
	 * Returns favorite pois of the selected guide that are enabled by subject or category
	 * configuration. The list is never null, and it is empty on any error.
	 */
	public static ArrayList<Poi> getGeniusFavoritePois(BaseDao db) {

		ArrayList<Poi> pois = new ArrayList<>();
		Cursor cursor = null;
		try {

			String table = "zguide";
			String lang = " left join zcity city on city.zguide=zguide.zidmtrip " +
					" left join zpoi on zpoi.zcity=city.zidmtrip "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
					+ " LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.zsubject=zsubject.zidmtrip " +
					" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + SqlJoins.leftJoinCategoryTranslation("ZPOI" +
					".ZCATEGORY") + " LEFT JOIN ZSUBJECTCONFCATEGORYITEM ON ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONF =zguide.ZSUBJECTCONF ";
			String[] cols = PoiQueryColumns.poiFavoriteColumns;
			// Unlike getFavoritePois, this query does not exclude hidden pois or pois that are
			// already visited. It also requires the guide's subject configuration to match the
			// subject item's configuration.
			String selection = "zguide.zisselected=1 "
					+ " AND zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
					+ " AND ZPOI.ZISACTIVE=1 "
					+ " AND ( ZSUBJECTCONFITEM.ZIS_IN_GENIUS_FAV=1 "
					+ " OR ( zguide.zisselected=1 AND ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1  ))"
					+ " AND ZPOI.zfavorite=1 AND (ZPOI.zmanuallydeletedfromtrip=0 OR ZPOI.zmanuallydeletedfromtrip is Null)"
			;
			String[] selectionArgs = new String[] {};


			cursor = db.queryGrouped(table, lang, cols, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				pois.add(fromCursor2(cursor));
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);

		} finally {
			AppUtils.closeCursor(cursor);
		}

		return pois;
	}

}
