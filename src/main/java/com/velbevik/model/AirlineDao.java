/*
 * Serves airline data through the DAO: a search cursor over ZAIRLINECOMPANIES, plus inserts and
 * per-voyage deletes of ZAIRLINECOMPANY rows keyed by destination. Errors are logged rather than
 * thrown.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

public final class AirlineDao {

	/**
	 * Returns null if building or running the query throws; otherwise the caller must close the
	 * returned cursor. Each branch aliases zidmtrip as _id, the id column name Android cursor
	 * adapters expect.
	 */
	public static Cursor queryAirlines(TripDao ctx, String text) {
		String query;
		try {
			if (CommonUtils.isBlank(text)) {
				query = "SELECT ZAIRLINECOMPANIES.zidmtrip as _id "
						+ " , ZAIRLINECOMPANIES.ZIATA as IATA "
						+ " , ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME "
						+ " , ZAIRLINECOMPANIES.ZICAO "
						+ " FROM ZAIRLINECOMPANIES "
						+ " WHERE ZAIRLINECOMPANIES.ZRECENT = 1 "
						+ " order by  ZAIRLINECOMPANIES.zairline_name asc";
				return ctx.rawQuery(query, null);
			}
			// Double the quotes so the search text stays inside the SQL literals
			text = text.replace("'", "''");
			// Matches by IATA code first, then names starting with the text, then names containing it
			String q1 = "SELECT  ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA , ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME, "
					+ "ZAIRLINECOMPANIES.ZICAO , 1 as filter  FROM ZAIRLINECOMPANIES  WHERE ZAIRLINECOMPANIES.ZIATA like '" + text + "%' "
					+ " order by  ZAIRLINECOMPANIES.ZIATA asc";
			String q2 = "SELECT  ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA, ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME, "
					+ "ZAIRLINECOMPANIES.ZICAO, 2 as filter  FROM ZAIRLINECOMPANIES  WHERE ZAIRLINECOMPANIES.ZIATA"
					+ " not like '" + text + "%'  AND ZAIRLINECOMPANIES.zairline_name like '" + text + "%' "
					+ " order by  ZAIRLINECOMPANIES.zairline_name"
					+ " asc";
			String q3 = "SELECT  ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA , ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME , "
					+ "ZAIRLINECOMPANIES.ZICAO, 3 as filter FROM ZAIRLINECOMPANIES  WHERE ZAIRLINECOMPANIES.ZIATA not like '" + text + "%' "
					+ " AND ZAIRLINECOMPANIES.zairline_name like '%" + text + "%'  AND ZAIRLINECOMPANIES.zairline_name not like '" + text + "%' "
					+ " order by  ZAIRLINECOMPANIES.zairline_name asc";
			// The inner ORDER BY clauses do not decide the final order; the outer one does, by
			// filter, then IATA for group 1 and name otherwise. For text "ba": IATA codes starting
			// with ba come first, then names starting with ba, then names only containing it. The
			// NOT LIKE conditions keep the three groups apart.
			query = "SELECT * FROM (  SELECT * FROM ( " + q1 + " ) "
					+ " union  SELECT * FROM ( " + q2 + " ) "
					+ " union  SELECT * FROM ( " + q3 + "))"
					+ "  order by  filter, CASE WHEN filter=1 THEN IATA else AIRLINE_NAME end ";
			return ctx.rawQuery(query, null);
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return null;
	}

	public static boolean insertAirline(TripDao ctx, String url, int destinationId, String lang) {
		ContentValues cv = new ContentValues();
		try {
			cv.put("ZDESTINATIONS", destinationId);
			cv.put("zlanguage", lang);
			cv.put("ZURL", url);
			long id = ctx.insert("ZAIRLINECOMPANY", cv);
			// A positive row id counts as success; cv is cleared in finally whatever happens.
			return id > 0;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			cv.clear();
		}
		return false;
	}

	public static boolean deleteForVoyage(BaseDao ctx, int voyageId) {
		try {
			// The voyage id is bound as a parameter. The result is true whether or not the delete
			// succeeds; failures are only logged.
			ctx.executeSql("ZAIRLINECOMPANY", "ZDESTINATIONS in "
					+ '(' + "select z_pk from zdestinations where zvoyageid= ? " + ')' + " ", new String[]{String.valueOf(voyageId)});
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return true;
	}
}
