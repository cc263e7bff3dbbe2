/*
 * Checks CheckInAutofill on flight JSON built by flight, where only the inputs object of the
 * check-in links changes. With type "id", each configured field id gets a getElementById
 * assignment of the confirmation code, the departure airport's IATA code or the flight number. A
 * missing links object or any other type yields an empty string. The reservation reference comes
 * from the user's own entry unless that entry is blank.
 */
package com.velbevik.view.fragment.travel;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The check-in button's autofill script and the reservation code that it fills in. */
@RunWith(RobolectricTestRunner.class)
public class CheckInAutofillTest {

    /**
     * Both a user and a top-level reservation reference are set, with a double quote in the user's
     * one, so the tests can see which one is picked and how it is escaped.
     */
    private static JSONObject flight(String inputs) throws Exception {
        JSONObject links = new JSONObject().put("inputs", inputs);
        return new JSONObject()
                .put("transport_airline_check_in_links", links)
                .put("reservation_reference", "TOP1")
                .put("user_infos", new JSONObject().put("reservation_reference", "ABC\"9"))
                .put("flight_number", "AR 1234")
                .put("transport_departure_airport", new JSONObject().put("iata", "EZE"));
    }

    @Test
    public void scriptFillsConfirmationAirportAndFlightByTheirIdentifierType() throws Exception {
        String script = CheckInAutofill.buildAutofillScript(
                flight("{\"type\":\"id\",\"confirmation\":\"pnr\",\"airport\":\"from\",\"flight_number\":\"fn\"}"),
                RuntimeEnvironment.getApplication());
        assertEquals(true, script.startsWith("javascript:(function() {"));
        // The user's reference is used, and its double quote is escaped in the script, so the
        // ABC"9 value stays inside a JavaScript string literal.
        assertEquals(true, script.contains("document.getElementById(\"pnr\").value = \"ABC\\\"9\";"));
        assertEquals(true, script.contains("document.getElementById(\"from\").value = \"EZE\";"));
        assertEquals(true, script.contains("document.getElementById(\"fn\").value = \"AR 1234\";"));
    }

    @Test
    public void noScriptWithoutLinksOrWithAnUnknownIdentifierType() throws Exception {
        // With no transport_airline_check_in_links object there is nothing to fill in, and the
        // result is the empty string rather than null.
        assertEquals("", CheckInAutofill.buildAutofillScript(new JSONObject().put("flight_number", "AR 1"),
                RuntimeEnvironment.getApplication()));
        // A known field under an unsupported type still yields no script at all.
        assertEquals("", CheckInAutofill.buildAutofillScript(flight("{\"type\":\"css\",\"confirmation\":\"pnr\"}"),
                RuntimeEnvironment.getApplication()));
    }

    @Test
    public void reservationReferencePrefersTheUsersOwn() throws Exception {
        JSONObject data = flight("{}");
        assertEquals("ABC\"9", CheckInAutofill.getReservationReference(data));
        // A reference of only a blank is treated as absent, so the top-level TOP1 is returned
        // instead.
        data.put("user_infos", new JSONObject().put("reservation_reference", " "));
        assertEquals("TOP1", CheckInAutofill.getReservationReference(data));
    }
}
