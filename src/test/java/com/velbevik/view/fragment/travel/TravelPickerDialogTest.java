/*
 * Checks how TravelPickerDialog.loadItems parses the KY_DATA argument. Entries are split on "_#_",
 * and fields within an entry on "---###---". An entry needs exactly four fields: key, title, id
 * and picture. Entries keep their order, and later duplicates are dropped, by key or, for
 * ghost_city, by id.
 */
package com.velbevik.view.fragment.travel;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The travel picker lists the packed "_#_" entries of a trip, once each. */
@RunWith(RobolectricTestRunner.class)
public class TravelPickerDialogTest {

    /**
     * Builds a dialog with only the packed string as its argument and calls loadItems on it
     * directly, with no fragment manager involved.
     */
    private static ArrayList<TravelPickerDialog.TravelEntry> entries(String packed) {
        TravelPickerDialog dialog = new TravelPickerDialog();
        Bundle args = new Bundle();
        args.putString("KY_DATA", packed);
        dialog.setArguments(args);
        return dialog.loadItems();
    }

    @Test
    public void keepsFourPartEntriesOnceEachByKey() {
        ArrayList<TravelPickerDialog.TravelEntry> list = entries("rome---###---Rome---###---3---###---r.jpg"
                + "_#_broken---###---x"
                + "_#_ROME---###---Rome again---###---4---###---r2.jpg"
                + "_#_paris---###---Paris---###---n/a---###---p.jpg");
        // Of the four entries, "broken" has only two fields and is dropped, and "ROME" repeats
        // "rome" with only the case changed, so the key comparison ignores case and the first
        // entry wins.
        assertEquals(2, list.size());
        assertEquals("rome", list.get(0).key);
        assertEquals(3, list.get(0).id);
        assertEquals("paris", list.get(1).key);
        // The non-numeric id "n/a" is kept as -1 rather than dropping the entry.
        assertEquals(-1, list.get(1).id);
    }

    @Test
    public void ghostCitiesAreToldApartByTheirId() {
        ArrayList<TravelPickerDialog.TravelEntry> list = entries("ghost_city---###---A---###---1---###---a"
                + "_#_ghost_city---###---B---###---2---###---b"
                + "_#_ghost_city---###---C---###---2---###---c");
        // All three entries share the key ghost_city, so they are told apart by id: A (1) and B
        // (2) stay, and C repeats id 2 and is dropped.
        assertEquals(2, list.size());
        assertEquals("A", list.get(0).title);
        assertEquals("B", list.get(1).title);
    }
}
