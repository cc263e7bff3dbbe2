/*
 * Builds minimal ZPOI and ZPOIRELATION tables in the app database and asks PoiQueries.hasItems
 * whether a POI has related items. POI 501 is active and shown, 502 is hidden and 503 is inactive.
 * 501 relates to 100, and both of the others relate to 200.
 */
package com.velbevik.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A detail list has items when an active, visible POI is related to its POI. */
@RunWith(RobolectricTestRunner.class)
public class PoiQueriesTest {

    private BaseDao dao;

    @Before
    public void setUp() {
        dao = TripDao.getInstance(RuntimeEnvironment.getApplication());
        // IF NOT EXISTS plus the DELETEs keep setUp repeatable whether or not the tables were
        // already there.
        dao.execSql("CREATE TABLE IF NOT EXISTS ZPOIRELATION (ZFROMPOI INTEGER, ZTOPOI INTEGER)");
        dao.execSql("CREATE TABLE IF NOT EXISTS ZPOI (Z_PK INTEGER PRIMARY KEY, ZIDMTRIP INTEGER, ZISACTIVE INTEGER, ZHIDDEN INTEGER)");
        dao.execSql("DELETE FROM ZPOIRELATION");
        dao.execSql("DELETE FROM ZPOI");
        dao.execSql("INSERT INTO ZPOI (ZIDMTRIP, ZISACTIVE, ZHIDDEN) VALUES (501, 1, 0)");
        dao.execSql("INSERT INTO ZPOI (ZIDMTRIP, ZISACTIVE, ZHIDDEN) VALUES (502, 1, 1)");
        dao.execSql("INSERT INTO ZPOI (ZIDMTRIP, ZISACTIVE, ZHIDDEN) VALUES (503, 0, 0)");
        // Relations refer to POIs by their ZIDMTRIP values, not by Z_PK, which here are just 1 to
        // 3.
        dao.execSql("INSERT INTO ZPOIRELATION (ZFROMPOI, ZTOPOI) VALUES (501, 100)");
        dao.execSql("INSERT INTO ZPOIRELATION (ZFROMPOI, ZTOPOI) VALUES (502, 200)");
        dao.execSql("INSERT INTO ZPOIRELATION (ZFROMPOI, ZTOPOI) VALUES (503, 200)");
    }

    @Test
    public void relatedPoisCountOnlyWhenActiveAndVisible() {
        // Only 100 is reached from an active, shown POI. 200 has two relations, but each source
        // fails a filter, and 300 has none.
        assertTrue(PoiQueries.hasItems(-1, false, 100, dao));
        assertFalse(PoiQueries.hasItems(-1, false, 200, dao));
        assertFalse(PoiQueries.hasItems(-1, false, 300, dao));
    }
}
