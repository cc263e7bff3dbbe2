package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POI correction suggestion entry.
 */
public final class PoiCorrectionSuggestion {
	public int poiId;
	public String iphonePoiId;
	public String pricingInfos = "";
	public String contactInfos = "";
	public String transportInfos = "";
	public String openingHours = "";
	public String type = "";
	public String info = "";
	public String citySku = "";

	/**
	 * Queries all POI correction suggestions and returns them as a JSON array.
	 *
	 * @param dao the DAO providing database access
	 * @return a JSON array containing all POI correction suggestions, never <code>null</code>
	 */
	public static JSONArray queryAsJsonArray(BaseDao dao) {
		final JSONArray poiCorrectionSuggestionArray = new JSONArray();
		Cursor suggestionCursor = null;
		try {
			suggestionCursor = dao.rawQuery("select  " +
							"ZSUGGESTPOICORRECTION.zpricinginfos ,ZSUGGESTPOICORRECTION.zcontactinfos," +
							"ZSUGGESTPOICORRECTION.ztransportinfos," +
							"ZSUGGESTPOICORRECTION.zidpoiiphone," +
							"ZSUGGESTPOICORRECTION.zopeninghours," +
							"ZSUGGESTPOICORRECTION.zidmtrip," +
							"ZSUGGESTPOICORRECTION.ztype," +
							"ZSUGGESTPOICORRECTION.zinfo," +
							"zcity.zsku " +
							" from  ZSUGGESTPOICORRECTION " +
							" left join zpoi on zpoi.zidmtrip=ZSUGGESTPOICORRECTION.zidmtrip " +
							" left join zcity on zcity.zidmtrip=zpoi.zcity " +
							"", null);
			// The cursor may be null when the DAO returns none; the loop then runs zero times and
			// an empty array is returned.
			while (suggestionCursor != null && suggestionCursor.moveToNext()) {
				final PoiCorrectionSuggestion suggestion = new PoiCorrectionSuggestion();
				suggestion.pricingInfos = CommonUtils.orEmpty(suggestionCursor.getString(0));
				suggestion.contactInfos = CommonUtils.orEmpty(suggestionCursor.getString(1));
				suggestion.transportInfos = CommonUtils.orEmpty(suggestionCursor.getString(2));
				suggestion.iphonePoiId = CommonUtils.orEmpty(suggestionCursor.getString(3));
				suggestion.openingHours = CommonUtils.orEmpty(suggestionCursor.getString(4));
				// zidmtrip is the POI id from the suggestion row itself; it is read as an int, so
				// the joins do not affect it.
				suggestion.poiId = suggestionCursor.getInt(5);
				suggestion.type = CommonUtils.orEmpty(suggestionCursor.getString(6));
				suggestion.info = CommonUtils.orEmpty(suggestionCursor.getString(7));
				// Both joins are left joins, so a suggestion whose POI or city row is absent still
				// appears, with citySku as an empty string.
				suggestion.citySku = CommonUtils.orEmpty(suggestionCursor.getString(8));
				// toJson returns null when a put fails; new JSONObject(null) then throws, the
				// outer catch logs it, and the rows built so far are kept.
				poiCorrectionSuggestionArray.put(new JSONObject(suggestion.toJson()));
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(suggestionCursor);
		}
		return poiCorrectionSuggestionArray;
	}

	/**
	 * Converts this POI correction suggestion to a JSON string representation.
	 *
	 * @return the JSON string representation of this suggestion, or <code>null</code> if conversion fails
	 */
	private String toJson() {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("pricing_infos", pricingInfos);
			jsonObject.put("contact_infos", contactInfos);
			jsonObject.put("transport_infos", transportInfos);
			jsonObject.put("iphone_poi_id", iphonePoiId);
			jsonObject.put("opening_hours", openingHours);
			jsonObject.put("poi_id", poiId);
			jsonObject.put("type", type);
			jsonObject.put("info", info);
			jsonObject.put("city_sku", citySku);
			return jsonObject.toString();
		} catch (JSONException e) {
			return null;
		}
	}


	/**
	 * Queries pictures that are marked for suggestion but have not been suggested yet.
	 *
	 * @param dao the DAO providing database access
	 * @return a cursor with unsuggested pictures, or <code>null</code> if an error occurs
	 */
	public static Cursor queryUnsuggestedPictures(BaseDao dao) {
		// The caller owns the returned cursor and must close it; this method never closes it.
		try {
			return dao.rawQuery("select  " +
					"ZPOI.zidmtrip  " +
					", zpicture.ZIMAGEFILENAME  " +
					", zpicture.z_pk  " +
					", zcity.zsku  " +
					"from zpicture  " +
					" LEFT JOIN ZPOI ON ZPOI.ZIDMTRIP=ZPICTURE.ZPOI  " +
					" left join zcity on zcity.zidmtrip=zpoi.zcity " +
					" where  " +
					"  (zpicture.ZALREADYSUGGESTED=0 OR zpicture.ZALREADYSUGGESTED is null) " +
					" AND zpicture.ZISSUGGEST=1  " +
					"  AND zpicture.ZPOI>0  " +
					"  AND ZPOI.zidmtrip>0 " +
					"", null);
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

	/**
	 * Marks a picture as already suggested by setting the appropriate flag in the database.
	 *
	 * @param dao       the DAO providing database access
	 * @param pictureId the picture ID to mark
	 * @return <code>true</code> if the picture was successfully marked, <code>false</code> otherwise
	 */
	public static boolean markPictureSuggested(BaseDao dao, int pictureId) {
		try {
			final ContentValues values = new ContentValues();
			values.put("ZALREADYSUGGESTED", 1);
			final int updatedRows = dao.updateWithArgs("zpicture", "z_pk=?", values, new String[]{String.valueOf(pictureId)});
			// Zero updated rows means no picture has that z_pk, which is reported as false rather
			// than as an error.
			return updatedRows > 0;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			return false;
		}
	}

	/**
	 * Saves a POI correction suggestion to the database.
	 * Returns <code>false</code> without saving if poiId is not positive.
	 *
	 * @param poiId  the POI ID for the suggestion
	 * @param data   the data text to suggest
	 * @param resId  the string resource ID of the column name, or 0 to store type and info instead
	 * @param type   the type of the suggestion
	 * @param info   the info of the suggestion
	 * @param dao    the DAO providing database access
	 * @return <code>true</code> if the suggestion was saved successfully, <code>false</code> otherwise
	 */
	public static boolean saveSuggestion(int poiId, String data, int resId, String type, String info, BaseDao dao) {
		boolean success;
		// Non-positive ids are rejected before any database access, so no row is ever written with
		// a POI id of 0 or less.
		if (poiId <= 0) {
			return false;
		}
		try {
			String resIdText = null;
			// A resId of 0 or below leaves the column name null, which makes insertSuggestion
			// store type and info instead of data.
			if (resId > 0) {
				resIdText = dao.appContext.getString(resId);
			}
			success = insertSuggestion(poiId, data, resIdText, type, info, dao);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			success = false;
		}
		return success;
	}

	// privates

	/**
	 * Inserts a POI correction suggestion into the database.
	 *
	 * @param poiId  the POI ID
	 * @param data   the suggestion data
	 * @param resId  the column name for the data (optional)
	 * @param type   the suggestion type (if resId is blank)
	 * @param info   the suggestion info (if resId is blank)
	 * @param dao    the DAO providing database access
	 * @return <code>true</code> if insertion was successful, <code>false</code> otherwise
	 */
	private static boolean insertSuggestion(int poiId, String data, String resId, String type, String info, BaseDao dao) {
		boolean success = false;
		try {
			final ContentValues values = new ContentValues();
			values.put("ZIDMTRIP", poiId);
			// The resolved string resource text is used directly as the column name, so it must
			// match a column of ZSUGGESTPOICORRECTION exactly.
			if (!CommonUtils.isBlank(resId)) {
				values.put(resId, data);
			} else {
				values.put("ztype", type);
				values.put("zinfo", info);
			}
			values.put("ZCREATEDAT", CommonUtils.currentUnixSeconds());
			// insert adds a row, and gives -1 when a row with the same key exists.
			success = dao.insert("ZSUGGESTPOICORRECTION", values) > 0 ? true : false;
			// The sync flag is raised even when insert reports no row written, as long as no
			// exception was thrown.
			AppPreferences.enableUserAskSync(dao.appContext);
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return success;
	}
}
