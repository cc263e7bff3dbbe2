/*
 * Drives the app under Robolectric from its start to the exploration map, then checks the user's
 * position, a tap on empty map, a tap on a marker and the place the balloon opens. The test sets a
 * fixed device location and grants fine location before launch, so the map's GPS button has a
 * position to show. find walks the window's view tree to reach the PoiOverlay. tapAt turns a
 * latitude and longitude into window coordinates through that overlay's projection before tapping.
 */
package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.velbevik.osm.views.map.PoiOverlay;
import com.velbevik.view.map.MapViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Map item of the bottom bar opens the offline exploration map with the guide's places
 * as markers and the person's position; a tap where no marker is shows nothing, a tap on a marker
 * shows its balloon, and the balloon opens the place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExplorationMapTest {

    /**
     * Searches depth first, in child order, and returns the first view that is an instance of cls,
     * the root included, or null when there is none; the search stops at the first hit.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the map at a place: its pixel on the map view, in the window. */
    private static void tapAt(AppDriver driver, PoiOverlay map, double lat, double lon) {
        // The point comes out relative to the map view, so the view's own offset in the window is
        // added next to give the window coordinates that driver.tap receives.
        Point p = map.getProjection().a(new GeoPoint(lat, lon), null);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // markers stand on their point: the tap goes a little above it
        driver.tap(at[0] + p.x, at[1] + p.y - 10);
    }

    @Test
    public void mapShowsTheGuidesPlacesAndTheUserAndAMarkerOpensItsPlace() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        // This is the same point the position check below expects: getLastLocation must return
        // latitude -34.6037 within 1e-6.
        driver.setLocation(-34.6037, -58.3816);
        // the person allowed the app to use the location before
        shadowOf(driver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        driver.launch();
        assertNotNull(AppSession.startToHome(driver, System.out));

        driver.click("Map");
        Activity map = driver.front();
        assertTrue("front: " + map, map instanceof MapViewActivity);
        // Searching from the decor view covers the whole activity window, not only its content
        // view.
        PoiOverlay mapView = (PoiOverlay) find(map.getWindow().getDecorView(), PoiOverlay.class);
        assertNotNull("the offline map view", mapView);
        // the map's GPS button asks for the position and centres the map on it
        driver.click("centerInUserPosisionIV");
        Location user = mapView.getLastLocation();
        assertNotNull("the user's position on the map", user);
        assertEquals(-34.6037, user.getLatitude(), 1e-6);

        // a tap where no marker is shows no balloon
        View balloon = map.findViewById(ar.gob.buenosaires.baturismo.R.id.balloon_main_layout);
        // This point lies away from the guide's places, so no marker is under it.
        tapAt(driver, mapView, -34.6500, -58.4400);
        assertTrue(balloon.getVisibility() != View.VISIBLE);

        // Museo de Bellas Artes
        tapAt(driver, mapView, -34.5840, -58.3930);
        assertEquals(View.VISIBLE, balloon.getVisibility());
        assertEquals("Museo de Bellas Artes", ((TextView) balloon.findViewById(ar.gob.buenosaires.baturismo.R.id.balloon_item_title)).getText().toString());

        // Clicking the balloon by its id name opens the place as a dialog over the map rather than
        // as a new front activity.
        driver.click("balloon_main_layout");
        assertNotNull("the place opens over the map", driver.topDialog());
        assertNotNull(driver.find("Museo de Bellas Artes"));
        driver.close();
    }
}
