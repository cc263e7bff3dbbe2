/*
 * Sets a device location and a gallery picture colour, opens the journal from the home screen, and
 * adds entries through the "•••" menu with the add helper: a blank note, a note, a picture and a
 * check-in. The entries helper reads ZJOURNALENTRY directly in time order, so the test checks what
 * was stored and not only what the list shows. The map check walks every ItemListOverlay item for
 * its coordinates and its model GeoPoint description.
 */
package com.velbevik.view.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.AppNavigator;
import com.velbevik.AppSession;
import com.velbevik.dao.TripDao;
import com.velbevik.osm.views.overlay.DrawableItemOverlay;
import com.velbevik.osm.views.overlay.ItemListOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.core.model.GeoPoint;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The travel journal keeps a note, a picture from the gallery and a check-in at a place,
 * shows them in the day's list and counts them on its map; a blank note is not kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TravelJournalTest {

    @Test
    public void notePictureAndCheckInAreKeptAndShownButABlankNoteIsNot() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.setLocation(-34.6037, -58.3816);
        driver.usePicture(Color.rgb(200, 120, 40));
        driver.launch();
        Activity home = AppSession.startToHome(driver, System.out);
        // the guide's screens have no way into the journal (its tab is left out of this build)
        AppNavigator.openJournal(home, false);
        assertNotNull(driver.waitFor(GuideTripJournalActivity.class, 10000));

        add(driver, "Write a note");
        driver.click("saveBtn");
        // Saving an empty note must leave the table without a row.
        assertTrue(entries(driver).isEmpty());

        add(driver, "Write a note");
        driver.type("noteET", "Dinner at the market");
        driver.click("saveBtn");
        assertNotNull(driver.find("Dinner at the market"));

        // the first tap asks for the storage, the second opens the gallery
        add(driver, "Import a picture");
        add(driver, "Import a picture");
        // A non-null drawable shows that the imported picture was loaded into the entry.
        assertNotNull(((ImageView) driver.find("pictureIV")).getDrawable());

        add(driver, "Check In");
        driver.click("Museums");
        driver.click("Casa Rosada");
        driver.type("noteET", "Changing of the guard");
        driver.click("saveBtn");
        assertNotNull(driver.waitFor(GuideTripJournalActivity.class, 10000));
        // A check-in's text is the place name, a line break, then the note.
        assertEquals("Casa Rosada\nChanging of the guard", ((TextView) driver.find("Changing of the guard")).getText().toString());

        // Each row reads "type text place-id". The picture's text is empty, which gives two
        // spaces. Plain notes store -1 as the place id, while the check-in stores 104 and is kept
        // as type "note".
        assertEquals("[note Dinner at the market -1, picture  -1, note Changing of the guard 104]", entries(driver).toString());

        // the map holds the day's entries, the check-in at its place
        driver.click("mapBtn");
        MapView map = (MapView) ((ViewGroup) driver.find("mapContentView")).getChildAt(0);
        List<String> markers = new ArrayList<>();
        List<String> symbols = new ArrayList<>();
        // Only ItemListOverlay layers are read; any other overlay on the map is skipped.
        for (Object overlay : map.getOverlays()) {
            if (overlay instanceof ItemListOverlay) {
                for (Object item : ((ItemListOverlay<?>) overlay).getItems()) {
                    GeoPoint at = ((DrawableItemOverlay<?>) item).getItem();
                    markers.add(at.getLatitude() + "," + at.getLongitude());
                    // The cast to the app's own GeoPoint reaches description, which holds the
                    // marker's symbol. A plain mapsforge GeoPoint item would throw
                    // ClassCastException here.
                    symbols.add(String.valueOf(((com.velbevik.model.GeoPoint) at).description));
                }
            }
        }
        // Three markers means one for each of the three entries: two notes and the picture.
        assertEquals(3, markers.size());
        // The check-in's marker sits at the place's coordinates, -34.6081,-58.3703, not at the
        // device location -34.6037,-58.3816 set at the start.
        assertTrue(markers.toString(), markers.contains("-34.6081,-58.3703"));
        // each marker shows its entry's symbol: the notes' and the picture's
        Collections.sort(symbols);
        assertEquals("[!, Y, Y]", symbols.toString());
        driver.close();
    }

    private static void add(AppDriver driver, String what) {
        driver.click("•••");
        driver.click(what);
    }

    private static List<String> entries(AppDriver driver) {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor even if a read throws. Ordering by ZTIME returns
        // the rows in the order the entries were made.
        try (Cursor c = TripDao.getInstance(driver.app()).rawQuery(
                "select ZTYPE, ZTEXT, ZPOIIDMTRIP from ZJOURNALENTRY order by ZTIME", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
            }
        }
        return rows;
    }
}
