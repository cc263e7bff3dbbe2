/*
 * Returns the POIs related to one id fixed at construction, ignoring the query arguments except
 * the dao. Exceptions are logged and leave the cursor null.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class IdCursorFactory implements CursorQuery {

	/**
	 * The POI whose related entries are queried.
	 */
	private final int id;

	public IdCursorFactory(int id) {
		super();
		this.id = id;
	}

	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortBy, Date start, Date end, TripDao da, int poiId,
			String language, int noOfDays, Object filteredByFeature, int cat_id3, String filter, SubjectDetails activity, int noOfDays2,boolean desc) {
		
		Cursor cursor = null;
		try{
			
			// Only the dao from the call is used, so the same factory gives the same result for
			// any sort or dates.
			cursor = Poi.queryRelatedPois(da, this.id);
			
		} catch(Exception e){
			AppUtils.logThrowable(e, false);
		}
		
		return cursor;

	}

}
