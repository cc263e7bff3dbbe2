/*
 * Drives the running app to share a tracked flight's status. DeviceContacts is registered as the
 * contacts provider, with one contact who has an email row and a name row. The test opens the
 * flight's details, then the invitation dialog, and shows that a contact typed by hand without an
 * email is refused. It then picks the device contact and taps Done. ServerStandIn must then hold
 * exactly one flight alert for transport 21400 that names the contact's email. The provider must
 * be created before the app runs, so the app's contact queries reach it.
 */
package com.velbevik.view.fragment.travel.flightalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ServerStandIn;

/**
 * FlightDetailDialog shows the voyage's tracked flight, and the voyage's "share flight
 * status" row opens FlightAlertInvitationDialog on it; a contact picked from the device's contacts (ContactsDialog) is invited, and
 * Done sends the invitations through TA .../share_flight_alerts (server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightAlertInvitationTest {

    /** The device's contacts: the Data table of the contacts provider, with the columns the app reads. */
    public static final class DeviceContacts extends ContentProvider {
        /**
         * In-memory database filled in onCreate; it lives only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // One flat table stands in for the provider's data rows; only the columns the contact
            // picker reads exist.
            db.execSQL("create table data (_id integer primary key, contact_id text, display_name text, mimetype text, data1 text, data2 text, data3 text, data4 text)");
            db.execSQL("insert into data (contact_id, display_name, mimetype, data1, data4) values (1, 'Bea Friend', ?, 'bea@friend.example', 'Bea Friend')",
                    new Object[]{Email.CONTENT_ITEM_TYPE});
            // The name row puts the given and family names in data2 and data3, as the
            // structured-name kind lays them out, for the same contact_id as the email row.
            db.execSQL("insert into data (contact_id, display_name, mimetype, data2, data3) values (1, 'Bea Friend', ?, 'Bea', 'Friend')",
                    new Object[]{StructuredName.CONTENT_ITEM_TYPE});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored, so every contacts URI the app queries reads this one table, with
            // the caller's projection, selection and order.
            return db.query("data", projection, selection, args, null, null, sortOrder);
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are accepted and ignored, so the contacts never change during a test.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickedContactIsInvitedToTheFlightAlerts() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Creating the provider with the contacts authority registers it, so resolver queries for
        // that authority reach this class.
        Robolectric.buildContentProvider(DeviceContacts.class).create(info);
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "flight_alert");
        VoyageFixture.openVoyage(d);
        // the tracked flight's details show its status
        d.click("AR 1140");
        assertNotNull(d.find("On Time"));
        d.back();
        d.click("Share my flight status");
        assertNotNull(d.find("+ Add a contact"));

        // a harmless mistake: a contact typed by hand without an address stays in the form
        d.click("+ Add a contact");
        d.click("Add a contact manually");
        d.type("firstNameET", "Carl");
        d.type("lastNameET", "Typed");
        d.click("Add");
        assertNotNull(d.find("Please enter a valid email"));
        d.back();
        // After backing out of the refused manual form, no invitee row exists yet.
        assertNull(d.find("nameTV"));

        d.click("+ Add a contact");
        d.click("Add from contacts");
        // The two show calls bring the named screens forward, so the following click and lookup
        // act on them.
        d.show("device-contacts");
        d.click("bea@friend.example");
        assertEquals("Bea Friend", ((TextView) d.find("nameTV")).getText().toString());
        d.show("flight-alert-invitees");
        d.click("Done");
        // The validation button is gone once Done has sent the invitations and closed the dialog.
        assertNull(d.find("validationBtnTargetBtn"));
        List<JSONObject> alerts = ServerStandIn.kept("flight_alerts");
        assertEquals(alerts.toString(), 1, alerts.size());
        // The alert is posted for transport 21400 and holds the picked contact's email.
        assertEquals(21400, alerts.get(0).getInt("transport_id"));
        assertTrue(alerts.toString(), alerts.get(0).toString().contains("bea@friend.example"));
        d.close();
    }
}
