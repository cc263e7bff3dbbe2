/*
 * Turns geofence transitions delivered by Play services into local notifications about nearby
 * points of interest. enqueueGeofenceEvent hands the raw intent to the JobIntentService queue, and
 * onHandleWork later decodes it and acts only on enter transitions. It first resets the database
 * through TripDao: every stored geofence position is cleared and every subject is marked selected.
 * Each entered POI then gets the next position and is flagged as notified. One triggering geofence
 * yields a per-POI notification that opens the POI detail screen, while several yield one summary
 * notification that opens the geofence list; any exception is logged and swallowed.
 */
package com.velbevik.dao.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivity;
import com.velbevik.view.poi.BrowseResultPoiGeofenceActivity;

import java.util.List;

@SuppressLint("Registered")
public class GeolocationService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        try {

            // Any failure below, including a request id that is not a number, lands in the catch
            // at the end, so nothing more is done for this event, though database updates already
            // run stay applied.
            final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            if (geofencingEvent.hasError()) {
                return;
            }

            int transitionType = geofencingEvent.getGeofenceTransition();
            // Exit and dwell transitions are ignored entirely, including the database resets
            // below.
            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {

                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                // Clearing every position first means the entered POIs are numbered afresh from 1
                // in trigger order: with geofences 12 and 30, POI 12 gets position 1 and POI 30
                // gets 2, because MAX over only nulls gives null, coalesced to 0.
                TripDao.getInstance(getApplicationContext()).execSql("UPDATE ZPOI  SET ZGEOFENCE_POSITION = null" + " " + " WHERE ZGEOFENCE_POSITION not null");
                TripDao.getInstance(getApplicationContext()).execSql("update zsubject set ZISSELECTEDBYUSER=1");
                // May be null, in which case the distance suffix is left off the notification
                // text.
                final Location currentCenterLocation = LocationCache.getInstance().getFreshLocation();

                if (triggeringGeofences.size() == 1) {
                    // The request id is used as the POI's z_pk in the SQL and in loadById; ids of
                    // zero or below are skipped with no update and no notification.
                    int id = Integer.valueOf(triggeringGeofences.get(0).getRequestId());

                    if (id > 0) {
                        TripDao.getInstance(getApplicationContext()).execSql(
                                "UPDATE ZPOI  SET  ZGEOFENCE_POSITION = (SELECT coalesce(MAX(ZGEOFENCE_POSITION),0)  FROM ZPOI ) +1 , ZGEOFENCE_NOTIFIED=1 "
                                        + " WHERE ZPOI.z_pk=" + id);

                        Poi poi = null;
                        poi = Poi.loadById(id, TripDao.getInstance(getApplicationContext()));

                        // Without a loaded POI, or with a blank name, no notification is posted,
                        // though the position update above stays.
                        if (poi != null && !CommonUtils.isBlank(poi.name)) {

                            String notificationBody = poi.name;
                            if (currentCenterLocation != null) {
                                double distance = GeoUtils.distanceMeters(currentCenterLocation.getLatitude(), currentCenterLocation.getLongitude(), poi.getLatitude(), poi.getLongitude());
                                // Distances of 0.1 m or less leave the body as just the name;
                                // otherwise the localized R.string.at word and the distance,
                                // formatted in the user's preferred unit, are appended.
                                if (distance > 0.1) {
                                    String distanceFormatedStr = GeoUtils.formatDistance(getApplicationContext(),
                                            distance,
                                            AppPreferences.usesMilesUnit(getApplicationContext()));
                                    notificationBody = notificationBody + " " + getString(R.string.at) + " " + distanceFormatedStr;
                                }

                            }

                            Context context = getApplicationContext();
                            Intent intentDetail = new Intent(context, BrowseResultPoiGeofenceActivity.class);
                            intentDetail.putExtra("fbMode", 399);
                            intentDetail.putExtra("_id", id);
                            int subjectID = Poi.getSubjectIdForPoi(id, TripDao.getInstance(getApplicationContext()));
                            intentDetail.putExtra("ZSUBJECT_ZIDMTRIP", subjectID);
                            // Since id is positive here, this is the id itself. It serves as both
                            // notification id and PendingIntent request code, so each POI keeps
                            // its own notification, and a repeat entry for the same POI replaces
                            // it, with FLAG_UPDATE_CURRENT refreshing the extras.
                            int notificationID = Math.max(1, id);
                            intentDetail.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationID);
                            // Packs POI and subject ids into one string, e.g. POI 42 in subject 7
                            // gives "42###7".
                            intentDetail.putExtra("BRODCAST_INFO_INTENT", id + "###" + subjectID);

                            intentDetail.setAction(Intent.ACTION_VIEW);
                            intentDetail.addCategory(Intent.CATEGORY_LAUNCHER);
                            // NEW_TASK is needed to start an activity from the application context
                            // used here.
                            intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            PendingIntent notificationIntent = PendingIntent.getActivity(context, notificationID, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder notificationBuilderInfo = NotificationHelper.createNotificationBuilder(context, "ALERT_CHANNEL_1");
                            notificationBuilderInfo.setSmallIcon(R.drawable.online_checking_notification_icon)
                                    .setAutoCancel(true).setColor(AppUtils.getColorValue(getApplicationContext(), R.color.mainColor))
                                    .setContentTitle(getString(R.string.New_Location_Found))
                                    .setContentText(notificationBody)
                                    .setAutoCancel(true)
                                    .setContentIntent(notificationIntent)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                                    .setDefaults(7);
                            // The channel is set up just before posting, and the object it returns
                            // posts the notification under notificationID.
                            NotificationHelper.createNotificationChannel(context, context.getString(R.string.Alert), "ALERT_CHANNEL_1", false)
                                    .notify(notificationID, notificationBuilderInfo.build());

                        }
                    }
                } else if (triggeringGeofences.size() > 0) {

                    StringBuilder notificationTitleList = new StringBuilder();
                    String notificationBodyList = "";
                    // Counts names actually collected, not geofences visited, so POIs that fail to
                    // load or have blank names don't use up one of the three slots.
                    int charsAddedCount = 0;

                    for (Geofence geofence: triggeringGeofences) {

                        String eachIdString = geofence.getRequestId();
                        int id = Integer.valueOf(eachIdString);

                        if (id > 0) {
                            // Every entered POI with a positive id is renumbered and flagged, even
                            // beyond the first three named ones, following list order.
                            TripDao.getInstance(getApplicationContext()).execSql(
                                    "UPDATE ZPOI  SET"
                                            + " "
                                            + " ZGEOFENCE_POSITION = "
                                            + "(SELECT"
                                            + " "
                                            + "coalesce(MAX(ZGEOFENCE_POSITION),0)"
                                            + " "
                                            + "FROM ZPOI ) +1, ZGEOFENCE_NOTIFIED=1"
                                            + " "
                                            + "WHERE  ZPOI.z_pk="
                                            + id);

                            // at most three place names go into the notification
                            if (charsAddedCount < 3) {
                                Poi poi = null;
                                int poiID = Integer.valueOf(eachIdString);
                                poi = Poi.loadById(poiID, TripDao.getInstance(getApplicationContext()));

                                if (poi != null && !CommonUtils.isBlank(poi.name)) {

                                    // The first name becomes the content text and the second and
                                    // third go into notificationTitleList. With names A, B, C, D:
                                    // A is the text, B is appended with a newline, C without one
                                    // because charsAddedCount + 1 is 3, and D is left out, giving
                                    // the expanded text A\nB\nC.
                                    if (CommonUtils.isBlank(notificationBodyList)) {
                                        notificationBodyList += poi.name;
                                    } else {

                                        notificationTitleList.append(poi.name);
                                        notificationTitleList.append(charsAddedCount + 1 == 3 ? "" : "\n");
                                    }
                                    charsAddedCount++;
                                }
                            }
                        }
                    }

                    String notificationTitle = notificationTitleList.toString();
                    String contentTitle = notificationBodyList;
                    Context context = getApplicationContext();
                    Intent intentList = new Intent(context, GuideBrowserGeofenceListActivity.class);
                    intentList.putExtra("fbMode", 399);
                    // Always 900011, so each new multi-POI notification and its pending intent
                    // replace the previous ones instead of stacking.
                    int notificationID = Math.max(1, 900011);

                    intentList.setAction(Intent.ACTION_VIEW);
                    intentList.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent notificationIntent = PendingIntent.getActivity(context, notificationID, intentList, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder notificationBuilderInfo = NotificationHelper.createNotificationBuilder(context, "ALERT_CHANNEL_1");
                    // The collapsed view shows only the first name, and the big text style lists
                    // the others below it.
                    notificationBuilderInfo.setSmallIcon(R.drawable.online_checking_notification_icon)
                            .setAutoCancel(true).setColor(AppUtils.getColorValue(getApplicationContext(), R.color.mainColor))
                            .setContentTitle(getString(R.string.New_Location_Found))
                            .setContentText(contentTitle)
                            .setAutoCancel(true)
                            .setContentIntent(notificationIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(contentTitle + "\n" + notificationTitle))
                            .setDefaults(7);

                    NotificationHelper.createNotificationChannel(context, context.getString(R.string.Alert), "ALERT_CHANNEL_1", false)
                            .notify(notificationID, notificationBuilderInfo.build());
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Hands the geofencing intent over unchanged, because GeofencingEvent.fromIntent must read the
     * event from it later; 5712215 is this class's fixed job id.
     */
    public static void enqueueGeofenceEvent(Context context, Intent intent) {
        enqueueWork(context, GeolocationService.class, 5712215, intent);
    }

}
