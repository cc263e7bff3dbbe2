/*
 * Drives the voyage list end to end through AppDriver: VoyageFixture starts the app with the
 * "approval" voyage, stores a second voyage and opens it, and Back returns to
 * GuideLoadVoyageActivity. The test then checks both tabs, creates a trip through the add dialog
 * and imports it, reading what the app sent from ServerStandIn.kept("trips"). Each step relies on
 * the screen the step before left in front, so the order of the taps cannot change.
 */
package com.velbevik.view.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.ServerStandIn;

/**
 * The voyage list shows the traveller's coming trips and, on its own tab, the voyages that
 * the traveller approves; the add dialog refuses an empty name and creates a trip through TA
 * /v1/guides; "Import a trip" imports one by its booking reference (TA .../guides/import), while
 * an unknown reference falls through to the sign-in, whose key is hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GuideLoadVoyageActivityTest {

    @Test
    public void listsVoyagesAndApprovalsCreatesAndImportsATrip() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "approval");
        VoyageFixture.putVoyage(d.app(), "voyage");
        VoyageFixture.openVoyage(d);
        d.click("Back");
        // Back from the opened voyage must land on the list rather than leave the app.
        assertTrue(d.front() instanceof GuideLoadVoyageActivity);
        assertNotNull(d.find("Buenos Aires week"));
        d.click("My Travelers");
        assertNotNull(d.find("Sales team in Mendoza"));
        // a tap on "Approval requests" asks for approval and keeps the earlier tab
        d.click("Approval requests");
        // Page 1 is where the My Travelers tap left the pager, so staying on it shows the approval
        // tap did not switch tabs.
        assertEquals(1, ((ViewPager) d.find("poinOfInterestVP")).getCurrentItem());

        d.click("•••");
        // the empty name is refused at once (the sync's own errors may follow on the screen below)
        d.topDialog().findViewById(R.id.validateBtn).performClick();
        // Running the main looper's queued work lets the refusal message appear before it is
        // looked for; the settle after it gives any sync time to run, so the empty-record check is
        // not made too early.
        ShadowLooper.idleMainLooper();
        assertNotNull(d.find("Please fill every fields"));
        d.settle(5000);
        // No kept record proves the empty name never reached the server.
        assertTrue(ServerStandIn.kept("trips").isEmpty());
        d.type("travelNameET", "Patagonia");
        d.click("validateBtn");
        // The kept record is the body the app posted; its "id" is reused below as the booking
        // reference.
        List<JSONObject> trips = ServerStandIn.kept("trips");
        assertEquals(1, trips.size());
        assertEquals("Patagonia", trips.get(0).getString("name"));
        assertEquals("type_4", trips.get(0).getString("trip_type"));

        // import by booking reference (the booking's name is the profile's first and last name):
        // an unknown reference falls through to the sign-in, whose key is hidden
        d.click("Import a trip");
        d.type("nameET", "Ana");
        d.type("couponET", "Traveller");
        d.type("bookindIdET", "999");
        d.click("enterBtn");
        // message() reads the top dialog's standard message view, so this checks the error
        // dialog's text.
        assertTrue(message(d).startsWith("The server connection was unsuccessful"));
        // Only the reference is typed again after OK, so the name and coupon fields must keep
        // their text.
        d.click("OK");
        d.type("bookindIdET", trips.get(0).getString("id"));
        d.click("enterBtn");
        // Importing by the created trip's id marks that same first kept record as imported.
        assertTrue(ServerStandIn.kept("trips").get(0).getBoolean("imported"));
        d.close();
    }

    /**
     * Reads the text of the top dialog's android.R.id.message view; a dialog without that view
     * makes the call fail with a NullPointerException.
     */
    private static String message(AppDriver d) {
        return ((TextView) d.topDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
