/*
 * Answers period-type questions for the guide flagged zisselected=1 by running raw SQL through the
 * given dao. Methods that return a Cursor hand the open cursor to the caller, who must close it.
 * Methods that return a single value read the first row and close their cursor in a finally block.
 * Each query catches any Throwable, logs it and falls back to a fixed value: null for cursors,
 * false for flags, -1 for the accommodation id, and the input id for neighbour lookups. Results
 * follow each configuration item's zposition, and the three cursor queries take each name from a
 * translation row when one exists, else from the period type itself.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;

/**
 * Holds only static helpers that share no state; each call opens its own cursor.
 */
public final class PeriodTypeQueries
{

	/**
	 * get Previous PeriodType id.
	 *
	 * @param dao
	 *           dao
	 * @param currentPeriodType
	 *           current PeriodType id
	 * @return previous id
	 */
	public static int getPreviousPeriodType(TripDao dao, int currentPeriodType)
	{
		return findAdjacentPeriodType(dao, currentPeriodType, true);
	}

	/**
	 * Finds the period type whose zposition is one less (getPrevious) or one more than that of
	 * currentPeriodType, within the selected guide's period type configuration. Example: positions
	 * 1, 2 and 3 hold types 7, 4 and 9. The previous of 4 is read at position 2-1=1 and gives 7.
	 * The previous of 7 looks for position 0, finds no row and returns 7 unchanged.
	 */
	private static int findAdjacentPeriodType(TripDao dao, int currentPeriodType, boolean getPrevious)
	{
		// Ids of zero or below skip the query and come back unchanged.
		if (currentPeriodType <= 0)
		{
			return currentPeriodType;
		}
		Cursor cursor = null;
		try
		{
			// The -1 or +1 is appended after the subquery's closing parenthesis, so it shifts the
			// looked-up position, not the id. If currentPeriodType is not in the selected guide's
			// configuration, the subquery yields NULL, the comparison matches nothing and the
			// fallback below applies.
			cursor = dao.rawQuery(" SELECT ZPERIODTYPECONFITEM.ZPERIODTYPE FROM ZPERIODTYPECONFITEM" + " LEFT JOIN "
					+ "zguide" + " ON " + "zguide"
					+ ".zperiodtypeconf=ZPERIODTYPECONFITEM.zperiodtypeconf" + " WHERE "
					+ " zguide.zisselected=1 AND ZPERIODTYPECONFITEM.zposition=("
					+ "  SELECT ZPERIODTYPECONFITEM.zposition" + "  FROM ZPERIODTYPECONFITEM  WHERE "
					+ " zguide.zperiodtypeconf=ZPERIODTYPECONFITEM.zperiodtypeconf" + "  AND ZPERIODTYPECONFITEM.ZPERIODTYPE="
					+ currentPeriodType + ")" + (getPrevious ? "-1" : "+1"), null);
			// Only the first row is read; if several items share the target position, whichever
			// row SQLite returns first is used.
			if (cursor != null && cursor.moveToNext())
			{
				return cursor.getInt(0);
			}
		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
		}
		finally
		{
			// Runs even after the return inside try, so the cursor is closed on every path.
			AppUtils.closeCursor(cursor);
		}
		// Reached when there is no neighbour (first or last position) or the query failed. The
		// caller gets its own id back, so stepping past either end stays in place.
		return currentPeriodType;
	}

	/**
	 * get Next PeriodType id.
	 *
	 * @param dao
	 *           dao
	 * @param currentPeriodType
	 *           current PeriodType id
	 * @return next id
	 */
	public static int getNextPeriodType(TripDao dao, int currentPeriodType)
	{
		return findAdjacentPeriodType(dao, currentPeriodType, false);

	}

	/**
	 * Returns an open cursor, which the caller must close. It lists _id and an upper-cased display
	 * name for each period type in the selected guide's configuration that is linked through
	 * ZPERIODTYPESUBJECT to the subject of POI poiid, ordered by zposition.
	 */
	public static Cursor getPeriodTypesForPoi(TripDao dao, int poiid)
	{
		// A non-positive POI id gives null instead of a cursor, so callers must check for null as
		// well as for an empty cursor.
		if (poiid <= 0)
		{
			return null;
		}
		try
		{
			// COALESCE takes the translated name when the translation join found one, else the
			// period type's base name; UPPER then applies to whichever was chosen.
			return dao.rawQuery(" SELECT zperiodtype.zidmtrip AS _id , UPPER(coalesce( PERIODTYPETRANSLATION.zname ,zperiodtype.zname)) AS ZPERIODTYPE_ZNAME FROM ZGUIDE "
					+ " LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPECONF=zguide.ZPERIODTYPECONF"
					+ " LEFT JOIN zperiodtype ON zperiodtype.zidmtrip= ZPERIODTYPECONFITEM.zperiodtype "
					+ " LEFT JOIN ZPERIODTYPESUBJECT ON zperiodtype.zidmtrip=ZPERIODTYPESUBJECT.zperiodtype "

					// translated name: user language if present, else the guide's default language
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ " left join ZTRANSLATION PERIODTYPETRANSLATION on PERIODTYPETRANSLATION.ZMODELTYPE='period_type' and zperiodtype.zidmtrip=PERIODTYPETRANSLATION.ZMODELID and PERIODTYPETRANSLATION.zlanguage=LANGUAGE.ZCODE"

					+ " WHERE  zguide.zisselected=1 "

					+ " AND ZPERIODTYPESUBJECT.zsubject IN (select zpoi.zsubject FROM ZPOI WHERE ZPOI.z_pk=" + poiid + ")"

					+ "  order by ZPERIODTYPECONFITEM.zposition asc ", null);
		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
			// Null also signals a failed query, the same as for a non-positive poiid.
			return null;
		}
	}

	/**
	 * Returns an open cursor, closed by the caller, over the period types in the selected guide's
	 * configuration. Each row holds the id, accommodation flag, position and display name under
	 * ZPERIODTYPE_-prefixed aliases, ordered by zposition.
	 */
	public static Cursor getSelectedPeriodTypes(TripDao dao)
	{
		try
		{
			// Although ZPERIODTYPECONFITEM is left-joined, the WHERE test on its ZPERIODTYPE drops
			// period types with no matching item, so the join acts like an inner join. Unlike
			// getPeriodTypeList, accommodation types are kept.
			return dao
					.rawQuery(
							" SELECT zperiodtype.zidmtrip AS ZPERIODTYPE_ZIDMTRIP,"
									+ "zperiodtype.ZISACCOMMODATION AS ZPERIODTYPE_ZISACCOMMODATION,"
									+ "ZPERIODTYPECONFITEM.zposition AS ZPERIODTYPE_ZPOSITION ,"

									+ PoiQueryColumns.coalesceColumn("PERIODTYPETRANSLATION.zname", "zperiodtype.zname")
									+ " AS ZPERIODTYPE_ZNAME"

									+ " FROM zperiodtype  left join zguide on zguide.zisselected=1 "
									+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
									+ " left join ZTRANSLATION PERIODTYPETRANSLATION on PERIODTYPETRANSLATION.ZMODELTYPE='period_type' and zperiodtype.zidmtrip=PERIODTYPETRANSLATION.ZMODELID and PERIODTYPETRANSLATION.zlanguage=LANGUAGE.ZCODE"
									+ " LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPECONF=zguide.ZPERIODTYPECONF"
									+ " WHERE ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.zidmtrip "
									+ " order by ZPERIODTYPECONFITEM.zposition asc ", null);
		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

	/**
	 * Returns an open cursor of _id and display name for period types that are not accommodation,
	 * belong to the selected guide's configuration and have at least one ZPERIODTYPESUBJECT link.
	 * Rows are ordered by zposition; the method gives null on failure.
	 */
	public static Cursor getPeriodTypeList(TripDao dao)
	{
		try
		{
			// A type linked to several subjects yields one joined row per link; GROUP BY zidmtrip
			// folds these into one row per type. The ZISACCOMMODATION!=1 test also drops rows
			// whose flag is NULL, because a comparison with NULL is never true in SQL.
			return dao.rawQuery(" SELECT zperiodtype.zidmtrip"
					+ " AS _id," +

					PoiQueryColumns.coalesceColumn("PERIODTYPETRANSLATION.zname", "zperiodtype.zname")

					+ " FROM zperiodtype  left join zguide on zguide.zisselected=1 "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ " left join ZTRANSLATION PERIODTYPETRANSLATION on PERIODTYPETRANSLATION.ZMODELTYPE='period_type' and zperiodtype.zidmtrip=PERIODTYPETRANSLATION.ZMODELID and PERIODTYPETRANSLATION.zlanguage=LANGUAGE.ZCODE"

					+ " LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.ZIDMTRIP "

					+ " LEFT JOIN ZPERIODTYPESUBJECT ON ZPERIODTYPESUBJECT.ZPERIODTYPE=zperiodtype.zidmtrip "

					+ " WHERE  zguide.ZPERIODTYPECONF=ZPERIODTYPECONFITEM.ZPERIODTYPECONF "
					+ " AND zperiodtype.ZISACCOMMODATION!=1 "
					+ " AND ZPERIODTYPESUBJECT.zperiodtype>0 "
					+ " GROUP BY zperiodtype.zidmtrip "

					+ " order by ZPERIODTYPECONFITEM.zposition asc ", null);
		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

	/**
	 * @param dao
	 *           The dao object
	 * @param periodType
	 *           the period type
	 * @return true the period type is type of accommodation else false
	 */
	public static boolean isAccommodation(TripDao dao, int periodType)
	{
		// Non-positive ids answer false without a query.
		if (periodType <= 0)
		{
			return false;
		}
		Cursor cursor = null;
		try
		{
			cursor = dao.rawQuery("SELECT ZISACCOMMODATION FROM ZPERIODTYPE"
					+ " WHERE ZPERIODTYPE.zidmtrip=" + periodType, null);
			if (cursor != null && cursor.moveToFirst())
			{
				// Only a stored value of exactly 1 counts as accommodation; any other value, a
				// missing row or a query error gives false.
				return cursor.getInt(0) == 1;
			}
		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
		}
		finally
		{
			AppUtils.closeCursor(cursor);
		}
		return false;
	}

	/**
	 * @param dataProvider
	 *           The dao object
	 * @param periodTypeFilter
	 *           the period type filter
	 * @return true if the selected guide's config item for the period type has the close-after-selection flag set,
	 *         else false
	 */
	public static boolean isCloseAddAfterSelection(BaseDao dataProvider, int periodTypeFilter)
	{
		if (periodTypeFilter <= 0)
		{
			return false;
		}
		Cursor cursor = null;
		try
		{
			// Reads the flag from the configuration item that ties periodTypeFilter to the
			// selected guide. A type outside that guide's configuration produces no row, and so
			// false.
			cursor = dataProvider.rawQuery("SELECT ZPERIODTYPECONFITEM.ZCLOSEADDAFTERSELECTION FROM zperiodtype"
					+ " LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.zperiodtype=zperiodtype.zidmtrip"
					+ " LEFT JOIN zguide ON zguide.ZPERIODTYPECONF= ZPERIODTYPECONFITEM.ZPERIODTYPECONF"
					+ " WHERE zguide.zisselected=1 AND zperiodtype.zidmtrip=" + periodTypeFilter, null);
			if (cursor != null && cursor.moveToFirst())
			{
				return cursor.getInt(0) == 1;
			}
		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
		}
		finally
		{
			AppUtils.closeCursor(cursor);
		}
		return false;
	}

	/**
	 * @param dao
	 *           The dao object
	 * @return the period type which is of type of accommodation
	 */
	public static int getAccommodationPeriodTypeId(BaseDao dao)
	{
		Cursor cursor = null;
		try
		{
			// There is no ORDER BY, so if the selected guide's configuration holds several
			// accommodation types, the first row SQLite returns is used.
			cursor = dao.rawQuery("SELECT zperiodtype.zidmtrip FROM zperiodtype"
					+ " LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.zperiodtype=zperiodtype.zidmtrip"
					+ " LEFT JOIN zguide ON zguide.ZPERIODTYPECONF= ZPERIODTYPECONFITEM.ZPERIODTYPECONF"
					+ " WHERE  zguide.zisselected=1 AND zperiodtype.ZISACCOMMODATION=1 ", null);
			if (cursor != null && cursor.moveToFirst())
			{
				return cursor.getInt(0);
			}
		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
		}
		finally
		{
			AppUtils.closeCursor(cursor);
		}
		// -1 means no accommodation type is configured for the selected guide, or the query
		// failed.
		return -1;
	}
}
