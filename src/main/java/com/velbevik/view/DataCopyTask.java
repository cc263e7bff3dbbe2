/*
 * Prepares the bundled guide database off the main thread: when needed it unpacks the database
 * from the app's assets, then applies the default language, selects the guide, resets app state
 * and records the app version. A null result means success and -1 means failure. On the main
 * thread a failure opens a retry dialog, while success either resumes a running download through
 * refreshDownloadInfo or continues to onPrepared.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.CityDownloader;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.LanguageQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import java.io.File;
import java.util.Locale;

final class DataCopyTask extends AsyncTask<Void, Void, Integer> {
    final GuideContainerSplashScreenActivity activity;

    DataCopyTask(GuideContainerSplashScreenActivity activity){
        this.activity=activity;
    }

    private Integer runInBackground() {
        try {
             Context context = activity.getApplicationContext();
            Class _klass = getClass();
            String clsName = _klass.getName();
            EmptyHolder eh = new EmptyHolder();
            // The activity's flag is set from isFirstRun before any copying, so it holds the value
            // read at the start of this run.
            activity.dataCopied = AppPreferences.isFirstRun(context);

            String dbDir = AppPaths.getInstance(context).getDbDir();
            String outFileName = dbDir + "/" + AppPaths.getSchemaDbName(context);

            File f = new File(outFileName);
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("outFileName:");
            messageBuilder.append(outFileName);
            String msg = messageBuilder.toString();
            AppUtils.logDebug();

            boolean exists = f.exists();
            // A database file without the done flag is treated as an interrupted copy and is
            // deleted and unpacked again, because markDbDone runs only after extraction finishes.
            if (exists && !AppPreferences.isDbDone(context)) {
                f.delete();
                exists = false;
            }

            if (!exists) {
                // The asset is copied to a .zip beside the target and extracted into dbDir; if
                // either step throws, the done flag stays unset and the next start repeats the
                // copy.
                CommonUtils.copyStreamToFile(activity.getAssets().open("data/" + AppPaths.getSchemaDbName(context)), outFileName + ".zip");
                CommonUtils.extractArchive(outFileName + ".zip", dbDir, true, null,null);
                AppPreferences.markDbDone(context);
            }

            TripDao resourceTrip = TripDao.getInstance(activity.getApplicationContext());
            String defaultLang = LanguageQueries.getDefaultLanguage(resourceTrip);
            // Preferences and the activity switch locale only when setUserLanguage reports true.
            if (LanguageQueries.setUserLanguage(resourceTrip,defaultLang)) {
                activity.prefs.switchLocale(defaultLang);
                activity.setLocale(new Locale(defaultLang));
            }

            // This reuses the exists value from before the copy, so the guide's POI database is
            // deleted only when the main database was freshly unpacked in this run.
            if (!exists) {
                CityDownloader.deletePoiDatabase("buenos_aires_buenos_aires", context, null);
            }
            GuideQueries.selectGuide("buenos_aires_buenos_aires", TripDao.getInstance(activity.getApplicationContext()));

            AppState.getState(context).reset(context);
            // This runs last, so the version is recorded only when every earlier step finished
            // without an exception.
            AppPreferences.saveAppVersion(context);

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return -1;
        }
        return null;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return runInBackground();
    }
    @Override
    protected void onPostExecute(Integer errorCode) {
        super.onPostExecute(errorCode);
        if (errorCode != null) {
            // The start-up error dialog: "try again" runs the copy again, like a failed map start.
            AppNavigator.showDialogWithButtons(activity, activity.getString(R.string.Contact_us),
                    activity.getString(R.string.try_again),
                    activity.getString(R.string.Application_error___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING, "support@tourism.example"),
                    2111);
            return;
        }
        if (activity.waitingProgress!=null){
            activity.waitingProgress.setVisibility(View.VISIBLE);
        }
        // With a download service still running, the guide-status step in onPrepared is skipped
        // and refreshDownloadInfo goes straight to the data check.
        boolean waitForCheck = DownloadManadgerCTIntentService.isDownloading(activity.getApplicationContext());
        if (waitForCheck) {
            activity.refreshDownloadInfo();
        } else {
            activity.onPrepared();
        }
    }

}
