/*
 * Checks BrowserActions.bindTextColumns against one-row cursors. It shows the preferred of two
 * columns and falls back to the other when the preferred one is blank. It hides the view and
 * returns false when neither column has text, when the cursor is null, or when the view is null.
 */
package com.velbevik.view.fragment.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A browse row shows the municipality or the city area, whichever it prefers and has. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActionsTest {

    /**
     * Builds a cursor with the municipality at column 0 and the city area at column 1, already
     * moved onto its only row, matching the indexes the tests pass.
     */
    private static MatrixCursor row(String municipality, String cityArea) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"ZA_ZMUNICIPALITY", "ZCITYAREA_ZNAME"});
        cursor.addRow(new Object[]{municipality, cityArea});
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void preferredColumnWinsAndTheOtherFillsIn() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());

        assertTrue(BrowserActions.bindTextColumns(text, true, row("Palermo", "North"), 0, 1));
        assertEquals("Palermo", text.getText().toString());
        assertTrue(BrowserActions.bindTextColumns(text, false, row("Palermo", "North"), 0, 1));
        assertEquals("North", text.getText().toString());
        // A single space counts as blank, so the city area fills in.
        assertTrue(BrowserActions.bindTextColumns(text, true, row(" ", "North"), 0, 1));
        assertEquals("North", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void blankOrMissingRowHidesTheText() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());

        assertFalse(BrowserActions.bindTextColumns(text, true, row("", null), 0, 1));
        assertEquals(View.GONE, text.getVisibility());
        // Made visible again so the null-cursor call is seen to hide it by itself.
        text.setVisibility(View.VISIBLE);
        assertFalse(BrowserActions.bindTextColumns(text, false, null, 0, 1));
        assertEquals(View.GONE, text.getVisibility());
        assertFalse(BrowserActions.bindTextColumns(null, true, row("Palermo", "North"), 0, 1));
    }
}
