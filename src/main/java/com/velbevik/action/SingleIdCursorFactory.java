/*
 * Returns a one-column, one-row cursor holding the id fixed at construction, whatever arguments
 * the call passes.
 */
package com.velbevik.action;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;

import java.util.ArrayList;
import java.util.Date;

public final class SingleIdCursorFactory implements CursorQuery {


	/**
	 * The only value in the returned cursor, under _id.
	 */
	private int id;

	public SingleIdCursorFactory(int id){
		super();
		this.id=id;
	}
	
	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortName, Date start, Date end, TripDao da, int type,
			String desc, int act_id, Object star, int actType, String name, SubjectDetails activity, int activity_id,boolean desc2) {
		// A new cursor is built on each call, so callers can close it freely.
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id" }, 1);
		cursor.addRow(new Object[] { Integer.valueOf(this.id) });
		return cursor;
	}

}
