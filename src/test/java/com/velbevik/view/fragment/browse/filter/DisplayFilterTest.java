package com.velbevik.view.fragment.browse.filter;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The display filters toggle a tag or category and have the list behind them reload. */
@RunWith(RobolectricTestRunner.class)
public class DisplayFilterTest {

    private FilterHostActivity host;
    private BaseDao dao;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FilterHostActivity.class).setup().get();
        dao = TripDao.getInstance(host);
        dao.execSql("CREATE TABLE IF NOT EXISTS ztag (zidmtrip INTEGER, zname TEXT, ZISSELECTED INTEGER)");
        dao.execSql("DELETE FROM ztag");
        dao.execSql("INSERT INTO ztag (zidmtrip, zname, ZISSELECTED) VALUES (7, 'Museums', 0)");
        dao.execSql("INSERT INTO ztag (zidmtrip, zname, ZISSELECTED) VALUES (8, 'Parks', 0)");
    }

    private <T extends DisplayModeDialog> T show(T dialog) {
        dialog.show(host.getSupportFragmentManager(), "filter");
        host.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    private int selectedFlag(int tagId) {
        Cursor c = dao.rawQuery("SELECT ZISSELECTED FROM ztag WHERE zidmtrip=?", new String[]{String.valueOf(tagId)});
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void tagFilterTogglesTheStoredFlagAndReloads() {
        TagFilterFragment filter = show(new TagFilterFragment());

        filter.onSelectionChanged(new TagItem("Museums", 7, false));
        assertEquals(1, selectedFlag(7));
        assertEquals(0, selectedFlag(8));
        assertEquals(1, host.reloads);

        filter.onSelectionChanged(new TagItem("Museums", 7, true));
        assertEquals(0, selectedFlag(7));
        assertEquals(2, host.reloads);
    }

    @Test
    public void tagFilterStoresTheRangeOfARangeRow() {
        TagFilterFragment filter = show(new TagFilterFragment());

        filter.onRangeChanged(new TagItem("Floors", -100, false), 2, 5);

        assertEquals(2L, com.velbevik.tools.AppPreferences.getInstance(host).getLong("CURR_MIN_NOF", -1L));
        assertEquals(5L, com.velbevik.tools.AppPreferences.getInstance(host).getLong("CURR_MAX_NOF", -1L));
        assertEquals(1, host.reloads);
    }

    @Test
    public void categoryListHandsTheTappedCategoryToTheList() {
        DisplayModeDialog dialog = show(new DisplayModeDialog());

        dialog.onSelectionChanged(new TagItem("Parks", 12, false));

        assertEquals(Collections.singletonList(12), host.toggled);
        assertEquals(1, host.reloads);
        dialog.onSelectionChanged(null);
        assertEquals(Arrays.asList(12), host.toggled);
    }
}
