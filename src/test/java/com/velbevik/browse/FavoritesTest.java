/*
 * Checks favourites from a place's page. The FAVORITES button toggles a place into and out of the
 * favourites list, and the list's subject filter can hide a subject and bring it back with All.
 * Favourites are kept in the app's data, not on the screen, so each case removes what it added
 * before closing, and the other case starts with an empty list.
 */
package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velbevik.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A place kept as a favourite shows in the favourites list, and leaves it when removed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FavoritesTest {

    @Test
    public void favouriteShowsInTheListAndLeavesIt() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        // none yet: the list says so
        assertTrue(Screen.tap(driver, "Favorites"));
        // noFavLL is the empty-state panel, visible while there are no favourites.
        assertEquals(View.VISIBLE, driver.find("noFavLL").getVisibility());
        driver.back();

        assertTrue(Screen.tap(driver, "Museums"));
        assertTrue(Screen.tap(driver, "Museo de Bellas Artes"));
        // The same button adds the place here and removes it later. The two back presses return to
        // home, so the favourites list is opened fresh and rebuilt.
        assertTrue(Screen.tap(driver, "FAVORITES"));
        driver.back();
        driver.back();
        assertTrue(Screen.tap(driver, "Favorites"));
        assertEquals("[Museo de Bellas Artes]", BrowseTest.names(driver).toString());

        // removed on its page, it is no longer in the list
        assertTrue(Screen.tap(driver, "Museo de Bellas Artes"));
        assertTrue(Screen.tap(driver, "FAVORITES"));
        driver.back();
        driver.back();
        assertTrue(Screen.tap(driver, "Favorites"));
        // A count of zero together with the empty-state text shows that the list was rebuilt
        // without the place.
        assertEquals(0, BrowseTest.names(driver).size());
        assertNotNull(Screen.await(driver, "No favorites yet"));
        driver.close();
    }

    @Test
    public void allAfterTakingOffASubjectShowsItAgain() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        assertTrue(Screen.tap(driver, "Museums"));
        assertTrue(Screen.tap(driver, "Museo de Bellas Artes"));
        assertTrue(Screen.tap(driver, "FAVORITES"));
        driver.back();
        driver.back();
        assertTrue(Screen.tap(driver, "Favorites"));
        // displayBtnLL opens the rows of the subject filter.
        assertTrue(Screen.tap(driver, "displayBtnLL"));
        // the one subject taken off, then "All": it is shown again
        assertTrue(Screen.tap(driver, "Museums"));
        // an unpicked row hides its mark
        assertNull(driver.find("checkVisiteIV"));
        assertTrue(Screen.tap(driver, "All"));
        // After All, the museums row is picked again and its mark shows with the text ON.
        assertTrue(Screen.shows(driver, "checkVisiteIV", "ON"));
        // the favourite is taken off again: the other case starts with none
        driver.back();
        // Tapping the place and then FAVORITES removes the favourite, so no favourite carries
        // over.
        assertTrue(Screen.tap(driver, "Museo de Bellas Artes"));
        assertTrue(Screen.tap(driver, "FAVORITES"));
        driver.close();
    }
}
