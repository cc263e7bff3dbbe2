package com.velbevik.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

  private final Intent secondaryBroadcastIntent = new Intent("ba3.ar.gob.buenosaires.baturismo");
  private final Intent broadcastIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");

  @Override
  public final void onMessageReceived(final RemoteMessage message) {

    // Messages that are null or carry no data payload never reach the base handler.
    if (message == null) {
      return;
    }

    Map<String, String> remoteData = message.getData();
    if (remoteData == null || remoteData.isEmpty()) {
      return;
    }
    super.onMessageReceived(message);
  }

  @Override
  public final void onNewToken(String token) {

    super.onNewToken(token);

    try {
      AppPreferences settings = AppPreferences.getInstance(getApplicationContext());
      // Stores the token and resets the sent flag only when it differs, ignoring case, from the
      // saved one.
      String oldToken = settings.getString("UFT_WEROIGER");
      if (!CommonUtils.orEmpty(oldToken).equalsIgnoreCase(token)) {
        settings.putString("UFT_WEROIGER", token);

        AppState.refresh();

        // Clearing this flag marks the new token as not yet sent.
        settings.putBoolean("KEY_HAS_NOTIF_SENDED", false);
      }
    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    }
  }

}
