/*
 * Caches computed routes in a per-app SQLite database and reads them back for reuse. A trip row
 * records start, stop, metro flag, total time and a route key. Route rows hold the points stored
 * under that key, and instruction rows hold the turn-by-turn steps, so saveTrip, saveRoute and
 * saveInstructions write one route while loadTrip, findRoutePoints and getInstructions restore it.
 * A separate message table stores notification payloads. Every insert goes through insertRow using
 * the shared columnNames, columnValues and contentValues fields, so overlapping calls would mix
 * their rows; after close the helper is null and the instance cannot be used again.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevik.action.AppPaths;
import com.velbevik.guidance.RouteInstruction;
import com.velbevik.guidance.Router;
import com.velbevik.mode.Maneuver;
import com.velbevik.mode.TransportMode;
import com.velbevik.model.TilePoint;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;

import org.mapsforge.core.model.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class RouteDao {
	/**
	 * Reused scratch lists: each insert clears them, fills names and values in matching order and
	 * hands them to insertRow, which pairs them by index.
	 */
	final ArrayList<String> columnNames = new ArrayList<String>();
	final ArrayList<String> columnValues = new ArrayList<String>();
	/**
	 * Passed to SQLiteOpenHelper; raising it makes an existing database run
	 * DatabaseHelper.onUpgrade with its stored version.
	 */
	private final int dbVersion = 8;
	/**
	 * These names must match the CREATE TABLE statements in DatabaseHelper; colKeyAlt names the
	 * same column as colKey.
	 */
	private final String tripTable = "T_RTRIP", 
			colStartLatitude = "ZSTARTLATITUDE", 
			colStartLongitude = "ZSTARTLONGITUDE", 
			colStopLatitude = "ZSTOPLATITUDE", 
			colStopLongitude = "ZSTOPLONGITUDE", 
			colUseMetro = "ZUSEMETRO", 
			colTotalTravelingTime = "ZTOTALTRAVELINGTIME", 
			routeTable = "T_ROUTE", 
			colLatitude = "ZLATITUDE", 
			colLongitude = "ZLONGITUDE", 
			colKey = "ZKEY", 
			colIsStation = "ZIS_STATION",
			colKeyAlt = "ZKEY", 
			instructionTable = "T_INSTRUCTION", 
			messageTable = "T_MESSAGE", 
			colId = "ZID",
			colName1 = "ZNAME1",
			colName2 = "ZNAME2",
			colName3 = "ZNAME3",
			colDistance = "ZDISTANCE",
			colInstruction = "ZINSTRUCTION",
			colInstructionLat = "ZINSTRUCTION_LAT",
			colInstructionLon = "ZINSTRUCTION_LON",
			colInstructionMode = "ZINSTRUCTION_MODE",
			idColumn = "ID", 
			idColumnAlt = "ID";
	/**
	 * Single buffer reused by insertRow for every insert; close sets it to null.
	 */
	private ContentValues contentValues = new ContentValues();
	private DatabaseHelper dbHelper;

	/**
	 * The app name from settings selects the database file, named rh followed by that name.
	 */
	public RouteDao(final Context context) {
		this(context, AppSettings.getInstance(context).getAppName());
	}

	public RouteDao(final Context context, final String appName) {
		try {
			dbHelper = new DatabaseHelper(context, appName);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			// delete the database file and retry
			try {
				// The path mirrors the name DatabaseHelper passes to SQLiteOpenHelper, so the file
				// that failed to open is the one removed; if the retry also fails, dbHelper stays
				// null.
				final File file = new File(AppPaths.getInstance(context)
						.getDbDir() + "/" + "rh" + appName);
				file.delete();
				dbHelper = new DatabaseHelper(context, appName);
			} catch (Exception e2) {
				AppUtils.logThrowable(e2, false);
			}
		}
	}

	/**
	 * Empties the trip, route and instruction tables but keeps T_MESSAGE, then closes the handle
	 * obtained from the helper.
	 */
	public final void clearAll() {
		SQLiteDatabase db = this.dbHelper
				.getWritableDatabase();
		db.delete(tripTable, null, null);
		db.delete(routeTable, null, null);
		db.delete(instructionTable, null, null);
		db.close();
	}

	/**
	 * Returns the points of every route row whose key contains routeId, rebuilding a TilePoint
	 * where ZIS_STATION is 1 and a plain GeoPoint otherwise, so the type written by
	 * insertRoutePoint survives the round trip. Points come back in cursor order, since no ORDER
	 * BY is given. Any failure is logged and yields null rather than an empty list.
	 */
	public final ArrayList<GeoPoint> findRoutePoints(final String routeId) {
		Cursor cursor = null;
		try {
			
			cursor = query(
					routeTable,
					new String[] { colLatitude, colLongitude,
							colIsStation }, colKeyAlt + " like "
							+ DatabaseUtils.sqlEscapeString("%" + routeId + "%"));
			ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
			if (cursor != null) {
				// Rewinds to before the first row so the moveToNext loop reads every row,
				// including the first.
				cursor.moveToPosition(-1);
			}
			while (cursor != null && cursor.moveToNext()) {
				if (1 == cursor.getInt(2))
					points.add(new TilePoint(cursor.getDouble(0),
							cursor.getDouble(1)));
				else {
					points.add(new GeoPoint(cursor.getDouble(0),
							cursor.getDouble(1)));
				}
			}
			AppUtils.closeCursor(cursor);
			return points;
		} catch (Throwable e) {
			try {
				AppUtils.logThrowable(e, false);
				return null;
			} finally {
				AppUtils.closeCursor(cursor);
			}
		}
	}

	/**
	 * Runs an unparameterized query: callers build the where clause themselves and escape string
	 * values with sqlEscapeString.
	 */
	private Cursor query(final String table, final String[] columns,
			final String whereClause ) {
		return  dbHelper.getWritableDatabase().query(table, columns, whereClause, null,
				null, null, null);

	}

	/**
	 * Looks for a cached trip whose start lies inside a box around start, whose stop matches
	 * exactly and whose metro flag agrees. Only the first matching row is used, and router is
	 * updated only if route rows exist for its key; otherwise router is left untouched. Errors are
	 * logged and swallowed.
	 */
	public final void loadTrip(final GeoPoint start, final GeoPoint stop,
			final boolean useMetro, final Router router) {
		Cursor cursor = null;
		try {
			// The box gives the start a tolerance, while the stop must compare equal as a double,
			// so a stop differing in its last digit misses the cache.
			BoundingBox currentMapBounds = GeoUtils.toBounds(start, 4.0);
			cursor = query(tripTable, new String[] { colUseMetro,
					colKey, colTotalTravelingTime }, "(" + colStartLatitude
					+ " BETWEEN " + currentMapBounds.minLatitude + " and "
					+ currentMapBounds.maxLatitude + ") and (" + colStartLongitude
					+ " BETWEEN " + currentMapBounds.minLongitude + " and "
					+ currentMapBounds.maxLongitude + ") and " + colStopLatitude
					+ "=" + stop.getLatitude() + " and " + colStopLongitude
					+ "=" + (stop.getLongitude()) + " and " + colUseMetro
					+ "=" + (useMetro ? 1 : 0));
			if ((cursor != null) && (cursor.moveToFirst())) {
				final String routeKey = cursor.getString(1);
				if (hasRoute(routeKey)) {
					router.hasRoute = true;
					router.requestId = routeKey;
					router.totalTime = cursor.getFloat(2);
				}
			}
			AppUtils.closeCursor(cursor);
		} catch (Throwable e) {
			try {
				AppUtils.logThrowable(e, false);
			} finally {
				AppUtils.closeCursor(cursor);
			}
		}
	}

	/**
	 * Reports whether any route row has a key containing id; a query failure counts as no route.
	 */
	private boolean hasRoute(final String id) {
		boolean result = false;
		Cursor cursor = null;
		try {
			final String[] columns = new String[] { colKey };
			final String selection = colKey + " like "
					+ DatabaseUtils.sqlEscapeString("%" + id + "%");
			cursor = query(routeTable, columns, selection);
			if ((cursor != null) && (cursor.getCount() > 0))
				result = true;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Reads every instruction row for routeId through readInstruction. A row it cannot parse
	 * becomes a null element, while a failure of the cursor itself returns null for the whole
	 * list.
	 */
	public final ArrayList<RouteInstruction> getInstructions(
			final String routeId) {
		ArrayList<RouteInstruction> instructions = new ArrayList<RouteInstruction>();
		Cursor cursor = null;
		try {
			cursor = queryInstructions(routeId);
			while (cursor != null && cursor.moveToNext()) {
				instructions.add(readInstruction(cursor));
			}
			AppUtils.closeCursor(cursor);
		} catch (Throwable e) {
			try {
				AppUtils.logThrowable(e, false);
				return null;
			} finally {
				AppUtils.closeCursor(cursor);
			}
		}

		return instructions;
	}

	/**
	 * routeId is used as a LIKE pattern with no added wildcards, unlike the substring match in
	 * findRoutePoints. ZID is aliased to _id, the name Android cursor adapters expect. On an
	 * exception the returned cursor is null.
	 */
	private Cursor queryInstructions(final String routeId) {
		Cursor cursor = null;
		try {
			cursor = query(
					instructionTable,
					new String[] { colInstruction,
							colDistance,
							colName1,
							colName2,
							colName3,
							colInstructionLat,
							colInstructionLon,
							colKey,
							colId + " as _id",
							colInstructionMode },
					colKey + " like "
							+ DatabaseUtils.sqlEscapeString(String.valueOf(routeId)));
			return cursor;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return cursor;
	}

	/**
	 * Reads by position in the column order of queryInstructions: 0 turn, 1 distance, 2 to 4 the
	 * three name columns, 5 and 6 the location, 9 mode. The name columns hold messageResId,
	 * fromStopId and toStopId, as saveInstructions writes them.
	 */
	private static RouteInstruction readInstruction(final Cursor cursor) {

		if (null != cursor)
			try {
				RouteInstruction instruction = new RouteInstruction();
				instruction.distance = cursor.getDouble(1);
				instruction.location = new GeoPoint(cursor.getDouble(5),
						cursor.getDouble(6));
				// valueOf throws for a name that is not a constant, including the empty string
				// saveInstructions writes for a null turn or mode; the catch then returns null for
				// this row.
				instruction.turn = Maneuver.valueOf(cursor.getString(0));
				instruction.mode = TransportMode.valueOf(cursor.getString(9));
				instruction.messageResId = cursor.getInt(2);
				instruction.fromStopId = cursor.getInt(3);
				instruction.toStopId = cursor.getInt(4);
				return instruction;

			} catch (Throwable e) {
				AppUtils.logThrowable(e, false);
				return null;
			}

		return null;
	}

	/**
	 * Closes the database and helper and drops both the helper and the insert buffer; any later
	 * call on this instance reaches a null field.
	 */
	public final void close() {
		try {
			if (dbHelper != null) {
				dbHelper.getWritableDatabase().close();
				dbHelper.close();
				dbHelper = null;
				SQLiteDatabase.releaseMemory();
			}
			if (contentValues != null) {
				contentValues.clear();
				contentValues = null;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	/**
	 * Writes a route's points under routeId in one transaction: stop first when points lacks it,
	 * then points in list order, then start when lacking, judged by equals. For points A, B with
	 * stop C and start S absent from the list, rows are written C, A, B, S.
	 */
	public final void saveRoute(final ArrayList<GeoPoint> points,
			final String routeId, final GeoPoint start, final GeoPoint stop) {
		if (points == null) {
			return;
		}
		SQLiteDatabase sqliteDb = dbHelper.getWritableDatabase();
		try {
			sqliteDb.beginTransaction();
			if (!points.contains(stop)) {
				insertRoutePoint(routeId, stop);
			}
			Iterator<GeoPoint> pointsIt = points.iterator();
			while (pointsIt.hasNext()) {
				GeoPoint point = pointsIt.next();
				insertRoutePoint(routeId, point);
			}
			if (!points.contains(start)) {
				insertRoutePoint(routeId, start);
			}

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			// the transaction is committed even after a failed insert
			if (sqliteDb != null) {
				sqliteDb.setTransactionSuccessful();
				sqliteDb.endTransaction();
			}
		}
	}

	/**
	 * Stores one point; a TilePoint gets 1 in ZIS_STATION so findRoutePoints can restore its type.
	 * Coordinates go in as strings, and the FLOAT column affinity stores them as numbers.
	 */
	private void insertRoutePoint(final String routeId, final GeoPoint point) {
		columnNames.clear();
		columnValues.clear();
		columnNames.add(colKeyAlt);
		columnNames.add(colLatitude);
		columnNames.add(colLongitude);
		columnNames.add(colIsStation);
		columnValues.add(String.valueOf(routeId));
		columnValues.add(point.getLatitude() + "");
		columnValues.add(point.getLongitude() + "");
		if (point instanceof TilePoint) {
			columnValues.add("" + 1);
		} else {
			columnValues.add("" + 0);
		}
		insertRow(routeTable, columnNames, columnValues);
	}

	/**
	 * Pairs names and values by index into contentValues, so both lists must have the same length
	 * and order. Returns the new row id, or -1 when the insert fails or throws; the exception is
	 * only logged.
	 */
	private long insertRow(String tableName, ArrayList<String> columnNames,
			ArrayList<String> columnValues) {
		long rowInserted = -1;
		try {
			contentValues.clear();
			for (int i = 0; columnNames.size() > i; i++) {
				contentValues.put(columnNames.get(i), columnValues.get(i));
			}
			SQLiteDatabase db = this.dbHelper
					.getWritableDatabase();
			rowInserted = db.insert(tableName, null,
					contentValues);

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return rowInserted;
	}

	/**
	 * Returns an open cursor over all message rows, or null on error; the caller must close it.
	 */
	public final Cursor getMessages() {
		Cursor cursor = null;
		try {
			cursor = query(messageTable,
					new String[] {
							"ZNOTIFICATION_ID",
							"ZBROADCAST_MODE",
							"ZTITLE",
							"ZBUNDLE",
							"ZRAWDATA" }, null);

			return cursor;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return cursor;
	}

	/**
	 * Skips the insert only when title, bundle and rawData are all blank; messageId and the
	 * broadcast mode are written whenever a row is inserted.
	 */
	public final void insertMessage(int messageId,
			final int broadcastSenderWidget, final String title,
			final String bundle, final String rawData) {
		if (CommonUtils.isBlank(title) && CommonUtils.isBlank(bundle)
				&& CommonUtils.isBlank(rawData)) {
			return;
		}
		try {
			columnNames.clear();
			columnValues.clear();
			columnNames.add("ZNOTIFICATION_ID");
			columnNames.add("ZBROADCAST_MODE");
			columnNames.add("ZTITLE");
			columnNames.add("ZBUNDLE");
			columnNames.add("ZRAWDATA");

			columnValues.add(String.valueOf(messageId));
			columnValues.add(String.valueOf(broadcastSenderWidget));
			columnValues.add(title);
			columnValues.add(bundle);
			columnValues.add(rawData);

			insertRow(messageTable, columnNames, columnValues);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			columnNames.clear();
			columnValues.clear();
		}
	}

	public final void deleteMessage(final String bundle, int notificationId) {
		if (CommonUtils.isBlank(bundle)) {
			// without a bundle the message is deleted by its notification id
			deleteMessageById(notificationId);
			return;
		}
		// Deletes every message whose bundle equals this exact text, escaped as a string literal.
		deleteRows(
				messageTable,
				"ZBUNDLE"
						+ " = "
						+ DatabaseUtils.sqlEscapeString(bundle));

	}

	/**
	 * notficationId is an int, so concatenating it into the where clause needs no escaping.
	 */
	public final void deleteMessageById(final int notficationId) {
		deleteRows(messageTable, "ZNOTIFICATION_ID"
				+ "=" + notficationId);
	}

	/**
	 * True when at least one row was deleted; no match and a failure both give false.
	 */
	private boolean deleteRows(String table, String whereClause) {
		try {
			int rows = dbHelper.getWritableDatabase().delete(table, whereClause,
					null);
			return rows > 0;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return false;
		}
	}

	/**
	 * Writes all instructions for routeId in one transaction and returns true only if every insert
	 * yields a positive row id; an empty list returns true. A thrown error, such as a null
	 * location, ends the transaction without setTransactionSuccessful, so every row is rolled back
	 * and false is returned. An insert that only returns -1 does not stop the loop, and the other
	 * rows are committed.
	 */
	public final boolean saveInstructions(
			final ArrayList<RouteInstruction> instructions, final String routeId) {
		boolean inserted = true;
		SQLiteDatabase sqliteDb = dbHelper.getWritableDatabase();
		try {
			sqliteDb.beginTransaction();
			for (RouteInstruction instruction : instructions) {
				columnNames.clear();
				columnValues.clear();
				columnNames.add(colKey);
				columnNames.add(colInstruction);
				columnNames.add(colDistance);
				// The name columns carry the numeric messageResId, fromStopId and toStopId, read
				// back as ints by readInstruction.
				columnNames.add(colName1);
				columnNames.add(colName2);
				columnNames.add(colName3);
				columnNames.add(colInstructionLat);
				columnNames.add(colInstructionLon);
				columnNames.add(colInstructionMode);
				columnValues.add(String.valueOf(routeId));
				if (instruction.turn != null)
					columnValues.add(instruction.turn.toString());
				else
					columnValues.add("");
				columnValues.add(instruction.distance + "");
				columnValues.add(instruction.messageResId + "");
				columnValues.add(instruction.fromStopId + "");
				columnValues.add(instruction.toStopId + "");
				GeoPoint location = instruction.location;
				columnValues.add(location.getLatitude() + "");
				columnValues.add(location.getLongitude() + "");
				if (instruction.mode != null)
					columnValues.add(instruction.mode.toString() + "");
				else
					columnValues.add("");
				inserted &= insertRow(instructionTable, columnNames,
						columnValues) > 0;
			}
			sqliteDb.setTransactionSuccessful();
		} catch (Throwable e) {
			try {
				AppUtils.logThrowable(e, false);
				return false;
			} finally {
				if (sqliteDb != null) {
					sqliteDb.endTransaction();
				}
				columnNames.clear();
				columnValues.clear();
			}
		}
		// Reached only on success; setTransactionSuccessful has run, so endTransaction commits.
		sqliteDb.endTransaction();
		columnNames.clear();
		columnValues.clear();
		return inserted;
	}

	/**
	 * Inserts one trip row whose values pair by position with the column names listed below; the
	 * metro flag is stored as 1 or 0 so loadTrip can compare it with useMetro.
	 */
	public final boolean saveTrip(final Router router, final String key,
			final boolean useMetro) {
		try {
			columnNames.clear();
			columnValues.clear();
			columnNames.add(colUseMetro);
			columnNames.add(colStartLatitude);
			columnNames.add(colStartLongitude);
			columnNames.add(colStopLatitude);
			columnNames.add(colStopLongitude);
			columnNames.add(colKey);
			columnNames.add(colTotalTravelingTime);
			if (useMetro) {
				columnValues.add("" + 1);
			} else {
				columnValues.add("" + 0);
			}

			columnValues.add(router.destination.getLatitude() + "");
			columnValues.add(router.destination.getLongitude() + "");
			columnValues.add(router.origin.getLatitude() + "");
			columnValues.add(router.origin.getLongitude() + "");
			columnValues.add(String.valueOf(key));
			columnValues.add(router.totalTime + "");
			insertRow(tripTable, columnNames, columnValues);
			columnNames.clear();
			columnValues.clear();
		} catch (final Throwable e) {
			AppUtils.logThrowable(e, false);
			return false;
		} finally {
			columnNames.clear();
			columnValues.clear();
		}
		return false;
	}

	/**
	 * Opens or creates the database file named rh plus appName at version dbVersion, creating the
	 * four tables on first use and migrating older versions.
	 */
	private final class DatabaseHelper extends SQLiteOpenHelper {

		private final String createInstructionSql = "CREATE TABLE IF NOT EXISTS T_INSTRUCTION (ZID INTEGER PRIMARY KEY autoincrement,ZKEY INTEGER NOT NULL,ZNAME1 VARCHAR NOT NULL,ZNAME2 VARCHAR NOT NULL,ZNAME3 VARCHAR NOT NULL,ZDISTANCE FLOAT NOT NULL,ZINSTRUCTION_LAT FLOAT NOT NULL,ZINSTRUCTION_LON FLOAT NOT NULL,ZINSTRUCTION_MODE VARCHAR NOT NULL, ZINSTRUCTION VARCHAR NOT NULL  );";

		private final String createMessageSql = "CREATE TABLE IF NOT EXISTS T_MESSAGE (ZID INTEGER PRIMARY KEY autoincrement,ZNOTIFICATION_ID INTEGER  NOT NULL,ZBROADCAST_MODE INTEGER , ZTITLE VARCHAR, ZBUNDLE VARCHAR , ZRAWDATA VARCHAR  );";

		private final String createRouteSql = "CREATE TABLE IF NOT EXISTS T_ROUTE (ID INTEGER PRIMARY KEY autoincrement,ZIS_STATION INTEGER NOT NULL,ZLATITUDE FLOAT NOT NULL,ZLONGITUDE FLOAT NOT NULL,ZKEY INTEGER NOT NULL  );";

		private final String createTripSql = "CREATE TABLE IF NOT EXISTS T_RTRIP (ID INTEGER PRIMARY KEY autoincrement,ZUSEMETRO INTEGER NOT NULL,ZSTARTLATITUDE FLOAT NOT NULL,ZSTARTLONGITUDE FLOAT NOT NULL,ZSTOPLATITUDE FLOAT NOT NULL,ZSTOPLONGITUDE FLOAT NOT NULL,ZTOTALTRAVELINGTIME FLOAT NOT NULL,ZKEY INTEGER NOT NULL  );";

		DatabaseHelper(Context context, String appName) {
			super(context, "rh".concat(String.valueOf(appName)), null, dbVersion);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(createMessageSql);
				db.execSQL(createInstructionSql);
				db.execSQL(createRouteSql);
				db.execSQL(createTripSql);
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			if (oldVersion < 4) {
				try {
					db.execSQL("drop table " + routeTable);
					db.execSQL("drop table " + instructionTable);
					db.execSQL("drop table " + tripTable);
					db.execSQL("drop table " + messageTable);
					onCreate(db);
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
			}
			if (oldVersion <= 7) { // ZRAWDATA is missing before version 8
				try {
					db.execSQL("alter table T_MESSAGE add column ZRAWDATA VARCHAR ");
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}

			}

		}

	}

}
