/*
 * Produces the list cursor for the point-of-interest screen. For the sort names "ac_date" or
 * "trip_dates" it queries POIs in the start–end range and turns each row into a Poi. Only POIs
 * that have a first available date are kept; these are sorted with ActivityComparator and copied
 * into an in-memory cursor with the standard POI columns. Any other sort name goes straight to the
 * nearby-POI query. Errors are logged and give a null cursor.
 */
package com.velbevik.action;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.sort.ActivityComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class DateListCursorFactory implements CursorQuery {

	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortName, Date start, Date end, TripDao da, int noOfDays,
			String language, int cat_id, Object filteredByFeature, int cat_id2, String sortType, SubjectDetails activity, int noOfDays2,boolean desc) {
				
		
		Cursor cursor;
		try {
			
			if ("ac_date".equalsIgnoreCase(sortName) || "trip_dates".equalsIgnoreCase(sortName)) {
				
				Location usersPlace = null;
				// The generic object slot is read as the user's location only when it really is a
				// Location; otherwise the date query gets null.
				if (filteredByFeature instanceof Location) {
					usersPlace = (Location) filteredByFeature;
				}

				ArrayList<Poi> items = new ArrayList<Poi>();
				// If either date is missing, no query runs and the caller gets an empty cursor
				// that still has the POI columns.
				if ((start != null) && (end != null)) {
					Cursor itemsByDateCursor = Poi.queryPoisByDate(language, tripId, sortName,
							start, end, usersPlace, da);
					AppState state = AppState.getState(da.appContext);
					boolean showAll = state.featureF;
					double totalNumberOfDays = CommonUtils.daysDifference(
							start.getTime(), end.getTime());
					while ((itemsByDateCursor != null)
							&& (itemsByDateCursor.moveToNext())) {
						Poi poi = Poi.fromCursor(
								totalNumberOfDays, start, end, showAll,
								itemsByDateCursor, da);
						// Rows whose POI has no first available date inside the range are dropped.
						if (poi.firstAvailableDate != null) {
							items.add(poi);
						}
					}
					Collections.sort(items, new ActivityComparator());
					AppUtils.closeCursor(itemsByDateCursor);
				}
				// Rows come from Poi.toValues, so their order must match the column list built by
				// PoiCursorFactory.
				MatrixCursor poiCursor = PoiCursorFactory.createPoiColumnsCursor();
				cursor = poiCursor;
				for (Poi item : items) {
					Object[] row = item.toValues();
					poiCursor.addRow(row);
				}
			
				
				return cursor;
			} else{
				cursor = Poi.queryNearbyPois(da, language, tripId, sortName);
				return cursor;
			}
			
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

}
