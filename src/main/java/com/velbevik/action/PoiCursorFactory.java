/*
 * Chooses and builds the main POI list cursor. A positive category uses the category query. For
 * "distance", the branch depends on whether a location exists and whether permission is granted.
 * The date sort names build an in-memory, filtered and sorted cursor. Any other sort name goes to
 * the tag or section query. createPoiColumnsCursor also supplies the column layout that the
 * date-based factories fill. Exceptions are logged and give null.
 */
package com.velbevik.action;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.AppState;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.sort.ActivityComparator;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class PoiCursorFactory implements CursorQuery {

	/**
	 * Set at construction; null means no fix, which sends distance sorting down one of the two
	 * fallback branches.
	 */
	private Location location;

	public PoiCursorFactory(Location location) {
		super();
		this.location = location;
	}

	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortBy, Date start, Date end, TripDao dao, int poiId,
			String language, int noOfDays, Object filteredByFeature, int category,
			String tripName, SubjectDetails activity, int noOfDays2, boolean desc) {

		Cursor cursor;
		try {
			// A positive category overrides every sort-name branch below.
			if (category > 0) {

				cursor = Poi.queryPois(dao,
						language, tripId, category, sortBy, this.location,
						desc);

			} else if ("distance".equalsIgnoreCase(sortBy)) {
				boolean isMultiDay = activity != null && activity.isMultiDay();

				// With no location but with permission, it runs the section query. With neither,
				// it uses the default sort key from TravelGuideUtils as the sort name instead of
				// "distance".
				if (this.location == null && AppUtils.hasLocationPermission(dao.appContext)) {
					cursor = Poi.queryPoiSections(language, tripId, sortBy, isMultiDay, desc, dao);
				} else if (this.location == null) {
					String city = TravelGuideUtils.getDefaultSortKey();
					cursor = buildDistanceCursor(city, tripId, dao, language, activity, desc);
				} else {
					GeoPoint adapter = new GeoPoint(this.location);
					cursor = Poi.queryPoisByCategory(tripId, sortBy, adapter,
							language, isMultiDay, dao);
				}
			} else if ("ac_date".equalsIgnoreCase(sortBy) || "trip_dates".equalsIgnoreCase(sortBy)) {

				// The same steps as DateRangeCursorFactory.loadSortedPois, but rows go straight
				// into a cursor with this factory's location.
				cursor = buildDateRangeCursor(tripId, sortBy, start, end, dao,
						language, desc);
			} else {

				cursor = buildDistanceCursor(sortBy, tripId, dao, language, activity, desc);
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Returns an empty cursor with the full column set when a date is missing, or when an
	 * exception occurs before the rows are copied. The finally block closes the query cursor on
	 * the error path as well.
	 */
	private Cursor buildDateRangeCursor(int tripId, String sortBy, Date start,
			Date end, BaseDao da, String language, boolean desc) {		
		// The same 23 names in the same order as createPoiColumnsCursor; the arrays from
		// Poi.toValues must match this length, because MatrixCursor.addRow rejects rows of a
		// different size.
		String[] columns = { "_id", "ZA_ZNAME", "ZA_ZRATING", "ZA_ZPICTURE",
				"ZA_ZPRICERANGE", "ZCATEGORY_ZNAME", "ZA_ZDISTANCE",
				"ZA_ZUSEDINTRIP", "ZSUBJECT_ZIDMTRIP", "ZA_ZIDMTRIP",
				"ZA_ZFAVORITE", "ZPOIVISIT_ZVISITED", "ZPOIVISIT_ZTRIP",
				"ZCITYAREA_ZNAME", "ZA_ZMUNICIPALITY", "ZA_ZFEATURED",
				"ZSYMBOL", "ZSHOW_PICTURE", "ZA_HAS_YELP", "ZTYPE","ZA_ZPICTURE_IDMTRIP","ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD","ZA_MAINCOLOR"};
		MatrixCursor cursor = new MatrixCursor(columns);
		Cursor dateRangeCursor = null;
		ArrayList<Poi> items = new ArrayList<Poi>();
		try {
			if ((start == null) || (end == null)) {
				return cursor;
			}
			dateRangeCursor = Poi.queryPoisByDate(
					language, tripId, sortBy, start, end,
					this.location, da);
			AppState state = AppState.getState(da.appContext);
			boolean showAll = state.featureF;
			double totalNumberOfDays = CommonUtils.daysDifference(
					start.getTime(), end.getTime());
			
			while ((dateRangeCursor != null)
					&& (dateRangeCursor.moveToNext())) {
				Poi poi = Poi.fromCursor(
						totalNumberOfDays, start, end, showAll,
						dateRangeCursor, da);
				if (poi.firstAvailableDate != null) {
					items.add(poi);
				}
			}
			Collections.sort(items, new ActivityComparator());
			AppUtils.closeCursor(dateRangeCursor);
			for (Poi item : items) {
				Object[] row = item.toValues();
				cursor.addRow(row);
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(dateRangeCursor);
		}
		return cursor;
	}
	

	/**
	 * tour must be non-null. A tour gives the tagged-POI query; otherwise the section query runs
	 * with the tour's multi-day flag.
	 */
	private static Cursor buildDistanceCursor(String sort,
			int category_id, TripDao da, String language, SubjectDetails tour,
			boolean desc) {
		if (tour.isTour()) {
			return Poi.queryTaggedPois(language, category_id, sort, desc, da);
		}
		return Poi.queryPoiSections(language, category_id, sort, tour.isMultiDay(), desc, da);
	}

	/**
	 * Shared with the date-based factories so that every in-memory POI list has the same layout as
	 * Poi.toValues rows. Each call returns a new, empty cursor.
	 */
	public static MatrixCursor createPoiColumnsCursor() {
		String[] columns = { "_id", "ZA_ZNAME", "ZA_ZRATING", "ZA_ZPICTURE",
				"ZA_ZPRICERANGE", "ZCATEGORY_ZNAME", "ZA_ZDISTANCE",
				"ZA_ZUSEDINTRIP", "ZSUBJECT_ZIDMTRIP", "ZA_ZIDMTRIP",
				"ZA_ZFAVORITE", "ZPOIVISIT_ZVISITED", "ZPOIVISIT_ZTRIP",
				"ZCITYAREA_ZNAME", "ZA_ZMUNICIPALITY", "ZA_ZFEATURED",
				"ZSYMBOL", "ZSHOW_PICTURE","ZA_HAS_YELP","ZTYPE","ZA_ZPICTURE_IDMTRIP",
				"ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD","ZA_MAINCOLOR"
		};
		MatrixCursor cursor = new MatrixCursor(columns);
		return cursor;
	}

}
