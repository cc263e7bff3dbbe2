/*
 * Opens the guide database through TripDao and checks that six guide tables exist. count(*) always
 * gives one row, so each query that returns a cursor positioned on a row shows only that its table
 * is present.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A guide database that was not copied from the bundle is created with the guide tables. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void freshDatabaseHoldsTheGuideTables() {
        BaseDao dao = TripDao.getInstance(RuntimeEnvironment.getApplication());
        // The table name is passed as the assertion message, so a failure names the missing table.
        for (String table : new String[] { "ZGUIDE", "ZPOI", "ZSUBJECT", "ZVOYAGE", "ZDATADOWNLOAD", "ZPARAM" }) {
            Cursor c = dao.rawQuery("SELECT count(*) FROM " + table, null);
            assertNotNull(table, c);
            assertTrue(table, c.moveToFirst());
            c.close();
        }
    }
}
