/*
 * Reminds a cruise passenger to head back to the ship at a chosen wall-clock time.
 * scheduleCruiseAlarm clears any earlier reminder, saves the time under key.SAVE_TIME and sets one
 * exact RTC wake-up alarm carrying the ship's position as a "latitude,longitude" string. When the
 * alarm fires, onReceive offers the reminder to the app's screens with an ordered broadcast. If
 * none changes the result code, it posts a notification that opens the route map towards the ship.
 * One fixed request code means a new schedule replaces the previous reminder.
 */
package com.velbevik.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.MtripActions;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.map.CruiseRouteMapActivity;

import java.util.Calendar;

import org.mapsforge.core.model.GeoPoint;

public class CruiseReceiver extends BroadcastReceiver {

  /**
   * Reused template for the in-app broadcast. Extras put on it persist between uses.
   */
  private final Intent broadcastIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");

  /**
   * A missing extra, or a string without a comma, throws here, and this method catches nothing.
   */
  public static void showCruiseRoute(final BaseMainMtripActivity activity, Intent intent) {
    // The point travels as "latitude,longitude".
    String[] latLon = intent.getStringExtra(CruiseReceiver.CRUISE_KEY_ARR_GEO).split(",");
    MtripActions.locateAndShow(activity, new GeoPoint(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
  }

  /**
   * _50 is an epoch time in milliseconds, used as an RTC_WAKEUP trigger. Any failure is logged.
   */
  public static void scheduleCruiseAlarm(Context context, long _50, final GeoPoint arrivalGeoPoint) {
    try {

      AppPreferences settings = AppPreferences.getInstance(context);
      cancelCruiseAlarm(context);

      Intent localintent = new Intent(context, CruiseReceiver.class);
      localintent.setAction(context.getPackageName() + ".action.CR");
      // Stored as text, so 48.85 and 2.35 become "48.85,2.35", which showCruiseRoute splits and
      // onReceive rewrites.
      localintent.putExtra(CruiseReceiver.CRUISE_KEY_ARR_GEO, arrivalGeoPoint.getLatitude() + "," + arrivalGeoPoint.getLongitude());

      AlarmManager mgrAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      if (mgrAlarm == null) {
        return;
      }
      PendingIntent operation = PendingIntent.getBroadcast(
          context, MAIN_COMPONENT_ALARM, localintent, PendingIntent.FLAG_UPDATE_CURRENT);

      // The Calendar round trip leaves the value unchanged, so the alarm time equals _50.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(_50);

      // key.SAVE_TIME holds the pending reminder time. cancelCruiseAlarm removes it.
      settings.putLong("key.SAVE_TIME", _50);
      mgrAlarm.cancel(operation);

      AppUtils.setExactAlarm(mgrAlarm, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);

    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    }
  }

  /**
   * Removes the saved time even when AlarmManager is unavailable, then cancels using the same
   * action and request code that the schedule used.
   */
  public static void cancelCruiseAlarm(Context context) {

    AppPreferences settings = AppPreferences.getInstance(context);
    settings.removeKey("key.SAVE_TIME");

    AlarmManager mgrAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (mgrAlarm == null) {
      return;
    }

    Intent intent = new Intent(context, CruiseReceiver.class);
    // the action must match the scheduled intent for the alarm to be cancelled
    intent.setAction(context.getPackageName() + ".action.CR");
    mgrAlarm.cancel(PendingIntent.getBroadcast(context, MAIN_COMPONENT_ALARM, intent,
        PendingIntent.FLAG_UPDATE_CURRENT));
  }

  /**
   * Used as the alarm request code, the notification id and a notification extra, so scheduling,
   * cancelling and the posted notification all refer to the one reminder.
   */
  public static final int MAIN_COMPONENT_ALARM = 15543241;
  public static final String CRUISE_KEY_ARR_GEO = "key.ARR_GEO";

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // Any other action is ignored.
      if ((context.getPackageName() + ".action.CR").equalsIgnoreCase(intent.getAction())) {
        String title = context.getString(R.string.Cruise);
        String body = context.getString(R.string.It_s_time_to_head_back_to_your_ship__);
        String geoPoint = intent.getStringExtra(CRUISE_KEY_ARR_GEO);

        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra("fbMode", 1122356);
        broadcastIntent.putExtra(CRUISE_KEY_ARR_GEO, geoPoint);

        context.sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver() {

          @Override
          public void onReceive(final Context context, Intent intent) {
            // A result code still at 0 means no receiver ahead of this one reported handling the
            // reminder.
            final int resultCode = getResultCode();
            if (resultCode == 0) {

              AppUtils.trace();

              TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
              stackBuilder.addNextIntentWithParentStack(new Intent(context, GuideContainerSplashScreenActivity.class));

              Intent resultIntent = new Intent(context, CruiseRouteMapActivity.class);
              resultIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", MAIN_COMPONENT_ALARM);
              resultIntent.putExtra("NOTIFICATION_ID", MAIN_COMPONENT_ALARM);
              resultIntent.putExtra("title_key", title);
              resultIntent.putExtra(CRUISE_KEY_ARR_GEO, geoPoint);
              // the route screen takes the ship as its end point, "latitude;longitude"
              resultIntent.putExtra("KGE", geoPoint.replace(',', ';'));

              stackBuilder.addNextIntent(resultIntent);
              // Request code 0 with FLAG_UPDATE_CURRENT means each new reminder updates the same
              // pending intent.
              PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                  PendingIntent.FLAG_ONE_SHOT |
                      PendingIntent.FLAG_UPDATE_CURRENT);

              NotificationCompat.Builder b = NotificationHelper.createNotificationBuilder(context, "ALERT_SHIP_1")
                  .setSmallIcon(R.drawable.online_checking_notification_icon)
                  .setContentTitle(title)
                  .setContentText(body)
                  .setAutoCancel(true)
                  .setContentIntent(pendingIntent)
                  .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                  .setWhen(System.currentTimeMillis())
                  .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
              b.addAction(R.drawable.rating_notification, context.getString(R.string.Route), pendingIntent);

              // Posted under MAIN_COMPONENT_ALARM, so a newer cruise notification replaces an
              // older one.
              NotificationHelper.createNotificationChannel(context, context.getString(R.string.Route)
                  , "ALERT_SHIP_1", true).notify(MAIN_COMPONENT_ALARM, b.build());

            } else {
              "TimerActivity caught the broadcast, result ".concat(String.valueOf(resultCode));
              AppUtils.trace();
            }
          }
        }, null, 0,
            null, null);
      }
    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    }

  }

}
