/*
 * Drives the cruise fixture through the port map, the back-to-ship reminder and the route map that
 * the reminder's notification leads to. The device location and the fine-location grant are set
 * before the voyage starts, so the reminder takes the ship's position from them. The reminder's
 * saved time is read from AppPreferences under key.SAVE_TIME to tell a refused reminder (0) from a
 * scheduled one; passTime then fires the alarm, and the notification's saved intents carry
 * CruiseRouteMapActivity, whose drawn route is read by reflection to check both ends.
 */
package com.velbevik.view.travel.cruise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.action.AppPaths;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.tools.AppPreferences;
import com.velbevik.view.fragment.map.MapShipRoutingFragment;
import com.velbevik.view.fragment.map.impl.ShipRouteMapFragment;
import com.velbevik.view.map.CruiseItineraryMapActivity;
import com.velbevik.view.map.CruiseRouteMapActivity;
import com.zentatec.ngx.map.SKMapSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ar.gob.buenosaires.baturismo.R;

/**
 * The cruise row's map opens the port map (a day marker per port, joined by the route);
 * the remember-ship switch opens the reminder, which schedules the back-to-ship alarm; when it goes
 * off with the app in the background, the notification says it is time to head back and leads to
 * CruiseRouteMapActivity, which draws the route from where the person is to the ship. A reminder
 * time already gone is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CruiseTest {

    @Test
    public void portMapAndBackToShipReminder() throws Exception {
        AppDriver d = new AppDriver(System.out);
        // the ship lies at the port of Buenos Aires, where the person starts
        d.setLocation(-34.5960, -58.3745);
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
        // Two annotations, one per port day, and one polyline joining them.
        assertEquals(2, map.getAllAnnotations().size());
        assertEquals(1, map.getPolylines().size());
        assertEquals("Montevideo", ((TextView) d.find("balloon_item_title")).getText().toString());
        assertTrue(((TextView) d.find("departureInfoBtn")).getText().toString().contains("8:00 AM"));
        d.show("cruise-port-map");

        d.click("Close");
        d.settle(5000);
        // a reminder set for a time already gone is refused, and nothing is scheduled
        assertTrue(d.click("remenberShipLocationSB"));
        // the ship's next departure time is looked up on the schema (no port leaves today)
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppUtils")) {
            // String.valueOf turns a null throwable into "null", so log items without an exception
            // pass; any logged schema error from the departure lookup fails the loop.
            assertFalse(String.valueOf(item.throwable), String.valueOf(item.throwable).contains("no such column"));
        }
        assertTrue(d.click("reminderTimeTV"));
        TimePickerDialog picker = (TimePickerDialog) d.topDialog();
        // Midnight of today has already passed for any run after the day's first minute, so the
        // chosen time lies in the past.
        picker.updateTime(0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle(2000);
        assertTrue(d.click("validateBtn"));
        assertNotNull("the reminder stays open", d.find("reminderTimeTV"));
        // 0 means no time was saved: the refusal must leave key.SAVE_TIME unset.
        assertEquals(0L, AppPreferences.getInstance(d.app()).getLong("key.SAVE_TIME"));
        d.click("backBtn");
        d.settle(3000);

        // the reminder an hour from now, at the ship's position (here)
        assertTrue(d.click("remenberShipLocationSB"));
        assertTrue(d.click("sendReminderSB"));
        d.show("cruise-reminder");
        assertTrue(d.click("validateBtn"));
        assertTrue(AppPreferences.getInstance(d.app()).getLong("key.SAVE_TIME") > System.currentTimeMillis());

        // the alarm goes off with the app in the background: the notification leads to the route to the ship
        d.home();
        // Advancing one hour and one minute (3600000 + 60000 ms) carries the clock past the time
        // saved above, so the alarm fires.
        d.passTime(3600000L + 60000L);
        StatusBarNotification shown = null;
        // The loop keeps the last active notification in the returned array, so only that one is
        // checked.
        for (StatusBarNotification n : ((NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            shown = n;
        }
        assertNotNull("no back-to-ship notification", shown);
        assertEquals("It's time to head back to your ship.", shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // later, at the Obelisco, the notification shows the way back over the guide's streets
        d.setLocation(-34.6037, -58.3816);
        // (the notification opens the top of its task stack; the splash screen below waits for back)
        Intent route = shadowOf(shown.getNotification().contentIntent).getSavedIntents()[1];
        assertEquals(CruiseRouteMapActivity.class.getName(), route.getComponent().getClassName());
        // The route intent is started directly, after the location moved, so the route begins at
        // the new position.
        d.start(route);
        d.settle(5000);
        assertTrue("front: " + d.front(), d.front() instanceof CruiseRouteMapActivity);
        ShipRouteMapFragment routeMap = (ShipRouteMapFragment) ((MapShipRoutingFragment) ((FragmentActivity) d.front())
                .getSupportFragmentManager().findFragmentById(R.id.map_ex_routing_fragment))
                .getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        // The map view's pathOverlay field is read by reflection, and exactly one path must be
        // drawn.
        List<?> paths = ((org.mapsforge.android.maps.c.b) ReflectionHelpers.getField(routeMap.getMapView(), "pathOverlay")).e();
        assertEquals(1, paths.size());
        List<?> way = ReflectionHelpers.getField(ReflectionHelpers.getField(paths.get(0), "overlay"), "points");
        // The path starts at the person's position and ends at the ship's; the ship's -34.5960
        // prints as -34.596 because Java's double formatting drops the trailing zero.
        assertEquals("-34.6037,-58.3816", way.get(0).toString());
        assertEquals("-34.596,-58.3745", way.get(way.size() - 1).toString());
        d.show("cruise-route-to-ship");
        d.close();
    }

    /**
     * Starts like the test above but saves no reminder; tapping remenberShipBtn must still open
     * the reminder form, shown by reminderTimeTV being present.
     */
    @Test
    public void rememberShipButtonLocatesWhenNoShipIsSaved() throws Exception {
        AppDriver d = new AppDriver(System.out);
        d.setLocation(-34.5960, -58.3745);
        shadowOf(d.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VoyageFixture.startWithVoyage(d, "cruise");
        VoyageFixture.openVoyage(d);
        d.settle(3000);
        // no ship location saved: the button, like the switch, opens the reminder at the position
        assertTrue(d.click("remenberShipBtn"));
        d.settle(2000);
        assertNotNull(d.find("reminderTimeTV"));
        d.close();
    }
}
