package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.browse.GuideBrowserListPassTourActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A subject's list from the home screen, its sort and tag filter, and the tour lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseTest {

    /** The names in the front list, in the list's order: it is scrolled through, and back to its top. */
    static List<String> names(AppDriver driver) {
        List<String> names = new ArrayList<>();
        View list = driver.find("recyclerViewList");
        if (list == null) {
            return names;
        }
        int scrolled = 0;
        for (int page = 0; page < 20; page++) {
            List<String> shown = new ArrayList<>();
            collect(list, shown);
            for (String name : shown) {
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
            if (!list.canScrollVertically(1)) {
                break;
            }
            list.scrollBy(0, list.getHeight() / 2);
            scrolled += list.getHeight() / 2;
        }
        list.scrollBy(0, -scrolled);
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
        Screen.home(driver);

        assertTrue(Screen.tap(driver, "Museums"));
        assertNotNull(driver.waitFor(GuideBrowserListActivity.class, 10000));
        assertTrue(Screen.await(driver, "Casa Rosada") != null && names(driver).containsAll(java.util.Arrays.asList(
                "Museo de Bellas Artes", "Museo Histórico Nacional", "Museo de Arte Latinoamericano", "Casa Rosada")));
        // sorted by price, dearest first: Latinoamericano, then Bellas Artes and Histórico, Casa Rosada
        assertTrue(Screen.tap(driver, "sortBtn"));
        assertTrue(Screen.tap(driver, "Price"));
        assertEquals("Price", ((TextView) driver.find("textSortBtnTV")).getText().toString());
        List<String> byPrice = names(driver);
        assertEquals("Museo de Arte Latinoamericano", byPrice.get(0));
        assertEquals("Casa Rosada", byPrice.get(byPrice.size() - 1));
        // the pass tour of the museums opens the tour list that visits them
        assertTrue(Screen.tap(driver, "tour_container_id"));
        assertNotNull(driver.waitFor(GuideBrowserListPassTourActivity.class, 10000));
        assertNotNull(Screen.await(driver, "Paseo por San Telmo"));
        assertEquals("[Paseo por San Telmo]", names(driver).toString());
        // back to the museums, and home
        driver.back();
        driver.back();

        // the tours: one tag chosen shows one tour, a second tag adds the outdoor ones
        assertTrue(Screen.tap(driver, "Tours"));
        assertNotNull(Screen.await(driver, "Paseo por San Telmo"));
        assertEquals("[Paseo por San Telmo]", names(driver).toString());
        // the tour's page gives its length: three hours
        assertTrue(Screen.tap(driver, "Paseo por San Telmo"));
        assertTrue(Screen.shows(driver, "openingHoursTV", "3 h 00 min"));
        driver.back();
        assertTrue(Screen.tap(driver, "Display"));
        assertTrue(Screen.tap(driver, "Outdoor"));
        driver.back();
        assertTrue(names(driver).containsAll(java.util.Arrays.asList("Paseo por San Telmo", "Tango en La Boca", "Bosques de Palermo en bici")));

        // a search in the list for a name that no place has leaves the list empty
        assertTrue(Screen.tap(driver, "searchBtn"));
        assertTrue(driver.type("searchEditText", "zzz"));
        assertEquals(0, names(driver).size());
        driver.close();
    }

    @Test
    public void dateSortWithNoStoredRangeAndNoTripCoversToday() {
        Date[] range = TravelGuideUtils.getDateRange(-1L, -1L, null);
        Calendar end = Calendar.getInstance();
        end.setTime(range[1]);
        assertTrue(range[0].getTime() <= System.currentTimeMillis());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
    }
}
