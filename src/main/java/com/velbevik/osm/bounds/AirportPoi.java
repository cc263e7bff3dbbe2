/*
 * Map point for an airport gate, built from a journal place, a Poi or raw coordinates, plus static
 * lookups that read gate positions from the guide whose sku is the given sku lowercased with
 * "_airport" appended. findAirport tries up to three queries in turn and accepts a result only
 * when exactly one row matches. collectAirports and addAirportMarkers read every matching row but
 * stop early on the fragment's isActivityGone() or the overlay's n() check. Each lookup closes its
 * cursor in a finally block and logs exceptions instead of rethrowing them.
 */
package com.velbevik.osm.bounds;

import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.model.GeoPoint;
import com.velbevik.model.Poi;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.osm.views.map.GateOverlay;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.map.BaseMapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mapsforge.android.maps.c.g;

public final class AirportPoi extends GeoPoint {
	public int gateNumber;
	public int defaultZoom = 14;
	public String subjectType;
	public String uid;
	public int placeType;
	public boolean active;
	public boolean checked;
	public String guideSku;
	public int terminalId;
	public int kind;
	// The full POI, loaded when its balloon is drawn.
	public Poi poi;
	
	public AirportPoi(double latitude, double longitude) {
		super(latitude, longitude);
		
	}
	
	/**
	 * The name is picked by placeType: type 1 always uses source, while types 0, 2 and any other
	 * value use groupName unless category is 900002, in which case source is used.
	 */
	public AirportPoi(JournalPlace place) {
		super(place.getLatitude(), place.getLongitude());
		this.uid = place.uid;
		this.category = place.category;
		this.subcategory = place.category;
		this.placeType = place.type;
		this.description = place.notes;
		switch (placeType) {
		default:
		case 0:
			if (category == 900002) {
				this.name = place.source;
			} else
				this.name = place.groupName;
			break;
		case 1:
			this.name = place.source;
			break;
		case 2:
			this.name = place.groupName;
			if (category == 900002) {
				this.name = place.source;
			}
			break;
		}
	}
	
	public AirportPoi() {
		
	}
	
	/**
	 * Copies the base Poi data, then takes gateNumber from poi.endIndex and terminalId from
	 * poi.cityId; checked starts false.
	 */
	public AirportPoi(Poi poi) {
		super(poi);
		this.gateNumber = poi.endIndex;
		this.terminalId = poi.cityId;
		this.checked = false;
	}
	
	/**
	 * The pattern is anchored at the input start and has no MULTILINE flag, so find() can succeed
	 * at most once. The result is 1 when dept begins with an ASCII letter, 0 otherwise, and -1 if
	 * matching throws, for example on null. Example: "B12" gives 1, "12B" gives 0.
	 */
	private static int countWords(String dept) {
		int count = 0;
		try {
			
			Pattern p = Pattern.compile("^[A-Za-z]+", Pattern.DOTALL);
			Matcher m = p.matcher(dept);
			while (m.find()) {
				count++;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			count = -1;
		}
		
		return count;
		
	}
	
	/**
	 * Returns the leading run of ASCII letters, or dept unchanged when it does not start with a
	 * letter or matching throws. Example: "Terminal 3" gives "Terminal", "3A" gives "3A".
	 */
	private static String firstWord(String dept) {
		String firstWord = dept;
		try {
			
			Pattern p = Pattern.compile("^[A-Za-z]+", Pattern.DOTALL);
			Matcher m = p.matcher(dept);
			while (m.find()) {
				firstWord = m.group();
				break;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		
		return firstWord;
		
	}

	/**
	 * Finds active, non-hidden POIs in the child city areas of the guide's cities, where the area
	 * name (plain or translated) contains dept and the POI name matches aterminal. The language
	 * joins only choose a language row. The selected columns are id, latitude and longitude in
	 * that order, and callers read them by index 0, 1 and 2.
	 */
	private static Cursor queryAirportArea(String aterminal, String skuRef, String dept, BaseDao dao) {
		// Both area binds get the % wildcards, so plain and translated names match dept
		// anywhere in the name.
		String fristW = "%" + dept + "%";

		String query = " select  distinct zpoi.z_pk ,zpoi.zlatitude,zpoi.zlongitude " + " from zguide " + " left join zcity city on city.zguide=zguide.zidmtrip " + " left join zcity cityarea on cityarea.zparentregion=city.zidmtrip " + " left join zpoi on zpoi.zcityarea=cityarea.zidmtrip "
				+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
				+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
				+ " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "
				+ " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == ( "
				+ " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "
				+ " then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
				+ SqlJoins.leftJoinPoiTranslationNoLanguage("zpoi.zidmtrip")
				+ SqlJoins.leftJoinCityAreaTranslation("cityarea.zidmtrip")
				+ " where  zguide.zsku=? "
				+ " AND ZPOI.ZISACTIVE=1"
				+ " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
				+ " and (cityarea.zname like ? or CITYAREATRANSLATION.zname like ?) "
				+ " and (zpoi.zname like ?  or POITRANSLATION.zname=? )";

		// aterminal goes to LIKE with no added wildcards and to an exact = on the translation, so
		// the POI name has to match the whole of aterminal. The sku bind turns "BA" into
		// "ba_airport".
		return dao.rawQuery(query, new String[] { skuRef.toLowerCase() + "_airport", fristW, fristW, aterminal, aterminal });
	}
	
	// Looks the gate up by its exact name first, then inside a matching city area, then by the terminal's first word.
	public static AirportPoi findAirport(String terminal, String skuRef, String area, boolean selected, BaseDao dao) {
		AirportPoi airport = null;
		Cursor cs = null;
		try {
			// Step one runs only when terminal starts with a letter, so "B12" runs it and "12B"
			// does not. A null terminal makes countWords return -1, so this step is skipped.
			if (AirportPoi.countWords(terminal) > 0) {
				String query = " select distinct zpoi.z_pk ,zpoi.zlatitude,zpoi.zlongitude "
						+ " from zguide "
						+ " left join zcity on zguide.zidmtrip=zcity.zguide "
						+ " left join zpoi on zpoi.zcity=zcity.zidmtrip "
						+ SqlJoins.leftJoinPoiTranslationNoLanguage("zpoi.zidmtrip")
						+ " where  zguide.zsku=? "
						+ " AND ZPOI.ZISACTIVE=1"
						+ " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
						+ " and (zpoi.zname=? or POITRANSLATION.zname=?)";
				

				cs = dao.rawQuery(query, new String[] { skuRef.toLowerCase() + "_airport", terminal, terminal });
				
				// A row is taken only when exactly one matches. Zero rows or several rows fall
				// through to the next step.
				if (cs != null && cs.moveToFirst() && cs.getCount() == 1) {
					airport = new AirportPoi(cs.getDouble(1), cs.getDouble(2));
					airport.mtripId = cs.getInt(0);
					// The display name is the Gate_STRING resource formatted with terminal, not
					// the POI's stored name.
					airport.name = dao.appContext.getString(R.string.Gate_STRING, terminal);
					airport.selected = selected;
					airport.guideSku = skuRef;
					return airport;
				}
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			// An exception in step one returns null at once, so the area step and the first-word
			// step are never tried.
			return null;
		} finally {
			AppUtils.closeCursor(cs);
		}
		
		try {
			// Step two is the area-scoped search, with area as the substring looked for in
			// city-area names.
			cs = AirportPoi.queryAirportArea(terminal, skuRef, area, dao);
			
			if (cs != null && cs.moveToFirst() && cs.getCount() == 1) {
				airport = new AirportPoi(cs.getDouble(1), cs.getDouble(2));
				airport.mtripId = cs.getInt(0);
				airport.name = dao.appContext.getString(R.string.Gate_STRING, terminal);
				airport.selected = selected;
				return airport;
			}
			
			// Closed here because cs is reassigned below. The finally block closes only the cursor
			// that cs holds last.
			AppUtils.closeCursor(cs);
			
			String firstWord = AirportPoi.firstWord(terminal);
			// Step three matches the terminal's leading word exactly. It looks only at POIs that
			// have no city area and sit in cities with no child areas.
			String query = " select  distinct zpoi.z_pk "
					+ " , zpoi.zlatitude,zpoi.zlongitude "
					+ " from zguide "
					+ " left join zcity on zguide.zidmtrip=zcity.zguide "
					+ " left join zpoi on zpoi.zcity=zcity.zidmtrip "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
					+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
					+ " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "
					+ " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == ( "
					+ " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "
					+ " then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ SqlJoins.leftJoinPoiTranslationNoLanguage("zpoi.zidmtrip")
					+ " where  zguide.zsku=? "
					+ " and (select count(cityarea.zidmtrip) from zcity cityarea        "
					+ " WHERE   cityarea.zparentregion = zcity.zidmtrip ) <1 "
					+ " AND ZPOI.ZISACTIVE=1"
					+ " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+ " and (zpoi.zcityarea is null or zpoi.zcityarea<1)"
					+ " and (zpoi.zname=? or POITRANSLATION.zname=?) ";

			cs = dao.rawQuery(query, new String[] { skuRef.toLowerCase() + "_airport", firstWord, firstWord });
			if (cs != null && cs.moveToFirst() && cs.getCount() == 1) {
				airport = new AirportPoi(cs.getDouble(1), cs.getDouble(2));
				airport.mtripId = cs.getInt(0);
				airport.name = dao.appContext.getString(R.string.Gate_STRING, terminal);
				airport.selected = selected;
				airport.guideSku = skuRef;
				return airport;
			}
			
			
			
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cs);
		}
		// Reached when no step found exactly one row, or when step two or step three threw.
		return null;
	}
	
	public static void collectAirports(ArrayList<org.mapsforge.core.model.GeoPoint> airports, String terminal, String skuRef, String area, BaseMapFragment task, TripDao dao) {
		Cursor cs = null;
		try {
			cs = AirportPoi.queryAirportArea(terminal, skuRef, area, dao);
			// Reads every row of the area query. The loop ends as soon as task is null or its
			// activity is gone, so a null task adds nothing. Points are appended without a
			// duplicate check.
			while (cs != null && cs.moveToNext() && task != null && !task.isActivityGone()) {
				airports.add(new org.mapsforge.core.model.GeoPoint(cs.getDouble(1), cs.getDouble(2)));
			}
			
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cs);
		}
	}
	
	public static AirportPoi addAirportMarkers(List<g> markers, String skuRef, GateOverlay overlay, TripDao dao) {
		Cursor airportCursor = null;
		try {
			// Loads every POI with zsubject 1045 in the guide's cities, selecting latitude,
			// longitude, name and id in that order.
			String query = " select zpoi.zlatitude,zpoi.zlongitude,zpoi.zname ,zpoi.z_pk"
					+ " from zguide "
					+ " left join zcity on zguide.zidmtrip=zcity.zguide "
					+ " left join zpoi on zpoi.zcity=zcity.zidmtrip "
					+ " where zguide.zsku=?"
					+ " and zpoi.zsubject=1045";

			airportCursor = dao.rawQuery(query, new String[] { (skuRef.toLowerCase() + "_airport") });

			// The loop stops when overlay is null or overlay.n() returns true, so a null overlay
			// adds no markers.
			while (airportCursor != null && airportCursor.moveToNext() && overlay != null && !overlay.n()) {
				AirportPoi tp = new AirportPoi(airportCursor.getDouble(0), airportCursor.getDouble(1));
				tp.mtripId = airportCursor.getInt(3);
				tp.name = airportCursor.getString(2);
				tp.selected = false;
				GateOverlay.GateItem markOverlayItem = overlay.createGateItem(tp);

				// An item is added only if markers does not already contain an equal one. Repeated
				// calls with the same list therefore do not add duplicates under that equality.
				if (!markers.contains(markOverlayItem)) {
					markers.add(markOverlayItem);
				}
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(airportCursor);
		}
		// Null is returned on every path; the only output of this method is what it adds to
		// markers.
		return null;
	}
	
	/**
	 * Two AirportPoi objects are equal when kind and mtripId match. Coordinates, name and
	 * selection are ignored, and any object of another type is never equal.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o != null && o instanceof AirportPoi) {
			AirportPoi other = (AirportPoi)o;
			return other.kind == kind && other.mtripId == mtripId;
		}
		return false;
	}

}
