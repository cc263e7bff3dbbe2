/*
 * Tests the shared TripDao's transaction calls and a separate SqlDatabase, counting rows of a
 * scratch ZTEST table that is emptied before each test. Each shared-dao test calls
 * beginTransaction right before counting, and the count shows whether the rows before it were
 * committed or rolled back. The last test runs an ordinary begin, mark successful and end cycle on
 * a database of its own, then checks what its methods do after close.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Transactions of the shared dao: the import store's open/endTransaction and the sync code's close/beginTransaction pairs. */
@RunWith(RobolectricTestRunner.class)
public class BaseDaoTransactionTest {

    private BaseDao dao;

    @Before
    public void setUp() {
        dao = TripDao.getInstance(RuntimeEnvironment.getApplication());
        // The table may already exist in the dao's database, so it is created only if missing and
        // then emptied so that each count starts at zero.
        dao.execSql("CREATE TABLE IF NOT EXISTS ZTEST ( Z_PK INTEGER PRIMARY KEY, ZNAME VARCHAR)");
        dao.execSql("DELETE FROM ZTEST");
    }

    private int count() {
        // The cursor is closed in finally even if moving or reading throws.
        Cursor c = dao.rawQuery("SELECT count(*) FROM ZTEST", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void openThenEndTransactionCommits() {
        dao.open();
        // a second open joins the running transaction instead of nesting one
        dao.open();
        dao.execSql("INSERT INTO ZTEST (ZNAME) VALUES ('a')");
        dao.endTransaction();
        // nothing is left open: a rollback now cannot undo the row
        dao.beginTransaction();
        // One row means the insert made while two opens were active was committed.
        assertEquals(1, count());
    }

    @Test
    public void closeStartsAndBeginTransactionEndsWithoutSuccessRollsBack() {
        // Row 'b' is written inside the transaction that close starts.
        dao.close();
        dao.execSql("INSERT INTO ZTEST (ZNAME) VALUES ('b')");
        dao.beginTransaction();
        // Ended without setTransactionSuccessful, that transaction is rolled back, so 'b' is gone.
        assertEquals(0, count());

        dao.close();
        dao.execSql("INSERT INTO ZTEST (ZNAME) VALUES ('c')");
        dao.setTransactionSuccessful();
        // Marked successful, the same pairing commits, so only 'c' remains and the count is 1.
        dao.beginTransaction();
        assertEquals(1, count());
    }

    @Test
    public void separateDatabaseCommitsAtEndTransactionAndClosesAtClose() {
        // A database of its own, named "separate_test" at version 1, apart from the shared dao.
        SqlDatabase db = new SqlDatabase(RuntimeEnvironment.getApplication(), "separate_test", 1);
        db.execSql("CREATE TABLE ZTEST ( Z_PK INTEGER PRIMARY KEY, ZNAME VARCHAR)", null);
        db.beginTransaction();
        db.execSql("INSERT INTO ZTEST (ZNAME) VALUES ('d')", null);
        db.setTransactionSuccessful();
        db.endTransaction();
        // the transaction is over and the database still open
        Cursor c = db.rawQuery("SELECT count(*) FROM ZTEST", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        db.close();
        // After close, compileStatement must return null rather than throw.
        assertNull(db.compileStatement("SELECT 1"));
    }
}
