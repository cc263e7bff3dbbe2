/*
 * Gives subclasses data-access calls over a SqlDatabase helper: transaction control, raw
 * insert/replace/update/delete, SQL execution and several query shapes. The constructor keeps the
 * application context and builds the helper, and every data method then goes through that helper.
 * Most wrappers catch errors, log them through AppUtils and return -1 or null. The ...OrThrow
 * variants and the query, delete and compile forwards let exceptions reach the caller. A
 * pendingValues ContentValues is kept for subclasses and emptied by clearPendingValues.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

/**
 * Base DAO over an Android SqlDatabase.
 *
 */
public class BaseDao extends SqlJoins {
	
	/**
	 * App context
	 */
	public Context appContext;
	
	/**
	 * Every method below goes through this helper, but only the transaction methods check it for
	 * null first.
	 */
	protected SqlDatabase helper;
	/**
	 * Created empty in the constructor and only cleared in this class; it is protected so
	 * subclasses can reuse one instance.
	 */
	protected ContentValues pendingValues;

	public BaseDao(Context appContext) {
		this.pendingValues = new ContentValues();
		getClass().getName();
		new EmptyHolder();
		// Only the application context is kept, but the helper on the next line is built from the
		// context as passed in.
		this.appContext = appContext.getApplicationContext();
		// SqlDatabase(Context) obtains its manager from DatabaseManager.getInstance rather than
		// creating one.
		this.helper = new SqlDatabase(appContext);
	}
	
	
	/**
	 * A SQL NULL column reads as -1, so a caller cannot tell it apart from a stored -1.
	 */
	public static int getIntOrDefault(Cursor c, int column) {
		if (!c.isNull(column))return c.getInt(column);
		else return -1;
	}

	/**
	 * Starts a transaction, as open() does; beginTransaction() ends it.
	 */
	public final void close() {
		if (this.helper != null) this.helper.beginTransaction();
	}

	public final void beginTransaction(){
		if (this.helper != null) this.helper.endTransaction();
	}
	public final void setTransactionSuccessful(){
		if (this.helper != null) this.helper.setTransactionSuccessful();
	}

	/**
	 * Starts a transaction.
	 */
	public final void open(){
		if (this.helper != null) this.helper.beginTransaction();
	}

	/**
	 * Commits the open transaction.
	 */
	public final void endTransaction(){
		setTransactionSuccessful();
		if (this.helper != null) this.helper.endTransaction();
	}

	
/*
 * Raw methods 
 */

	/**
	 * Runs helper.replace (INSERT OR REPLACE), so a row with the same key is overwritten; -1 is
	 * returned on any error.
	 */
	public final long replace(String table, ContentValues values){
		try {
			return helper.replace(table, values);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return -1;
	}

	/**
	 * Runs helper.insert (a plain INSERT), so a row is added; -1 is returned when the row's key
	 * exists (unless the table says ON CONFLICT REPLACE) or on any other error.
	 */
	public final long insert(String table, ContentValues values){
		try {
			return helper.insert(table, values);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return -1;
	}

	public final int update(String table, String whereClause, ContentValues values)  {
		// Null or empty values return -1 without reaching the helper, so -1 means either nothing
		// to write or a failure.
		if (values == null || values.size() == 0) return -1;
		try {
			return helper.update(table, whereClause, values);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
			return -1;
		}
	}

	/**
	 * Failures are logged and give -1; unlike update, null or empty values are passed on to the
	 * helper unchecked.
	 */
	public final int updateWithArgs(String table, String whereClause, ContentValues values, String[] whereArgs)  {
		try {
			return helper.updateWithArgs(table, whereClause, values, whereArgs);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
			return -1;
		}
	}
	
	/**
	 * Deletes rows: SqlDatabase.executeWithArgs calls the manager's delete and its boolean comes
	 * back unchanged; exceptions are not caught here.
	 */
	public final boolean execute(String table, String whereClause) {
		return helper.executeWithArgs(table, whereClause, (String[])null);
	}	
	public final boolean executeWithArgs(String table, String whereClause, String[] whereArgs) {
		return helper.executeWithArgs(table, whereClause, whereArgs);
	}	

	
	/**
	 * Makes the same call as executeWithArgs, with the same delete result.
	 */
	public final boolean executeSql(String table, String whereClause, String[] whereArgs) {
		return helper.executeWithArgs(table, whereClause, whereArgs);
	}
	
	/**
	 * Not wrapped in a catch, so a compile error reaches the caller.
	 */
	public final SQLiteStatement compileStatement(String sql) {
		return helper.compileStatement(sql);
	}	
	
	/**
	 * Unlike replace, errors reach the caller.
	 */
	public final long replaceOrThrow(String table, ContentValues vals) throws Throwable {
		return helper.replace(table, vals);
	}
	
	/**
	 * query directly on database
	 */
	public final Cursor rawQuery(String sql, String[] selectionArgs) {
		// Returns null when the helper throws. SqlDatabase.rawQuery also turns its own Throwables
		// into null, so callers must check for null either way.
		Cursor c = null;
		try {
			c = helper.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return c;
	}
	/**
	 * Runs with no bind arguments; through execSqlWithArgs any Exception is logged and swallowed.
	 */
	public final void execSql(String sql) {
		execSqlWithArgs(sql, null);
	}
	public final void execSqlWithArgs(String sql, String[] bindArgs) {
		try {
			execSqlOrThrow(sql, bindArgs);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		
	}
	/**
	 * Not wrapped, so any runtime exception from the manager's execute reaches the caller.
	 */
	public final void execSqlOrThrow(String sql, String[] bindArgs) {
			helper.execSql(sql, bindArgs);
	}
	public final Cursor query( String table, String[] columns, String selection, String[] selectionArgs){
		// Maps to the manager's queryFirst; errors are not caught.
		return helper.query(table, columns, selection, selectionArgs) ;
			
	}

	public final Cursor queryOrdered( String table, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		// Maps to the manager's queryWithOrder; errors are not caught.
		return helper.queryOrdered(table, columns, selection, selectionArgs, sortOrder);
	}
	
	public final Cursor queryGrouped( String table, String sqlFrom, String[] columns, String selection, String[] selectionArgs, String groupBy){
		// An empty or whitespace-only group clause is passed as null. Any Throwable yields a null
		// cursor.
		if (CommonUtils.isBlank(groupBy)) groupBy = null;
		try {
			return helper.query(table, sqlFrom, columns, selection, selectionArgs, groupBy);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}	
	public final Cursor queryDistinct( String table, String sqlFrom, String[] columns, String selection, String[] selectionArgs, String groupBy, boolean includesExtraSql ){
		// Same group normalisation as queryGrouped, then the manager's query with
		// includesExtraSql; a failure gives null.
		if (CommonUtils.isBlank(groupBy)) groupBy = null;
		try {
			return helper.queryDistinct(table, sqlFrom, columns, selection, selectionArgs, groupBy, includesExtraSql);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}	

		
	/**
	 * Clears pending values.
	 */
	protected void clearPendingValues() {
		if (pendingValues != null && pendingValues.size() > 0) {
			pendingValues.clear();
		}
	}	
}
