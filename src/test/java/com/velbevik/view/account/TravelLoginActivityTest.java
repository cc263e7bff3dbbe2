/*
 * Drives the whole app with AppDriver from a voyage fixture to the sign-in screen. It checks the
 * validation dialog for an empty e-mail and the connection-error dialog for a filled form. It then
 * sends the local broadcast that the sign-in screen handles. That last step is judged from the
 * log: an IndexOutOfBoundsException under "AppUtils" whose stack passes through loadDefaultGuide
 * proves the handler ran. The sign-in screen must stay in front and the user must stay registered.
 */
package com.velbevik.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.tools.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The voyage list's "Import a trip" opens the sign-in screen; an empty e-mail shows the
 * app's message, and a filled form goes to AccountApi, whose request key is hidden, so it ends in
 * the app's connection error. The voyage sync's end (122) reaches the sign-in screen, which stops
 * at the guide catalogue's hidden key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TravelLoginActivityTest {

    @Test
    public void emptyEmailIsRefusedAndSignInEndsInTheAppsError() throws Exception {
        // Views are found by their visible text or by their id name, as the clicks below show.
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        // Back leaves the opened voyage for the voyage list, where the import entry is offered.
        d.click("Back");
        d.click("Import a trip");
        assertTrue(d.front() instanceof TravelLoginActivity);

        // Enter with both fields empty; message() reads the dialog's text from its platform
        // message view.
        d.click("enterBtn");
        assertEquals("You must provide a valid email address or username", message(d.topDialog()));
        d.click("OK");

        d.type("nameET", "ana@traveller.example");
        d.type("couponET", "secret21");
        d.click("enterBtn");
        // Only the start of the text is asserted, so anything the dialog adds after it doesn't
        // affect the test.
        assertTrue(message(d.topDialog()).startsWith("The server connection was unsuccessful"));
        d.click("OK");

        // the voyage sync's end (122), heard while the sign-in screen is in front: the screen loads
        // the default guide from the guide catalogue, whose config needs a hidden key, so it logs
        // the empty catalogue and stays, the traveller still signed in
        LocalBroadcastManager.getInstance(d.app()).sendBroadcast(
                new Intent("ba7.ar.gob.buenosaires.baturismo").putExtra("fbMode", 122).putExtra("rq_code", 16));
        // Lets the broadcast handler's work run before the log is read.
        d.settle(5000);
        // The flag is ORed over all entries, so one matching entry anywhere in the tag's log is
        // enough.
        boolean defaultGuideLoaded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppUtils")) {
            defaultGuideLoaded |= item.throwable instanceof IndexOutOfBoundsException
                    && Log.getStackTraceString(item.throwable).contains("BaseLoginActivity$1$1.loadDefaultGuide");
        }
        assertTrue("the sign-in screen hears 122 and asks the catalogue", defaultGuideLoaded);
        assertTrue(d.front() instanceof TravelLoginActivity);
        assertTrue(AppPreferences.isUserRegistered(d.app()));
        d.close();
    }

    /**
     * The cast holds for dialogs that show their text in a TextView with the platform id
     * android.R.id.message, as AlertDialog does.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
