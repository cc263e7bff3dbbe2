package com.velbevik.view.travel.cruise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.action.AppPaths;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.view.map.CruiseItineraryMapActivity;
import com.zentatec.ngx.map.SKMapSurfaceView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 32: the cruise row's map opens the port map (a day marker per port, joined by the route);
 * the remember-ship switch opens the reminder, which schedules the back-to-ship alarm; when it goes
 * off with the app in the background, the notification says it is time to head back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CruiseTest {

    @Test
    public void portMapAndBackToShipReminder() throws Exception {
        AppDriver d = new AppDriver(System.out);
        d.setLocation(-34.9011, -56.1645);
        shadowOf(d.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VoyageFixture.startWithVoyage(d, "cruise");
        // the route's static map preview where the row's image download leaves it
        Files.copy(d.usePicture(Color.BLUE).toPath(), new File(AppPaths.getInstance(d.app()).getMapDir(), "21700_ar_picture").toPath());
        VoyageFixture.openVoyage(d);
        assertNotNull(d.seek("Southern Star"));
        d.settle(3000);

        assertTrue(d.click("show_map_btn"));
        assertTrue("front: " + d.front(), d.front() instanceof CruiseItineraryMapActivity);
        SKMapSurfaceView map = ((SKMapSurfaceViewIMap) d.find("glSurface")).getMapSurfaceView();
        assertEquals(2, map.getAllAnnotations().size());
        assertEquals(1, map.getPolylines().size());
        assertEquals("Montevideo", ((TextView) d.find("balloon_item_title")).getText().toString());
        assertTrue(((TextView) d.find("departureInfoBtn")).getText().toString().contains("8:00 AM"));
        d.show("cruise-port-map");

        d.click("Close");
        d.settle(5000);
        assertTrue(d.click("remenberShipLocationSB"));
        d.show("cruise-reminder");
        assertTrue(d.click("sendReminderSB"));
        assertTrue(d.click("validateBtn"));

        for (android.app.Activity a : new android.app.Activity[] {d.front()}) for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm al : shadowOf((android.app.AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) System.out.println("AL " + al.getTriggerAtMs() + " now " + System.currentTimeMillis());
        System.out.println("SAVE " + com.velbevik.tools.AppPreferences.getInstance(d.app()).getLong("key.SAVE_TIME"));
        d.home();
        d.passTime(3600000L + 60000L);
        d.show("cruise-alarm");
        for (android.content.Intent i : shadowOf(d.app()).getBroadcastIntents()) System.out.println("BC " + i);
        for (android.app.Activity a : new android.app.Activity[] {d.front()}) for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm al : shadowOf((android.app.AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) System.out.println("AL2 " + al.getTriggerAtMs() + " now " + System.currentTimeMillis());
        System.out.println("DLG " + d.front() + " " + d.topDialog());
        for (android.service.notification.StatusBarNotification n : ((android.app.NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) System.out.println("NOTE " + n.getNotification().extras);
        assertTrue(d.openNotification("head back to your ship"));
        d.show("cruise-route");
        d.close();
    }
}
