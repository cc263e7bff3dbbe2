package com.velbevik.view.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.view.fragment.travel.PoiSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The voyage screen shows the agency, the voyage, its menu and its programme (the flight
 * and the destination, whose position gives its weather); the menu's partner sign-on opens the
 * partner's page with the link that the portal answers, and a sign-on item that lacks its
 * destination is left out of the menu. A bus and a car of the programme open their details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GuideVoyageActivityTest {

    @Test
    public void showsProgrammeMenuWeatherAndOpensPartnerSignOn() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        assertTrue(d.front() instanceof GuideVoyageActivity);
        assertNotNull(d.find("Rio Plata Travel"));
        assertNotNull(d.find("Buenos Aires week"));
        assertNotNull(d.find("Documents"));
        assertNotNull(d.seek("Madrid - Buenos Aires"));

        d.click("Weather");
        assertNotNull(d.topDialog().findViewById(R.id.weatherForcastLL));
        d.back();

        d.click("More");
        assertNotNull(d.find("Harbor Jet"));
        assertNull("a sign-on item without its destination is dropped", d.find("Lounge pass"));
        d.click("Harbor Jet");
        WebView page = webView(d.topDialog().getWindow().getDecorView());
        assertTrue(page.getUrl(), page.getUrl().startsWith("https://www.harborjet.example/flights?sso_token="));
        d.close();
    }

    @Test
    public void opensABusAndACarFromTheProgramme() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "transports");
        VoyageFixture.openVoyage(d);
        assertTrue(d.click("Buenos Aires - Mar del Plata"));
        assertNotNull(d.find("Plusmar"));
        assertNotNull(d.find("Retiro bus terminal"));
        TextView departure = (TextView) d.find("timeDepartureTV");
        assertTrue("a bus shows its departure time too", departure != null && departure.length() > 0);
        // its creator deletes it offline: nothing is deleted, the bus stays open
        d.setOnline(false);
        assertTrue(d.click("deleteBtn"));
        assertNotNull(d.find("Plusmar"));
        assertTrue(d.find("deleteBtn").isEnabled());
        d.setOnline(true);
        d.back();

        // a car with a drop-off time and no pick-up: no day offset counted from 1970
        assertTrue(d.click("Mar del Plata - Buenos Aires"));
        assertNotNull(d.find("Costa Rent"));
        assertTrue(((TextView) d.find("timeArrivalTV")).length() > 0);
        assertEquals("", ((TextView) d.find("timeArrivalDayNumberTV")).getText().toString());
        d.close();
    }

    @Test
    public void closingAnAccommodationWhileItsMapLooksUpLeavesTheVoyageOpen() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        FragmentManager fm = ((FragmentActivity) d.front()).getSupportFragmentManager();
        PoiSource hotel = PoiSource.showAccommodation(fm, "{\"name\": \"Hotel Example\", \"location\": {\"lat\": -34.6, \"lon\": -58.38}}");
        fm.executePendingTransactions();
        hotel.onClick(hotel.getView().findViewById(R.id.locateOnMapBtn));
        // the traveller closes it before the lookup ends
        hotel.dismiss();
        fm.executePendingTransactions();
        d.settle(3000);
        assertTrue(d.front() instanceof GuideVoyageActivity);
        d.close();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
