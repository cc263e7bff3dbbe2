/*
 * Schedules, shows and cancels online check-in reminders for flights. scheduleCheckIns reads
 * airline destinations and sets one exact wake-up alarm per transport, due 24 hours before
 * departure, with the texts, check-in URL and ids as extras. The alarm comes back to onReceive
 * under the .action.CFR action. onReceive first offers the reminder to the app's own screens
 * through an ordered broadcast. If none of them changes the result code, it posts a notification
 * that opens the booking web view and arms a second alarm that later removes it.
 */
package com.velbevik.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.MtripActions;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.model.DestinationQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.BaseParseActivity;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.travel.TravelActions;
import com.velbevik.view.web.BookingActivity;

import org.json.JSONObject;

public class CheckingFlightReceiver extends BroadcastReceiver {

  /**
   * Template for the in-app broadcast. The same instance is reused, so extras put by one branch of
   * onReceive stay on it until overwritten.
   */
  private final Intent broadcastIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");

  /**
   * Only rows whose departure is at least 24 hours ahead and that have a check-in URL get an
   * alarm. Past flights and blank URLs are skipped. Any exception stops the loop and is logged,
   * and the cursor is still closed.
   */
  public static void scheduleCheckIns(BaseDao baseDao) {
    Cursor cursor = null;
    try {
      cursor = DestinationQueries.queryAirlineDestinations(baseDao);

      while (cursor != null && cursor.moveToNext()) {

        // Column 7 holds the departure value. secondsFromNow turns it into seconds left, which is
        // negative once it has passed.
        long toGo = EventIntentService.secondsFromNow(cursor.getLong(7));
        if (toGo < 0) {
          continue;
        }
        // Whole hours left, truncated: 86,399 seconds gives 23 and is skipped, while 86,400 gives
        // 24.
        long h = (toGo / 60) / 60;

        // For a departure 30 hours away (108,000 s), the trigger becomes (108,000 − 86,400) ×
        // 1,000 = 21,600,000 ms past the current elapsedRealtime. That is six hours from now, on
        // the clock that ELAPSED_REALTIME_WAKEUP uses.
        if (h >= 24) {
          Context context = baseDao.appContext;
          // Columns read here: 8 is the check-in URL, 2 the carrier, 1 the flight number, 0 the
          // next destination, 3 the transport id and 9 the voyage id.
          String onlineCheckingUrl = cursor.getString(8);
          if (CommonUtils.isBlank(onlineCheckingUrl)) {
            continue;
          }

          String carrierName = cursor.getString(2);
          String flightNumber = cursor.getString(1);
          String nextDestination = cursor.getString(0);
          int transportId = cursor.getInt(3);
          int idMtrip = cursor.getInt(9);

          // fire 24 hours before departure
          toGo = (toGo - (3600 * 24)) * 1000 + SystemClock.elapsedRealtime();

          Intent intent = buildCheckingIntent(context);
          intent.putExtra("TITLE_KEY",
              context.getString(R.string.app_icone_name));
          // The body is the carrier, flight number, a plane emoji and the destination, followed by
          // the localized availability text on its own line.
          intent.putExtra("body_key",
              String.format(
                  "%s %s \u2708\uFE0F %s:\n%s", CommonUtils.orEmpty(carrierName), CommonUtils.orEmpty(flightNumber),
                  CommonUtils.orEmpty(nextDestination), context.getString(R.string.Online_check_in_is_now_available)));
          intent.putExtra("TRANSPORT_ID_KET", transportId);
          intent.putExtra("ONLINE_CHECKING_URL", onlineCheckingUrl);
          // The raw departure value goes along with the alarm so that onReceive can time the
          // notification's removal from it.
          intent.putExtra("START_DATE_TZR", cursor.getLong(7));
          intent.putExtra("VOYAGE_ID", idMtrip);

          AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
          // The transport id is the request code and FLAG_UPDATE_CURRENT is set. Rescheduling the
          // same transport therefore replaces its alarm and extras instead of adding a second
          // alarm.
          AppUtils.setExactAlarm(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, toGo,
              PendingIntent.getBroadcast(context, transportId,
                  intent, PendingIntent.FLAG_UPDATE_CURRENT));


        }
      }
    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    } finally {
      AppUtils.closeCursor(cursor);
    }
  }

  /**
   * Every check-in alarm and every cancel uses this action, and onReceive dispatches on it.
   */
  private static Intent buildCheckingIntent(Context context) {
    return createCheckingIntent(context, context.getPackageName() + ".action.CFR");
  }

  /**
   * The anonymous subclass widens filterEquals for comparisons made on this object. A
   * case-insensitive action match, or the same positive VOYAGE_ID on both intents, counts as equal
   * before the default comparison is tried.
   */
  private static Intent createCheckingIntent(Context context, final String action) {
    return new Intent(context, CheckingFlightReceiver.class) {

      @Override
      public boolean filterEquals(Intent other) {
        if (other == null) {
          return false;
        }
        if (action != null && action.equalsIgnoreCase(other.getAction())) {
          return true;
        }

        // -1 marks a missing extra, so ids of zero or below never match this way.
        int idMtrip = other.getIntExtra("VOYAGE_ID", -1);
        if (idMtrip > 0 && idMtrip == getIntExtra("VOYAGE_ID", -1)) {
          return true;
        }

        return super.filterEquals(other);
      }
    }.setAction(action);
  }

  /**
   * Looks up only the next flight and cancels the alarm whose request code is its
   * ZDESTINATIONS_ZIDMTRIP value. With no row, nothing is cancelled.
   */
  public static void cancelDestinationAlarms(Context context) {
    Cursor cursor = null;
    try {
      TripDao tripDao = TripDao.getInstance(context);
      Context appContext = tripDao.appContext;

      AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
      if (alarmManager == null) {
        return;
      }
      Intent intent = buildCheckingIntent(appContext);

      cursor = DestinationQueries.queryNextFlight(tripDao);
      int dest_id;
      if (cursor != null && cursor.moveToFirst()) {
        dest_id = cursor.getInt(cursor.getColumnIndex("ZDESTINATIONS_ZIDMTRIP"));
        alarmManager.cancel(PendingIntent.getBroadcast(appContext, dest_id,
            intent, PendingIntent.FLAG_UPDATE_CURRENT));
      }

    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    } finally {
      AppUtils.closeCursor(cursor);
    }
  }

  /**
   * Walks the same airline query as scheduleCheckIns and cancels by the transport id in column 3,
   * the request code used there. A null AlarmManager ends the call early.
   */
  public static void cancelAllCheckIns(Context context) {
    TripDao baseDao = TripDao.getInstance(context);
    int transport_id;
    Cursor cursor = null;
    try {
      Context appContext = baseDao.appContext;

      AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
      if (alarmManager == null) {
        return;
      }
      Intent intent = buildCheckingIntent(appContext);
      cursor = DestinationQueries.queryAirlineDestinations(baseDao);

      while (cursor != null && cursor.moveToNext()) {
        transport_id = cursor.getInt(3);
        alarmManager.cancel(PendingIntent.getBroadcast(appContext, transport_id,
            intent, PendingIntent.FLAG_UPDATE_CURRENT));
      }

    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    } finally {
      AppUtils.closeCursor(cursor);
    }
  }

  /**
   * Builds the check-in action with request code -1 and the given VOYAGE_ID extra. No query is
   * made.
   */
  public static void cancelCheckIn(Context context, int voyageId) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager == null) {
      return;
    }

    alarmManager.cancel(PendingIntent.getBroadcast(context, -1,
        buildCheckingIntent(context).putExtra("VOYAGE_ID", voyageId),
        PendingIntent.FLAG_UPDATE_CURRENT));

  }

  /**
   * Reads transport_id and voyage_id as strings and parses each with -1 as the fallback. If both
   * are positive, the voyage screen opens for that transport. If only the voyage id is positive,
   * it goes to MtripActions.deleteTourAndRefresh. Otherwise nothing happens. Malformed JSON is
   * logged, not thrown.
   */
  public static void handleNotificationPayload(String PDATA, BaseParseActivity activity) {
    try {
      JSONObject json = new JSONObject(PDATA);

      int transportId = CommonUtils.parseIntOrDefault(json.optString("transport_id"), -1);
      int voyageId = CommonUtils.parseIntOrDefault(json.optString("voyage_id"), -1);

      if (voyageId > 0 && transportId > 0) {
        TravelActions.openVoyageFragment(activity, voyageId, transportId);
      } else if (voyageId > 0) {
        MtripActions.deleteTourAndRefresh(voyageId, activity);
      }

    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    }
  }

  /**
   * Dispatches on the action, compared without case. The cases are notification removal
   * (NOTIFICATION_ID defaults to -1), device boot (enqueues EventIntentService action 10), the
   * check-in reminder and the CFRL variant.
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    if ((context.getPackageName() + ".action.CANCEL_NOTIFICATION").equalsIgnoreCase(intent.getAction())) {
      NotificationHelper.cancelNotification(context, intent.getIntExtra("NOTIFICATION_ID", -1));
    } else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
      EventIntentService.enqueueAction(context, 10);
    } else if ((context.getPackageName() + ".action.CFR").equalsIgnoreCase(intent.getAction())) {
      String title = intent.getStringExtra("TITLE_KEY");
      String body = intent.getStringExtra("body_key");
      // The departure value from scheduleCheckIns is -1 when absent. The transport id defaults to
      // 0 and also serves as notification id and request code.
      final long _100 = intent.getLongExtra("START_DATE_TZR", -1);
      final int transportId = intent.getIntExtra("TRANSPORT_ID_KET", 0);
      final String u = intent.getStringExtra("ONLINE_CHECKING_URL");

      broadcastIntent.setPackage(context.getPackageName());
      broadcastIntent.putExtra("fbMode", 1125);
      broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", body);
      // The transport id and URL are joined with "###" into one string for the receiving screen.
      broadcastIntent.putExtra("BRODCAST_INFO_INTENT", transportId + "###" + u);

      // The anonymous receiver is the ordered broadcast's final result receiver. It runs after
      // every other receiver and starts from the initial result code 0 passed here.
      context.sendOrderedBroadcast(broadcastIntent,

          /*Permission=*/null, new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

              final int resultCode = getResultCode();
              // a changed result code means an open screen already handled it
              if (resultCode != 0) {
                "TimerActivity caught the broadcast, result ".concat(String.valueOf(resultCode));
                AppUtils.trace();
                return;
              }
              AppUtils.trace();

              // Stacks the splash screen and its parents under BookingActivity, so Back from the
              // booking page lands in the app instead of leaving it.
              TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
              stackBuilder.addNextIntentWithParentStack(new Intent(context, GuideContainerSplashScreenActivity.class));

              Intent resultIntent = new Intent(context, BookingActivity.class);
              resultIntent.putExtra("TRANSPORT_ID_KET", transportId);
              resultIntent.putExtra("NOTIFICATION_ID", transportId);
              // BookingActivity gets the check-in URL to load in its web view. NOTIFICATION_ID is
              // set to the id this notification is posted under.
              resultIntent.putExtra("url_web_view_key", u);
              resultIntent.putExtra("title_key", title);
              resultIntent.putExtra("is_load_web_view_key", true);

              stackBuilder.addNextIntent(resultIntent);
              // Request code transportId keeps the pending intents of different flights apart.
              // FLAG_ONE_SHOT lets the intent fire once, and the tap and the action button share
              // it.
              PendingIntent pendingIntent = stackBuilder.getPendingIntent(transportId,
                  PendingIntent.FLAG_ONE_SHOT |
                      PendingIntent.FLAG_UPDATE_CURRENT);

              NotificationCompat.Builder b = NotificationHelper.createNotificationBuilder(context, "ALERT_CHANNEL_1")
                  .setSmallIcon(R.drawable.online_checking_notification_icon)
                  .setContentTitle(title)
                  .setContentText(body)
                  .setAutoCancel(true)
                  .setContentIntent(pendingIntent)
                  .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                  .setWhen(System.currentTimeMillis())
                  .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
              b.addAction(R.drawable.flight_notification, context.getString(R.string.Online_check_in), pendingIntent);

              // The notification id is the transport id, so a later reminder for the same
              // transport replaces this one, and scheduleNotificationCancel can target it.
              NotificationHelper.createNotificationChannel(context, context.getString(R.string.Alert)
                  , "ALERT_CHANNEL_1", true).notify(transportId, b.build());

              // Removal time: 3,600,000 is added to the departure value, and the seconds left are
              // turned into milliseconds and rebased on elapsedRealtime. For example, 7,200 s left
              // gives 7,200,000 ms plus the current uptime.
              long _50 = EventIntentService.secondsFromNow(_100 + 3600 * 1000) * 1000;
              _50 += SystemClock.elapsedRealtime();

              CheckingFlightReceiver.scheduleNotificationCancel(
                  context, transportId, _50);

            }
          }, null, 0,
          null, null);

    } else if ((context.getPackageName() + ".action.CFRL").equalsIgnoreCase(intent.getAction())) {

      // Same flow as the CFR branch but with no check-in URL. The ids travel as a JSON object
      // passed through getSecureString, both to the in-app screen and to the booking page.
      String title = intent.getStringExtra("TITLE_KEY");
      String body = intent.getStringExtra("body_key");
      final long _100 = intent.getLongExtra("START_DATE_TZR", -1);
      final int transportId = intent.getIntExtra("TRANSPORT_ID_KET", 0);

      // Built before the ordered broadcast so the result receiver can reuse it. If putting or
      // securing fails, the error is logged and the broadcast still goes out.
      final JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("voyage_id", intent.getIntExtra("VOYAGE_ID", -1));
        jsonObject.put("transport_id", transportId);

        broadcastIntent.putExtra(
            "BRODCAST_INFO_NOTIFICATION_RD",
            AppPreferences.getInstance(context).getSecureString(jsonObject.toString()));
      } catch (Exception e) {
        AppUtils.logThrowable(e, false);
      }

      broadcastIntent.setPackage(context.getPackageName());
      // Uses a different fbMode from the CFR branch, and the transport id is sent as its own extra
      // instead of the "###" string.
      broadcastIntent.putExtra("fbMode", 11255);
      broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", body);
      broadcastIntent.putExtra("TRANSPORT_ID_KET", transportId);

      context.sendOrderedBroadcast(broadcastIntent,

          /*Permission=*/null, new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
              final int resultCode = getResultCode();
              if (resultCode != 0) {
                "TimerActivity caught the broadcast, result ".concat(String.valueOf(resultCode));
                AppUtils.trace();
                return;
              }

              AppUtils.trace();

              TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
              stackBuilder.addNextIntentWithParentStack(new Intent(context, GuideContainerSplashScreenActivity.class));
              Intent resultIntent = new Intent(context, BookingActivity.class);
              resultIntent.putExtra("TRANSPORT_ID_KET", transportId);
              resultIntent.putExtra("NOTIFICATION_ID", transportId);
              resultIntent.putExtra("title_key", title);
              resultIntent.putExtra("is_load_web_view_key", true);

              resultIntent.putExtra(
                  "BRODCAST_INFO_NOTIFICATION_RD",
                  AppPreferences.getInstance(context).getSecureString(jsonObject.toString()));

              stackBuilder.addNextIntent(resultIntent);
              PendingIntent pendingIntent = stackBuilder.getPendingIntent(transportId,
                  PendingIntent.FLAG_ONE_SHOT |
                      PendingIntent.FLAG_UPDATE_CURRENT);

              NotificationCompat.Builder b = NotificationHelper.createNotificationBuilder(context, "ALERT_CHANNEL_1")
                  .setSmallIcon(R.drawable.online_checking_notification_icon)
                  .setContentTitle(title)
                  .setContentText(body)
                  .setAutoCancel(true)
                  .setContentIntent(pendingIntent)
                  .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                  .setWhen(System.currentTimeMillis())
                  .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
              b.addAction(R.drawable.flight_notification, context.getString(R.string.Online_check_in), pendingIntent);

              NotificationHelper.createNotificationChannel(context, context.getString(R.string.Alert)
                  , "ALERT_CHANNEL_1", true).notify(transportId, b.build());

              // Same removal timing as the CFR branch.
              long _50 = EventIntentService.secondsFromNow(_100 + 3600 * 1000) * 1000;
              _50 += SystemClock.elapsedRealtime();

              CheckingFlightReceiver.scheduleNotificationCancel(
                  context, transportId, _50);

            }
          }, null, 0,
          null, null);
    }

  }


  /**
   * Arms a one-shot exact alarm at the given time, on the elapsedRealtime clock, that brings
   * .action.CANCEL_NOTIFICATION back to onReceive, which then cancels notification notifyId. The
   * id is also the request code, so a new call for the same id replaces the older cancel alarm.
   */
  public static void scheduleNotificationCancel(Context context, int notifyId, long time) {

    AlarmManager mgrAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    Intent localintent = new Intent(context, CheckingFlightReceiver.class);
    localintent.setAction(context.getPackageName() + ".action.CANCEL_NOTIFICATION");
    localintent.putExtra("NOTIFICATION_ID", notifyId);

    AppUtils.setExactAlarm(mgrAlarm, AlarmManager.ELAPSED_REALTIME_WAKEUP, time, PendingIntent.getBroadcast(context,
        notifyId, localintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
  }

}
