/*
 * Covers user reviews. One case rates and reviews a place from its page; the review is saved in
 * ZUSERRATING and shown back. The other case covers the daily prompt, armed as an alarm for 19:00.
 * It builds a voyage under way with review activities on and links a trip that holds a visit to
 * place 101 on day 1. It then enqueues the event that arms the alarm and fires the alarm's
 * PendingIntent by hand twice: once inside the app, where a dialog shows, and once from home,
 * where a notification shows and the alarm is set again. The notification's intent finally opens
 * the list of the day's places.
 */
package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.services.UserReviewReceiver;
import com.velbevik.view.fragment.trip.userreview.UserReviewListActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** Rating and reviewing a place from its page, and the daily 19:00 review prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ReviewTest {

    @Test
    public void ratingAndReviewAreSavedAndShownBack() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        assertTrue(Screen.tap(driver, "Museums"));
        assertTrue(Screen.tap(driver, "Museo de Bellas Artes"));
        assertTrue(Screen.tap(driver, "Rate the place"));
        // no star chosen: the save is refused
        assertTrue(Screen.tap(driver, "Save"));
        // The refusal shows as a message dialog, and Cancel dismisses it so the rating form stays
        // open.
        assertNotNull(Screen.await(driver, "Please rate this place by taping on the stars"));
        assertTrue(Screen.tap(driver, "Cancel"));

        assertTrue(driver.type("nameET", "Ana"));
        // the fourth star
        assertTrue(Screen.tap(driver, "star4Btn"));
        assertTrue(driver.type("reviewET", "Great collection of Argentine art"));
        assertTrue(Screen.tap(driver, "Save"));
        // the place's reviews show it back
        assertTrue(Screen.shows(driver, "userReviewTV", "Great collection of Argentine art"));
        assertTrue("the name given shows with the review", Screen.shows(driver, "userNameTV", "Ana"));
        Cursor c = TripDao.getInstance(driver.app()).rawQuery("SELECT ZRATING FROM ZUSERRATING WHERE ZPOI IN (SELECT Z_PK FROM ZPOI WHERE ZIDMTRIP = 101)", null);
        assertTrue(c.moveToFirst());
        // Four stars are stored as the float 4, and the zero delta asks for an exact match.
        assertEquals(4f, c.getFloat(0), 0f);
        c.close();
        driver.close();
    }

    /** The alarm that rings the review receiver (other parts of the app set alarms too). */
    private static ShadowAlarmManager.ScheduledAlarm reviewAlarm(ShadowAlarmManager alarms) {
        // Each alarm's PendingIntent is turned back into its saved intent and matched by the
        // receiver's class name. Intents without a component are skipped, and null comes back when
        // no alarm matches.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            android.content.Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(UserReviewReceiver.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void dailyPromptAt1900AsksToReviewTheDaysPlaces() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        Context app = driver.app();
        // a traveller on a voyage under way, whose agency asks for reviews, visiting a museum today
        VoyageFixture.putVoyage(app, "voyage");
        TripDao db = TripDao.getInstance(app);
        // A start date one day in the past puts the voyage under way. ZMAINTRIP points at the trip
        // row inserted below.
        db.execSql("UPDATE ZVOYAGE SET ZISMAIN = 1, ZMAINTRIP = 17900, ZSTARTDATE = "
                + (System.currentTimeMillis() - 86400000L));
        db.execSql("UPDATE ZGROUPINFO SET ZHAS_REVIEW_ACTIVITIES = 1");
        db.execSql("INSERT INTO ZTRIP (Z_PK, ZIDSHARE, ZISMAIN, ZISACTIVE, ZISTEMPLATE) VALUES (17900, 17900, 0, 1, 0)");
        // Day 1, period 1 and order 1 put place 101 into that trip; this is the place the review
        // list shows at the end.
        db.execSql("INSERT INTO ZVISIT (ZTRIP, ZPOI, ZDAYNUMBER, ZPERIODTYPE, ZORDERINPERIOD) VALUES (17900, 101, 1, 1, 1)");

        // the voyage screen arms the alarm (its event 11); it rings at the next 19:00
        EventIntentService.enqueueAction(app, 11);
        // Settling gives the background service time to handle the event and set the alarm.
        driver.settle(5000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = reviewAlarm(alarms);
        assertNotNull("the review alarm", alarm);
        Calendar at = Calendar.getInstance();
        // Only the hour and the minute are checked, because whether the trigger falls today or
        // tomorrow depends on when the test runs.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // in the app, the prompt shows there
        alarm.operation.send();
        driver.settle(5000);
        assertNotNull(Screen.await(driver, "We want to hear about your day. Please rate and review today's activities."));
        assertTrue(Screen.tap(driver, "OK"));

        // away from the app, the next day's prompt is a notification
        driver.home();
        reviewAlarm(alarms).operation.send();
        driver.settle(5000);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x33B9);
        assertNotNull("the review prompt", n);
        assertEquals("We want to hear about your day. Please rate and review today's activities.",
                shadowOf(n).getContentText().toString());
        // re-armed for the next day
        assertNotNull(reviewAlarm(alarms));

        // the prompt opens the list of the day's places to review
        android.content.Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        // The last saved intent of the content PendingIntent is started, as a tap on the
        // notification would.
        driver.start(opened[opened.length - 1]);
        assertNotNull(driver.waitFor(UserReviewListActivity.class, 10000));
        assertNotNull(Screen.await(driver, "Museo de Bellas Artes"));
        driver.close();
    }
}
