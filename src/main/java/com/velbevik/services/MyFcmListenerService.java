/*
 * Receives Firebase Cloud Messaging data messages and keeps the registration token in preferences.
 * Each message becomes an in-app broadcast carrying a mode, its title, its data secured through
 * AppPreferences and a derived notification id. If no screen claims the broadcast, a notification
 * is posted that relaunches the app with the data. A changed token is stored, the app state is
 * refreshed and the KEY_HAS_NOTIF_SENDED flag is cleared.
 */
package com.velbevik.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import ar.gob.buenosaires.baturismo.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.GuideContainerSplashScreenActivity;

import java.util.Map;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

  private final Intent secondaryBroadcastIntent = new Intent("ba3.ar.gob.buenosaires.baturismo");
  private final Intent broadcastIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");

  @Override
  public final void onMessageReceived(final RemoteMessage message) {

    // Messages without a data map are dropped before the superclass sees them.
    if (message == null) {
      return;
    }

    Map<String, String> remoteData = message.getData();
    if (remoteData == null || remoteData.isEmpty()) {
      return;
    }
    super.onMessageReceived(message);

    try {
      final JSONObject payload = new JSONObject(remoteData);
      final String title = CommonUtils.orEmpty(remoteData.get("title"));
      // The hash of the JSON text is masked to its low 20 bits, so the id lies in 0..1,048,575 and
      // is never negative; a hash of -1 gives 1,048,575. Identical JSON text gives the same id.
      final int notificationId = payload.toString().hashCode() & 0xfffff;
      // A risk alert (it carries a risk level) opens the risk panel; any other message is a notice
      // whose "url" the notice dialog opens.
      broadcastIntent.setPackage(getPackageName());
      broadcastIntent.putExtra("fbMode", remoteData.containsKey("risk_level") ? 129874346 : 123125);
      broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
      broadcastIntent.putExtra("BRODCAST_INFO_NOTIFICATION_RD",
          AppPreferences.getInstance(getApplicationContext()).getSecureString(payload.toString()));
      broadcastIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);

      // Ordered, so that a screen in front shows the notice itself; otherwise a notification
      // launches the app with the message's data and the notice as extras.
      sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // A non-zero result code means an earlier receiver claimed the message, so no
          // notification is posted.
          if (getResultCode() != 0) {
            return;
          }
          Intent launch = new Intent(context, GuideContainerSplashScreenActivity.class);
          // Every data entry becomes a string extra. putExtras then copies the broadcast's extras
          // on top, so the broadcast's keys win on a clash.
          for (Map.Entry<String, String> entry : remoteData.entrySet()) {
            launch.putExtra(entry.getKey(), entry.getValue());
          }
          launch.putExtras(intent);
          // The id is the request code, so messages with different ids keep separate pending
          // intents, while a repeat of the same payload updates the existing one.
          PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, launch,
              PendingIntent.FLAG_UPDATE_CURRENT);
          NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(context, "ALERT_CHANNEL_1")
              .setSmallIcon(R.drawable.online_checking_notification_icon)
              .setContentTitle(context.getString(R.string.app_icone_name))
              .setContentText(title)
              .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
              .setAutoCancel(true)
              .setContentIntent(pendingIntent)
              .setWhen(System.currentTimeMillis());
          // Tagged with the message's data, which the notice dialog cancels it by.
          NotificationHelper.createNotificationChannel(context, context.getString(R.string.Alert), "ALERT_CHANNEL_1", true)
              .notify(payload.toString(), 0, builder.build());
        }
      }, null, 0, null, null);
    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    }
  }

  @Override
  public final void onNewToken(String token) {

    super.onNewToken(token);

    try {
      AppPreferences settings = AppPreferences.getInstance(getApplicationContext());
      String oldToken = settings.getString("UFT_WEROIGER");
      // A stored null counts as empty. The comparison ignores case, so a token that differs only
      // in case is not saved.
      if (!CommonUtils.orEmpty(oldToken).equalsIgnoreCase(token)) {
        settings.putString("UFT_WEROIGER", token);

        AppState.refresh();

        // Cleared only when the token has changed.
        settings.putBoolean("KEY_HAS_NOTIF_SENDED", false);
      }
    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    }
  }

}
