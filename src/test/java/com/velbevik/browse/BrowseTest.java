package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.browse.GuideBrowserListPassTourActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: a subject's list from the home screen, its sort and tag filter, and the tour lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseTest {

    /** The names in the front list, in the list's order. */
    static List<String> names(AppDriver driver) {
        List<String> names = new ArrayList<>();
        collect(driver.find("recyclerViewList"), names);
        return names;
    }

    private static void collect(View v, List<String> names) {
        if (v instanceof TextView && v.getId() == R.id.poiTitleTV) {
            names.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), names);
            }
        }
    }

    @Test
    public void subjectListSortsFiltersByTagAndOffersItsPassTour() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);

        assertTrue(driver.click("Museums"));
        assertNotNull(driver.waitFor(GuideBrowserListActivity.class, 10000));
        assertEquals(4, names(driver).size());
        // sorted by price, dearest first: Latinoamericano, then Bellas Artes and Histórico, Casa Rosada
        assertTrue(driver.click("sortBtn"));
        assertTrue(driver.click("Price"));
        assertEquals("Price", ((TextView) driver.find("textSortBtnTV")).getText().toString());
        List<String> byPrice = names(driver);
        assertEquals("Museo de Arte Latinoamericano", byPrice.get(0));
        assertEquals("Casa Rosada", byPrice.get(3));
        // the pass tour of the museums opens the tour list that visits them
        assertTrue(driver.click("tour_container_id"));
        assertNotNull(driver.waitFor(GuideBrowserListPassTourActivity.class, 10000));
        assertEquals("[Paseo por San Telmo]", names(driver).toString());
        // back to the museums, and home
        driver.back();
        driver.back();

        // the tours: one tag chosen shows one tour, a second tag adds the outdoor ones
        assertTrue(driver.click("Tours"));
        assertEquals("[Paseo por San Telmo]", names(driver).toString());
        assertTrue(driver.click("Display"));
        assertTrue(driver.click("Outdoor"));
        driver.back();
        assertEquals(3, names(driver).size());

        // a search in the list for a name that no place has leaves the list empty
        assertTrue(driver.click("searchBtn"));
        assertTrue(driver.type("searchEditText", "zzz"));
        assertEquals(0, names(driver).size());
        driver.close();
    }
}
