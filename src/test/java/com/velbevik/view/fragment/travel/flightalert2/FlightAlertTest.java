/*
 * Checks when a FlightAlert built from JSON counts as expired. A departure in the past, read in
 * the departure airport's time zone, is expired. An estimated departure in the future outweighs a
 * past scheduled one. An empty or unparseable departure never makes an alert expired.
 */
package com.velbevik.view.fragment.travel.flightalert2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A flight alert expires once its departure, in the departure airport's zone, has passed. */
@RunWith(RobolectricTestRunner.class)
public class FlightAlertTest {

    private static FlightAlert alert(JSONObject json) {
        // Every alert is built with the same id, format and context, so the JSON alone decides the
        // expired flag.
        return new FlightAlert(7, json, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"), RuntimeEnvironment.getApplication());
    }

    @Test
    public void pastDepartureIsExpiredAndTheEstimateWins() throws Exception {
        JSONObject airport = new JSONObject().put("time_zone_region_name", "America/Argentina/Buenos_Aires");
        // Both departures are in 2001; with the airport's zone given, the first is expired.
        assertTrue(alert(new JSONObject().put("departure", "2001-05-01T10:30:00")
                .put("transport_departure_airport", airport)).expired);
        // The scheduled time is in the past but the estimate is in 2999; the estimate is used, so
        // the alert has not expired, even with no airport zone.
        assertFalse(alert(new JSONObject().put("departure", "2001-05-01T10:30:00")
                .put("estimated_departure", "2999-05-01T10:30:00")).expired);
    }

    @Test
    public void unknownDepartureIsNotExpired() throws Exception {
        // A departure that cannot be parsed leaves the alert not expired, rather than throwing or
        // being counted as expired.
        assertFalse(alert(new JSONObject().put("departure", "")).expired);
        assertFalse(alert(new JSONObject().put("departure", "not a date")).expired);
    }
}
