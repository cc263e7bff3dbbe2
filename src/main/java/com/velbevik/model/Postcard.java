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
			// Success means replace3 reported a positive result. A replace can overwrite an
			// existing row with the same key.
			ret = dao.replace3("zpostcard", values) > 0;

		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
		}
		return ret;
	}
}
