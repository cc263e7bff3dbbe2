/*
 * Checks the AR screen end to end through an AppDriver. Far from the city, the AR button gives the
 * not-arrived message and no AR activity opens. At the city, the AR activity opens and the test
 * collects its markers from ArPoiManager by name. The marker layer is drawn once into an offscreen
 * bitmap before each marker's isInView and screen position are read. A tap at a marker's position
 * is then expected to fill the info bar.
 */
package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.ar.ArPoiManager;
import com.velbevik.ar.AugmentedRealityActivity;
import com.velbevik.ar.views.ArPoi;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The AR button of the home screen opens the camera view with the guide's places within the
 * chosen distance as markers, placed by their bearing from the device. Far from the guide's city,
 * the app says so instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AugmentedRealityTest {

    @Test
    public void arShowsTheNearPlacesByTheirBearingAndFarFromTheCityTheAppSaysSo() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        // in Montevideo, across the river
        driver.setLocation(-34.9011, -56.1645);
        driver.launch();
        assertNotNull(AppSession.startToHome(driver, System.out));
        driver.click("AR");
        driver.settle(2000);
        assertNotNull(driver.find("It appears that you have not arrived at your destination yet. This feature will be enabled once you reach your destination."));
        assertFalse(driver.front() instanceof AugmentedRealityActivity);
        driver.click("OK");

        // on the Obelisco, facing north (the compass has not turned)
        driver.setLocation(-34.6037, -58.3816);
        driver.click("AR");
        assertNotNull(driver.waitFor(AugmentedRealityActivity.class, 5000));
        Map<String, ArPoi> markers = new HashMap<>();
        // Polls at most 20 times with 500 ms settles and stops after the first round that yields
        // any marker. Markers that share a name keep the last one seen.
        for (int i = 0; i < 20 && markers.isEmpty(); i++) {
            driver.settle(500);
            for (ArPoi marker : ArPoiManager.getPois()) {
                markers.put(marker.model.name, marker);
            }
        }
        // This is the distance limit that the marker checks below rely on.
        assertTrue(driver.find("Max distance: 2 mi") != null);
        // the screen draws the markers where their bearing puts them
        View layer = driver.front().findViewById(R.id.arLayoutARL);
        // Bitmap.createBitmap rejects a zero width or height, so the layer must already be laid
        // out by this point.
        layer.draw(new Canvas(Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888)));
        // Casa Rosada lies east-south-east, 1.1 km away; Museo de Bellas Artes north-north-west, 2.4 km
        assertTrue(markers.containsKey("Casa Rosada"));
        // Facing north, a place to the east-south-east falls outside the view, while one to the
        // north-north-west falls inside it.
        assertFalse(markers.get("Casa Rosada").isInView());
        assertTrue(markers.get("Museo de Bellas Artes").isInView());
        // Museo de Arte Latinoamericano is 3.6 km away, beyond 2 miles
        assertFalse(markers.containsKey("Museo de Arte Latinoamericano"));

        // a tap on the museum's marker shows its info bar at the bottom: name and distance
        int[] at = new int[2];
        // Marker positions are relative to the layer, so the layer's window offset is added to get
        // the point the tap uses.
        layer.getLocationInWindow(at);
        ArPoi museum = markers.get("Museo de Bellas Artes");
        driver.tap(at[0] + museum.getScreenX(), at[1] + museum.getScreenY());
        View bar = driver.find("arInfoToobarLL");
        assertNotNull(bar);
        assertTrue(bar.getHeight() > 0);
        TextView name = (TextView) driver.find("poiNameTV");
        assertEquals("Museo de Bellas Artes", name.getText().toString());
        int[] nameAt = new int[2];
        name.getLocationInWindow(nameAt);
        int[] barAt = new int[2];
        bar.getLocationInWindow(barAt);
        // The name's top edge has to lie within the bar's vertical span, from the bar's top up to
        // but not including its bottom.
        assertTrue(nameAt[1] >= barAt[1] && nameAt[1] < barAt[1] + bar.getHeight());
        String distance = ((TextView) driver.find("openAndDistanceTV")).getText().toString();
        // The distance is expected in miles.
        assertTrue(distance, distance.endsWith(" mi away"));
        // the guide is not limited: no upgrade bar
        assertNull(driver.find("upgradeBtn"));
        driver.close();
    }
}
