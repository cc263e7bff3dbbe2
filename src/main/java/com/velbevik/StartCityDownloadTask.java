/*
 * Checks free external space on a background thread, then on the UI thread either shows the
 * storage warning or starts the current guide's download through CityDownloader. The guide name,
 * the POI translation flag and the legacy code come from AppSettings, and downloadMap is passed
 * through. Nothing happens if the activity finished meanwhile.
 */
package com.velbevik;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.action.CityDownloader;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;

/**
 * Starts downloading the current guide's offline data (with its map when asked), after checking
 * off the UI thread that external storage has room; without room the storage warning shows.
 */
final class StartCityDownloadTask extends AsyncTask<Void, Void, Boolean> {

    /** Megabytes that must be free, as the storage warning tells. */
    private static final long REQUIRED_MEGABYTES = 2L;

    private final Context appCtx;
    private final BaseMtripActivity activity;
    private final boolean downloadMap;

    StartCityDownloadTask(Context appCtx, BaseMtripActivity activity, boolean downloadMap) {
        this.appCtx = appCtx;
        this.activity = activity;
        this.downloadMap = downloadMap;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs in the background so the storage query stays off the UI thread; the threshold is 2
        // MB.
        return AppUtils.hasEnoughFreeExternal(REQUIRED_MEGABYTES);
    }

    @Override
    protected void onPostExecute(Boolean enoughSpace) {
        if (activity.isFinishing()) {
            return;
        }
        if (!enoughSpace) {
            AppNavigator.showStorageWarning(activity);
            return;
        }
        // The instance is fetched and dropped ahead of the static getters below, the same order
        // DeviceReportMailTask keeps.
        AppSettings.getInstance(appCtx);
        // The activity hosts the download; appCtx is used only to read settings.
        CityDownloader.startCityUpdate(activity, AppSettings.getAppName(),
                AppSettings.isCategoryPoiTranslated(appCtx), AppSettings.getLegacyCode(appCtx), downloadMap);
    }
}
