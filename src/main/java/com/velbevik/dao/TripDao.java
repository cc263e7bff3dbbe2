/*
 * Runs the app's SQL queries against the local database through the inherited helper and rawQuery,
 * mostly queries that join several tables rather than serving one model type. It resolves primary
 * keys from remote mtrip or share ids, counts the items waiting to be shared, upserts POI visits
 * with timestamps, and keeps queued posts in the params table as rows keyed "post_<id>" with a
 * JSON value. It also reads localized hotel facilities, sort keys, sources and booking info.
 * savePoiVisit and savePost both fill the inherited pendingValues, clearing it before and after
 * use. Most methods catch any Throwable, log it and return a fallback value; getDeletedObjects and
 * getFavoritePois hand their open cursor to the caller.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.model.Accommodation;
import com.velbevik.model.Description;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.PoiTagSelection;
import com.velbevik.model.TextTriple;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.SavedItemsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * contains queries that don't belong to any specific entity.
 */
public final class TripDao extends BaseDao {

	/**
	 * Lazily created single instance shared by all callers of getInstance.
	 */
	private static TripDao instance = null;

	private TripDao(Context appContext) {
		super(appContext);
	}


	public static TripDao getInstance(Context applicationContext) {

		// Only the context passed on the first call is kept; contexts passed on later calls are
		// ignored.
		if (instance == null)
			instance = new TripDao(applicationContext);
		return instance;
	}


	/**
	 * Builds the text "table ( col,... ) VALUES ('v',...)" without an INSERT keyword, so the
	 * caller must prefix it. With values {name: O'Hara} and no whereClauses, the result is "T (
	 * name) VALUES ('O''Hara')". Columns and values come out in the same order because one loop
	 * over keySet appends both.
	 */
	public static String buildInsertSql(String tableName,
			ContentValues values, String[][] whereClauses) {

		StringBuilder sql = new StringBuilder();
		StringBuilder values_ = new StringBuilder();
		sql.append(tableName);
		sql.append(" ( ");

		int i = 0;
		for (String key : values.keySet()) {
			sql.append(key);
			values_.append("'");
			// Single quotes are doubled so the value stays inside its quoted literal. A null value
			// becomes null here, and StringBuilder appends it as the text null inside the quotes.
			String value = values.get(key) != null ? String.valueOf(values.get(key).toString().replace("'", "''")) : null;
			values_.append(value);
			values_.append("'");
			// A comma follows every value except the last one, unless whereClauses pairs are still
			// to be appended after it.
			if ((i < values.keySet().size() - 1) 
					|| (whereClauses != null && whereClauses.length > 0)) {
				sql.append(",");
				values_.append(",");
			}
			i++;
		}

		// Each whereClauses entry is a {column, value} pair added as one more column and value.
		// Its value is written without surrounding quotes, so the caller supplies the literal
		// exactly as it should appear.
		if (whereClauses != null) {
			for(int j=0; j<whereClauses.length; j++){
				sql.append(whereClauses[j][0]);
				values_.append(String.valueOf(whereClauses[j][1].replace("'", "'")));
				if (j<whereClauses.length-1){
					sql.append(",");
					values_.append(",");
				}
			}
		}
		
		sql.append(") VALUES (");
		sql.append(values_);
		sql.append(")");
		String where_ = null;
		if (!AppUtils.isBlank(where_)) {
			sql.append(" WHERE ");
			sql.append(where_);
		}
		return sql.toString();
	}

	/**
	 * pk of the first row of the table matching the given where clause
	 * @param relateWhere
	 * @param tableName
	 * @return pk, or -1 if none found
	 */
	public final int findPkWhere(String relateWhere, String tableName) {
		Cursor c = null;
		try {
			// relateWhere is pasted into the SQL as is, so it must be a complete condition. A
			// blank condition returns -1 without running any query.
			if (CommonUtils.isBlank(relateWhere))
				return -1;

			String sql = "SELECT z_pk FROM " + tableName + " WHERE " + relateWhere;
			
			c = this.rawQuery(sql, null);

			if (c != null && c.moveToFirst()) {
				int id = c.getInt(0);
				return id;
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return -1;
	}

	/**
	 * Reads the zidmtrip column of the row whose z_pk equals pk. Returns -1 when pk is zero or
	 * negative, when no row is found, or when the query fails.
	 */
	public final int findMtripIdByPk(int pk, String tableName) {
		if (pk <= 0)
			return -1;

		Cursor c = null;
		try {
			c = helper.query(tableName, new String[] { "zidmtrip" },
					"z_pk=?",
					new String[] { String.valueOf(pk) });
			if (c != null && c.getCount() > 0) {
				int id = c.getInt(0);
				return id;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}

		return -1;
	}
	/**
	 * Same lookup as findMtripIdByPk but reads ZIDSHARE, and it has no guard on pk, so any value
	 * is queried.
	 */
	public final int findShareIdByPk(int pk, String tableName) {

		Cursor c = null;
		try {
			c = helper.query(tableName, new String[] { "ZIDSHARE" },
					"z_Pk=?",
					new String[] { String.valueOf(pk) });
			if (c != null && c.getCount() > 0) {
				int id = c.getInt(0);
				return id;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}

		return -1;
	}
	/**
	 * number of items pending to be shared
	 * 
	 * @return
	 * 
	 */
	public final int countPendingSuggestions() {
		Cursor cursor = null;
		try {
			// Six counts are combined with UNION ALL and then summed. Plain UNION would drop
			// duplicate rows, so two counts of 3 would collapse into one row and the sum would be
			// 3 instead of 6. Ratings, reviews and pictures count only when their POI has a remote
			// id (zidmtrip>0), and pictures count only for POIs in a city of the selected guide.
			// New POIs count when they have no remote id, are not yet suggested and are not
			// private. Every row of the corrections and postcard tables counts.
			String sql = "SELECT SUM(Total) FROM ("
					// pending ratings
					+ "SELECT COUNT(*) AS Total FROM ZUSERRATING LEFT JOIN ZPOI ON ZUSERRATING.ZPOI=ZPOI.z_pk"
					+ " WHERE  (ZUSERRATING.zalreadysuggested=0 OR ZUSERRATING.zalreadysuggested is null) AND ZPOI.zidmtrip>0 "
					+ " UNION ALL"
					// reviews
					+ " SELECT COUNT(*) FROM ZREVIEW LEFT JOIN ZPOI ON ZPOI.zidmtrip=zreview.ZPOI"
					+ " WHERE  (((ifnull( ZREVIEW.zidmtrip , '') = '' OR zreview.zidmtrip=0) AND (zreview.zalreadysuggested=0 OR zreview.zalreadysuggested is null) AND ZPOI.zidmtrip>0) OR zreview.zuserAskToPostOnFacebook=1) "
					+ " UNION ALL"
					// pictures
					+ " SELECT COUNT(*)  FROM ZPICTURE  LEFT JOIN ZGUIDE ON ZGUIDE.zisselected=1 "
					+ " LEFT JOIN ZCITY CITY ON CITY.ZGUIDE=ZGUIDE.ZIDMTRIP "
					+ " LEFT JOIN ZPOI ON zpicture.ZPOI=ZPOI.zidmtrip "
					+ " WHERE  CITY.zidmtrip=ZPOI.zcity "
					+ " AND (zpicture.ZPOI>0  AND ZPOI.zidmtrip>0  AND (zpicture.zidmtrip is null  OR zpicture.zidmtrip=0) "
					+ " AND (zpicture.zalreadysuggested=0  OR zpicture.zalreadysuggested is null)  AND (zpicture.zissuggest=1 )) "
					+ " UNION ALL"
					// new pois
					+ " SELECT COUNT(*) FROM ZGUIDE LEFT JOIN ZCITY CITY ON CITY.ZGUIDE=ZGUIDE.ZIDMTRIP LEFT JOIN ZPOI on CITY.zidmtrip=ZPOI.zcity"
					+ " WHERE  ZGUIDE.zisselected  AND ZPOI.z_pk>0   "
					+ " AND ((ZPOI.zidmtrip is null OR ZPOI.zidmtrip=0) AND (ZPOI.zalreadysuggested=0 OR ZPOI.zalreadysuggested is null) AND (ZPOI.zisprivate is null OR ZPOI.zisprivate=0))"
					// poi corrections
					+ " UNION ALL SELECT COUNT(*) FROM ZSUGGESTPOICORRECTION"
					// postcards
					+ " UNION ALL SELECT COUNT(*) FROM zpostcard)";
			cursor = rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		// Returns 0 both when the query fails and when it returns no row.
		return 0;
	}

	/**
	 * Deletes the POI's accommodation, descriptions, picture and visits, then reports whether
	 * Poi.hasPoi still finds the POI. Visits are deleted through this DAO, while the other steps
	 * use the dao argument. A Throwable thrown in any step skips the remaining steps and leaves
	 * the result false.
	 */
	public final boolean saveTrip(Poi poi, BaseDao dao) {
		if (poi == null)
			return false;

		boolean updated = false;
		try {

			Accommodation.deleteForPoi(poi.dbId, dao);
			Description.deleteDescriptions(poi.dbId, poi.poiId, poi.shareId, poi.localId, dao);
			Picture.delete(poi.picture, dao);
			Visit.deleteVisitsOfPoi(poi.dbId, this);
			
			updated = Poi.hasPoi(poi.dbId, poi.poiId, poi.shareId, poi.localId, dao);
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		
		return updated;
	}

	public final int findPkByMtripId(int mTripId,  String tableName) {
		// A non-positive id returns 0. A lookup that finds nothing returns -1 from
		// queryPkByMtripId, so callers can receive either value for "not found".
		if(mTripId <= 0 )
			return 0;
		String value = String.valueOf(mTripId);
		return queryPkByMtripId(value, tableName);
	}

	// returns -1 if nothing is found
	private int queryPkByMtripId(String relate, String tableName) {
		Cursor c = null;
		try {
			if (CommonUtils.isBlank(relate))
				return -1;

			// relate is concatenated unquoted, so it must be a numeric string; findPkByMtripId
			// always passes a decimal integer.
			String sql = "SELECT z_pk FROM " + tableName
					+ " WHERE zidmtrip="
					+ relate;
			
			c = this.rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				int id = c.getInt(0);
				return id;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return -1;
	} 


	private boolean hasPoiVisit(int poiId, int tripId) {

		// The guard returns false only when both ids are below -1. Any other pair is queried with
		// bound arguments, so a row matches only when both ZPOI and ztrip are equal.
		if (poiId < -1 && tripId < -1) return false;

		Cursor c = null;
		boolean visitExists = false;
		try {
			c = helper.query("ZPOIVISIT",
					new String[] { "z_pk" },
					"ZPOI=? AND ztrip=?",
					new String[] { String.valueOf(poiId), String.valueOf(tripId)});
			if (c != null && c.moveToFirst()) {
				visitExists = true;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return visitExists;
	}

	/**
	 * puts the updated stamp, and the created stamp too when
	 * no row existed before
	 *  
	 * @param existsPrior
	 * @param values
	 *  
	 */
	public static void putTimestamps(boolean existsPrior, ContentValues values) {
		// Stamps with the current date stamp from CommonUtils.
		putTimestampsAt(existsPrior, values, CommonUtils.currentDateStamp());
	}
	
	public static void putTimestampsAt(boolean existsPrior, ContentValues values, 
			long dateStamp) {
		//updated is always sent
		if (existsPrior) {
			values.put("ZUPDATEDAT", dateStamp);
			return;
		}

		//when none prior exist, add createdAt
		values.put("ZCREATEDAT", dateStamp);
		values.put("ZUPDATEDAT", dateStamp);
	}	

	/**
	 * poi visit. update or insert to ZPOIVISIT
	 * 
	 * @param zVisited
	 * @param poiId
	 * @param ztrip
	 * @return
	 */
	public final boolean savePoiVisit(boolean zVisited, int poiId, int ztrip) {
		boolean savedAsVisited = false;
		// pendingValues is shared instance state, so it is cleared first to keep values from an
		// earlier call out of this row. The finally block clears it again.
		clearPendingValues();
		try {
			
			pendingValues.put("ZPOI", poiId );
			// The visited flag is stored as the string "1" or "0".
			pendingValues.put("zvisited", zVisited ? "1" : "0" );
			pendingValues.put("ztrip", ztrip );
			
			// The existence check runs before the timestamps are put, because it decides whether
			// ZCREATEDAT is added.
			boolean visitExists = hasPoiVisit(poiId, ztrip);
			putTimestamps(visitExists, pendingValues);
			if (visitExists) {

				// try to update
				 
				String whereClause = "ZPOI=" + poiId 
						+ " AND ztrip="+ztrip;
				int updatedRows = helper.update("ZPOIVISIT",
						whereClause, pendingValues);
				
				//if success
				if (updatedRows > 0) {
					savedAsVisited = true;
				} else {
					// nothing updated, insert instead
					long insertedId = helper.insert("ZPOIVISIT",
							pendingValues);
					savedAsVisited = insertedId > 0;
				}
			} else {
				// try to insert
				
				long insertedId = helper.insert("ZPOIVISIT",
						pendingValues);
				
				//if success
				if (insertedId > 0) {
					savedAsVisited = true;
				}
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			clearPendingValues();
		
		}
		
		return savedAsVisited;

	}

	/**
	 * whether the poi is marked visited in an active trip
	 * 
	 * @param poiId
	 * @return
	 */
	public final boolean isPoiVisited(int poiId) {
		// Ids below -1 return false without a query.
		if (poiId < -1) return false;
		boolean visitExists = false;

		Cursor cursor = null;

		try {

			// only visits of active trips count, main trip first
			cursor = helper.query("ZPOIVISIT",
					" LEFT JOIN ztrip ON ztrip.z_pk=ZPOIVISIT.ztrip",
					new String[] { "ZPOIVISIT.z_pk" },
					"ztrip.ZISACTIVE=1 AND ZPOI=" + poiId
							+ " AND ZPOIVISIT.zvisited=1",
					new String[] {}, " ztrip.zismain=1 DESC LIMIT 1 ");

			if (cursor != null && cursor.moveToFirst()) {
				visitExists = true;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}

		return visitExists;
	}
	/**
	 * Returns the open cursor ordered by z_pk, and the caller must close it. Failures are not
	 * caught here.
	 */
	public final Cursor getDeletedObjects(){
		return helper.queryOrdered("ZDELETEDOBJECTS",
				PoiQueryColumns.deletedObjectColumns, null,
				null, "z_pk");
	}

	/**
	 * Open cursor over POIs with zfavorite=1, using the share column set; the caller closes it.
	 */
	public final Cursor getFavoritePois() {
		return helper.queryOrdered("ZPOI",
				PoiQueryColumns.poiShareColumns,
				"zfavorite=1" , null, null);
	}
	
	/**
	 * Builds one result row of six counts whose column aliases are localized templates. The
	 * aliases are, in order, ratings, reviews, pictures, new POIs, corrections and postcards.
	 * Unlike countPendingSuggestions, the rating count here ignores the POI, and the picture count
	 * is not limited to the selected guide.
	 */
	public final ArrayList<String> getShareCounts(Context context){
		ArrayList<String> counts = new ArrayList<String>();
		Cursor cursor = null;
		try{
			// Each alias is R.string.STRING_STRING_to_share filled with the literal text %1$d and
			// an item word. Because of this, the outer format inserts an alias that still holds a
			// %1$d placeholder. Quotes in the item word are doubled because the alias sits inside
			// a single-quoted SQL literal.
			String sql = String.format("SELECT "+
					" ( SELECT COUNT(*) FROM ZUSERRATING where (ZUSERRATING.zalreadysuggested=0 OR ZUSERRATING.zalreadysuggested is null)) AS '%s' , " +
					"(SELECT COUNT(*) FROM ZREVIEW LEFT JOIN ZPOI ON ZPOI.zidmtrip=zreview.ZPOI WHERE (((ifnull( ZREVIEW.zidmtrip , '') = '' OR zreview.zidmtrip=0) AND (zreview.zalreadysuggested=0 OR zreview.zalreadysuggested is null) AND ZPOI.zidmtrip>0) OR zreview.zuserAskToPostOnFacebook=1)) AS '%s', " +
					"(SELECT COUNT(*) FROM ZPICTURE  WHERE (  ZPICTURE.zPOI>0 AND (ZPICTURE.zidmtrip is null OR ZPICTURE.zidmtrip=0) AND (ZPICTURE.zalreadysuggested=0 OR ZPICTURE.zalreadysuggested is null) AND (ZPICTURE.zissuggest=1 ))) AS '%s' , " +
					"(SELECT COUNT(*) FROM zguide  left join zcity city on city.zguide=zguide.zidmtrip  left join zpoi on zpoi.zcity=city.zidmtrip WHERE  zguide.zisselected=1  AND ((zpoi.zidmtrip is null OR zpoi.zidmtrip=0)  AND (zpoi.zalreadysuggested=0 OR zpoi.zalreadysuggested is null) AND (zpoi.zisprivate is null OR zpoi.zisprivate=0)) ) AS '%s' , " +
					"( SELECT COUNT(*) FROM ZSUGGESTPOICORRECTION)AS '%s'," +
					"(SELECT COUNT(*) FROM zpostcard) AS '%s'"
					, context.getString(R.string.STRING_STRING_to_share, "%1$d",context.getString(R.string.rating_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",context.getString(R.string.review_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",context.getString(R.string.picture_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",context.getString(R.string.point_s__of_interest).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",context.getString(R.string.point_of_interest_correction_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",context.getString(R.string.postcard_s_).replaceAll("'", "''")));
			cursor = this.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			int counter = 0;
			// Each column name is reused as a format pattern. For example, with a count of 3 the
			// alias's %1$d becomes 3. Columns with a zero count are skipped, so the list holds
			// only non-empty categories, in column order.
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				counter = cursor.getInt(i);
				if (counter > 0) {
					String c = String.format(cursor.getColumnName(i),
							counter);
					counts.add(c);
				}
			}
		}

	} catch (Throwable e) {
		AppUtils.logThrowable(e, false);
	} finally {
		AppUtils.closeCursor(cursor);
	}
	return counts;
}

	
	/**
	 * list of posts not yet sent
	 * 
	 * @return
	 */
	public final ArrayList<SavedItemsActivity.SavedItem> getSavedItems() {
		// The table and column names come from string resources. Column 0 holds the JSON value and
		// column 1 holds the "post_..." key.
		ArrayList<SavedItemsActivity.SavedItem> keys = new ArrayList<SavedItemsActivity.SavedItem>();
		Cursor cursor = null;
		try {
			
			cursor = helper.queryOrdered(
					appContext.getString(R.string.ZPARAM_TAB_NAME),
					new String[] {
							appContext.getString(R.string.ZVALUE_COLUM_TAB_NAME),
							appContext.getString(R.string.ZKEY_COLUM_NAME),
					},
					appContext.getString(R.string.ZKEY_COLUM_NAME)
							+ " like 'post_%'", new String[] {}, null);

			while (cursor != null && cursor.moveToNext()) {
				SavedItemsActivity.SavedItem item = new SavedItemsActivity.SavedItem();
				//json object
				String jsonString = cursor.getString(0);
				// A value that is not valid JSON throws here. The loop then stops, and the method
				// returns the items collected before that row.
				JSONObject json = new JSONObject(jsonString);

				String type = cursor.getString(1);
				// The label is chosen by the first matching key prefix. Keys that match no prefix
				// are custom posts labelled with the JSON "name".
				if (type.startsWith("post_poi")) {
					item.label = appContext.getString(
							R.string.Link_to_tow_points__STRING,
							json.optString("name"));
				} else if (type.startsWith("post_postcard")) {
					item.label = appContext.getString(R.string.postcard_s_);
				} else if (type.startsWith("post_picture")) {
					// A poi_id that is not numeric, or whose name lookup throws, falls back to the
					// generic Picture label instead of dropping the item.
					try {
						if (!CommonUtils.isBlank(json.optString("poi_id"))) {
							item.label = appContext.getString(
									R.string.Picture_of_tow_points__STRING,
									Poi.getPoiName(Integer.valueOf(json.optString("poi_id")), this));
						} else {
							item.label = appContext
									.getString(R.string.Picture);
						}
					} catch (Exception e) {
						item.label = appContext.getString(R.string.Picture);
					}
				} else if (type.startsWith("post_review")) {
					item.label = appContext.getString(
							R.string.Review_of_tow_points__STRING,
							json.optString("name"));
				} else if (type.startsWith("post_check_in")) {
					item.label = appContext.getString(
							R.string.Check_In_at_tow_points__STRING,
							json.optString("name"));
				} else if (type.startsWith("post_link_journal")) {
					item.label = appContext
							.getString(R.string.Link_to_your_journal);
				}else if (type.startsWith("post_link_to")) {
					item.label = appContext.getString(
							R.string.Link_to_tow_points__STRING,
							json.optString("name"));
				} else if (type.startsWith("post_link_itinerary")) {
					item.label = appContext
							.getString(R.string.Link_to_your_itinerary);
				} else if (type.startsWith("post_link_dashboard")) {
					item.label = appContext
							.getString(R.string.your_online_dashboard);
				} else {
					// custom
					item.label = json.optString("name");
				}

				item.pictureLocal = json.optString("picture_local");
				// Boolean.valueOf is true only for the text "true", ignoring case. A missing key
				// gives an empty string and therefore false.
				item.journalEntry = Boolean.valueOf(json
						.optString("is_journal_entry"));
				item.type = type;
				item.json = jsonString;
				keys.add(item);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return keys;
	}

	/**
	 * save post in params table
	 * 
	 * @param identify
	 * @param message
	 * @return
	 */
	
	public final boolean savePost(String identify, Bundle message) {
		// Upserts the queued post under key "post_" + identify, with the bundle stored as JSON
		// text. The update runs first, and an insert follows only when no row matched, so each
		// identify keeps one row. Saving an identify again replaces its JSON.
		clearPendingValues();
		boolean saved = false;
		try {
			pendingValues.put(appContext.getString(R.string.ZKEY_COLUM_NAME),
					"post_" + identify);
			pendingValues
					.put(appContext
							.getString(R.string.ZVALUE_COLUM_TAB_NAME),
							AppUtils.bundleToJson(message).toString()); // json is
																// saved as
																// string
			int rows = helper.update(
					appContext.getString(R.string.ZPARAM_TAB_NAME),
					appContext.getString(R.string.ZKEY_COLUM_NAME) + "= 'post_"
							+ String.valueOf(identify).replace("'", "''") + "'", pendingValues);
			saved = rows > 0 ? true : false;

			if (!saved) {
				long id = helper.insert(
						appContext.getString(R.string.ZPARAM_TAB_NAME),
						pendingValues);
				saved = id > 0 ? true : false;
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			clearPendingValues();
		}
		return saved;
	}

	@Override
	protected final void clearPendingValues() {
		// Clears only when the map exists and is non-empty, so a null pendingValues is left as it
		// is.
		if (pendingValues != null && pendingValues.size() > 0) {
			pendingValues.clear();
		}
	}

	/**
	 * check if any post saved
	 * 
	 * @return
	 */
	
	public final boolean hasPendingPosts() {
		boolean has = false;
		Cursor cursor = null;
		try {
			// LIMIT 1 is appended to the selection text, so at most one row is read; only the row
			// count matters.
			cursor = helper.queryOrdered(
					appContext.getString(R.string.ZPARAM_TAB_NAME),
					new String[] {
							appContext.getString(R.string.ZVALUE_COLUM_TAB_NAME),
							appContext.getString(R.string.ZKEY_COLUM_NAME),
					},
					appContext.getString(R.string.ZKEY_COLUM_NAME)
							+ " like 'post_%' LIMIT 1 ", new String[] {}, null);
			if (cursor != null && cursor.getCount() > 0) {
				has = true;
			}


		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return has;

	}
	/**
	 * delete post from params table
	 * 
	 * @param message
	 * @return
	 */
	public final boolean deletePost(String message) {
		// message must be the full stored key, including the "post_" prefix that savePost adds.
		// The method returns whatever executeWithArgs reports.
		boolean deleted = false;
		try {
			deleted = helper .executeWithArgs(
					appContext.getString(R.string.ZPARAM_TAB_NAME),
					appContext.getString(R.string.ZKEY_COLUM_NAME) + " = '"
							+ String.valueOf(message).replace("'", "''") + "'", null) ;

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return deleted;
	}

	
	/**
	 * whether the poi has more than one category tag
	 *
	 * @param poiId
	 * @return
	 */
	public final boolean hasMultipleVisits(int poiId)
	 {
		// Returns true when PoiTagSelection.queryCategoryTags yields more than one row for the
		// POI, and false on zero or one row or on an error.
		Cursor cursor = null;
		try {

			cursor = PoiTagSelection.queryCategoryTags(poiId, this);
			return (cursor != null && cursor.getCount() > 1);
		} catch (Exception e){
			AppUtils.logThrowable(e, false);
			return false;
		}finally {
			AppUtils.closeCursor(cursor);
		}

	}

	/**
	 * find pk by share id
	 *
	 * @param shareId
	 * @param relatedString table name
	 * @return
	 */
	
	public final int findPkByShareId(int shareId, String relatedString) {

		// Share ids of zero or below return -1 without a query.
		if (shareId <= 0  ) {
			AppUtils.closeCursor(null);
			return -1;
		}


		Cursor c = null;
		try {
			// The share id is passed as a bound argument. Only the first matching row's z_pk is
			// returned.
			c = helper.query(relatedString,
					new String[] { "z_pk" },
					"zidshare=?",
					new String[] { String.valueOf(shareId) });
			if (c != null && c.getCount() > 0) {
				int id = c.getInt(0);
				return id;
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}

		return -1;
	}

	/**
	 * find pk by share id, the id written into the where clause
	 */
	public final int findPkByShareIdLiteral(int shareId, String relatedString) {

		if (shareId <= 0) {
			AppUtils.closeCursor(null);
			return -1;
		}

		Cursor c = null;
		try {

			// Same lookup as findPkByShareId, except the int id is written into the where clause
			// instead of being bound.
			String whereClause = "zidshare="
					+ String.valueOf(shareId);
			c = helper .query(relatedString,
					new String[] { "z_pk" }, whereClause,
					null);
			if (c != null && c.getCount() > 0) {
				int id = c.getInt(0);
				return id;
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}

		return -1;
	}

	/**
	 * hotel facility names of the poi, grouped by facility type name
	 * 
	 * @param poiId
	 * @return
	 */
	public final HashMap<String, ArrayList<String>> getHotelFacilities(int poiId) {
		HashMap<String, ArrayList<String>> facilities = new HashMap<String, ArrayList<String>>();
		Cursor cursor = null;
		try {
			// DISTINCT rows pair a facility name with its facility type name for the POI's remote
			// id. Both translations must match the resolved LANGUAGE code. LANGUAGE resolves to
			// the row flagged ZUSERLANGUAGE=1 when that language's code is in the selected guide's
			// language configuration; otherwise it resolves to LANGUAGEDEFAULT. Rows are ordered
			// by facility type id and then type name.
			cursor = helper.queryDistinct("ZPOI",
					" left join zguide on zguide.zisselected=1 "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
					+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "
					+ " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ " LEFT JOIN ZPOIHOTELFACILITY ON ZPOIHOTELFACILITY.ZPOI=ZPOI.zidmtrip"
					+ " LEFT JOIN ZHOTELFACILITYTRANSLATION ON ZPOIHOTELFACILITY.zhotelfacility=ZHOTELFACILITYTRANSLATION.zhotelfacility"
					+ " LEFT JOIN ZHOTELFACILITY ON ZPOIHOTELFACILITY.zhotelfacility=zhotelfacility.zidmtrip"
					+ " LEFT JOIN ZFACILITYTYPE ON ZHOTELFACILITY.zfacilitytype=ZFACILITYTYPE.zidmtrip"
					+ " LEFT JOIN ZFACILITYTYPETRANSLATION ON ZFACILITYTYPE.zidmtrip=ZFACILITYTYPETRANSLATION.ZFACILITYTYPE",
					new String[] { "ZHOTELFACILITYTRANSLATION.zname", "ZFACILITYTYPETRANSLATION.zname" },
					"ZPOI.zidmtrip=" + poiId
							+ " AND ZFACILITYTYPETRANSLATION.zlanguage=language.zcode AND ZHOTELFACILITYTRANSLATION.zlanguage=language.zcode ",
					null, "ZFACILITYTYPETRANSLATION.zidmtrip,ZFACILITYTYPETRANSLATION.zname", true);
			while (cursor != null && cursor.moveToNext()) {
				String facility = cursor.getString(0);
				String facilityType = cursor.getString(1);
				// Groups rows by type name, keeping row order within each list. For example, rows
				// (Wifi, General), (Pool, Leisure), (Parking, General) give {General:[Wifi,
				// Parking], Leisure:[Pool]}. The HashMap does not keep the order of the types.
				if (facilities.containsKey(facilityType)) {
					facilities.get(facilityType).add(facility);
					continue;
				}
				ArrayList<String> list = new ArrayList<String>();
				list.add(facility);
				facilities.put(facilityType, list);
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return facilities;
	}
	
	public final HashMap<String, String> getSourcesByPoi(int poiId) {
		HashMap<String, String> foundSources = new HashMap<String, String>();
		// Non-positive ids return an empty map without a query.
		if (poiId <= 0) return foundSources;
		Cursor cursor_ = null;
		
		try{
			// Lists the name and URL of each active, visible source type attached to this POI as
			// model type 'poi'.
			String sql = " SELECT distinct(ZSOURCETYPE.ZNAME),ZSOURCE.zurl" +
					" FROM zsource " +
					" LEFT JOIN ZSOURCETYPE" +
					" ON zsource.ZSOURCETYPE=ZSOURCETYPE.ZIDMTRIP" +
					" WHERE " +
					" ZSOURCETYPE.ZISACTIVE=1 " +
					" AND ZSOURCETYPE.zvisible=1 " +
					" AND ( ZSOURCE.ZMODELTYPE='poi' " +
					" AND ZSOURCE.ZMODELID= " + poiId + ")";

			cursor_ = rawQuery(sql, null);
			while(cursor_ != null && cursor_.moveToNext()){
				String itemKey = cursor_.getString(0);
				String itemValue = cursor_.getString(1);
				// When several rows share a source type name, the URL from the last row read is
				// the one kept.
				foundSources.put(itemKey, itemValue);
			}
			foundSources.containsKey("mTrip");
		}catch (Throwable e){
			AppUtils.logThrowable(e, false);			
		}finally {
			AppUtils.closeCursor(cursor_);
		}
		
		return foundSources;
	}
	
	/**
	 * pk of the most popular poi of the active tour subject that is related
	 * to the given poi and tagged 202
	 * 
	 * @param fromPoiId
	 * @return pk, or -1 if none found
	 */
	public final int findFirstRelatedPoi(int fromPoiId) {
		if (fromPoiId <= 0) return -1;
		Cursor c = null;
		try{
			// Walks from active tour subjects through the selected guide's cities to their POIs.
			// It keeps POIs whose relation points to fromPoiId (ztopoi) and whose model tag is
			// 202. The tag join matches on the share id when ZMODELIDSHARE>0, and on the remote id
			// otherwise. The highest zpopularityrank wins.
			String sql = " SELECT ZPOI.z_pk FROM zsubject  left join ZSUBJECTCONFITEM on " +
					"zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "+
					"left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "+
					"left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  "+
					"left join zpoi on zpoi.zcity=city.zidmtrip  "+
					"LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip "+
					"LEFT JOIN zmodeltag ON ( CASE WHEN zmodeltag.ZMODELIDSHARE>0 THEN "+
					"zmodeltag.ZMODELIDSHARE=zpoi.zidshare ELSE zmodeltag.zmodelid=zpoi.zidmtrip END ) "+
					"AND zmodeltag.zmodeltype='poi' WHERE "+
					" zguide.zisselected=1 "+
					" AND zsubject.zisactive=1 AND zsubject.ztype='tour' AND zpoi.zsubject=zsubject.zidmtrip AND ZPOIRELATION.ztopoi ="+fromPoiId
					+" AND zmodeltag.ztag=202 order by ZPOI.zpopularityrank desc LIMIT 1 ";
			
			c= rawQuery(sql, null);
			if(c != null && c.moveToFirst()){
				return c.getInt(0);
			}
		}catch (Throwable e){
			AppUtils.logThrowable(e, false);			
		}finally{
			AppUtils.closeCursor(c);
		}
		return -1;
	}
	
	public final TextTriple getBookingInfo(int poiId) {
		// Non-positive ids return null without a query.
		if (poiId <= 0) return null;
		Cursor cursor = null;
		try {
			// Only rows with at least one non-empty phone, website or email qualify, and the first
			// such row is used.
			String sql = "SELECT ZPHONE,ZWEBSITE,ZEMAIL FROM ZBOOKINGINFO WHERE "
					+ " ZPOI =" + poiId
					+ " AND ((ZPHONE is not null AND ZPHONE != '') OR" +
							" (ZWEBSITE is not null AND ZWEBSITE != '') OR" +
							" (ZEMAIL is not null AND ZEMAIL != '') ) ";


			cursor = rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst()) {
				TextTriple contact = new TextTriple();
				// Mapping: phone goes to subtitle, website to detail, and email to title.
				contact.subtitle = cursor.getString(0);
				contact.detail = cursor.getString(1);
				contact.title = cursor.getString(2);

				return contact;

			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return null;
	}

	
	/**
	 * obtain sortKey and order of the selected guide, or of the active tour subject
	 * 
	 * @return
	 */
	public final Object[] getSortKeyAndOrder() {
		Cursor cursor = null;
		try {
			// The active tour subject's default sort-key item is used when it has a ZIDMTRIP of 1
			// or more. Otherwise the selected guide's default item is used. The second column is
			// that item's ZASCEND flag.
			String sql = " SELECT distinct zsortkey.zsortkey " +
					" , CASE WHEN SUBJECTSORTKEYCONFITEM.ZIDMTRIP<1"+
					" OR ifnull( SUBJECTSORTKEYCONFITEM.ZIDMTRIP , '') = '' "+
					" THEN SORTKEYCONFITEMDEFAULT.ZASCEND else SUBJECTSORTKEYCONFITEM.ZASCEND end " +
					" FROM zguide " +
					" LEFT JOIN ZSORTKEYCONFITEM SORTKEYCONFITEMDEFAULT ON SORTKEYCONFITEMDEFAULT.ZSORTKEYCONF"+
					"=zguide.ZSORTKEYCONF AND SORTKEYCONFITEMDEFAULT.ZDEFAULTKEY=1 " +
					" LEFT JOIN zsubject ON ZSUBJECT.ztype='tour' AND zsubject.zisactive=1"+
					" LEFT JOIN ZSORTKEYCONFITEM SUBJECTSORTKEYCONFITEM ON SUBJECTSORTKEYCONFITEM.ZSORTKEYCONF"+
					"=zsubject.ZSORTKEYCONF AND SUBJECTSORTKEYCONFITEM.ZDEFAULTKEY=1 " +
					" LEFT JOIN zsortkey ON CASE WHEN SUBJECTSORTKEYCONFITEM.ZIDMTRIP<1 " +
					"OR ifnull( SUBJECTSORTKEYCONFITEM.ZIDMTRIP , '') = '' " +
					" THEN zsortkey.zidmtrip=SORTKEYCONFITEMDEFAULT.ZSORTKEY  ELSE "+
					"zsortkey.zidmtrip=SUBJECTSORTKEYCONFITEM.ZSORTKEY END  where " + 
					" zguide.zisselected=1 ";
			
			cursor = rawQuery(sql,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				// On success the array holds the sort key as a String (empty when NULL) and the
				// ascend flag as an Integer.
				return new Object[] { CommonUtils.orEmpty(cursor.getString(0)), cursor.getInt(1) };
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		// With no row or on error, both elements are Strings, "popularityRank" and "1", so callers
		// reading the second element must handle either type.
		return new String[] { "popularityRank", Integer.valueOf(1).toString() };
	}

	
	/**
	 * name of the sort key in the user or default language
	 * 
	 * 
	 */
	public final String getSortKeyTranslation(String sortKey) {
		
		Cursor cursor = null;
		try {
			// Returns the sort key's translation in the resolved language, the same LANGUAGE join
			// used by getHotelFacilities. It falls back to the sort key's own zname when no
			// translation exists.
			String sql = " SELECT " + PoiQueryColumns.coalesceColumn("SORTKEYTRANSLATION.zname",
					"zsortkey.zname")
					+ " FROM ZSORTKEY "
					+ " left join zguide on zguide.zisselected=1 "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
					+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "
					+ " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ " left join ZTRANSLATION SORTKEYTRANSLATION on SORTKEYTRANSLATION.ZMODELTYPE='sort_key' "
					+ " and ZSORTKEY.zidmtrip=SORTKEYTRANSLATION.ZMODELID "
					+ " and SORTKEYTRANSLATION.zlanguage=LANGUAGE.ZCODE "
					+ " WHERE ZSORTKEY.ZSORTKEY= ? ";
			// sortKey is bound as an argument. The method returns null when no row matches or the
			// query fails.
			cursor = rawQuery(sql, new String[]{sortKey});
			if (cursor != null && cursor.moveToFirst()) {
				String name =  cursor.getString(0);
				return name;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return null;
	}
}
