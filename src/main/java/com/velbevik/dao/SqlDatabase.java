/*
 * Adapts DAO calls to a DatabaseManager held in a final field. Transaction calls and close do
 * nothing when the manager is null. replace, insert and update declare Throwable and leave error
 * handling to the caller. Grouped, distinct and raw queries log any Throwable through AppUtils and
 * return null. executeWithArgs performs a delete, query maps to queryFirst and queryOrdered to
 * queryWithOrder.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

/**
 * Wrapper around the DatabaseManager.
 *
 */
public final class SqlDatabase {

	private final DatabaseManager database;
	
	/**
	 * Construct default database.
	 * @param context
	 */
	public SqlDatabase(Context context) {
		// Uses the manager returned by DatabaseManager.getInstance for this context.
		this.database = DatabaseManager.getInstance(context);
	}	
	
	public SqlDatabase(Context context, String name, int version){
		// Builds a new manager from the given name and version instead of calling getInstance.
		this.database = new DatabaseManager(context, name, version);
	}

	/**
	 * Each wrapper forwards to the manager method of the same name.
	 */
	public final void close(){
		if (this.database != null) this.database.close();
	}
	
	public final void beginTransaction(){
		if (this.database != null) this.database.beginTransaction();
	}
	public final void setTransactionSuccessful(){
		if (this.database != null) this.database.setTransactionSuccessful();
	}
	
	public final void endTransaction(){
		if (this.database != null) this.database.endTransaction();
	}
	
   public final long replace(String table, ContentValues values) throws Throwable {
		// Exceptions propagate: BaseDao.replace catches them and returns -1, while replaceOrThrow
		// passes them on.
		long last = this.database.replace(table, values);
		return last;

	}       

	public final long insert(String table, ContentValues values) throws Throwable {
			long last = this.database.insert(table, values);
			return last;

	}     

	public final int update(String table, String whereClause, ContentValues values) throws Throwable {
		// Update without bind arguments; errors go to the caller.
		return this.database.update( table, whereClause,  values);

	}

	public final int updateWithArgs(String table, String whereClause, ContentValues values, String[] whereArgs) throws Throwable {
		// Same as update but with whereArgs passed to the manager.
		return this.database.update( table,  whereClause, values, whereArgs );

	}
	
	/**
	 * Forwards to delete and returns its boolean.
	 */
	public final boolean executeWithArgs(String table, String whereClause, String[] whereArgs) {
		return this.database.delete(table, whereClause, whereArgs);
	}

	public final SQLiteStatement compileStatement(String sql) {
		return this.database.compileStatement(sql);
	}
	
	public final void execSql(String sql, String[] bindArgs) {
		// Not caught here; BaseDao.execSqlWithArgs is where errors are logged.
		database.execute(sql, bindArgs);
	}

	public final Cursor query( String table, String[] columns, String selection, String[] selectionArgs){
		return this.database.queryFirst( table,  columns,  selection,  selectionArgs);
	}	

	public final Cursor queryOrdered( String table, String[] columns, String selection, String[] selectionArgs, String sortOrder) {

		return this.database.queryWithOrder( table,  columns,  selection,  selectionArgs,  sortOrder);
	}
	public final Cursor query( String table, String sqlFrom, String[] columns, String selection, String[] selectionArgs, String groupBy) {
		// BaseDao.queryGrouped applies the same blank-to-null step before calling, so either entry
		// point passes a normalised group clause.
		if (CommonUtils.isBlank(groupBy)) groupBy = null;
		try {
			return this.database.queryRaw(table, sqlFrom, columns, selection, selectionArgs, groupBy);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}
	public final Cursor queryDistinct( String table, String sqlFrom, String[] columns, String selection, String[] selectionArgs, String groupBy, boolean includesExtraSql) {
		try {
			// groupBy is passed as given here; BaseDao.queryDistinct normalises blank values
			// before calling.
			return this.database.query(table, sqlFrom, columns, selection, selectionArgs, groupBy, includesExtraSql);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}	
	public final Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			// Any Throwable is logged and turned into a null cursor.
			return this.database.rawQuery(sql, selectionArgs);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}

}
