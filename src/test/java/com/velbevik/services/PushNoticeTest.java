/*
 * Feeds push payloads to the running app through AppDriver.push and watches what a user would see.
 * With a screen in front, a notice opens a dialog whose Open button shows the place in its mtrip
 * url, and a payload with risk fields opens a RiskAlertDialog. With the app closed, a push posts a
 * notification, and launching its saved intent brings the notice to GuideActivity. A flight
 * payload for a voyage not on the device must end with no WaitingDialog left. The shows and
 * startFromNotice helpers poll with settle because screens appear asynchronously.
 */
package com.velbevik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.fragment.riskalert.RiskAlertDialog;
import com.velbevik.view.guide.GuideActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A push message handed to the app's messaging service shows its notice on the screen in
 * front, or a notification whose launch brings the notice to the guide's first screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PushNoticeTest {

    @Test
    public void aNoticeOpensItsPlaceAndARiskAlertShowsItsPanel() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);

        // a message without data is dropped
        driver.push(Collections.<String, String>emptyMap());
        // An empty data map is expected to leave no dialog at all.
        assertEquals(null, driver.topDialog());

        Map<String, String> notice = new HashMap<>();
        notice.put("title", "Tango night at Café Tortoni");
        notice.put("url", "mtrip://poi/202");
        // The dialog's message is the title, and Open is expected to show the place this url
        // names.
        driver.push(notice);
        assertEquals("Tango night at Café Tortoni", ((TextView) driver.topDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(driver.click("Open"));
        assertNotNull("the place of the url", shows(driver, "Café Tortoni"));
        driver.back();

        Map<String, String> alert = new HashMap<>();
        alert.put("title", "Heavy rain warning");
        alert.put("content", "Storms over the city tonight.");
        alert.put("advice", "Stay indoors after 20:00.");
        // A risk_level of 4 is expected to show on the panel as HIGH RISK.
        alert.put("risk_level", "4");
        alert.put("advice_category", "weather");
        driver.push(alert);
        // The alert is a fragment of the GuideActivity in front, not a plain dialog, so it is
        // searched for among that activity's fragments.
        assertTrue(((GuideActivity) driver.front()).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RiskAlertDialog));
        assertNotNull(shows(driver, "Heavy rain warning"));
        assertNotNull(driver.find("HIGH RISK"));
        driver.close();
    }

    @Test
    public void withNoScreenInFrontTheNotificationLaunchesTheNotice() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        // Closing the driver leaves no screen in front, which is what makes the push post a
        // notification instead of a dialog.
        driver.close();

        Map<String, String> notice = new HashMap<>();
        notice.put("title", "Free entry at Museo de Bellas Artes");
        notice.put("url", "mtrip://poi/101");
        driver.push(notice);
        NotificationManager manager = (NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, whose content text is the notice's title.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Free entry at Museo de Bellas Artes", shadowOf(shown).getContentText().toString());

        // the person taps it: the app starts with the message, and its first screen shows the notice
        startFromNotice(driver, shown);
        driver.settle(2000);
        TextView message = driver.topDialog().findViewById(android.R.id.message);
        assertEquals("Free entry at Museo de Bellas Artes", message.getText().toString());
        assertTrue(driver.click("Open"));
        assertNotNull(shows(driver, "Museo de Bellas Artes"));
        driver.close();
    }

    @Test
    public void aFlightNoticeOfAVoyageNotOnTheDeviceEndsItsWait() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        driver.close();

        Map<String, String> notice = new HashMap<>();
        notice.put("title", "Your flight has changed");
        notice.put("voyage_id", "555");
        notice.put("transport_id", "777");
        driver.push(notice);
        Notification shown = shadowOf((NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        startFromNotice(driver, shown);
        // the voyage can't be fetched (its request needs a hidden key): the waiting dialog goes away
        driver.settle(5000);
        // The WaitingDialog is looked up by the tag made from its class's toString. Null means it
        // was dismissed or never added.
        assertEquals(null, ((GuideActivity) driver.front()).getSupportFragmentManager()
                .findFragmentByTag(com.velbevik.view.component.waiting.WaitingDialog.class.toString()));
        driver.close();
    }

    /** The view of that text once the screen shows it, waiting up to 20 s on a busy machine. */
    private static android.view.View shows(AppDriver driver, String text) {
        android.view.View v = driver.find(text);
        // Checked again once a second, up to 20 times. The result is null if the text never
        // appears, so callers assert it is non-null.
        for (int i = 0; v == null && i < 20; i++) {
            driver.settle(1000);
            v = driver.find(text);
        }
        return v;
    }

    /** Starts the app from the notice's intent and takes the start's own steps to the home screen. */
    private static void startFromNotice(AppDriver driver, Notification shown) {
        // getSavedIntent is the intent that the notification's PendingIntent wraps, so the app
        // starts the way a tap would start it.
        driver.start(shadowOf(shown.contentIntent).getSavedIntent());
        // At most 30 rounds of 2 seconds each, ending as soon as GuideActivity is in front.
        for (int i = 0; i < 30 && !(driver.front() instanceof GuideActivity); i++) {
            // the start's own steps, as AppSession's: Play services' dialog, the security notice, the sponsor
            driver.settle(2000);
            Dialog dialog = driver.topDialog();
            // When a dialog is up, Continue is tried first, and back is pressed only if there is
            // no such button. With no dialog, or after Continue, a GuideAdsActivity in front is
            // closed through closePub.
            if (dialog != null && !driver.click("Continue")) {
                dialog.onBackPressed();
            } else if (driver.front() instanceof GuideAdsActivity) {
                driver.click("closePub");
            }
        }
    }
}
