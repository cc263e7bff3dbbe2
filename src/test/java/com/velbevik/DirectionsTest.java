/*
 * Checks routing through an AppDriver. routeFromHere opens a restaurant's directions and asks for
 * a route from the GPS position, choosing "My current location" when it is offered. shows then
 * waits for the route's step texts, which may sit on off-screen pager pages, by searching the
 * front window's whole view tree as well as using the driver's find. The test runs the walk,
 * switches to the subway and opens the metro map from More. Finally it moves the device far away,
 * repeats the route request and expects the not-arrived message.
 */
package com.velbevik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.velbevik.view.map.MapViewRoutingActivity;
import com.velbevik.view.settings.TransportMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * From a place's page, directions from the current location: a walk over the guide's
 * streets, then the subway over its lines and stations; the subway map in the More panel. Far from
 * the guide's city, the route is refused until the person arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DirectionsTest {

    /** Whether the front screen holds the text, on any page of its pagers (the steps are worded in the background). */
    private static boolean shows(AppDriver driver, String text) {
        // Up to 20 checks with 500 ms settles in between, about ten seconds, before giving up.
        for (int i = 0; i < 20; i++) {
            if (holds(driver.front().getWindow().getDecorView(), text) || driver.find(text) != null) {
                return true;
            }
            driver.settle(500);
        }
        return false;
    }

    private static boolean holds(android.view.View v, String text) {
        // Only an exact match counts: contentEquals compares the whole CharSequence, so a longer
        // text that contains it does not match.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (holds(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void routeFromHere(AppDriver driver) {
        driver.click("Guide");
        driver.click("Restaurants");
        driver.click("Parrilla Don Julio");
        driver.click("DIRECTIONS");
        // the dialog's GPS button asks for the position; the route starts from it once it is known
        driver.click("centerInUserPosisionIV");
        // The choice is pressed only if the routing screen is not already in front and the choice
        // is on screen.
        if (!(driver.front() instanceof MapViewRoutingActivity) && driver.find("My current location") != null) {
            driver.click("My current location");
        }
    }

    @Test
    public void walkAndSubwayRoutesFromTheCurrentLocationAndTheSubwayMap() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.setLocation(-34.6037, -58.3816);
        driver.launch();
        assertNotNull(AppSession.startToHome(driver, System.out));

        routeFromHere(driver);
        assertTrue("front: " + driver.front(), driver.front() instanceof MapViewRoutingActivity);
        assertNotNull(driver.find("Parrilla Don Julio"));
        // the walk: north along Avenida 9 de Julio
        assertTrue(shows(driver, "Head north on Avenida 9 de Julio"));
        driver.click("subwayBtn");
        assertTrue(shows(driver, "Enter the metro at station 9 de Julio"));
        assertTrue(shows(driver, "Take line D towards Palermo"));

        driver.click("Guide");
        driver.click("More");
        driver.click("Metro Map");
        Activity subwayMap = driver.front();
        assertTrue("front: " + subwayMap, subwayMap instanceof TransportMapActivity);
        // A drawable on the image view shows that the map picture was loaded.
        assertNotNull(((ImageView) subwayMap.findViewById(ar.gob.buenosaires.baturismo.R.id.image)).getDrawable());
        driver.back();

        // far from the city (Montevideo), the route waits for the arrival
        driver.setLocation(-34.9011, -56.1645);
        routeFromHere(driver);
        assertTrue(shows(driver, "It appears that you have not arrived at your destination yet. This feature will be enabled once you reach your destination."));
        assertTrue("front: " + driver.front(), !(driver.front() instanceof MapViewRoutingActivity));
        driver.close();
    }
}
