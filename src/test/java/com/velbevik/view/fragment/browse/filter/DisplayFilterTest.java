/*
 * Hosts each filter dialog in FilterHostActivity, which counts reloads and records toggled
 * categories and the chosen city, and checks the rows the dialogs write through TripDao or
 * AppPreferences. setUp recreates a ztag table holding two unselected tags, 7 and 8, before every
 * test. Tests that need other tables create them with CREATE TABLE IF NOT EXISTS and clear them,
 * so rows from an earlier test do not leak in. Dialogs shown through the fragment manager have
 * their pending transactions executed, so they are attached before their callbacks are called
 * directly.
 */
package com.velbevik.view.fragment.browse.filter;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/**
 * The display filters store a tag or category flag, or have the list toggle them, and reload it;
 * the city and date lists hand the list what it filters by.
 */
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

    /**
     * Executing the pending transactions attaches the dialog to the host at once, so the test can
     * call its callbacks right after.
     */
    private <T extends DisplayModeDialog> T show(T dialog) {
        dialog.show(host.getSupportFragmentManager(), "filter");
        host.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    private int selectedFlag(int tagId) {
        // The schema's columns carry no type, so the id is compared as the number it was stored as.
        Cursor c = dao.rawQuery("SELECT ZISSELECTED FROM ztag WHERE zidmtrip=" + tagId, null);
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

        // An item marked unselected is stored as selected (1), and only its own row changes; each
        // change counts one reload.
        filter.onSelectionChanged(new TagItem("Museums", 7, false));
        assertEquals(1, selectedFlag(7));
        assertEquals(0, selectedFlag(8));
        assertEquals(1, host.reloads);

        // The same tag passed as selected flips the flag back to 0.
        filter.onSelectionChanged(new TagItem("Museums", 7, true));
        assertEquals(0, selectedFlag(7));
        assertEquals(2, host.reloads);
    }

    @Test
    public void tagFilterStoresTheRangeOfARangeRow() {
        TagFilterFragment filter = show(new TagFilterFragment());

        // The row with id -100 is handled as a range row: its bounds 2 and 5 go to the
        // CURR_MIN_NOF and CURR_MAX_NOF preferences, not to ztag.
        filter.onRangeChanged(new TagItem("Floors", -100, false), 2, 5);

        assertEquals(2L, com.velbevik.tools.AppPreferences.getInstance(host).getLong("CURR_MIN_NOF", -1L));
        assertEquals(5L, com.velbevik.tools.AppPreferences.getInstance(host).getLong("CURR_MAX_NOF", -1L));
        assertEquals(1, host.reloads);
    }

    @Test
    public void categoryListStoresTheTappedCategoryAndDisplayAllGoesToTheList() {
        dao.execSql("CREATE TABLE IF NOT EXISTS zcategory (zidmtrip INTEGER, zsubject INTEGER, ZISSELECTED INTEGER)");
        dao.execSql("DELETE FROM zcategory");
        dao.execSql("INSERT INTO zcategory (zidmtrip, zsubject, ZISSELECTED) VALUES (12, 3, 1)");
        // Shows the dialog for subject 3, then looks it up by the tag the static show uses, which
        // is its class name.
        DisplayModeDialog.show(host.getSupportFragmentManager(), 3, "", false, false);
        host.getSupportFragmentManager().executePendingTransactions();
        DisplayModeDialog dialog = (DisplayModeDialog) host.getSupportFragmentManager()
                .findFragmentByTag(DisplayModeDialog.class.toString());

        // Category 12 starts selected; an item passed as selected clears it to 0 and reloads,
        // without reporting a toggle to the host.
        dialog.onSelectionChanged(new TagItem("Parks", 12, true));
        Cursor c = dao.rawQuery("SELECT ZISSELECTED FROM zcategory WHERE zidmtrip=12", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        assertEquals(1, host.reloads);
        assertEquals(Collections.<Integer>emptyList(), host.toggled);

        // A host click reports the dialog's subject, 3, to onPhotoSourceSelected and reloads a
        // second time.
        DisplayModeDialog.onHostClicked(dialog);
        assertEquals(Arrays.asList(3), host.toggled);
        assertEquals(2, host.reloads);
    }

    @Test
    public void cityListReportsTheRawKeyOfTheOthersRow() throws Exception {
        // Builds the smallest chain the city list reads: a selected guide 90, city 91 in it, and
        // one active, unhidden place in city 91 under subject 97, whose municipality is 'none'.
        dao.execSql("CREATE TABLE IF NOT EXISTS zguide (zidmtrip INTEGER, zisselected INTEGER)");
        dao.execSql("CREATE TABLE IF NOT EXISTS zcity (zidmtrip INTEGER, zguide INTEGER)");
        dao.execSql("CREATE TABLE IF NOT EXISTS zsubject (zidmtrip INTEGER)");
        dao.execSql("CREATE TABLE IF NOT EXISTS zpoi (zcity INTEGER, zsubject INTEGER, zmunicipality TEXT, ZISACTIVE INTEGER, ZHIDDEN INTEGER)");
        dao.execSql("INSERT INTO zguide (zidmtrip, zisselected) VALUES (90, 1)");
        dao.execSql("INSERT INTO zcity (zidmtrip, zguide) VALUES (91, 90)");
        dao.execSql("INSERT INTO zpoi (zcity, zsubject, zmunicipality, ZISACTIVE, ZHIDDEN) VALUES (91, 97, 'none', 1, 0)");
        CityListFragment list = new CityListFragment();
        Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", 97);
        list.setArguments(args);
        list.show(host.getSupportFragmentManager(), "city");
        host.getSupportFragmentManager().executePendingTransactions();
        ListView rows = (ListView) list.getView().findViewById(ar.gob.buenosaires.baturismo.R.id.listView);
        // Waits up to 50 rounds of 100 ms, about five seconds, idling the main looper each round
        // so the list's load can post its rows. It stops once the adapter has at least the two
        // rows the click below needs.
        for (int i = 0; i < 50 && (rows.getAdapter() == null || rows.getAdapter().getCount() < 2); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // the second row, after "All cities", is the place without a municipality, shown as "Others"
        list.onItemClick(rows, null, 1, 1);
        assertEquals("none", host.city);
    }

    /** The date list over one "by date" sort row, as a guide whose subject sorts by date has it. */
    public static class ByDateList extends DateListFragment {
        @Override
        protected Cursor loadCursor() {
            MatrixCursor c = new MatrixCursor(new String[] {"count", "label", "type", "ZSORTKEYCONFITEM_ZASCEND"});
            c.addRow(new Object[] {4, "Date", "ac_date", 1});
            return c;
        }
    }

    @Test
    public void dateListMonthsRunToTheirLastDay() throws Exception {
        ByDateList list = new ByDateList();
        list.show(host.getSupportFragmentManager(), "dates");
        host.getSupportFragmentManager().executePendingTransactions();
        ListView rows = (ListView) list.getView().findViewById(ar.gob.buenosaires.baturismo.R.id.listView);
        for (int i = 0; i < 50 && rows.getAdapter() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // next month's row ends on its last day
        DateListFragment.DateItem next = (DateListFragment.DateItem) rows.getAdapter().getItem(1);
        Calendar end = Calendar.getInstance();
        end.setTime(next.endDate);
        // getActualMaximum gives the month's day count, for example 30 for April or 29 for a leap
        // February, so the end date must fall on that day.
        assertEquals(end.getActualMaximum(Calendar.DATE), end.get(Calendar.DATE));
    }
}
