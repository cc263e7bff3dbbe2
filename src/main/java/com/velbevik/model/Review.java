/*
 * Reads, stores and exports user reviews of points of interest, along with flags that track
 * whether a review was offered for posting. Only local reviews take part, because each query keeps
 * rows whose zidmtrip is zero or empty. fetchReview builds a Review from one POI row. postReview
 * saves a new entity through the download DAO and starts a sync. exportReviewsJson gathers the
 * not-yet-suggested reviews of a city into JSON; markSuggested sets zalreadysuggested on local
 * unsuggested reviews of that city's POIs, which the export filter then excludes. Errors are
 * logged and become null, false or an empty array.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Review {

	/**
	 * Plain holder in which each reader fills only some fields: fetchReview leaves userName and
	 * poiId unset, and exportReviewsJson leaves poiName, createdAt and rating unset.
	 */
	public String poiName;
	public String text;
	public String userName;
	public int poiId;
	public Date createdAt;
	public float rating;


	/**
	 * Returns the local review for the POI whose primary key is poiKey, or null when there is no
	 * row or the query throws. The name prefers the translation in the resolved language over
	 * ZPOI.zname. A review matches the POI by server id, local id or share id, whichever is set.
	 */
	public static Review fetchReview(int poiKey, BaseDao dao) {
		Cursor cursor = null;
		try {

			cursor = dao.rawQuery(" SELECT " + PoiQueryColumns.coalesceColumn("POITRANSLATION.ZNAME", "ZPOI.zname") + " AS ZA_ZNAME, "
					+ "ZREVIEW.ZTEXT,"
					+"ZUSERRATING.ZRATING,"
					+ "ZREVIEW.ZCREATEDAT " + " FROM ZPOI "
					+ " left join zguide on zguide.zisselected=1 "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
					+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "
					+ " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ SqlJoins.leftJoinPoiTranslation("ZPOI.zidmtrip")
					+ " LEFT JOIN ZREVIEW ON" + " (  ZPOI.ZIDMTRIP>0 and ZREVIEW.ZPOI = ZPOI.ZIDMTRIP ) or"
					+ " ( ifnull(ZREVIEW.ZPOIIDLOCAL,'')!='' and ZREVIEW.ZPOIIDLOCAL=ZPOI.ZIDLOCAL ) or" + " (  ZPOI.ZIDSHARE>0 and ZREVIEW.ZPOIIDSHARE=ZPOI.ZIDSHARE ) "
					+" LEFT JOIN ZUSERRATING ON ZUSERRATING.ZPOI=ZPOI.Z_PK "
					+ " WHERE "
					+ " (ZREVIEW.zidmtrip=0 OR ifnull( ZREVIEW.zidmtrip , '') = '')"
					+ " AND  ZPOI.Z_PK ="+ poiKey, null);
			// A POI with no review still yields a row, because the filter reads the missing
			// review's null zidmtrip as empty; the result is then a Review whose text is null, not
			// null itself.
			if (cursor != null && cursor.moveToFirst()) {
				Review review = new Review();
				review.poiName = cursor.getString(0);
				review.text = cursor.getString(1);
				review.rating = cursor.getFloat(2);
				review.createdAt = CommonUtils.dateFromUnixSeconds(cursor.getLong(3));
				return review;
			}
		} catch (Throwable exp) {
			AppUtils.logThrowable(exp, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Saves the review locally with a fresh UUID and starts a sync. It returns false only when
	 * something throws or the save fails. The POI is given by its row (Z_PK), whose ids the review
	 * keeps.
	 */
	public static boolean postReview(int poiId, String review, Context context) {
		try {
			com.velbevik.dao.entity.Review reviewEntity = new com.velbevik.dao.entity.Review();
			reviewEntity.poiPk = poiId;
			reviewEntity.text = CommonUtils.orEmpty(review);
			reviewEntity.createdAt = System.currentTimeMillis();
			reviewEntity.name = context.getString(R.string.me);
			reviewEntity.uuid = CommonUtils.randomUuid();
			// save swallows its own error and answers false.
			if (!DownloadDao.getInstance(context).save(reviewEntity, true)) {
				return false;
			}
			// The sync is requested only after the save succeeds, so a failed save starts no sync.
			AutoSyncLauncher.requestInitialSync(context);
			return true;
		} catch (Throwable exp) {
			AppUtils.logThrowable(exp, false);
			return false;
		}
	}
	/**
	 * Clears the ask-to-post flag on every local review of the POI and returns true only when at
	 * least one row changed. In the joins above, ZREVIEW.ZPOI holds a POI's zidmtrip, so poiKey is
	 * compared with that id.
	 */
	public static boolean clearFacebookAsk(BaseDao dao, int poiKey) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("ZUSERASKTOPOSTONFACEBOOK", false);
			return dao.update("zreview", "(zidmtrip=0 OR zidmtrip is null) AND ZPOI="+poiKey, cv) > 0;
		} catch (Throwable exp) {
			AppUtils.logThrowable(exp, false);
			return false;
		}
	}

	/**
	 * Sets the flag only on local reviews with ZALREADYSUGGESTED 0, so a review already marked by
	 * markSuggested is left unchanged and the method returns false for it.
	 */
	public static boolean setFacebookAsk(BaseDao dao, int poiKey) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("ZUSERASKTOPOSTONFACEBOOK", true);
			return dao.update("zreview", "zreview.ZALREADYSUGGESTED=0 AND (zreview.zidmtrip=0 OR zreview.zidmtrip is null) AND ZPOI="+poiKey, cv) > 0;
		} catch (Throwable exp) {
			AppUtils.logThrowable(exp, false);
			return false;
		}
	}

	/**
	 * Builds one JSON object for each local, not-yet-suggested review of POIs that have a server
	 * id and belong to the city with this SKU. A bad row is logged and skipped by the inner catch.
	 * If the query fails, the rows added so far are kept. The result is never null.
	 */
	public static JSONArray exportReviewsJson(BaseDao dao, String citySku, String language) {
		Cursor cursor = null;
		JSONArray jA = new JSONArray();
		try {
			cursor = dao.queryGrouped("ZREVIEW", " LEFT JOIN ZPOI ON zreview.ZPOI=ZPOI.zidmtrip" +
							" LEFT JOIN zcity ON ZPOI.ZCITY=ZCITY.ZIDMTRIP",
					new String[] {"ZREVIEW.ztext","ZREVIEW.zname", "ZPOI.zidmtrip" },
					" zcity.ZSKU = " + DatabaseUtils.sqlEscapeString(citySku) + " AND (ifnull( ZREVIEW.zidmtrip , '') = '' OR zreview.zidmtrip=0) AND" +
							" (zreview.zalreadysuggested=0 OR zreview.zalreadysuggested is null) AND ZPOI.zidmtrip>0", null, null);
			// The profile is loaded once, before the loop, and its photoPath fills userName in
			// every object.
			UserProfile userProfile = AppPreferences.getInstance(dao.appContext).loadUserData(dao.appContext);
			while (cursor != null && cursor.moveToNext()) {
				try {
					Review review = new Review();
					review.text = cursor.getString(0);
					review.userName = userProfile.photoPath;
					review.poiId = cursor.getInt(2);
					// toJson returns a string, which is parsed back into a JSONObject so it can be
					// added to the array.
					jA.put(new JSONObject(review.toJson(language)));
				} catch (JSONException jsonExp) {
					AppUtils.logThrowable(jsonExp, false);
				}
			}

		} catch (Exception exp) {
			AppUtils.logThrowable(exp, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return jA;
	}

	/**
	 * Puts poiId, userName, text, and the language under iphone_poi_id. A JSONException from put
	 * is ignored, so the keys already set are kept.
	 */
	private String toJson(String language) {
		String json;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("poi_id", poiId);
			jsonObj.put("name", userName);
			jsonObj.put("text", text);
			jsonObj.put("iphone_poi_id", language);
		} catch (JSONException exp) {
		}
		json = jsonObj.toString();
		return json ;
	}
	
	/**
	 * Marks as suggested the local, unsuggested reviews whose ZPOI is the server id of a POI in
	 * the city with this SKU, and returns true when any row changed. citySku goes through
	 * sqlEscapeString before it is placed in the SQL.
	 */
	public static boolean markSuggested(BaseDao dao, String citySku) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("zalreadysuggested", "1");
			return dao.update("ZREVIEW", "(ifnull( ZREVIEW.zidmtrip , '') = '' OR zreview.zidmtrip=0) AND" +
					" (zreview.zalreadysuggested=0 OR zreview.zalreadysuggested is null) AND zreview.ZPOI IN (" +
					" SELECT ZPOI.ZIDMTRIP FROM ZREVIEW LEFT JOIN ZPOI ON zreview.ZPOI=ZPOI.zidmtrip" +
					" LEFT JOIN zcity ON ZPOI.ZCITY=ZCITY.ZIDMTRIP WHERE ZPOI.ZIDMTRIP>0 AND zcity.ZSKU =" + DatabaseUtils.sqlEscapeString(citySku)	+	")", cv) > 0;

		} catch (Throwable exp) {
			AppUtils.logThrowable(exp, false);
			return false;
		}
	}

}
