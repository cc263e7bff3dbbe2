/*
 * Drives the voyage screen's add menu to the car rental form, with DeviceGeocoder knowing one
 * place. The validate button must stay disabled until a pick-up place is picked from the search
 * suggestions. The transport that ServerStandIn then keeps must be a Car: its departure airport is
 * the typed text, its address comes from the picked place, and its date is at midnight UTC. The
 * suggest helper here is also used by the accommodation form test.
 */
package com.velbevik.view.fragment.accommodation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.DeviceGeocoder;
import com.velbevik.VoyageFixture;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ServerStandIn;

/**
 * The voyage's add menu opens the car rental form; it can't be added without its pick-up,
 * and a car picked up at a suggested place and dropped off at the same place, on the voyage's dates, goes to the server
 * through TA /v1/guides/{id}/transports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TransportFormFragmentTest {

    @Test
    public void aCarRentalIsAddedToTheVoyage() throws Exception {
        AppDriver d = new AppDriver(System.out);
        // Only one place is known, so the search for "Ezeiza" yields exactly one suggestion.
        DeviceGeocoder.know("Ezeiza Airport", "Au Tte. Gral. Pablo Riccheri Km 33,5, Ezeiza", -34.8222, -58.5358);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        d.click("•••");
        d.click("Add");
        d.click("Car rental");
        // dropped off where picked up, but no pick-up yet: nothing to add
        d.click("sameAsPickedUpSB");
        assertFalse(d.find("validateBtn").isEnabled());
        // Typing fills the text but picks no place, and the button stays tied to a picked place.
        d.type("carRentalDep", "Ezeiza");
        // the person taps the place that the search suggests
        AutoCompleteTextView field = (AutoCompleteTextView) d.find("carRentalDep").findViewById(R.id.textFieldET);
        suggest(field, "Ezeiza");
        assertEquals(1, field.getAdapter().getCount());
        field.showDropDown();
        // Position 0 is the single suggestion.
        field.getOnItemClickListener().onItemClick(null, field, 0, 0);
        d.settle(5000);
        assertTrue(d.find("validateBtn").isEnabled());
        d.click("validateBtn");
        List<JSONObject> transports = ServerStandIn.kept("transports");
        assertEquals(transports.toString(), 1, transports.size());
        JSONObject car = transports.get(0);
        assertEquals("Car", car.getString("transport_type"));
        // departure_airport holds the typed text, while departure_address holds the picked place's
        // address.
        assertEquals(car.toString(), "Ezeiza", car.getString("departure_airport"));
        assertTrue(car.toString(), car.getString("departure_address").contains("Pablo Riccheri"));
        // A value such as one ending in T00:00:00Z passes; the message argument prints the actual
        // date if it doesn't.
        assertTrue(car.getString("departure_date"), car.getString("departure_date").endsWith("T00:00:00Z"));
        d.close();
    }

    /**
     * Filters the field's suggestions as the device does, off the main thread, then publishes them
     * on it (Robolectric's filter runs on the main thread, where the Places client may not wait).
     */
    static void suggest(AutoCompleteTextView field, String text) throws Exception {
        // The cast needs a Filterable adapter; performFiltering and publishResults are protected
        // on Filter, so both are reached through reflection.
        Filter filter = ((Filterable) field.getAdapter()).getFilter();
        // performFiltering is looked up by its one CharSequence parameter; publishResults is found
        // by name, because its second parameter type, FilterResults, is not accessible from this
        // package.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        Method publish = null;
        for (Method m : Filter.class.getDeclaredMethods()) {
            if (m.getName().equals("publishResults")) {
                publish = m;
            }
        }
        perform.setAccessible(true);
        publish.setAccessible(true);
        // A one-element array lets the lambda pass its result out, since a lambda can only capture
        // effectively final locals.
        Object[] results = new Object[1];
        Thread worker = new Thread(() -> {
            try {
                results[0] = perform.invoke(filter, text);
            } catch (ReflectiveOperationException e) {
                // Runnable.run can't throw checked exceptions, so reflection failures are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // join waits until filtering is done, so results[0] is set before publishing, and
        // publishing happens on the calling thread.
        worker.join();
        // publishResults takes the same constraint and the results from performFiltering, and
        // updates the adapter's suggestions on this thread.
        publish.invoke(filter, text, results[0]);
    }
}
