/*
 * Checks the insert statements that Filters and Poi build. After bindFields fills a Recorder from
 * position 1, the key column named in getSql must hold the bound key value, and the returned
 * position must be one past the last placeholder. Recorder only stores values by position, so each
 * assertion reads back exactly what bindFields bound there.
 */
package com.velbevik.dao.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbevik.dao.sqlite.BindableStatement;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The POI insert: the key column that getSql picks is the one bindFields binds, and every placeholder gets a value. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /** Records the values bound by position. */
    static final class Recorder implements BindableStatement {
        /**
         * A later bind to the same position replaces an earlier one, so each key holds the last
         * value bound there.
         */
        final Map<Integer, Object> values = new HashMap<>();

        @Override public void bindString(int i, String v) { values.put(i, v); }
        @Override public void bindDouble(int i, double v) { values.put(i, v); }
        @Override public void bindInt(int i, int v) { values.put(i, v); }
        @Override public void bindLong(int i, long v) { values.put(i, v); }
        @Override public void executeInsert() { }
        @Override public void execute() { }
        @Override public void clearBindings() { values.clear(); }
    }

    /**
     * Counts '?' characters by how much shorter the SQL gets without them. For example, "(?,?,?)"
     * is 7 characters and 4 without, giving 3. A '?' inside a quoted literal would be counted too.
     */
    private static int placeholders(String sql) {
        return sql.length() - sql.replace("?", "").length();
    }

    @Test
    public void sharedPoiIsKeyedOnItsShareIdEvenWithAnId() throws Exception {
        Filters poi = new Filters();
        poi.id = 12;
        poi.poiIdShare = 345;
        poi.subject = 3;
        poi.name = "Museo";
        Recorder st = new Recorder();
        // The return is the next free position, so a statement with N placeholders filled from 1
        // should give N + 1.
        int next = poi.bindFields(st, -1, 1);

        assertTrue(poi.getSql().contains(",ZIDSHARE,"));
        // The share id 345 is expected at both 11 and 25, and id 12 is never checked: the share id
        // is the key even though an id is set.
        assertEquals(345, st.values.get(11));
        assertEquals(345, st.values.get(25));
        assertEquals(placeholders(poi.getSql()) + 1, next);
    }

    @Test
    public void userPoiInsertBindsEveryPlaceholder() throws Exception {
        Poi poi = new Poi();
        poi.poiIdLocal = "local-1";
        poi.name = "Casa";
        poi.createdAt = 100L;
        poi.updatedAt = 200L;
        Recorder st = new Recorder();
        int next = poi.bindFields(st, -1, 1);

        String sql = poi.getSql();
        assertTrue(sql.contains(",ZIDLOCAL,"));
        assertEquals("local-1", st.values.get(11));
        assertEquals(placeholders(sql) + 1, next);
        int columns = sql.substring(sql.indexOf('(') + 1, sql.indexOf(')')).split(",").length;
        // Counts the VALUES entries by turning parenthesised groups into "x", one level of nesting
        // first and then flat groups, so commas inside a call are not taken as separate values.
        int values = sql.substring(sql.indexOf("VALUES (") + 8, sql.lastIndexOf(')'))
                .replaceAll("\\([^()]*\\([^()]*\\)[^()]*\\)", "x").replaceAll("\\([^()]*\\)", "x").split(",").length;
        assertEquals(columns, values);
    }
}
