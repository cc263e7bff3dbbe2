/*
 * Returns a one-row in-memory cursor holding two ids fixed at construction and the type
 * "accommodation". Errors are logged and give null.
 */
package com.velbevik.action;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class ShareCursorFactory implements CursorQuery {

	
	/**
	 * Written to the _id column.
	 */
	private int id;
	/**
	 * Written to the ZA_ZIDSHARE column.
	 */
	private int shareId;

	public ShareCursorFactory(int id, int shareId){
		super();
		this.id=id;
		this.shareId=shareId;
	}
	
	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortName, Date start, Date end, TripDao da, int catId,
			String language, int noOfDays, Object filteredByFeature, int cat_id2, String name, SubjectDetails activity, int noOfDays2,boolean desc) {
		
		Cursor cursor = null;
		try {
			// Initial capacity 1 fits the single row added below; the query arguments play no
			// part.
			cursor = new MatrixCursor(new String[] { "_id", "ZA_ZIDSHARE", "ZTYPE" }, 1);
			((MatrixCursor) cursor).addRow(new Object[] { Integer.valueOf(this.id), Integer.valueOf(this.shareId),
					"accommodation" });
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			cursor = null;
		}
		return cursor;

	}

}
