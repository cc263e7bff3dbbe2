package com.velbevik.model;

import android.content.ContentValues;

import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;

/**
 * One postcard row: a creation time and a picture value, stored as given.
 */
public final class Postcard
{

	public long	createdAt;
	public String	picture;

	/**
	 * @param dao
	 *            TripDao
	 * @param postcard
	 *            Postcard
	 * @return true Success
	 */
	public static boolean insertPostcard(final TripDao dao, final Postcard postcard)
	{
		// Stays false when the write throws, and the exception is only logged.
		boolean ret = false;
		try
		{
			ContentValues values = new ContentValues();
			values.put("ZCREATEDAT", postcard.createdAt);
			values.put("zpicture", postcard.picture);
			// Success means insert reported a positive result. An insert adds a row, and gives -1
			// when the row exists.
			ret = dao.insert("zpostcard", values) > 0;

		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
		}
		return ret;
	}
}
