/*
 * After a device boot, reschedules the location job through LocationJobService when the
 * IS_GEOFENCE_ACTIVED preference is on. With the preference off or unset, or for any other action,
 * it does nothing. Errors are logged.
 */
package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbevik.dao.services.LocationJobService;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;

public class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppPreferences settings = AppPreferences.getInstance(context);
            if (settings.getBoolean("IS_GEOFENCE_ACTIVED", false)) {

                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                    LocationJobService.scheduleLocationJob(context, true);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }
}
