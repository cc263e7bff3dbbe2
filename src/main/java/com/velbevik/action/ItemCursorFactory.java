/*
 * Returns the coupons for one id fixed at construction, using only the dao from the call.
 * Exceptions are logged and give null.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class ItemCursorFactory implements CursorQuery {

	/**
	 * The POI whose coupons are listed.
	 */
	private final int id;

	public ItemCursorFactory(int id) {
		super();
		this.id = id;
	}

	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortBy, Date start, Date end, TripDao da, int type,
			String language, int i, Object filteredByFeature, int cat_id2, String filter, SubjectDetails activity, int noOfDays2,boolean desc) {
		
		Cursor cursor = null;
		try{
			
			// If the query throws, the cursor stays null and that null is returned.
			cursor = Poi.queryCouponsForPoi(da, this.id);
			
		} catch(Exception e){
			AppUtils.logThrowable(e, false);
		}
		
		return cursor;

	}

}
