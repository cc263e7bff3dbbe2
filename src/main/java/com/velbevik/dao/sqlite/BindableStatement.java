/*
 * Positional binding over a compiled statement, with 1-based indexes. CachingDataStore wraps an
 * Android SQLiteStatement behind it, so entities only bind values through it.
 */
package com.velbevik.dao.sqlite;

public interface BindableStatement {
    void bindString(int index, String item) throws Exception;
    void bindDouble(int index, double item) throws Exception;
    void bindInt(int index, int item) throws Exception;
    void bindLong(int index, long item) throws Exception;
    void executeInsert() throws Exception;
    void execute() throws Exception;
    void clearBindings() throws Exception;


}
