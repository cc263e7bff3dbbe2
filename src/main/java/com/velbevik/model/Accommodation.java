/*
 * Imports a voyage's accommodations from a JSON array into the local database and deletes them
 * again by voyage or by poi. For each JSON object the private constructor maps fields onto the
 * inherited entity and DownloadDao saves it. Its tags then go to ZMODELTRAVELTAG, its translations
 * to ZTRANSLATION and its routes to TransportOption. Deletion removes tag and transport option
 * rows before the accommodation rows, because their conditions select ids out of ZACCOMMODATION.
 * Errors are logged, not thrown.
 */
package com.velbevik.model;

import android.content.ContentValues;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Accommodation extends com.velbevik.dao.entity.Accommodation {

	public int guideId;

	/**
	 * Missing keys fall back to the org.json defaults: 0 from optInt and an empty string from
	 * optString. Date strings are parsed with the caller's format into epoch milliseconds. A blank
	 * or unparsable date is skipped, and the constructor leaves that field unassigned.
	 */
	private Accommodation(int voyageId, int guideId, JSONObject jsonobject, SimpleDateFormat sdf) {
		this.voyageId = voyageId;
		this.guideId = guideId;
		this.mtripId = jsonobject.optInt("id");
		this.creatorId = jsonobject.optInt("creator_id");
		this.poiId = jsonobject.optInt("poi_id");
		this.poiIdShare = jsonobject.optInt("user_poi_id");
		this.name = jsonobject.optString("name");
		String startDateStr = jsonobject.optString("start_date");
		if (!CommonUtils.isBlank(startDateStr))
			try {
				this.startDate = sdf.parse(startDateStr).getTime();
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}
		String endDateStr = jsonobject.optString("end_date");
		if (!CommonUtils.isBlank(endDateStr))
			try {
				this.endDate = sdf.parse(endDateStr).getTime();
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}
		this.checkInTime = jsonobject.optString("check_in_time");
		this.checkOutTime = jsonobject.optString("check_out_time");
		this.comments = jsonobject.optString("comments");
		this.roomType = jsonobject.optString("type_of_room");
		this.reservationCode = jsonobject.optString("reservation_code");
	}

	// Deletes the accommodations of a voyage together with their tags and transport options
	public static boolean deleteForVoyage(BaseDao ctx, int voyageId) {
		try {
			// Must run before the last delete: both subqueries read zidmtrip from ZACCOMMODATION,
			// so once those rows are gone they would match nothing.
			ctx.execute("ZMODELTRAVELTAG",
					"ZMODELTYPE='accommodation'  and zmodelid " + "in(  select zidmtrip from ZACCOMMODATION "
							+ " where zvoyageid=" + voyageId + ")");
			ctx.executeSql("ZTRANSPORTOPTION", " ZTRANSPORTOPTION.ZACCOMMODATIONID " + "in "
					+ "(select distinct zidmtrip from ZACCOMMODATION " + " where zvoyageid=" + voyageId
					+ ")", null);
			// Only this last delete's result is returned; an exception in any step yields false.
			return ctx.execute("ZACCOMMODATION", "zvoyageid" + '=' + voyageId);
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}

	// Deletes the accommodation linked to a poi together with its tags and transport options
	public static boolean deleteForPoi(int poiId, BaseDao ctx) {
		try {
			// The poi is resolved to the zidshare of its ZPOI row. If no row has z_pk = poiId, the
			// subquery is NULL and none of the three statements matches a row.
			ctx.execute(
					"ZMODELTRAVELTAG",
					"ZMODELTYPE='accommodation'  and zmodelid>0  and zmodelid "
							+ "=(select zidshare from zpoi where z_pk=" + poiId + " limit 1 ) ");
			ctx.executeSql("ZTRANSPORTOPTION", " ZTRANSPORTOPTION.ZACCOMMODATIONID "
					+ "=(select zidshare from zpoi where z_pk=" + poiId + " limit 1 ) ", null);
			return ctx.execute("ZACCOMMODATION", "zpoiidshare " + "=" + "(select zidshare from zpoi where z_pk="
					+ poiId + " limit 1 ) ");
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}

	/**
	 * Translations of the destination are deleted before the array is read, even when it is null.
	 * Non-object elements are skipped. An exception outside the per-translation block ends the
	 * import after logging, keeping the rows already written.
	 */
	public static void importAccommodations(int destinationId, int voyageId, int guideId, JSONArray jsonarray,
											SimpleDateFormat sdf, ProgressCallback progressCB, BaseDao ctx) {
		try {
			ContentValues translCV = new ContentValues();
			DestinationQueries.deleteDestinationTranslations(ctx, destinationId);
			if (jsonarray != null)
				for (int i = 0; i < jsonarray.length(); i++) {
					if (progressCB != null && !progressCB.isCancelled()) return;
					JSONObject jsonobject = jsonarray.optJSONObject(i);
					if (jsonobject == null) continue;
					DownloadDao.getInstance(ctx.appContext).save(new Accommodation(voyageId, guideId, jsonobject, sdf), true);
					Accommodation.saveTags(ctx, jsonobject.optJSONArray("tags"), jsonobject.optInt("id"));
					if (jsonobject.has("translations")) {
						JSONObject jsonTranslations = jsonobject.optJSONObject("translations");
						if (jsonTranslations != null) {
							int poiId = jsonobject.optInt("poi_id");
							int userPoiId = jsonobject.optInt("user_poi_id");
							Iterator<String> langKeys = jsonTranslations.keys();
							while (langKeys != null && langKeys.hasNext()) {
								if (progressCB != null && !progressCB.isCancelled()) break;
								String lang = langKeys.next();
								String translation = jsonTranslations.optString(lang);
								try {
									// translCV is shared by all translations and must be cleared,
									// or model keys from an earlier language could carry over.
									translCV.clear();
									translCV.put("zname", translation);
									// poi_id wins over user_poi_id, and the other id is stored as
									// -1: poi_id 12 with {"de":"X"} writes zname X, zmodeltype
									// poi, ZMODELID 12, ZMODELIDSHARE -1, zlanguage de. With
									// neither id positive, only zname and zlanguage are put.
									if (poiId > 0) {
										translCV.put("zmodeltype", "poi");
										translCV.put("ZMODELID", poiId);
										translCV.put("ZMODELIDSHARE", -1);
									} else if (userPoiId > 0) {
										translCV.put("zmodeltype", "poi");
										translCV.put("ZMODELID", -1);
										translCV.put("ZMODELIDSHARE", userPoiId);
									}
									translCV.put("zlanguage", lang);
									ctx.replaceOrThrow("ZTRANSLATION", translCV);
								} catch (Throwable e) {
									AppUtils.logThrowable(e, false);
								}
							}
						}
					}
					TransportOption.saveDistanceRoutes(jsonobject, ctx);
				}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	/**
	 * Writes one ZMODELTRAVELTAG row per tag with a positive "id". Returns 1 when the array has
	 * any element, even if every id was skipped. Returns -1 for a null or empty array or when a
	 * write throws.
	 */
	private static int saveTags(BaseDao ctx, JSONArray array, int accommodationId) {
		try {
			ContentValues cv = new ContentValues();
			if (array != null && array.length() > 0) {
				cv.clear();
				int len = array.length();
				for (int i = 0; i < len; i++) {
					int tagId = array.optJSONObject(i).optInt("id");
					if (tagId > 0) {
						cv.put("ZDESTINATIONID", -1);
						cv.put("zmodelid", accommodationId);
						cv.put("ZMODELIDSHARE", -1);
						cv.put("ztag", tagId);
						cv.put("zmodeltype", "accommodation");
						ctx.replaceOrThrow("ZMODELTRAVELTAG", cv);
					}
				}
				return 1;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return -1;
	}
}
