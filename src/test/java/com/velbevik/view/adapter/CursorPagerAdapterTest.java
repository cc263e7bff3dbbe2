/*
 * Gives an anonymous CursorPagerAdapter a two-row MatrixCursor: newView makes a TextView and
 * bindView fills it from column 1. The test then makes the calls a ViewPager would: count,
 * instantiating page 1, the view/object check, destroying that page, and closing the adapter.
 * Closing must close the cursor and drop the count to zero.
 */
package com.velbevik.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trip map's day gallery pages through the day's visits as views made from cursor rows. */
@RunWith(RobolectricTestRunner.class)
public class CursorPagerAdapterTest {

    @Test
    public void viewPagesAreMadeFromTheirRowAndClosingClosesTheCursor() {
        // Column 0 is "_id", so the column 1 read in bindView is the place name.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "ZA_ZNAME"});
        cursor.addRow(new Object[] {1, "Teatro Colon"});
        cursor.addRow(new Object[] {2, "Plaza de Mayo"});
        CursorPagerAdapter adapter = new CursorPagerAdapter(cursor) {
            @Override
            public View newView(Cursor c, ViewGroup parent) {
                return new TextView(parent.getContext());
            }

            @Override
            public void bindView(View view, Cursor c) {
                ((TextView) view).setText(c.getString(1));
            }
        };
        FrameLayout container = new FrameLayout(RuntimeEnvironment.application);

        assertEquals(2, adapter.getCount());
        // Position 1 is the second row, so its text shows the adapter moved the cursor to that row
        // before binding.
        Object page = adapter.instantiateItem(container, 1);
        assertEquals("Plaza de Mayo", ((TextView) page).getText().toString());
        // instantiateItem adds the view to the container itself and returns that same view as the
        // page object.
        assertSame(page, container.getChildAt(0));
        assertTrue(adapter.isViewFromObject((View) page, page));

        adapter.destroyItem(container, 1, page);
        assertEquals(0, container.getChildCount());

        // After close the adapter reports 0 pages instead of reading the closed cursor.
        adapter.close();
        assertTrue(cursor.isClosed());
        assertEquals(0, adapter.getCount());
    }
}
