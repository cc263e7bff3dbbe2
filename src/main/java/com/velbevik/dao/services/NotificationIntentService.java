/*
 * A broadcast receiver that stores notification messages in the "notif" RouteDao store and replays
 * them. scheduleNotification sets the has_message_nis preference and sends this receiver an add
 * request that wraps the original intent; onReceive saves that intent's fields as a message. A
 * reset request reads every stored message, copies it into the shared broadcastIntent and sends it
 * as an ordered broadcast. The result receiver then deletes that message and clears
 * has_message_nis once none are left.
 */
package com.velbevik.dao.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.velbevik.dao.RouteDao;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;

public class NotificationIntentService extends BroadcastReceiver
{
  /**
   * One intent is reused for every replayed message, so extras from an earlier row stay on it
   * unless a later row writes the same key.
   */
  private final Intent broadcastIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");

  /**
   * Action code for replaying all stored messages.
   */
  private static final int RESET_NOTIFICATION = 110;

  /**
   * Action code for storing one message.
   */
  private static final int ADD_NOTIFICATION = 111;

  public static void scheduleNotification(Activity context, Intent intent)
  {
    // The flag is set before the broadcast is delivered, whether or not the insert succeeds.
    AppPreferences.getInstance(context.getApplicationContext()).putBoolean("has_message_nis", true);
    Intent i = new Intent(context, NotificationIntentService.class);
    // The wrapped intent travels under "BRODCAST_INFO_INTENT".
    i.putExtra("action", ADD_NOTIFICATION);
    i.putExtra("BRODCAST_INFO_INTENT", intent);
    context.sendBroadcast(i);
  }

  public void onReceive(Context ctx, Intent intent)
  {
    int action = -1;
    try
    {
      // A missing action becomes -1, which matches neither code, so nothing is done.
      action = intent.getIntExtra("action", -1);
    }
    catch (Exception e)
    {
      AppUtils.logThrowable(e, false);
      return;
    }
    if (action == ADD_NOTIFICATION)
    {
      RouteDao rden = null;
      try
      {
        rden = new RouteDao(ctx, "notif");
        // All fields come from the wrapped intent; if it is missing, getIntExtra throws, and the
        // exception is logged with nothing stored.
        Intent intenta = (Intent)intent.getParcelableExtra("BRODCAST_INFO_INTENT");
        int eventId;
        int fbMode = intenta.getIntExtra("fbMode", -1);
        // Three fbMode values store the VI and TI extras as title and bundle. Any other value,
        // including -1 when none is given, stores BUNDLE_TITLE and INTENT instead.
        switch (fbMode)
        {
        case 123124356:
        case 1231243569:
        case 1231435694:
          eventId = intenta.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1);
          rden.insertMessage(eventId, fbMode, intenta.getStringExtra("BRODCAST_INFO_VI_INTENT"), intenta.getStringExtra("BRODCAST_INFO_TI_INTENT"), intenta.getStringExtra("BRODCAST_INFO_NOTIFICATION_RD"));
          break;
        default:
      	  eventId = intenta.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1);
            rden.insertMessage(eventId, fbMode, intenta.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"), intenta.getStringExtra("BRODCAST_INFO_INTENT"), intenta.getStringExtra("BRODCAST_INFO_NOTIFICATION_RD"));
        }
      }
      catch (Exception e)
      {
        AppUtils.logThrowable(e, false);
      }
      finally
      {
        // Close errors are caught separately so they are logged without ending the method.
        try
        {
          if (rden != null)
          {
            rden.close();
          }
        }
        catch (Exception e)
        {
          AppUtils.logThrowable(e, false);
        }
      }
    }
    else if (action == RESET_NOTIFICATION)
    {
      try
      {
        RouteDao dao = new RouteDao(ctx, "notif");
        Cursor messages = dao.getMessages();
        while ((messages != null) && (messages.moveToNext()))
        {
          final int type = messages.getInt(messages.getColumnIndex("ZBROADCAST_MODE"));
          // Each row's mode picks which keys carry its title and bundle, mirroring how the add
          // path stored them.
          broadcastIntent.putExtra("fbMode", type);
          final String bundle = messages.getString(messages.getColumnIndex("ZBUNDLE"));
          String rawNotif = messages.getString(messages.getColumnIndex("ZRAWDATA"));
          switch (type)
          {
          case 123124356:
          case 1231243569:
          case 1231435694:
             broadcastIntent.putExtra("BRODCAST_INFO_VI_INTENT", messages.getString(messages.getColumnIndex("ZTITLE")));
             broadcastIntent.putExtra("BRODCAST_INFO_TI_INTENT", bundle);
             break;
          default:
            broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", messages.getString(messages.getColumnIndex("ZTITLE")));
            broadcastIntent.putExtra("BRODCAST_INFO_INTENT", bundle);
          }
          broadcastIntent.putExtra("BRODCAST_INFO_NOTIFICATION_RD", rawNotif);
          final int notificationId = messages.getInt(messages.getColumnIndex("ZNOTIFICATION_ID"));
          broadcastIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
          // Sent once per row as an ordered broadcast with no permission and an initial code of 0;
          // the anonymous receiver runs as the result receiver.
          ctx.sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver()
          {
            // type, bundle and notificationId are captured per row, so each result receiver
            // deletes its own message even though broadcastIntent is shared.
            public final void onReceive(Context ctx, Intent intent)
            {
              "TimerActivity caught the broadcast, result ".concat(String.valueOf(getResultCode()));
              AppUtils.logDebug();
              RouteDao fbdao = null;
              try
              {
                fbdao = new RouteDao(ctx, "notif");
                // The three special modes delete by bundle and id; every other mode deletes by id
                // only.
                switch (type)
                {
                case 123124356:
                case 1231243569:
                case 1231435694:
                  fbdao.deleteMessage(bundle, notificationId);
                  break;
                default:
                  fbdao.deleteMessageById(notificationId);
                }
                Cursor fbCursor = fbdao.getMessages();
                // With two stored rows, for example, the first delete leaves one row and the flag
                // stays true; the second delete leaves none and clears it.
                if (fbCursor.getCount() == 0)
                  AppPreferences.getInstance(ctx).putBoolean("has_message_nis", false);
              }
              catch (Exception e)
              {
                AppUtils.logThrowable(e, false);
              }
              finally
              {
                if (fbdao != null)
                {
                  fbdao.close();
                }
              }
            }
          }
          , null, 0, null, null);
        }
      }
      catch (Exception e)
      {
        AppUtils.logThrowable(e, false);
      }
    }
  }
}
