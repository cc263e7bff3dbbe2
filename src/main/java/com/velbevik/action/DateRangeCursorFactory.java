/*
 * Chooses a POI cursor by sort name, using a location fixed at construction. For "distance" it
 * runs a location-based nearby query only when a location is present and permission is granted;
 * otherwise it runs the plain query. For "ac_date" or "trip_dates" with both dates set,
 * loadSortedPois collects, filters and sorts POIs, which are then copied into an in-memory cursor.
 * Every other case, including date sorts without dates, uses the plain query. Exceptions are
 * logged and give null.
 */
package com.velbevik.action;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.sort.ActivityComparator;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class DateRangeCursorFactory implements CursorQuery {

	/**
	 * Used both as the centre of the distance query and as the reference passed to the date-range
	 * query.
	 */
	private Location location;

	public DateRangeCursorFactory(Location location) {
		super();
		this.location = location;
	}

	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortBy, Date start, Date end, TripDao da,
			int poiId, String language, int noOfDays2,Object filteredByFeature, int categoryId, String sortType,
			SubjectDetails activity, int noOfDays, boolean desc) {

		Cursor itemsCursor;
		try {
				if ("distance".equalsIgnoreCase(sortBy)) {
					
					// Without a location or location permission, distance sorting falls back to
					// the plain query with no centre point.
					if (location == null || !AppUtils.hasLocationPermission(da.appContext)) {							
						itemsCursor = buildSimpleCursor(language, sortBy, da,
								sortType, desc);
					} else {				
						
						itemsCursor = Poi.queryPoisNearby(da,language, sortBy,true, new GeoPoint(location), desc);
					}							
				} else if ("ac_date".equalsIgnoreCase(sortBy) || "trip_dates".equalsIgnoreCase(sortBy)) {
					if (start != null && end != null) {
						ArrayList<Poi> items = loadSortedPois(tripId, sortBy, start, end, da, language, desc);
						MatrixCursor poiCursor = PoiCursorFactory.createPoiColumnsCursor();
						itemsCursor = poiCursor;
						for (Poi item : items) {
							Object[] values = item.toValues();
							poiCursor.addRow(values);
						}
					} else {
						itemsCursor = buildSimpleCursor(language, sortBy,
								da, sortType, desc);
					}
				} else {
					itemsCursor = buildSimpleCursor(language, sortBy, da,
							sortType, desc);
				}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			itemsCursor = null;
		}
		return itemsCursor;
	}

	/**
	 * Passes false and a null point to queryPoisNearby, which is how it differs from the located
	 * branch above.
	 */
	private static Cursor buildSimpleCursor(String language, String sortBy,
			BaseDao da, String pulpitSortType, boolean desc) {
		Cursor nearbyCursor = Poi.queryPoisNearby(da,language, sortBy, false, null,
				desc);

		return nearbyCursor;
	}

	/**
	 * Returns an empty list when a date is missing. If an exception occurs mid-loop, it is logged
	 * and the POIs collected so far are returned unsorted. The finally block closes the query
	 * cursor on every path.
	 */
	private ArrayList<Poi> loadSortedPois(int tripId, String sortBy, Date start,
			Date end, BaseDao da, String language, boolean desc) {
		ArrayList<Poi> items = new ArrayList<Poi>();
		Cursor itemsByDateCursor = null;
		try {
			if ((start == null) || (end == null)) {
				return items;
			}
			itemsByDateCursor = Poi.queryPoisByDate(
					language, tripId, sortBy, start, end, location, da);
			AppState state = AppState.getState(da.appContext);
			boolean showAll = state.featureF;
			// The day count between start and end is handed to Poi.fromCursor for each row,
			// together with the app's featureF flag.
			double totalNumberOfDays = CommonUtils.daysDifference(start.getTime(), end.getTime());
			while ((itemsByDateCursor != null)
					&& (itemsByDateCursor.moveToNext())) {
				Poi poi = Poi.fromCursor(totalNumberOfDays, start, end,
						showAll, itemsByDateCursor, da);
				if (poi.firstAvailableDate != null) {
					items.add(poi);
				}
			}
			Collections.sort(items, new ActivityComparator());
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(itemsByDateCursor);
		}
		return items;
	}

}
