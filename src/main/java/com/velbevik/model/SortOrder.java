/*
 * Reads whether a subject's default sort key is ascending. It uses the subject's own sort-key
 * configuration, or the selected guide's default when the subject has none. Blank input, a missing
 * row, a non-matching key or an error all yield 1.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

public final class SortOrder {
	/**
	 * Returns ASCEND only when the resolved sort key equals stringConstant, ignoring case. For
	 * example, if the subject's key is "name" and stringConstant is "distance", the result is 1
	 * whatever direction is stored.
	 */
	public static int getSortDirection(int subjectKey, String stringConstant, TripDao tripDatabase) {
		Cursor cursor = null;
		try {
			if (CommonUtils.isBlank(stringConstant) || subjectKey <= 0) {
				return 1;
			}
			// Both CASE expressions fall back to the guide default when the subject's config item
			// id is below 1 or null, so the direction and the joined sort key always come from the
			// same configuration.
			cursor = tripDatabase.rawQuery("SELECT "
					+" CASE WHEN SUBJECTSORTKEYCONFITEM.ZIDMTRIP<1 OR ifnull( SUBJECTSORTKEYCONFITEM.ZIDMTRIP , '') = ''  THEN SORTKEYCONFITEMDEFAULT.ZASCEND"
					+" else SUBJECTSORTKEYCONFITEM.ZASCEND end as ASCEND"
					+" ,zsortkey.zsortkey "
					+" FROM zsubject"
					+"  left join zguide on zguide.zisselected = 1"
					+" LEFT JOIN ZSUBJECTCONFITEM ON zsubject.zidmtrip = ZSUBJECTCONFITEM.zsubject"
					+" LEFT JOIN ZSORTKEYCONFITEM SORTKEYCONFITEMDEFAULT ON SORTKEYCONFITEMDEFAULT.ZSORTKEYCONF=zguide.ZSORTKEYCONF AND SORTKEYCONFITEMDEFAULT.ZDEFAULTKEY=1"
					+" LEFT JOIN ZSORTKEYCONFITEM SUBJECTSORTKEYCONFITEM ON SUBJECTSORTKEYCONFITEM.ZSORTKEYCONF=zsubject.ZSORTKEYCONF AND"
					+" SUBJECTSORTKEYCONFITEM.ZDEFAULTKEY=1"
					+" LEFT JOIN zsortkey ON"
					+" CASE WHEN SUBJECTSORTKEYCONFITEM.ZIDMTRIP<1 OR ifnull( SUBJECTSORTKEYCONFITEM.ZIDMTRIP , '') = ''  THEN zsortkey.zidmtrip=SORTKEYCONFITEMDEFAULT.ZSORTKEY"
					+"  ELSE zsortkey.zidmtrip=SUBJECTSORTKEYCONFITEM.ZSORTKEY END "
					+" where zsubject.zidmtrip= ? ", new String[]{String.valueOf(subjectKey)});
			if (cursor != null && cursor.moveToFirst()) {
				if (stringConstant.equalsIgnoreCase(cursor.getString(1))) {
					return cursor.getInt(0);
				}
			}
		} catch (Exception exp) {
			AppUtils.logThrowable(exp, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return 1;
	}
}
