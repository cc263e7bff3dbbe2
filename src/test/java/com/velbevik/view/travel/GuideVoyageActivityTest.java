package com.velbevik.view.travel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 27: the voyage screen shows the agency, the voyage, its menu and its programme (the flight
 * and the destination, whose position gives its weather); the menu's partner sign-on opens the
 * partner's page with the link that the portal answers, and a sign-on item that lacks its
 * destination is left out of the menu.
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
