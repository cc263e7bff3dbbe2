/*
 * Drives the running app through the voyage's add menu to the flight search. One test picks an
 * airline and a flight number, reads the found arrival city, and validates; exactly one transport
 * holding the flight number must then reach ServerStandIn. The other checks that typing a single
 * letter and searching lists the airline whose name contains it, shown in the "code - name" form.
 */
package com.velbevik.view.fragment.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ServerStandIn;

/**
 * The voyage's add menu opens the flight search; the search waits for an airline and a
 * flight number, finds the flight's schedule (flight status through the server stand-in), and its
 * result is added to the voyage through TA /v1/guides/{id}/transports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FlightSearchDialogTest {

    @Test
    public void aFlightFoundByNumberIsAddedToTheVoyage() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        d.click("•••");
        d.click("Add");
        d.click("Flight");
        d.click("airlineSearchBtn");
        d.click("Aerolineas Example");
        // no flight number yet: nothing to search
        assertFalse(d.find("searchFlightBtn").isEnabled());
        d.type("flightNumberET", "1140");
        d.click("searchFlightBtn");
        // The arrival title is filled from the found flight's schedule, which proves the search
        // ran before validation.
        assertEquals("Buenos Aires", ((TextView) d.find("arrivalTitleTV")).getText().toString());
        d.click("validateBtn");
        List<JSONObject> transports = ServerStandIn.kept("transports");
        // Both assertions print the whole kept list on failure, so an extra or missing transport
        // is visible in the message.
        assertEquals(transports.toString(), 1, transports.size());
        assertTrue(transports.toString(), transports.get(0).toString().contains("1140"));
        d.close();
    }

    @Test
    public void aLetterFindsTheAirlineWhoseNameHoldsItAgain() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        d.click("•••");
        d.click("Add");
        d.click("Flight");
        // "Andes Air Example" starts with the letter and holds it again further on
        d.type("airlineET", "a");
        d.click("airlineSearchBtn");
        // The result shows the airline as its code, a dash, and its name.
        assertNotNull(d.find("LA - Andes Air Example"));
        d.close();
    }
}
