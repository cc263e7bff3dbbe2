/*
 * Walks the nearby-alert flow end to end: the geofence switch and Save on the home screen, a
 * simulated reboot, then geofence entries injected through driver.step. shown counts the app's
 * active notifications, so it tells whether an entry posted anything. openNotification picks a
 * notification by its text, and the test then waits for the screen that notification opens. Each
 * step builds on the state the one before it left, so their order matters.
 */
package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;

import com.velbevik.dao.services.LocationJobService;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivity;
import com.velbevik.view.poi.BrowseResultPoiGeofenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The alerts' settings of the home screen turn the nearby-place alerts on (their geofences
 * need Play services, which the device lacks: the app says so); when the device
 * enters a place's geofence, the app notifies it, and the notification opens the place; several
 * places at once open their list; with a hotel and a tour among them, its Display button lists
 * their subjects. A geofence of no place of the guide notifies nothing. After a restart of the
 * device the location updates are scheduled again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NearbyAlertsTest {

    /**
     * Counts every active notification, not only the latest, so zero after the unknown geofence
     * means nothing was posted at all.
     */
    private static int shown(AppDriver driver) {
        return ((NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length;
    }

    @Test
    public void enteringAPlaceNotifiesItAndTheNotificationOpensIt() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.setLocation(-34.6037, -58.3816);
        driver.launch();
        assertNotNull(AppSession.startToHome(driver, System.out));
        driver.click("geofenceSwitchBtn");
        // The radius text is shown once the switch is on, before Save is pressed.
        assertNotNull(driver.find("Tracking Radius: 0.31 mi"));
        driver.click("Save");
        // the geofences go to Play services' geofencing client, which this device lacks: the app's own error
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
            driver.settle(500);
        }
        assertEquals("Geofences could not be set up.", ShadowToast.getTextOfLatestToast());

        // the device restarts: the boot broadcast schedules the location job again
        driver.reboot();
        // Scans every pending job, so the check passes when any one of them targets
        // LocationJobService, whatever else is scheduled.
        boolean locationJob = false;
        for (JobInfo job : ((JobScheduler) driver.app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            locationJob |= job.getService().getClassName().equals(LocationJobService.class.getName());
        }
        assertTrue(locationJob);

        // a geofence of no place of the guide
        driver.step("geofence:99999");
        assertEquals(0, shown(driver));

        // two places at once: one notification, which lists them
        driver.step("geofence:Casa Rosada,Museo de Bellas Artes");
        // The notification for two places is found by the first place's name and opens the list
        // screen rather than a single place.
        assertTrue(driver.openNotification("Casa Rosada"));
        assertNotNull(driver.waitFor(GuideBrowserGeofenceListActivity.class, 5000));
        assertNotNull(driver.find("Museo de Bellas Artes"));

        driver.step("geofence:Casa Rosada");
        // The single place's notification also carries its distance from the location set at the
        // start.
        assertTrue(driver.openNotification("Casa Rosada at 0.71 mi"));
        Activity place = driver.waitFor(BrowseResultPoiGeofenceActivity.class, 5000);
        assertNotNull(place);
        assertNotNull(driver.find("The seat of government on Plaza de Mayo; tours at weekends."));

        // a hotel and a tour at once: two subjects of the alerts' kinds, so their list offers Display, which lists both
        driver.step("geofence:Hotel Plaza Mayo,Paseo por San Telmo");
        assertTrue(driver.openNotification("Hotel Plaza Mayo"));
        // This is the same list screen as for two ordinary places; what differs is the Display
        // button, offered for the hotel and the tour.
        assertNotNull(driver.waitFor(GuideBrowserGeofenceListActivity.class, 5000));
        assertNotNull(driver.find("Paseo por San Telmo"));
        assertNotNull(driver.find("displayBtnLL"));
        driver.click("displayBtnLL");
        assertNotNull(driver.find("Hotels"));
        View tours = driver.seek("Tours");
        assertNotNull(tours);
        // The Tours heading must sit in the top dialog's window, which shows that Display lists
        // the subjects in a dialog over the list screen.
        assertEquals(driver.topDialog().getWindow().getDecorView(), tours.getRootView());
        driver.close();
    }
}
