/*
 * Walks from the home screen into manual planning of an empty day's Morning and taps On my way,
 * then checks that the tap is refused: TripActivity stays in front and the choice is still open.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velbevik.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The on-my-way choice: nothing is on my way before the day's first visit, so that entry takes no tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnMyWayUnavailableTest {

    @Test
    public void onMyWayCantBePickedForTheFirstPartOfAnEmptyDay() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("My trip"));
        assertTrue(driver.click("manualyAddPlaceLL"));
        assertTrue(driver.click("addPlaceOneByOneLL"));
        assertTrue(driver.click("Morning"));
        assertTrue(driver.click("On my way"));
        // The three checks together show that the choice dialog did not close: TripActivity is in
        // front, and both the On my way entry and the Museums category are still on screen.
        assertTrue(driver.front() instanceof TripActivity);
        assertNotNull("the choice stays open", driver.find("On my way"));
        assertNotNull(driver.find("Museums"));
        driver.close();
    }
}
