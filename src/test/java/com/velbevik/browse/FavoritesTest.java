package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 6: a place kept as a favourite shows in the favourites list, and leaves it when removed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FavoritesTest {

    @Test
    public void favouriteShowsInTheListAndLeavesIt() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        // none yet: the list says so
        assertTrue(driver.click("Favorites"));
        assertEquals(View.VISIBLE, driver.find("noFavLL").getVisibility());
        driver.back();

        assertTrue(driver.click("Museums"));
        assertTrue(driver.click("Museo de Bellas Artes"));
        assertTrue(driver.click("FAVORITES"));
        driver.back();
        driver.back();
        assertTrue(driver.click("Favorites"));
        assertEquals("[Museo de Bellas Artes]", BrowseTest.names(driver).toString());

        // removed on its page, it is no longer in the list
        assertTrue(driver.click("Museo de Bellas Artes"));
        assertTrue(driver.click("FAVORITES"));
        driver.back();
        driver.back();
        assertTrue(driver.click("Favorites"));
        assertEquals(0, BrowseTest.names(driver).size());
        assertNotNull(driver.find("No favorites yet"));
        driver.close();
    }
}
