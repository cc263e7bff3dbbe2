/*
 * Passes geofence events to GeolocationService only while the IS_GEOFENCE_ACTIVED preference is
 * true. The preference defaults to false, so nothing is queued until it is set. Any failure is
 * logged.
 */
package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbevik.dao.services.GeolocationService;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppPreferences settings = AppPreferences.getInstance(context);
            if (settings.getBoolean("IS_GEOFENCE_ACTIVED", false)) {

                GeolocationService.enqueueGeofenceEvent(context, intent);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }
}
