/*
 * Runs a daily review reminder. When its own alarm action arrives, it looks up the current group.
 * Only if that group has review activities and there are unreviewed points of interest does it
 * send an ordered broadcast, and the final result of that broadcast decides whether a notification
 * leading to the review list is posted. Whatever happens in that check, including a caught
 * exception, the alarm is set again for the next 19:00. scheduleReviewAlarm and cancelReviewAlarm
 * build the same broadcast PendingIntent (this receiver, the package-prefixed action, request code
 * 0x33B9), which lets AlarmManager match it to replace or cancel it; the boot broadcast is
 * accepted but arms nothing.
 */
package com.velbevik.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.PoiReviewQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.fragment.trip.userreview.UserReviewListActivity;

import java.util.Calendar;

public class UserReviewReceiver extends BroadcastReceiver {

    /**
     * One Intent held by the receiver instance; its fbMode extra is written again before each
     * send, so repeated sends reuse the same object.
     */
    private final Intent mActionIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Actions are compared case-insensitively; the alarm action is the package name plus
        // ".action.URR", matching what scheduleReviewAlarm sets on its intent.
        if(Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            // Rien à faire au démarrage
        } else if((context.getPackageName() + ".action.URR").equalsIgnoreCase(intent.getAction())) {
            // The finally below re-arms the alarm even if the group lookup, the query or the
            // broadcast throws, so one failure does not end the daily chain.
            try {
                final GroupInfo currentGroup = GroupInfo.findCurrent(TripDao.getInstance(context));

                // Réalise le review seulement si le review est activé
                if(currentGroup != null && currentGroup.hasReviewActivities) {
                    final boolean gotPois = PoiReviewQueries.hasUnreviewedPois(TripDao.getInstance(context));
                    if(gotPois) {
                        final String title = context.getString(R.string.app_icone_name);
                        final String text = context.getString(R.string.We_want_to_hear_about_your_day___Please_rate_and_review_today_s_activities__);

                        mActionIntent.putExtra("fbMode", 0x2BF8);
                        // Ordered broadcast with this anonymous receiver as the final result
                        // receiver and an initial code of 0: if no receiver along the way sets a
                        // result code, rc stays 0 and the notification is posted, while any
                        // non-zero code suppresses it.
                        context.sendOrderedBroadcast(mActionIntent, null, new BroadcastReceiver() {
                            @Override
                            public final void onReceive(Context context, Intent intent) {
                                final int rc = this.getResultCode();
                                if(rc != 0)
                                {
                                    AppUtils.noOpG();
                                }
                                else
                                {
                                    AppUtils.noOpG();
                                    // The back stack puts the splash screen, with its declared
                                    // parents, under the review list, so leaving the list returns
                                    // into the app instead of closing it.
                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                    Intent appIntent = new Intent(context, GuideContainerSplashScreenActivity.class);
                                    stackBuilder.addNextIntentWithParentStack(appIntent);
                                    Intent goToStatusBarIntent = new Intent(context, UserReviewListActivity.class);
                                    // The list activity receives the notification id 0x33B9 under
                                    // two keys plus the title; the same id is used for notify
                                    // below.
                                    goToStatusBarIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", 0x33B9);
                                    goToStatusBarIntent.putExtra("NOTIFICATION_ID", 0x33B9);
                                    goToStatusBarIntent.putExtra("title_key", title);
                                    stackBuilder.addNextIntent(goToStatusBarIntent);

                                    // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras
                                    // of an existing matching PendingIntent; FLAG_ONE_SHOT lets it
                                    // be sent once, and the content tap and the Rate action share
                                    // this one intent.
                                    PendingIntent contentIntent = stackBuilder.getPendingIntent(
                                            0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                                    NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(context, "ALERT_CHANNEL_1")
                                            .setSmallIcon(R.drawable.online_checking_notification_icon)
                                            .setContentTitle(title)
                                            .setContentText(text)
                                            .setAutoCancel(true)
                                            .setContentIntent(contentIntent)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                                            .setWhen(System.currentTimeMillis())
                                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                                    builder.addAction(R.drawable.rating_notification, context.getString(R.string.Rate_it__), contentIntent);

                                    // The channel is created before notify, and notifying with id
                                    // 0x33B9 replaces a reminder that is still shown instead of
                                    // stacking a second one.
                                    NotificationManager mgr = NotificationHelper.createNotificationChannel(context, context.getString(R.string.Event), "ALERT_CHANNEL_1", false);
                                    mgr.notify(0x33B9, builder.build());
                                }
                            }}, null, 0, null, null);
                    }
                }
            } catch(Exception e) {
                AppUtils.logThrowable(e, false);
            } finally {
                scheduleReviewAlarm(context);
            }
        }
    }

    /**
     * Cancels any earlier reminder, then sets one exact RTC_WAKEUP alarm at the next 19:00:00.000
     * local time; exceptions are logged, not thrown.
     */
    public static void scheduleReviewAlarm(Context context) {
        int h, groupId;

        try {
            cancelReviewAlarm(context);

            h = 19;

            final Intent brodActionIntent = new Intent(context, UserReviewReceiver.class);
            brodActionIntent.setAction(context.getPackageName() + ".action.URR");

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarmManager == null) {
                return;
            }
            // Request code must equal the one in cancelReviewAlarm, since PendingIntent matching
            // uses it together with the intent's action and component.
            groupId = 0x33B9;

            final PendingIntent reviewAlarmIntent = PendingIntent.getBroadcast(context, groupId, brodActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final Calendar future = Calendar.getInstance();

            future.set(Calendar.HOUR_OF_DAY, h);
            future.set(Calendar.MINUTE, 0);
            future.set(Calendar.SECOND, 0);
            future.set(Calendar.MILLISECOND, 0);

            // Example: called at 20:15, today's 19:00 is past, so one day is added and the alarm
            // is tomorrow at 19:00; called at 18:00 it stays today; at exactly 19:00:00.000
            // after() is false and the time is today. Calendar.add on DAY_OF_WEEK moves the date
            // forward one day, across month ends too.
            if (Calendar.getInstance().getTime().after(future.getTime())) {
                future.add(Calendar.DAY_OF_WEEK, 1);
            }

            alarmManager.cancel(reviewAlarmIntent);
            AppUtils.setExactAlarm(alarmManager, AlarmManager.RTC_WAKEUP, future.getTimeInMillis(), reviewAlarmIntent);

        } catch(Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }
    /**
     * Rebuilds the scheduling PendingIntent and cancels alarms matching it; returns without doing
     * anything if AlarmManager is unavailable.
     */
    public static void cancelReviewAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(alarmManager == null) {
            return;
        }

        final int groupId;

        groupId = 0x33B9;
        final Intent brodActionIntent = new Intent(context, UserReviewReceiver.class);
        brodActionIntent.setAction(context.getPackageName() + ".action.URR");
        // The PendingIntent must be "the same" as the one used to schedule
        final PendingIntent reviewAlarmIntent = PendingIntent.getBroadcast(context, groupId, brodActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(reviewAlarmIntent);
    }
}
