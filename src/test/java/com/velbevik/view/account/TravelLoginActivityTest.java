package com.velbevik.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 25: the voyage list's "Import a trip" opens the sign-in screen; an empty e-mail shows the
 * app's message, and a filled form goes to AccountApi, whose request key is hidden, so it ends in
 * the app's connection error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TravelLoginActivityTest {

    @Test
    public void emptyEmailIsRefusedAndSignInEndsInTheAppsError() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        d.click("Back");
        d.click("Import a trip");
        assertTrue(d.front() instanceof TravelLoginActivity);

        d.click("enterBtn");
        assertEquals("You must provide a valid email address or username", message(d.topDialog()));
        d.click("OK");

        d.type("nameET", "ana@traveller.example");
        d.type("couponET", "secret21");
        d.click("enterBtn");
        assertTrue(message(d.topDialog()).startsWith("The server connection was unsuccessful"));
        d.close();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
