/*
 * Runs Trip's static persistence helpers against hand-made ZTRIP and ZVISIT tables, which are
 * emptied before each test, with Trip's cache cleared before and after. getCurrent caches the main
 * trip, so a row changed directly in SQL keeps its old cached value until a Trip method clears the
 * cache. saveAsMain moves the main flag to the trip saved last. The day-count test needs no
 * database.
 */
package com.velbevik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main trip: saving, the cache, the current day and period, and its visits. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    private BaseDao dao;

    @Before
    public void setUp() {
        dao = TripDao.getInstance(RuntimeEnvironment.getApplication());
        // IF NOT EXISTS keeps whatever table is already present, and the DELETEs below make every
        // test start with no rows either way.
        dao.execSql("CREATE TABLE IF NOT EXISTS ZTRIP ( Z_PK INTEGER PRIMARY KEY, ZCURRENTDAYNUMBER INTEGER,"
                + " ZCURRENTPERIOD INTEGER, ZDURATION INTEGER, ZENDONAFTERNOON INTEGER, ZIDSHARE INTEGER,"
                + " ZISACTIVE INTEGER, ZISMAIN INTEGER, ZISTEMPLATE INTEGER default 0, ZLOCKED INTEGER,"
                + " ZUSERID INTEGER, ZGUIDE INTEGER, ZCREATEDAT TIMESTAMP, ZENDDATE TIMESTAMP, ZSHAREDAT TIMESTAMP,"
                + " ZSTARTDATE TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZIDLOCAL VARCHAR, ZNAME VARCHAR, ZWEBPAGE VARCHAR)");
        dao.execSql("CREATE TABLE IF NOT EXISTS ZVISIT ( Z_PK INTEGER PRIMARY KEY, ZDAYNUMBER INTEGER,"
                + " ZORDERINPERIOD INTEGER, ZPOI INTEGER, ZPOIIDLOCAL INTEGER, ZPOIIDSHARE INTEGER,"
                + " ZPERIODTYPE INTEGER, ZTRIP INTEGER, ZUPDATEDAT TIMESTAMP)");
        dao.execSql("DELETE FROM ZTRIP");
        dao.execSql("DELETE FROM ZVISIT");
        // The cache is static, so without this a trip cached by an earlier test could be returned
        // here.
        Trip.clearCache();
    }

    @After
    public void tearDown() {
        Trip.clearCache();
    }

    private static Trip trip(String name) {
        Trip trip = new Trip();
        trip.name = name;
        trip.isActive = true;
        return trip;
    }

    @Test
    public void saveAsMainTakesTheMainFlagAndGetCurrentCachesIt() {
        Trip first = trip("first");
        // The second save takes the main flag, so the current trip is the second one and the first
        // row's ZISMAIN drops to 0.
        assertTrue(Trip.saveAsMain(first, true, dao));
        Trip second = trip("second");
        assertTrue(Trip.saveAsMain(second, true, dao));

        Trip current = Trip.getCurrent(dao);
        assertEquals(second.rowId, current.rowId);
        assertEquals("second", current.name);
        assertFalse(current.hasVisit);
        Cursor c = dao.rawQuery("SELECT ZISMAIN FROM ZTRIP WHERE Z_PK=?", new String[]{String.valueOf(first.rowId)});
        try {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        } finally {
            c.close();
        }

        // the cache holds until cleared; renaming clears it
        dao.execSql("UPDATE ZTRIP SET ZNAME='changed' WHERE Z_PK=" + second.rowId);
        assertEquals("second", Trip.getCurrent(dao).name);
        assertTrue(Trip.renameTrip(dao, "renamed", second.rowId, 0));
        assertEquals("renamed", Trip.getCurrent(dao).name);
    }

    @Test
    public void getCurrentWithoutMainTripIsEmpty() {
        // With no main trip, getCurrent still gives an object, with rowId 0, while
        // loadMainTripWithFlags gives null.
        assertEquals(0, Trip.getCurrent(dao).rowId);
        assertNull(Trip.loadMainTripWithFlags(dao, true, true, false));
    }

    @Test
    public void dayAndPeriodUpdatesReachTheCurrentTrip() {
        Trip main = trip("main");
        Trip.saveAsMain(main, true, dao);
        // A newly saved main trip starts on day 1.
        assertEquals(1, Trip.getCurrent(dao).currentDayNumber);

        assertTrue(Trip.updateDayAndPeriod(3, 2, main.rowId, 0, dao));
        Trip current = Trip.getCurrent(dao);
        assertEquals(3, current.currentDayNumber);
        assertEquals(2, current.currentPeriod);
        // An update aimed at a row id that does not exist reports false.
        assertFalse(Trip.updateDayNumber(dao, 4, main.rowId + 100, 0));
    }

    @Test
    public void swapDayNumbersSwapsTheVisitsOfTwoDays() {
        Trip main = trip("main");
        Trip.saveAsMain(main, true, dao);
        dao.execSql("INSERT INTO ZVISIT (ZDAYNUMBER, ZPOI, ZTRIP) VALUES (1, 10, " + main.rowId + ")");
        dao.execSql("INSERT INTO ZVISIT (ZDAYNUMBER, ZPOI, ZTRIP) VALUES (2, 20, " + main.rowId + ")");
        dao.execSql("INSERT INTO ZVISIT (ZDAYNUMBER, ZPOI, ZTRIP) VALUES (3, 30, " + main.rowId + ")");

        // Swapping days 1 and 2 moves the visit to POI 10 onto day 2 and the one to POI 20 onto
        // day 1. Day 3 is left alone.
        Trip.swapDayNumbers(1, 2, dao);

        assertTrue(Trip.getCurrent(dao).hasVisit);
        assertEquals(2, dayOfPoi(10));
        assertEquals(1, dayOfPoi(20));
        assertEquals(3, dayOfPoi(30));
    }

    private int dayOfPoi(int poi) {
        // rawQuery takes only string arguments, so the POI number is passed as text and cast to an
        // integer in SQL.
        Cursor c = dao.rawQuery("SELECT ZDAYNUMBER FROM ZVISIT WHERE ZPOI=CAST(? AS INTEGER)", new String[]{String.valueOf(poi)});
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void dayCountCountsBothEndsOrFallsBackToTheDuration() {
        Trip trip = new Trip();
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.MARCH, 10, 15, 0, 0);
        trip.setStartDate(cal.getTimeInMillis());
        cal.set(2026, Calendar.MARCH, 12, 9, 0, 0);
        trip.setEndDate(cal.getTimeInMillis());
        // Both ends count: a start at 15:00 and an end at 09:00 two days later span three calendar
        // days, even though only 42 hours pass.
        assertEquals(3.0, trip.getDayCount(), 0.0);
        trip.currentDayNumber = 2;
        cal.setTime(trip.getCurrentDayDate());
        // Day number 2 is the day after the start date.
        assertEquals(11, cal.get(Calendar.DAY_OF_MONTH));

        Trip undated = new Trip();
        // With no dates, the count comes from duration: 36 hours is expected to give 2, so a part
        // day counts as a whole day.
        undated.duration = 36L * 60 * 60 * 1000;
        assertFalse(undated.hasDates());
        assertEquals(2.0, undated.getDayCount(), 0.0);
    }
}
