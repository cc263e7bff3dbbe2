/*
 * Checks the guide database in two ways. The shared TripDao instance must be able to count rows in
 * each of six guide tables. A newly built DatabaseManager that finds an old schema database, with
 * an archive file beside it in the data folder, must copy in the archive's ZJOURNAL rows.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevik.action.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A guide database that was not copied from the bundle is created with the guide tables; an old one is upgraded. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void freshDatabaseHoldsTheGuideTables() {
        BaseDao dao = TripDao.getInstance(RuntimeEnvironment.getApplication());
        for (String table : new String[] { "ZGUIDE", "ZPOI", "ZSUBJECT", "ZVOYAGE", "ZDATADOWNLOAD", "ZPARAM" }) {
            // count(*) gives exactly one row whenever the table exists, so a null cursor or a
            // false moveToFirst means the table is absent.
            Cursor c = dao.rawQuery("SELECT count(*) FROM " + table, null);
            assertNotNull(table, c);
            assertTrue(table, c.moveToFirst());
            c.close();
        }
    }

    @Test
    public void upgradeImportsTheJournalsOfTheArchiveInTheDataFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // The archive has to exist under this name in the data folder before the manager opens the
        // old database.
        SQLiteDatabase archive = SQLiteDatabase.openOrCreateDatabase(AppPaths.getInstance(app).getDataDir() + "/users_article", null);
        archive.execSQL("CREATE TABLE ZJOURNAL (Z_PK INTEGER PRIMARY KEY, ZIDSHARE INTEGER, ZTRIPJOURNALPRIVACY INTEGER,"
                + " ZIDLOCAL VARCHAR, ZNAME VARCHAR, ZUSERID INTEGER, ZCREATEDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP)");
        archive.execSQL("INSERT INTO ZJOURNAL VALUES (1, 7, 2, 'journal-1', 'Patagonia', 3, 1500000000000, 1500000000000)");
        // Closing writes the row to the file before the manager opens it.
        archive.close();
        // the guide database as version 98 of the app left it, opened by a manager of its own
        app.deleteDatabase(AppPaths.getSchemaDbName(app));
        // Deleting any earlier file first means the manager finds this empty database with its
        // version set to 98.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(AppPaths.getSchemaDbName(app)), null);
        old.setVersion(98);
        old.close();
        // callConstructor reaches the Context constructor by reflection, so a new manager opens
        // the file rather than an instance made earlier in the run.
        DatabaseManager manager = ReflectionHelpers.callConstructor(DatabaseManager.class, ClassParameter.from(Context.class, app));
        Cursor c = manager.rawQuery("SELECT ZNAME FROM ZJOURNAL", null);
        assertTrue(c.moveToFirst());
        // The journal name shows that the row came from the archive, because the old database was
        // created with no tables.
        assertEquals("Patagonia", c.getString(0));
        c.close();
    }
}
