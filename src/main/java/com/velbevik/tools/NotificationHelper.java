/*
 * Wraps NotificationManager for building notifications, creating channels and cancelling. On
 * Android 8 and later a channel must exist before posting, so callers create it with
 * createNotificationChannel and then build with the same channel id. Each method looks the manager
 * up again and does nothing when it is null.
 */
package com.velbevik.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Notification channels, builders and cancelling.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        // The channel id has no effect before Android 8, where channels do not exist.
        return new NotificationCompat.Builder(context, channelId);
    }

    /** Creates the channel (Android 8 and later) and returns the notification manager. */
    public static NotificationManager createNotificationChannel(Context context, String name, String channelId, boolean highImportance) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On older versions no channel is made but the manager is still returned, so null comes
        // back only when the service lookup fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            // Creating a channel whose id already exists makes no second channel, so this can run
            // before every post.
            manager.createNotificationChannel(new NotificationChannel(channelId, name,
                    highImportance ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /** Cancels the notification posted under the key as its tag. */
    public static void cancelNotificationByKey(String key, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Cancels only the notification posted under this tag with id 0; one posted under the
            // same tag with another id stays.
            manager.cancel(key, 0);
        }
    }
}
