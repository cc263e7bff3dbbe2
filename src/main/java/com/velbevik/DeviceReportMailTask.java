/*
 * Builds a mailto intent to the report address on a background thread, with the guide name as
 * subject and, when asked, the device info as body. Back on the UI thread it starts the intent
 * only if the activity is still live. A failure in either step is logged and no mail app opens.
 */
package com.velbevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;

/**
 * Builds the device report mail off the UI thread (the report checks network and storage) and
 * opens the mail app with it.
 */
final class DeviceReportMailTask extends AsyncTask<Void, Void, Intent> {

    private static final String REPORT_EMAIL = "contact@tourguide.example";

    private final Activity activity;
    private final boolean withDeviceInfo;

    DeviceReportMailTask(Activity activity, boolean withDeviceInfo) {
        this.activity = activity;
        this.withDeviceInfo = withDeviceInfo;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        try {
            Context appCtx = activity.getApplicationContext();
            // ACTION_SENDTO with a mailto URI lets only mail apps answer the intent.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", REPORT_EMAIL, null));
            // The returned instance is not used; the call runs before the static getAppName read,
            // the same order StartCityDownloadTask keeps.
            AppSettings.getInstance(appCtx);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, appCtx.getString(R.string.Guide) + " " + AppSettings.getAppName());
            // With withDeviceInfo false the body is an empty string rather than missing.
            emailIntent.putExtra(Intent.EXTRA_TEXT, withDeviceInfo ? AppNavigator.buildDeviceInfo(appCtx) : "");
            return emailIntent;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            // A null result tells onPostExecute to open nothing.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Intent result) {
        // The activity may have finished while the report was built; nothing is started from it
        // then.
        if (result != null && !activity.isFinishing()) {
            try {
                activity.startActivity(result);
            } catch (Exception e) {
                // startActivity throws when no app handles the intent, so a device without a mail
                // app only logs it.
                AppUtils.logThrowable(e, false);
            }
        }
    }
}
