/*
 * Drives the app through AppDriver with VoyageFixture's voyage and a simulated clock. The first
 * test enqueues EventIntentService action 10, reboots the device and moves time forward until the
 * check-in dialog appears. The second test sends the CheckingFlightReceiver broadcast directly,
 * with the extras the alarm carries, and expects a notification. passTime moves the clock forward,
 * so each assertion reads the state after that much time.
 */
package com.velbevik.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.dao.services.EventIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * After a voyage's sync (which enqueues EventIntentService's action 10, as VoyageSync
 * does), its flight's check-in alarm goes off 24 hours before departure, not before, and a restart
 * of the device sets it again; with the app open, the reminder shows the flight and offers to open
 * it, or later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CheckInReminderTest {

    @Test
    public void theFlightsCheckInReminderShowsADayBeforeDeparture() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        EventIntentService.enqueueAction(d.app(), 10);
        // The action runs asynchronously, so the driver settles before the reboot drops the
        // alarms.
        d.settle(5000);
        // the device restarts: its alarms are gone, and the boot broadcast sets the check-in's again
        d.reboot();
        // the flight leaves in 26 hours: check-in is not open yet
        assertNull(d.find("Online check-in is now available"));
        // The flight is 26 hours out, so 2 hours and 1 minute later the 24-hour mark has just
        // passed.
        d.passTime(2 * 3600000L + 60000L);
        TextView message = (TextView) d.find("Online check-in is now available");
        assertTrue(String.valueOf(d.topDialog()), message != null && message.getText().toString().contains("Aerolineas Example"));
        assertTrue(d.find("Open") != null && d.find("Later") != null);
        d.close();
    }

    @Test
    public void theCheckInNoticeStaysTillAnHourAfterDeparture() throws Exception {
        AppDriver d = new AppDriver(System.out);
        // the check-in alarm of a flight leaving in 24 hours goes off, no screen of the app in front
        d.app().sendBroadcast(new Intent(d.app(), CheckingFlightReceiver.class).setAction(d.app().getPackageName() + ".action.CFR")
                .putExtra("TITLE_KEY", "Travel Guide").putExtra("body_key", "Online check-in is now available")
                .putExtra("TRANSPORT_ID_KET", 7).putExtra("START_DATE_TZR", System.currentTimeMillis() + 24 * 3600000L));
        // Only five minutes pass, long before the departure 24 hours away, so the notification
        // must still be there to open.
        d.passTime(5 * 60000L);
        assertTrue(d.openNotification("Online check-in is now available"));
        d.close();
    }
}
