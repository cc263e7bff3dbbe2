/*
 * Places one marker due east of the user and draws it twice on a 1000 by 500 canvas. Facing east,
 * the marker lands at the centre and accepts taps near its point; facing west, it is out of view
 * and accepts none. The orientation is static state in ArPoiManager and is set before each draw.
 */
package com.velbevik.ar.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;

import com.velbevik.ar.ArPoiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AR markers are placed by their bearing from the user against the camera's azimuth. */
@RunWith(RobolectricTestRunner.class)
public class ArMarkerTest {

    @Test
    public void markerFacedIsCentredAndTappableAndBehindIsOutOfView() {
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // At the equator, 0.001 degrees of longitude east is about 111 m, the distance checked
        // below within 2 m.
        ArMarker marker = new ArMarker("East", 0.0, 0.001, icon, null, 5);
        Location here = new Location("test");
        here.setLatitude(0.0);
        here.setLongitude(0.0);
        marker.updateLocation(here);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));

        // Azimuth 90 faces east, along the marker's bearing, so the marker is drawn at the canvas
        // centre, (500, 250).
        ArPoiManager.setOrientation(90f, 0f);
        marker.draw(canvas);
        assertTrue(marker.isInView());
        assertEquals(500, marker.getScreenX(), 1);
        assertEquals(250, marker.getScreenY(), 1);
        assertEquals(111, marker.getDistance(), 2);
        // (505, 245) is a few pixels from the marker's point and inside it, while x 600 is 100 px
        // away and outside.
        assertTrue(marker.contains(505, 245));
        assertFalse(marker.contains(600, 250));

        // At azimuth 270 the marker is 180 degrees behind the camera, so it is out of view and its
        // former spot no longer accepts a tap.
        ArPoiManager.setOrientation(270f, 0f);
        marker.draw(canvas);
        assertFalse(marker.isInView());
        assertFalse(marker.contains(500, 250));
    }
}
