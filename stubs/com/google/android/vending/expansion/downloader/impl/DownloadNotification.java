// Stand-in for the Play APK expansion downloader (a store service): nothing to download.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

/**
 * Stand-in for the expansion-file downloader's progress notification: one ongoing notification
 * with a title, a progress bar and the intent that opens the app.
 */
public class DownloadNotification {

    public static final int NOTIFICATION_ID = 4240;

    private static final String CHANNEL_ID = "download";

    private final Context context;

    private PendingIntent clientIntent;

    private String title = "";

    private boolean done;

    private DownloadProgressInfo progress;

    /**
     * Takes no application label, unlike the downloader library's constructor, so titles come only
     * through setTitle.
     */
    public DownloadNotification(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setClientIntent(PendingIntent clientIntent) {
        this.clientIntent = clientIntent;
    }

    /** Sets the title and whether the download is finished, and shows the notification. */
    public void setTitle(String title, boolean done) {
        this.title = title;
        this.done = done;
        notifyManager(getNotification());
    }

    public void onDownloadProgress(DownloadProgressInfo progress) {
        this.progress = progress;
        notifyManager(getNotification());
    }

    public Notification getNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentIntent(clientIntent)
                .setOngoing(!done);
        if (!done && progress != null && progress.mOverallTotal > 0) {
            builder.setProgress(100, (int) (progress.mOverallProgress * 100 / progress.mOverallTotal), false);
        }
        return builder.build();
    }

    /** Removes the notification. */
    public void cancel() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private void notifyManager(Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, notification);
    }
}
