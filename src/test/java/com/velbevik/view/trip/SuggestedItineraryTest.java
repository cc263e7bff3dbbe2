/*
 * Follows one suggested itinerary from the home tile through the list, onto the trip map and back.
 * It then taps refresh and checks three results: the failed fetch is logged, the refresh spinner
 * is gone, and the stored itinerary is still listed.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;

import com.velbevik.AppDriver;
import com.velbevik.view.SuggestedItineraryActivity;
import com.velbevik.view.map.TripMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The home tile lists the guide's suggested itineraries; a tapped one shows its day and
 * places on the trip map, whose back returns to the list; a refresh fetches them, which needs a
 * hidden key and ends with the app's error, whose report stops the refresh indicator, and the stored
 * one stays listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SuggestedItineraryTest {

    @Test
    public void suggestedItinerariesAreListedAndTheFetchEndsAtItsHiddenKey() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("Suggested itineraries"));
        assertTrue(driver.front() instanceof SuggestedItineraryActivity);
        assertNotNull(driver.find("A day in San Telmo and La Boca"));

        assertTrue(driver.click("A day in San Telmo and La Boca"));
        assertTrue("front: " + driver.front(), driver.front() instanceof TripMapActivity);
        assertNotNull(driver.find("Day 1"));
        assertNotNull(driver.find("Museo Histórico Nacional"));
        // Back from the map must land on the list again, not on the home screen, before refresh is
        // tried.
        driver.back();
        assertTrue("back to the list: " + driver.front(), driver.front() instanceof SuggestedItineraryActivity);

        assertTrue(driver.click("refreshBtn"));
        // The failure is found in Robolectric's captured log: any AppUtils entry whose message is
        // the fetch URL and whose throwable is UnsupportedOperationException sets the flag, and |=
        // keeps it set through the remaining entries.
        boolean fetchFailed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppUtils")) {
            fetchFailed |= "https://guide.example/suggested_itineraries".equals(item.msg)
                    && item.throwable instanceof UnsupportedOperationException;
        }
        assertTrue("the fetch stops at its hidden key", fetchFailed);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) driver.find("swiperefresh");
        // SwipeRefreshLayout draws its spinner in an ImageView child, so no shown ImageView child
        // means the refresh indicator was stopped.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            assertFalse("the refresh indicator stops", refresh.getChildAt(i) instanceof ImageView && refresh.getChildAt(i).isShown());
        }
        assertNotNull("the stored itinerary stays", driver.find("A day in San Telmo and La Boca"));
        driver.close();
    }
}
