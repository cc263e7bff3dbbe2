/*
 * Loads points of interest from the guide database for map display and builds Google Maps web
 * URLs. The load methods query POIs of the selected guide, usually inside a latitude/longitude
 * box. They turn each row into an AirportPoi, pass it to BaseMapView.createMarker or
 * createInfoItem, and append the result to the caller's list. The query methods instead return an
 * open Cursor, which the caller must close. The URL builders format coordinates or addresses into
 * search or directions links. The two background openers load POIs off the main thread and then
 * hand the URL to AppNavigator.
 */
package com.velbevik.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.AppNavigator;
import com.velbevik.dao.query.BoundingBoxColumns;
import com.velbevik.model.CategoryQueries;
import com.velbevik.model.GeoPoint;
import com.velbevik.model.Poi;
import com.velbevik.mode.RoutageMode;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.BaseMtripActivity;

import org.mapsforge.android.maps.c.g;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helper class to load POI data for map display and to build Google Maps URLs.
 */
public final class MapPoiHelper {

	/**
	 * Adds a marker for every POI of the selected guide whose subject is shown on the map and that
	 * lies inside boundingBox, plus every favorite POI. Markers go into oList, which is also the
	 * return value. On any failure the list is returned holding whatever was added before the
	 * error.
	 */
	public static List<g> loadPoisInView(BoundingBox boundingBox, List<g> oList,
			BaseMapView baseMapActivity, BaseDao baseDao) {
		Cursor c = null;
		try {
			double minLongitude = boundingBox.minLongitude;
			double maxLongitude = boundingBox.maxLongitude;
			double minLatitude = boundingBox.minLatitude;
			double maxLatitude = boundingBox.maxLatitude;
			String[] projection = new String[] { "ZPOI.z_pk", "ZPOI.zlatitude",
					"ZPOI.zlongitude", "zsubject.zidmtrip", PoiQueryColumns.poiNameColumn(), "ZPOI.zrating",
					"ZSubject.ZCOLOR", "zsubject.ZSYMBOL", "ZSUBJECTCONFITEM.ZSHOW_RATING", "zsubject.Ztype" };

			// Favorites are matched by the first branch of the OR, so they appear even outside the
			// box and regardless of ZSHOW_ON_MAP, ZISACTIVE or ZHIDDEN. Box edges are inclusive
			// because BETWEEN includes both bounds.
			String selection = " zguide.zisselected=1 "
					+ " AND (zpoi.zfavorite=1 "
					+ "OR ( ZSUBJECTCONFITEM.ZSHOW_ON_MAP=1 "
					+ "AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+ "AND (ZPOI.zlongitude BETWEEN " + minLongitude
					+ " AND " + maxLongitude + ") "
					+ "AND (ZPOI.zlatitude BETWEEN " + minLatitude
					+ " AND " + maxLatitude + ")) ) ";
			String groupBy = "ZPOI.zpopularityrank DESC ";
			// The long join chain picks a LANGUAGE row. If a user-language row's code is among the
			// guide's configured languages, the user language is used; otherwise LANGUAGEDEFAULT
			// is used. LANGUAGEDEFAULT is the config's default item, or, when that item has no
			// language, the default language of the first guide of type 'app'.
			c = baseDao.queryGrouped("zguide", " left join zcity city on "
					+ "zguide.zidmtrip=city.zguide  left join zpoi on zpoi.zcity=city.zidmtrip "
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
					+ " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP"),
					projection, selection, new String[] {}, groupBy);
			// Columns are read by position, so the order of projection must not change. The name
			// is the exception: it is read through the ZA_ZNAME alias.
			while (c != null && c.moveToNext()) {
				AirportPoi poi = new AirportPoi();
				poi.mtripId = c.getInt(0);
				poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
				poi.score = c.getFloat(5);
				// The subject id is stored in both category and type. Only rows with a positive
				// subject id become markers, so rows whose left-joined subject is missing are
				// skipped.
				poi.category = poi.type = c.getInt(3);
				if (poi.category > 0) {
					double lat = c.getDouble(1);
					double lon = c.getDouble(2);
					if (GeoUtils.isValidCoordinate(lat, lon)) {
						// AirportPoi fields are reused here: subcategory holds the parsed subject
						// color, description the symbol, visible the ZSHOW_RATING flag, and
						// subjectType the subject's ztype.
						poi.subcategory = AppUtils.parseColor(c.getString(6));
						poi.description = c.getString(7);
						poi.visible = c.getInt(8) == 1;
						poi.subjectType = c.getString(9);
						poi.setLatitude(lat);
						poi.setLongitude(lon);
						BaseMapView.TappableItem overlay = baseMapActivity
								.createMarker(poi);
						// A marker is added only if the list has no equal item already, so
						// repeated calls over overlapping boxes do not duplicate markers that
						// compare equal.
						if (!oList.contains(overlay))
							oList.add(overlay);
					}
				}
			}
		} catch (Throwable t) {
			// Throwable is caught, so both SQL errors and runtime errors end here and the method
			// still returns oList.
			AppUtils.logThrowable(t, false);
		} finally {
			// Runs on every path, including the early exit through an exception, so the cursor
			// never outlives this call.
			AppUtils.closeCursor(c);
		}
		return oList;
	}

	/**
	 * Loads at most ten POIs per subject in subjectIds, ranked by popularity and restricted to
	 * boundingBox, and adds a marker for each to oList. Unlike loadPoisInView, favorites get no
	 * special treatment here. The whole list of subjects is fetched with a single UNION query.
	 */
	public static List<g> loadPoisForSubjects(BoundingBox boundingBox, List<g> oList,
			BaseMapView baseMapActivity, ArrayList<Integer> subjectIds,
			BaseDao baseDao) {
		Cursor c = null;
		try {
			// An empty id list returns oList untouched and runs no query.
			if (subjectIds.isEmpty())
				return oList;
			double minLongitude = boundingBox.minLongitude;
			double maxLongitude = boundingBox.maxLongitude;
			double minLatitude = boundingBox.minLatitude;
			double maxLatitude = boundingBox.maxLatitude;
			String projection = " SELECT * FROM ";
			// NULLIF turns an empty category symbol into NULL, so COALESCE falls back to the
			// subject's symbol. A POI with a category symbol therefore shows that symbol, and
			// otherwise shows the subject's.
			String from = "( SELECT ZPOI.z_pk,ZPOI.zlatitude,ZPOI.zlongitude,"
					+ "zsubject.zidmtrip, ZPOI.zrating,"
					+ "zsubject.ZCOLOR,"
					+ "coalesce(NULLIF(ZCATEGORY.ZSYMBOL,''),"
					+ "ZSUBJECT.ZSYMBOL) "
					+ ",ZSUBJECTCONFITEM.ZSHOW_RATING,"
					+ "zsubject.Ztype,ZPOI.ZFAVORITE "
					+ "FROM zsubject  left join ZSUBJECTCONFITEM on "
					+ "zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+ "left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
					+ "left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  "
					+ "left join ZCATEGORY on "
					+ "ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY ";
			// The %d placeholder receives one subject id. The LIMIT applies inside each
			// parenthesised sub-select, so each subject contributes up to ten rows rather than ten
			// in total.
			String wherePattern = " WHERE  "
					+ "( ZSubject.zidmtrip=%d) AND "
					+ "zguide.zisselected=1 "
					+ " AND ZPOI.zsubject=zsubject.zidmtrip "
					+ " AND ( ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+ " AND (ZPOI.zlongitude BETWEEN " + minLongitude
					+ " AND " + maxLongitude + ") AND (ZPOI.zlatitude BETWEEN "
					+ minLatitude + " AND " + maxLatitude + "))"
					+ "  ORDER BY ZPOI.zpopularityrank  DESC LIMIT 10) ";
			// one complete sub select per subject, joined by union
			String sqlPattern = projection + from + wherePattern;
			String sql = "";

			// Example: ids [3, 7] produce "SELECT * FROM ( ... zidmtrip=3 ... LIMIT 10) union
			// SELECT * FROM ( ... zidmtrip=7 ... LIMIT 10)". UNION also removes rows that are
			// identical across sub-selects.
			for (int i = 0; i < subjectIds.size(); i++) {
				// Building stops as soon as baseMapActivity is null or its n() returns true.
				if (baseMapActivity == null || baseMapActivity.n())
					break;
				sql += String.format(sqlPattern, subjectIds.get(i));
				if (i < subjectIds.size() - 1) {
					sql += " union ";
				}
			}

			c = baseDao.rawQuery(sql, (String[]) null);
			while (c != null && c.moveToNext()) {
				// The same check is repeated for each row, so a long result can be abandoned part
				// way through. Markers added before the break stay in oList.
				if(baseMapActivity == null || baseMapActivity.n())
					break;
				AirportPoi poi = new AirportPoi();
				poi.mtripId = c.getInt(0);
				poi.score = c.getFloat(4);
				poi.category = poi.type = c.getInt(3);
				if (poi.category > 0) {
					double lat = c.getDouble(1);
					double lon = c.getDouble(2);
					if (GeoUtils.isValidCoordinate(lat, lon)) {
						poi.subcategory = AppUtils.parseColor(c.getString(5));
						poi.description = c.getString(6);
						poi.visible = c.getInt(7) == 1;
						poi.subjectType = c.getString(8);
						// Column 9 is ZPOI.ZFAVORITE, so active records whether the POI is a
						// favorite.
						poi.active = c.getInt(9) == 1;
						poi.setLatitude(lat);
						poi.setLongitude(lon);
						BaseMapView.TappableItem overlay = baseMapActivity
								.createMarker(poi);
						if (!oList.contains(overlay))
							oList.add(overlay);
					}
				}
			}
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return oList;
	}

	/**
	 * Returns the same per-subject UNION query as loadPoisForSubjects, as a raw Cursor without
	 * mapping rows. It returns null for an empty id list or on any failure. The caller must close
	 * a non-null cursor.
	 */
	public static Cursor queryPoisForSubjects(BoundingBox boundingBox,
			ArrayList<Integer> subjectIds, BaseDao baseDao) {
		try {
			if (subjectIds.isEmpty())
				return null;
			double minLongitude = boundingBox.minLongitude;
			double maxLongitude = boundingBox.maxLongitude;
			double minLatitude = boundingBox.minLatitude;
			double maxLatitude = boundingBox.maxLatitude;
			String projection = " SELECT * FROM (  ";
			String from = "SELECT ZPOI.z_pk,ZPOI.zlatitude,ZPOI.zlongitude,zsubject.zidmtrip, ZPOI.zrating,zsubject.ZCOLOR,zsubject.ZSYMBOL,ZSUBJECTCONFITEM.ZSHOW_RATING,zsubject.Ztype,ZPOI.ZFAVORITE  FROM zsubject  left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+ "left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
					+ "left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  "
					+ "left join zpoi on zpoi.zcity=city.zidmtrip ";
			// This variant also requires the subject to be active and rejects a POI whose latitude
			// or longitude is exactly 0. So a point on the equator or the prime meridian is
			// excluded, unlike addPoiMarkers, which drops only points where both are 0.
			String wherePattern = " WHERE  zsubject.zisactive=1 AND zguide.zisselected=1  "
					+ "AND ( ZSubject.zidmtrip=%d)  AND ZPOI.zsubject=zsubject.zidmtrip "
					+ "AND ( ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZPOI.zlatitude!=0 AND ZPOI.zlongitude!=0 ) "
					+ " AND (ZPOI.zlongitude BETWEEN " + minLongitude
					+ " AND " + maxLongitude + ") "
					+ "AND (ZPOI.zlatitude BETWEEN " + minLatitude + " AND "
					+ maxLatitude + ")) ORDER BY ZPOI.zpopularityrank DESC LIMIT 10) ";
			// one complete sub select per subject, joined by union
			String sqlPattern = projection + from + wherePattern;
			String sql = "";

			for (int i = 0; i < subjectIds.size(); i++) {
				sql += String.format(sqlPattern, subjectIds.get(i));
				if (i < subjectIds.size() - 1) {
					sql += " union ";
				}
			}
			// Column order matches the sub-select: z_pk, latitude, longitude, subject id, rating,
			// color, symbol, show-rating, type, favorite.
			return baseDao.rawQuery(sql, (String[]) null);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		} return null;
	}

	/**
	 * Adds a marker for each active, non-hidden POI inside boundingBox that belongs to the single
	 * subject whose id is passed as category. Nothing is queried when category is not positive.
	 * Each row is appended to oList without a contains check.
	 */
	public static List<g> loadSubjectPois(BoundingBox boundingBox, int category,
			List<g> oList, ArrayList<Integer> categoryIds,
			BaseMapView baseMapActivity, boolean updateAnyway, TripDao tripDao) {
		Cursor c = null;
		try {
			double minLongitude = boundingBox.minLongitude;
			double maxLongitude = boundingBox.maxLongitude;
			double minLatitude = boundingBox.minLatitude;
			double maxLatitude = boundingBox.maxLatitude;
			String[] projection = new String[] { "ZPOI.z_pk",
					"ZPOI.zlatitude", "ZPOI.zlongitude", "zsubject.zidmtrip",
					"ZSubject.ZCOLOR", "zsubject.ZSYMBOL",
					PoiQueryColumns.poiNameColumn(), "ZPOI.zrating",
					"ZSUBJECTCONFITEM.ZSHOW_PICTURE", "zsubject.ztype" };
			String selection;
			String groupBy = "ZPOI.zpopularityrank DESC ";

			// Only the emptiness of categoryIds matters: when it is non-empty, ZCATEGORY is joined
			// and only POIs in a selected category remain. The ids themselves never enter the SQL.
			if (categoryIds != null && !categoryIds.isEmpty()) {
				// ZCATEGORY is only joined when categories are given
				selection = " zguide.zisselected=1";
				selection += " AND zsubject.zidmtrip = " + category;
				selection += " AND zpoi.zsubject=zsubject.zidmtrip ";
				selection += " and zcategory.ZISSELECTED=1 ";
			} else {
				selection = " zguide.zisselected=1";
				selection += " AND zsubject.zidmtrip = " + category;
				selection += " AND zpoi.zsubject=zsubject.zidmtrip ";
			}
			selection += " AND ( ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+ " AND (ZPOI.zlongitude BETWEEN "
					+ minLongitude
					+ " AND "
					+ maxLongitude
					+ ") "
					+ "AND (ZPOI.zlatitude BETWEEN "
					+ minLatitude
					+ " AND "
					+ maxLatitude
					+ ")) ";
			// With updateAnyway set, " LIMIT 10" is appended to the ordering text, which caps the
			// result at the ten highest-ranked POIs.
			groupBy += (updateAnyway) ? " LIMIT 10" : "";
			// For a category of 0 or below, c stays null, the loop is skipped, and oList comes
			// back unchanged.
			if (category > 0) {
				c = tripDao.queryGrouped("ZSUBJECT",
						" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
								+ " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
								+ " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
								+ " left join zpoi on zpoi.zcity=city.zidmtrip "
								+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
								+ SqlJoins
										.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
								+ ((categoryIds != null && !categoryIds
										.isEmpty()) ? " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
										: ""), projection, selection,
						new String[] {}, groupBy);
			}
			while (c != null && c.moveToNext()) {
				// baseMapActivity is dereferenced for each row here, so a null view fails on the
				// first row. The error is caught below.
				if (baseMapActivity.n())
					break;
				// Coordinates are passed straight to the constructor, without the
				// isValidCoordinate check used by the other loaders.
				AirportPoi p = new AirportPoi(c.getDouble(1), c.getDouble(2));
				p.mtripId = c.getInt(0);
				p.name = c.getString(6);
				p.score = c.getFloat(7);
				p.category = p.type = c.getInt(3);
				if (p.category > 0) {
					p.subcategory = AppUtils.parseColor(c.getString(4));
					p.subjectType = c.getString(9);
					p.description = c.getString(5);
					p.visible = c.getInt(8) == 1;
					g overlay = baseMapActivity.createMarker(p);
					oList.add(overlay);
				}
			}
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return oList;
	}

	/**
	 * Turns POIs into Google Maps MarkerOptions, all sharing markerImage, and appends them to
	 * markers. It takes either all favorites (isFavorite) or all POIs of subjectId. There is no
	 * box restriction. A POI whose id equals a positive poiId is left out. Every path returns
	 * null, so the result lives only in markers.
	 */
	public static MarkerOptions addPoiMarkers(Integer subjectId,
			ArrayList<MarkerOptions> markers, boolean isFavorite,
			BitmapDescriptor markerImage, int poiId, BaseDao baseDao) {

		// A negative subject id returns before any query. A null subjectId throws
		// NullPointerException on unboxing here, outside the try.
		if (subjectId < 0)
			return null;
		Cursor c = null;
		try {

			String[] projection = new String[] { "ZPOI.z_pk as _id",
					"ZPOI.zlatitude as ZA_ZLATITUDE",
					"ZPOI.zlongitude as ZA_ZLONGITUDE",
					"zsubject.zidmtrip as ZSUBJECT_ZIDMTRIP",
					PoiQueryColumns.poiNameColumn(), "ZPOI.zrating  as ZA_ZRATING",
					"ZSubject.ZCOLOR as ZA_MAINCOLOR",
					"zsubject.ZSYMBOL as ZSYMBOL" };

			String groupBy = "ZPOI.zpopularityrank desc";
			String selection = " zguide.zisselected=1 "
					+ "AND ZPOI.zsubject=zsubject.zidmtrip";

			// When isFavorite is set, subjectId is ignored and favorites of every subject are
			// matched.
			if (isFavorite)
				selection += " AND ZPOI.zfavorite=1 ";
			else
				selection += " AND zsubject.zidmtrip =" + subjectId;
			// Only a POI at exactly 0,0 is dropped, since the test uses OR; a POI with just one
			// zero coordinate passes.
			selection += " AND ( ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 AND (ZPOI.zlatitude!=0 OR ZPOI.zlongitude!=0 ) ) ";

			c = baseDao.queryGrouped("ZSUBJECT", " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+				" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
					+				" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
					+				" left join zpoi on zpoi.zcity=city.zidmtrip "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP"),
					projection, selection, new String[] {}, groupBy);

			while (c != null && c.moveToNext()) {
				int id = c.getInt(0);
				// Lets the caller exclude one POI, for example one it already shows with its own
				// marker. A poiId of 0 or less excludes nothing.
				if (poiId > 0 && id == poiId)
					continue;
				double lat = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
				double lon = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
				int markerId = c.getInt(c.getColumnIndex("_id"));
				String label = c.getString(c.getColumnIndex("ZA_ZNAME"));
				int subId = c.getInt(c.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
				float rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
				int iColor = AppUtils.parseColor(c.getString(c
						.getColumnIndex("ZA_MAINCOLOR")));
				String sym = c.getString(c.getColumnIndex("ZSYMBOL"));
				// The snippet packs id, rating, subject id, parsed color and symbol into one
				// comma-separated string, such as "42,4.5,7,<color>,<symbol>". A reader must split
				// it in that order, and a symbol containing a comma would shift the fields.
				StringBuilder sb = new StringBuilder();
				sb.append(markerId).append(",");
				sb.append(rating).append(",");
				sb.append(subId).append(",");
				sb.append(iColor).append(",");
				sb.append(sym);

				// The anchor (0.5, 1.0) places the info window at the horizontal centre of the
				// marker image, at its bottom edge.
				markers.add(new MarkerOptions().position(new LatLng(lat, lon))
						.icon(markerImage)
						.snippet(sb.toString()).title(label)
						.infoWindowAnchor(0.5f, 1.0f));
			}
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return null;
	}

	/**
	 * Adds a marker for each active, non-hidden favorite POI of the selected guide to oList,
	 * regardless of position. It returns the same list.
	 */
	public static List<g> loadFavoritePois(List<g> oList,
			BaseMapView baseMapActivity, BaseDao baseDao) {

		Cursor c = null;
		try {

			String[] projection = new String[] { "ZPOI.z_pk",
					"ZPOI.zlatitude", "ZPOI.zlongitude", "zsubject.zidmtrip",
					PoiQueryColumns.poiNameColumn(), "ZPOI.zrating", "ZPOI.zfavorite",
					"ZPOI.zpopularityrank", "ZSubject.ZCOLOR",
					"zsubject.ZSYMBOL", "ZSUBJECTCONFITEM.ZSHOW_PICTURE",
					"zsubject.ztype" };
			// There is no bounding-box test, so every favorite of the guide is loaded on each
			// call.
			String selection = " zguide.zisselected=1 "
					+ " AND ( ZPOI.zfavorite=1"
					+ " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 ) ";
			String groupBy = "ZPOI.zpopularityrank desc";

			// The query starts from ZGUIDE rather than ZSUBJECT, and subject tables are joined
			// last. A favorite with no subject row reads subject id 0 and is skipped by the
			// category test below.
			c = baseDao.queryGrouped("ZGUIDE", " left join zcity city on zguide.zidmtrip=city.zguide "
					+ " left join zpoi on zpoi.zcity=city.zidmtrip "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
					+ " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject ",
					projection, selection, new String[] {}, groupBy);

			while (c != null && c.moveToNext()) {
				AirportPoi p = new AirportPoi(c.getDouble(1), c.getDouble(2));
				p.mtripId = c.getInt(0);
				p.name = c.getString(4);
				p.score = c.getFloat(5);

				// Projection indexes 6 and 7, favorite and popularity rank, are selected but not
				// read.
				p.category = p.type = c.getInt(3);
				if (p.category > 0) {
					p.subcategory = AppUtils.parseColor(c.getString(8));
					p.subjectType = c.getString(11);
					p.description = c.getString(9);
					p.visible = c.getInt(10) == 1;
					g overlay = baseMapActivity.createMarker(p);
					oList.add(overlay);
				}
			}
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return oList;
	}

	/**
	 * Loads one active POI by its id and returns it as a GeoPoint. isMtripId chooses whether id is
	 * matched against ZPOI.zidmtrip or ZPOI.z_pk. It returns null when no row matches or anything
	 * fails.
	 */
	public static GeoPoint loadPoiDetail(int id, boolean isMtripId, BaseDao baseDao) {

		GeoPoint gp = null;
		Cursor c = null;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT ZPOI.Z_PK AS _id, ");
			sb.append("ZPOI.ZRATING AS ZA_ZRATING, ");
			sb.append("ZSUBJECTCONFITEM.ZSHOW_RATING AS ZSHOW_RATING, ");
			sb.append("zsubject.zcolor AS ZA_MAINCOLOR, ");
			sb.append("ZSUBJECT.ZSYMBOL AS ZSYMBOL, ");
			sb.append("ZSUBJECT.ZIDMTRIP AS ZSUBJECT_ZIDMTRIP, ");
			sb.append("ZPOI.ZLATITUDE AS ZA_ZLATITUDE, ");
			sb.append("ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE, ");
			sb.append(PoiQueryColumns.poiNameColumn()).append(", ");
			sb.append(SqlJoins.pictureFilenameColumns()).append(" AS ZA_ZPICTURE, ");
			sb.append("PICTUREMTRIP.zidmtrip AS ZA_ZPICTURE_IDMTRIP, ");
			sb.append(CategoryQueries.categoryNameColumn()).append(",");
			sb.append(PoiQueryColumns.yelpPlaceholderColumn());

			sb.append(" FROM ZPOI ");
			// ZGUIDE is joined only on zisselected=1, with no key to the POI. If more than one
			// guide were selected, the POI row would repeat once per guide, and only the first is
			// read below.
			sb.append(" left join zguide on zguide.zisselected=1 ");
			sb.append(" left join zsubject on ZPOI.zsubject=zsubject.zidmtrip ");
			sb.append(
					" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ");
			sb.append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ");
			sb.append(SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP"));
			sb.append(" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY ");
			sb.append(SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY"));
			sb.append(SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip"));
			sb.append(" WHERE ");
			// The id is an int, so the condition always compares a number and needs no quoting.
			sb.append(isMtripId ? " ZPOI.zidmtrip=" + id : " ZPOI.z_pk=" + id);
			sb.append(" AND ZPOI.ZISACTIVE=1 ");
			c = baseDao.rawQuery(sb.toString(), (String[]) null);

			// Only the first row is used; any further rows from the joins are ignored.
			if (c != null && c.moveToFirst()) {

				gp = new GeoPoint();

				gp.mtripId = c.getInt(c.getColumnIndex("_id"));
				gp.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
				gp.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
				gp.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
				gp.category = c.getInt(c
						.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
				// Unlike the loaders, this uses Color.parseColor. A color string it rejects, or a
				// null one, throws, and the catch turns the whole result into null.
				int bgcolor = Color.parseColor(c.getString(c
								.getColumnIndex("ZA_MAINCOLOR")));
				gp.subcategory = bgcolor;
				// type is always -1 here, while category carries the subject id.
				gp.type = -1;
				gp.description = c
						.getString(c.getColumnIndex("ZSYMBOL"));
				gp.visible = c.getInt(c
						.getColumnIndex("ZSHOW_RATING")) == 1;
				gp.score = c
						.getInt(c.getColumnIndex("ZA_ZRATING"));
				// GeoPoint fields are reused: code holds the category name, label the picture file
				// name, count the picture's zidmtrip, and address the ZA_HAS_YELP column.
				gp.code = c
						.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
				gp.label = c.getString(c
						.getColumnIndex("ZA_ZPICTURE"));
				gp.count = c
						.getInt(c
								.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));

				gp.address = c.getString(c.getColumnIndex("ZA_HAS_YELP"));
			}
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
			// Discards a GeoPoint that may be half filled, so callers never see partial data.
			gp = null;
		} finally {
			AppUtils.closeCursor(c);
		}
		return gp;
	}

	/**
	 * Adds one info item per bounding box row from queryBoundingBoxes to oList, using each box
	 * centre as the position. Only Exception is caught here, not Throwable.
	 */
	public static void loadBoundingBoxes(List<g> oList,
			BaseMapView baseMapActivity, BaseDao baseDao) {
		Cursor c = null;
		try {
			c = queryBoundingBoxes(baseDao);
			while (c != null && c.moveToNext()) {
				double lat = c.getDouble(c
						.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE"));
				double lon = c.getDouble(c
						.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE"));
				double val = c.getDouble(c
						.getColumnIndex("ZBOUNDINGBOX_ZMAXZOOM"));
				// The max zoom is rounded up at one decimal, then the fraction is dropped. For
				// example, 14.95 becomes 15.0 and then 15, while 14.2 becomes 14.2 and then 14.
				int defZoomLevel = new BigDecimal(val).setScale(1,
						BigDecimal.ROUND_CEILING).intValue();

				String modelType = c.getString(c
						.getColumnIndex("ZBOUNDINGBOX_ZMODELTYPE"));
				int modeId = c.getInt(c
						.getColumnIndex("ZBOUNDINGBOX_ZMODELID"));
				String label = c.getString(c
						.getColumnIndex("ZBOUNDINGBOX_TILE"));

				AirportPoi poi = new AirportPoi(lat, lon);
				poi.defaultZoom = defZoomLevel;
				// checked marks city-area boxes; kind keeps the model id the box belongs to.
				poi.checked = "city_area".equalsIgnoreCase(modelType);
				poi.kind = modeId;
				poi.name = label;

				g overlay = baseMapActivity.createInfoItem(poi);
				oList.add(overlay);
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
	}

	/**
	 * Builds and runs the bounding-box query. Column names come from BoundingBoxColumns for the
	 * DAO's context. Exceptions propagate to the caller.
	 */
	private static Cursor queryBoundingBoxes(BaseDao baseDao) throws Exception {
		String[] columns = BoundingBoxColumns.getBoundingBoxColumns(baseDao.appContext);
		// Which boxes are returned depends on the selected guide: with a city-area filter, only
		// city_area boxes; otherwise with a city filter, only city boxes; otherwise only guide
		// boxes. They are ordered by the position of the city area or the city, and only boxes
		// with a positive ZMODELID are kept.
		String sqlBox = " SELECT " + PoiQueryColumns.joinColumns(columns)
				+ " FROM " + "ZBOUNDINGBOX "
				+ " left join zguide on zguide.zisselected=1 "
				+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
				+ SqlJoins.leftJoinCityArea("ZBOUNDINGBOX.ZMODELID")
				+ SqlJoins.leftJoinCity("ZBOUNDINGBOX.ZMODELID")
				+ " left join ZTRANSLATION GUIDETRANSLATION on GUIDETRANSLATION.ZMODELTYPE='guide'  and GUIDETRANSLATION.zlanguage=LANGUAGE.ZCODE  and zguide.zidmtrip=GUIDETRANSLATION.ZMODELID "
				+ " WHERE ZBOUNDINGBOX.ZMODELID>0 and ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 "
				+ " THEN ZBOUNDINGBOX.zmodeltype='city_area' "
				+ " ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN ZBOUNDINGBOX.zmodeltype='city' "
				+ "ELSE ZBOUNDINGBOX.zmodeltype='guide' "
				+ " END "
				+ " end)  order by "
				+ " (  "
				+ "CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 "
				+ " THEN cityarea.zposition "
				+ "ELSE city.zposition "
				+ " END )  asc ";
		// The returned cursor belongs to the caller, who must close it.
		return baseDao.rawQuery(sqlBox, (String[]) null);
	}

	/**
	 * Wraps queryBoundingBoxes for callers that cannot handle checked exceptions. On failure it
	 * logs and returns null instead of a cursor.
	 */
	public static Cursor queryBoundingBoxesOrNull(BaseDao baseDao) {
		try {
			return queryBoundingBoxes(baseDao);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return null;
	}

	/**
	 * Returns a cursor over up to ten favorite POIs of active subjects inside boundingBox,
	 * skipping the POIs whose z_pk is listed in mtripIds. It returns null on failure, and the
	 * caller closes the cursor.
	 */
	public static Cursor queryFavoritePoisExcluding(String mtripIds,
			BoundingBox boundingBox, BaseDao baseDao) {
		try {

			double minLongitude = boundingBox.minLongitude;
			double maxLongitude = boundingBox.maxLongitude;
			double minLatitude = boundingBox.minLatitude;
			double maxLatitude = boundingBox.maxLatitude;
			String[] columns = new String[] { "ZPOI.z_pk",
					"ZPOI.zlatitude",
					"ZPOI.zlongitude", "zsubject.zidmtrip",
					PoiQueryColumns.poiNameColumn(), "ZPOI.zrating",
					"ZSubject.ZCOLOR", "zsubject.ZSYMBOL" };
			// mtripIds is pasted in as a comma-separated list, so "12,15" yields "ZPOI.z_pk not IN
			// (12,15)". A blank string leaves out the exclusion entirely.
			String conditionFavs = " zsubject.zisactive=1 "
					+ "AND  zguide.zisselected=1  AND zpoi.zsubject=zsubject.zidmtrip "
					+ (CommonUtils.isBlank(mtripIds) ? ""
							: " AND ZPOI.z_pk not IN (" + mtripIds + ") ");

			conditionFavs += " AND (ZPOI.zlongitude BETWEEN " + minLongitude
					+ " AND " + maxLongitude + ")" + " AND "
					+ "(ZPOI.zlatitude BETWEEN " + minLatitude + " AND "
					+ maxLatitude + ")";

			conditionFavs += " AND (ZPOI.zfavorite=1 "
					+ "AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 ) ";

			// The ordering text carries " LIMIT 10", which caps the result at the ten most popular
			// matches.
			return baseDao.queryGrouped("zsubject",
					" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
							+ " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
							+ " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
							+ " left join zpoi on zpoi.zcity=city.zidmtrip "
							+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
							+ SqlJoins
									.leftJoinPoiTranslation("ZPOI.ZIDMTRIP"),
					columns, conditionFavs, new String[] {},
					"ZPOI.zpopularityrank DESC LIMIT 10");
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}

	/**
	 * Returns a cursor listing each active subject of the selected guide that has something to
	 * place on a map. The name is translated where SUBJECTTRANSLATION has one and falls back to
	 * zsubject.zname. It returns null on failure.
	 */
	public static Cursor querySubjectsWithPois(BaseDao baseDao) {
		try {
			String[] projection = new String[] {
					" distinct ZSubject.zidmtrip AS ZSUBJECT_ZIDMTRIP",
					PoiQueryColumns.coalesceColumn("SUBJECTTRANSLATION.ZNAME", "zsubject.zname") + " AS ZSUBJECT_TRANSLATION",
					"ZSubject.ZCOLOR AS ZA_MAINCOLOR", "ZSubject.ZSYMBOL AS ZSYMBOL",
					"ZSUBJECTCONFITEM.ZSHOW_ON_MAP AS ZSHOW_ON_MAP" };
			// Advertising and free_text subjects are excluded. Subjects of type 'accomodation' or
			// 'arcticle' always qualify. Any other subject needs a POI in the guide's city with a
			// positive z_pk and coordinates that are not both 0.0; with no such POI, the
			// sub-select yields NULL and the comparison fails.
			String selection = " zguide.zisselected=1  AND ZSUBJECT.ZISACTIVE=1 "
					+ " AND ZSubject.ztype != 'advertising' AND ZSubject.ztype != 'free_text' "
					+ "AND ( zsubject.ztype='accomodation' OR zsubject.ztype='arcticle'"
					// not accomodation or articles => need pois with coordinates
					// != 0.0
					+ " OR  "
					+ "( select ZPOI.z_pk FROM ZPOI WHERE "
					+ " zpoi.zcity=city.zidmtrip "
					+ "AND ZPOI.zsubject=zsubject.zidmtrip "
					+ "AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0) "
					+ "LIMIT 1"
					+ " ) >0"
					+ " )";
			// No selection arguments are passed (null), and rows follow the subject's configured
			// position, lowest first.
			return baseDao.queryGrouped("ZSubject",
					" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+ "left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
					+ "left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip"), projection,
					selection, null, "ZSUBJECTCONFITEM.ZPOSITION asc");
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}

	/**
	 * Same result shape as querySubjectsWithPois, but without DISTINCT. The coordinate test for
	 * other subject types also requires ZSHOW_ON_MAP=1, so subjects hidden from the map only
	 * qualify through the accomodation or arcticle types.
	 */
	public static Cursor querySubjectsOnMap(BaseDao baseDao) {
		try {
			String[] projection = new String[] {
					"ZSubject.zidmtrip" + " AS ZSUBJECT_ZIDMTRIP",
					PoiQueryColumns.coalesceColumn("SUBJECTTRANSLATION.ZNAME", "zsubject.zname") + " AS ZSUBJECT_TRANSLATION",
					"ZSubject.ZCOLOR AS ZA_MAINCOLOR", "ZSubject.ZSYMBOL AS ZSYMBOL",
					"ZSUBJECTCONFITEM.ZSHOW_ON_MAP AS ZSHOW_ON_MAP" };
			String selection = " zguide.zisselected=1  AND ZSUBJECT.ZISACTIVE=1 "
					+ " AND ZSubject.ztype != 'advertising' AND ZSubject.ztype != 'free_text' "
					+ "AND ( zsubject.ztype='accomodation' OR zsubject.ztype='arcticle'"
					// not accomodation or articles => need pois with coordinates
					// != 0.0
					+ " OR  "
					+ "( select ZPOI.z_pk FROM ZPOI WHERE "
					+ " ZSUBJECTCONFITEM.ZSHOW_ON_MAP=1 "
					+ " and zpoi.zcity=city.zidmtrip "
					+ "AND ZPOI.zsubject=zsubject.zidmtrip "
					+ "AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0) "
					+ "LIMIT 1"
					+ " ) >0"
					+ " )";
			return baseDao.queryGrouped("ZSubject",
					" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+ "left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
					+ "left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip"), projection,
					selection, null, "ZSUBJECTCONFITEM.ZPOSITION asc");
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}

	/**
	 * Baut eine Google Maps URL fuer ein POI
	 */
	public static String buildMapUrl(String latitude, String longitude) {
		// If either coordinate string is blank, the plain maps address is returned and nothing is
		// parsed.
		if (AppUtils.isBlank(latitude) || AppUtils.isBlank(longitude)) {
			return "https://maps.google.com/maps";
		}
		// A non-numeric string makes Double.valueOf throw NumberFormatException, which is not
		// caught here.
		double lat = Double.valueOf(latitude).doubleValue();
		double lon = Double.valueOf(longitude).doubleValue();
		return buildSearchUrl(lat, lon);
	}

	/**
	 * Locale.US keeps a dot as the decimal separator on every device, and %.6f rounds to six
	 * places, so 52.5200066 becomes "52.520007".
	 */
	private static String buildSearchUrl(double lat, double lon) {
		return String.format(Locale.US,
				"https://www.google.com/maps/search/?api=1&query=%.6f,%.6f",
				lat, lon);

	}

	/**
	 * Returns a search link for the mapsforge point, or the plain maps address when the point is
	 * null.
	 */
	public static String buildMapUrlForPoint(org.mapsforge.core.model.GeoPoint point) {
		if (point == null) {
			return "https://maps.google.com/maps";
		}
		return buildSearchUrl(point.getLatitude(), point.getLongitude());
	}

	/**
	 * Picks the richest link the inputs allow, in this order: device position to location; device
	 * position to address; address alone; device position alone; location alone; plain maps. The
	 * address is inserted exactly as given, with no encoding.
	 */
	public static String buildDirectionsUrl(Location devicePos, Location location, String address) {
		boolean hasLocation = GeoUtils.isValidLocation(location);
		boolean hasDevicePos = GeoUtils.isValidLocation(devicePos);

		// Both positions must pass GeoUtils.isValidLocation, not merely be non-null.
		if (hasLocation && hasDevicePos) {
			return String.format(
					Locale.US,
					"https://www.google.com/maps/dir/?api=1&origin=%.6f,%.6f&destination=%.6f,%.6f",
					devicePos.getLatitude(), devicePos.getLongitude(), location.getLatitude(), location.getLongitude());
		}

		if (!AppUtils.isBlank(address)) {
			if (hasDevicePos) {
				return String.format(
						Locale.US,
						"https://www.google.com/maps/dir/?api=1&origin=%.6f,%.6f&destination=%s",
						devicePos.getLatitude(), devicePos.getLongitude(), address);
			} else {
				return String.format(Locale.US, "https://www.google.com/maps/dir/?api=1&destination=%s", address);
			}
		}

		// Reached only when no address is given. The device position wins over the location here.
		if (hasDevicePos) {
			return String.format(Locale.US, "https://www.google.com/maps/search/?api=1&query=%.6f,%.6f",
					devicePos.getLatitude(), devicePos.getLongitude());
		}

		if (hasLocation) {
			return String.format(Locale.US, "https://www.google.com/maps/search/?api=1&query=%.6f,%.6f",
					location.getLatitude(), location.getLongitude());
		}

		return "https://maps.google.com/maps";
	}

	/**
	 * Builds a directions link from whichever ends are non-null: both, only the destination, or
	 * only the origin. With neither, it returns the plain maps address.
	 */
	public static String buildRouteUrl(Location origin, org.mapsforge.core.model.GeoPoint destination) {
		if (origin != null && destination != null) {
			return String.format(
					Locale.US,
					"https://www.google.com/maps/dir/?api=1&origin=%.6f,%.6f&destination=%.6f,%.6f",
					origin.getLatitude(), origin.getLongitude(),
					destination.getLatitude(), destination.getLongitude());
		} else if (origin == null && destination == null) {
			return "https://maps.google.com/maps";
		} else if (origin == null) {
			return String
					.format(Locale.US,
							"https://www.google.com/maps/dir/?api=1&destination=%.6f,%.6f",
							destination.getLatitude(),
							destination.getLongitude());
		} else {
			return String.format(Locale.US,
					"https://www.google.com/maps/dir/?api=1&origin=%.6f,%.6f",
					origin.getLatitude(), origin.getLongitude());
		}
	}

	/**
	 * Like buildRouteUrl when both points exist, but adds a travel mode from preferences. If only
	 * one point exists, it returns a search link for that point instead of directions.
	 */
	public static String buildTravelUrl(org.mapsforge.core.model.GeoPoint origin, org.mapsforge.core.model.GeoPoint destination, Context context) {
		String baseUrl = "";
		if (origin != null && destination != null) {
			baseUrl = String
					.format(Locale.US,
							"https://www.google.com/maps/dir/?api=1&origin=%.6f,%.6f&destination=%.6f,%.6f",
							origin.getLatitude(), origin.getLongitude(),
							destination.getLatitude(),
							destination.getLongitude());

			// add travel mode parameter
			int routageMode = AppPreferences.getInstance(context)
					.getIntPref("KEY_ROUTE_MODE", 1);
			String routageModeString = "";
			// The preference KEY_ROUTE_MODE defaults to 1. A value of 1 means walking and 2 means
			// transit; any other value, including 0, means driving.
			switch (routageMode) {
				case 1: {
					routageModeString = "&travelmode=walking";
					break;
				}
				case 2: {
					routageModeString = "&travelmode=transit";
					break;
				}
				default: {
					routageModeString = "&travelmode=driving";
					break;
				}
			}
			baseUrl += routageModeString;

		} else if (origin == null && destination == null) {
			baseUrl = "https://maps.google.com/maps";
		} else if (origin == null) {
			// Returns directly, so no travel mode is appended to one-sided links.
			return buildMapUrlForPoint(destination);
		} else {
			return buildMapUrlForPoint(origin);
		}

		return baseUrl;
	}

	/**
	 * Search link for an Android Location, or the plain maps address when it is null.
	 */
	public static String buildMapUrlForLocation(Location location) {
		if (location == null) {
			return "https://maps.google.com/maps";
		}
		return buildSearchUrl(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Loads POI poiId on a background thread, builds a destination-only directions link, and opens
	 * it in the browser on the main thread.
	 */
	public static void openLocationInBackground(final int poiId,
			final BaseMtripActivity mapActivity) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Database access happens in doInBackground so the main thread is not blocked.
					// A null POI makes buildRouteUrl return the plain maps address.
					org.mapsforge.core.model.GeoPoint poi = Poi.loadBasicById(poiId, TripDao.getInstance(mapActivity.getApplicationContext()));
					return MapPoiHelper.buildRouteUrl(null, poi);
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// An empty result, which signals a failure above, opens nothing. The activity
				// check skips opening a browser from an activity that is closing.
				if (!CommonUtils.isBlank(result) && mapActivity != null
						&& !mapActivity.isFinishing()) {
					AppNavigator.openBrowserUrl(result, mapActivity);
				}
			}
		}.execute();
	}

	/**
	 * Loads two POIs in the background, MyPoiId as the origin and poiId as the destination. It
	 * opens a travel link that uses the preferred route mode, or a search link when only one of
	 * them loads.
	 */
	public static void openRouteInBackground(final int MyPoiId, final int poiId,
			final BaseMtripActivity mapActivity) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Both loads use the application context, so the DAO does not hold the
					// activity.
					org.mapsforge.core.model.GeoPoint myPoi = Poi.loadBasicById(MyPoiId, TripDao.getInstance(mapActivity.getApplicationContext()));
					org.mapsforge.core.model.GeoPoint poi = Poi.loadBasicById(poiId, TripDao.getInstance(mapActivity.getApplicationContext()));
					return MapPoiHelper.buildTravelUrl(myPoi, poi, mapActivity.getApplicationContext());
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!CommonUtils.isBlank(result) && mapActivity != null
						&& !mapActivity.isFinishing()) {
					AppNavigator.openBrowserUrl(result, mapActivity);
				}
			}
		}.execute();
	}

	/**
	 * Reads the start point from the intent and opens the in-app route to poiId in ROUTAGE mode.
	 */
	public static void startRouteFromIntent(Intent oIntent, int poiId, BaseMtripActivity mapActivity) {
		// Missing extras default to -500.0, which lies outside any valid latitude or longitude
		// range.
		double srcLat = oIntent.getDoubleExtra("start_lat", -500.0d);
		double srcLon = oIntent.getDoubleExtra("start_lon", -500.0d);
		org.mapsforge.core.model.GeoPoint startPoint = new org.mapsforge.core.model.GeoPoint(srcLat, srcLon);
		mapActivity.getApplicationContext();
		AppState.isTestMode();
		AppNavigator.openRoute(poiId, startPoint, RoutageMode.ROUTAGE, mapActivity, false);
	}

	/**
	 * Builds a directions url with an optional origin.
	 * destinationAddress is used as destination when given, else fallbackAddress.
	 */
	public static String buildDirectionsUrlWithDestination(Location origin, String fallbackAddress, String destinationAddress) {
		StringBuilder url = new StringBuilder("https://www.google.com/maps/dir/?api=1");
		if (origin != null) {
			url.append(String.format(Locale.US, "&origin=%.6f,%.6f", origin.getLatitude(), origin.getLongitude()));
		}
		// destinationAddress wins over fallbackAddress. When both are blank, the link has no
		// destination, and with a null origin it is the bare directions base URL.
		if (!CommonUtils.isBlank(destinationAddress)) {
			url.append(String.format(Locale.US, "&destination=%s", destinationAddress));
		} else if (!CommonUtils.isBlank(fallbackAddress)) {
			url.append(String.format(Locale.US, "&destination=%s", fallbackAddress));
		}
		return url.toString();
	}

}
