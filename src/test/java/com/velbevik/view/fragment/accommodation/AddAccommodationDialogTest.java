/*
 * Drives the voyage screen's add menu to the accommodation form, with one place registered in
 * DeviceGeocoder so the search has exactly one result. Typing a name alone must leave the validate
 * button disabled. Picking the suggestion through TransportFormFragmentTest.suggest and the
 * dropdown's click listener must enable it. After validation, ServerStandIn.kept gives what the
 * server received under "accommodations": its name, address, location, booking number and from
 * date are checked. The form must then be gone and the confirmation toast shown.
 */
package com.velbevik.view.fragment.accommodation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.DeviceGeocoder;
import com.velbevik.VoyageFixture;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ServerStandIn;

/**
 * The voyage's add menu opens the accommodation form; a name typed without picking a
 * place can't be added, and a hotel picked from the search's suggestions, on the voyage's dates,
 * goes to the server through GA /v1/guides/{id}/accommodations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AddAccommodationDialogTest {

    @Test
    public void anAccommodationIsAddedToTheVoyage() throws Exception {
        AppDriver d = new AppDriver(System.out);
        // These name, address and coordinates are what the picked suggestion is expected to carry
        // into the request, with latitude checked to 1e-6.
        DeviceGeocoder.know("Hotel Plaza San Martin", "Florida 1005, Buenos Aires", -34.5955, -58.3751);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        d.click("•••");
        d.click("Add");
        d.click("Accommodation");
        // Lets the form finish opening before its fields are looked up.
        d.settle(3000);
        // a keyboard types into the fields, whose layout names no input type
        assertTrue(((TextView) d.find("depCityET").findViewById(R.id.textFieldET)).onCheckIsTextEditor());
        // a name alone, not a place that the search found: nothing to add
        d.type("depCityET", "Hotel Plaza");
        assertFalse(d.find("validateBtn").isEnabled());
        // The editable field sits inside the depCityET layout under the shared id textFieldET, so
        // the lookup is two-step.
        AutoCompleteTextView field = (AutoCompleteTextView) d.find("depCityET").findViewById(R.id.textFieldET);
        // suggest filters off the main thread and publishes on it; one suggestion is expected
        // because one place was registered.
        TransportFormFragmentTest.suggest(field, "Hotel Plaza");
        assertEquals(1, field.getAdapter().getCount());
        field.showDropDown();
        // Calls the listener as a tap on the first dropdown row would, passing position 0 with a
        // null parent and id 0.
        field.getOnItemClickListener().onItemClick(null, field, 0, 0);
        // The button is checked only after this settle, so the work that follows the pick has time
        // to finish.
        d.settle(5000);
        assertTrue(d.find("validateBtn").isEnabled());
        assertTrue(((TextView) d.find("reservationETM").findViewById(R.id.textFieldET)).onCheckIsTextEditor());
        d.type("reservationETM", "HP-2104");
        d.show("acco-form");
        d.click("validateBtn");
        d.settle(5000);
        List<JSONObject> kept = ServerStandIn.kept("accommodations");
        // The list's text is the failure message, so a wrong count prints what the server
        // received.
        assertEquals(kept.toString(), 1, kept.size());
        JSONObject acco = kept.get(0);
        assertEquals("Hotel Plaza", acco.getString("name"));
        assertTrue(acco.toString(), acco.getString("address").contains("Florida 1005"));
        assertEquals(-34.5955, acco.getJSONObject("location").getDouble("latitude"), 1e-6);
        // The booking number travels inside the first entry of travelers_details, not at the top
        // level.
        assertEquals("HP-2104", acco.getJSONArray("travelers_details").getJSONObject(0).getString("booking_number"));
        // JSONObject.getString throws when the key is missing, so this only proves from_date is
        // present; its value isn't compared.
        assertNotNull(acco.getString("from_date"));
        // the form closes and the voyage screen says so
        assertNull(d.find("validateBtn"));
        // The toast uses its own view, so its text is read from messageTV inside that view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.messageTV);
        assertEquals("The accommodation has been created", toast.getText().toString());
        d.close();
    }
}
