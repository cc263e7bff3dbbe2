/*
 * Splash screen that drives the start-up pipeline. initServices binds the views and installs the
 * security provider asynchronously; success, or the user continuing past an error, leads to
 * migrateStorage, which moves and deletes files behind migration flags in the background and then
 * runs DataCopyTask. That task either resumes a running download or calls onPrepared, which builds
 * the guide status in loadGuide and then starts a city download, calls refreshDownloadInfo, or
 * both. refreshDownloadInfo runs DataCheckTask, which navigates away. Background tasks and dialog
 * callbacks share the view fields, and onDestroy nulls them so late callbacks can test for null.
 */
package com.velbevik.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.CityDownloader;
import com.velbevik.dao.RouteDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.travel.GuideLoadVoyageActivity;
import com.velbevik.view.web.LoginRequiredDialog;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.versioning.SKMapVersioningListener;
import com.zentatec.ngx.versioning.SKVersioningManager;

import java.io.File;
import java.lang.ref.WeakReference;

@SuppressLint("StaticFieldLeak")
public class GuideContainerSplashScreenActivity extends BaseProgressActivity
        implements LoginRequiredDialog.LoginListener,
        SKMapVersioningListener, ProviderInstaller.ProviderInstallListener {
    /**
     * Fixed code passed to getErrorString when reporting a provider failure, whatever error code
     * was actually received.
     */
    final private int providerErrorCode = -500;
    /**
     * Holds the activity only weakly; see ActivityHandler.
     */
    private Handler downloadCheckHandler = new ActivityHandler(this);
    private View mainDownloadLayout, cancelButton;
    /**
     * On library start-up it registers this activity for map version events. If initialization
     * succeeded it runs the pending map-package restore and then DataCopyTask; otherwise it shows
     * the 2111 dialog, which onNegative turns into a retry of migrateStorage.
     */
    private SKMapsInitializationListener mapsInitListener = new SKMapsInitializationListener() {

        @Override
        public void onLibraryInitialized(boolean initialized) {
            SKVersioningManager.getInstance().setMapUpdateListener(GuideContainerSplashScreenActivity.this);
            if (isFinishing()) {
                return;
            }
            if (initialized) {
                new AsyncTask<Void, Void, Boolean>() {
                    private Boolean runInBackground() {
                        Context appCtx = getApplicationContext();
                        try {
                            if (AppPreferences.needsMigration4(appCtx)) {
                                // Reverses the migration-4 step in migrateStorage: the package
                                // that was moved to save_pkg before the map cache was wiped is
                                // moved back under the same Maps/v1 folder, and the bundled
                                // metadata archive is unpacked beside it.
                                String mapsParentDir = GeoUtils.getMapCacheDir(appCtx) + "Maps/v1/20150413";
                                File src = new File(AppPaths.getInstance(appCtx).getDataDir() + "/save_pkg");
                                File dest = new File(mapsParentDir + "/package");
                                src.renameTo(dest);
                                CommonUtils.copyStreamToFile(appCtx.getAssets().open("SKMeta.zip"), mapsParentDir + "/meta/SKMeta.zip");
                                CommonUtils.extractArchive(mapsParentDir + "/meta/SKMeta.zip", mapsParentDir + "/meta/", true, null, null);
                            }
                            AppPreferences.needsMigration1(appCtx);
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        } finally {
                            // Both migration flags are marked done whether or not the steps above
                            // threw.
                            AppPreferences.markMigration1Done(appCtx);
                            AppPreferences.markMigration4Done(appCtx);
                        }
                        return false;
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return runInBackground();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // DataCopyTask starts only after the migration work has returned, so the
                        // database copy does not overlap the file moves.
                        new DataCopyTask(GuideContainerSplashScreenActivity.this).execute();
                    }
                }.execute();
            } else {
                AppNavigator.showDialogWithButtons(GuideContainerSplashScreenActivity.this,
                        getString(R.string.Contact_us),
                        getString(R.string.try_again),
                        getString(R.string.Application_error___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING, "support@tourism.example"),
                        2111);
            }
        }
    };

    @Override
    public void onNegative(int condition, String label, Object extra) {
        if (condition == R.string.An_error_has_occured__please_try_later) {
            migrateStorage();
            return;
        }
        if (condition == 2111) {
            migrateStorage();
            return;
        }

        if (condition == R.string.error_installing_provider) {
            migrateStorage();
            return;
        }
        if (condition == 2110) {
            onPrepared();
            return;
        }
        super.onNegative(condition, label, extra);
    }

    @Override
    public void onDismissed(int condition) {
        // The An_error_has_occured dialog is consumed here, so dismissing it does not reach the
        // base-class handling.
        if (condition == R.string.An_error_has_occured__please_try_later) {
            return;
        }
        super.onDismissed(condition);
    }

    @Override
    public void onPositiveAction() {
        onPrepared();
    }

    /**
     * Like retryDownloadClick and onLocationAction, this proceeds to onPrepared only after
     * checkNetworkOrShowError passes, and otherwise returns without continuing.
     */
    @Override
    public void onNegativeAction() {
        if (!checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            return;
        }
        onPrepared();
    }

    @Override
    public void retryDownloadClick() {
        if (!checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            return;
        }
        onPrepared();
    }

    @Override
    public void onSettingsAction() {
        // Starts the city download directly, without rebuilding the guide status in loadGuide.
        startDownloadCheck();
    }

    @Override
    public void onLocationAction() {
        if (!checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            return;
        }
        onPrepared();
    }

    @Override
    protected void onPermissionsGranted() {
        // Granted permissions resume the pipeline at the storage migration.
        migrateStorage();
    }

    @Override
    public void cancelDownloadClick() {
        // Reports cancellation to any caller that started this activity for a result.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onLoginRequested() {
        Intent intent = new Intent(this, GuideLoadVoyageActivity.class);
        intent.putExtra("FORCE_DL", false);
        AppNavigator.launchIntent(this, true, intent);
    }

    @Override
    public void onBackAction() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the views and the listener lets the tasks and broadcast handlers that test these
        // fields skip UI work after destruction.
        mainDownloadLayout = null;
        downloadCheckHandler = null;
        cancelButton = null;
        waitingProgress = null;
        mapsInitListener = null;
    }

    @Override
    public void onStateChanged(int state) {
        // State 5 hides the progress layout and shows the cancel button, and onDownloadProgress
        // does the reverse; every state is still passed on to the base class.
        switch (state) {
            case 5:
                if (mainDownloadLayout != null) {
                    mainDownloadLayout.setVisibility(View.INVISIBLE);
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        super.onStateChanged(state);
    }

    /**
     * Set by DataCopyTask from AppPreferences.isFirstRun at the start of each copy.
     */
    boolean dataCopied;

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        if (mainDownloadLayout != null) {
            mainDownloadLayout.setVisibility(View.VISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        super.onDownloadProgress(progress);
    }


    @Override
    protected void refreshDownloadInfo() {
        getApplicationContext();
        if (mainDownloadLayout != null) {
            mainDownloadLayout.setVisibility(View.INVISIBLE);
        }
        // Hides the download layout and hands over to DataCheckTask, which ends by opening the ads
        // or the guide screen.
        new DataCheckTask(this).execute();
    }

    @Override
    public void onIntentHandled(Intent intent) {
        // Acts only while the activity is live and the layout still exists. When the fbMode extra
        // is 124, a hidden download layout is shown and the spinner removed; handleBroadcast
        // applies the same rule and also requires waitingProgress.
        if (intent != null && !(isFinishing() | mainDownloadLayout==null)) {
            int fetchMode = intent.getIntExtra("fbMode", -1);
            if (fetchMode == 124) {
                if ((mainDownloadLayout.getVisibility() == View.INVISIBLE) || (mainDownloadLayout.getVisibility() == View.GONE)) {
                    mainDownloadLayout.setVisibility(View.VISIBLE);
                    waitingProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPrepared() {
        // getInstance runs before the static getAppName, the same order kept in startDownloadCheck
        // and migrateStorage.
        AppSettings.getInstance(getApplicationContext());
        String defGuideId = AppSettings.getAppName();

        loadGuide(defGuideId);
    }

    /**
     * Spinner shared with DataCopyTask and DataCheckTask; it is null after onDestroy.
     */
    View waitingProgress;

    @Override
    public void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        AnalyticsLogger.logActivityView("SplashScreen");
        setLocale(AppPreferences.getCurrentLocale(getApplicationContext()));

        waitingProgress = findViewById(R.id.waitingPB);
        mainDownloadLayout = findViewById(R.id.mainDlLL);
        // The download layout starts hidden until progress arrives or a broadcast reveals it.
        mainDownloadLayout.setVisibility(View.GONE);

        cancelButton = findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new GuideSplashClickListener(this));

        // Start-up continues from the provider callbacks: onProviderInstalled, or
        // onProviderInstallFailed and its error dialog.
        ProviderInstaller.installIfNeededAsync(this, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 116 retries through onNegativeAction and 1447 restarts the app. 9000 is the request code
        // given to the provider error dialog: RESULT_OK continues to migrateStorage, and any other
        // result shows the provider error.
        switch (requestCode) {
            case 116:
                onNegativeAction();
                break;

            case 1447:
                restartApp();
                break;

            case 9000:
                if (resultCode == RESULT_OK) {
                    migrateStorage();
                } else {
                    showProviderError();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void handleBroadcast(Intent intent) {
        super.handleBroadcast(intent);

        if (intent != null && !isFinishing() && !(mainDownloadLayout==null) && !(waitingProgress==null)) {
            int fetchMode = intent.getIntExtra("fbMode", -1);
            if (fetchMode == 124) {
                if ((mainDownloadLayout.getVisibility() == View.INVISIBLE) || (mainDownloadLayout.getVisibility() == View.GONE)) {
                    mainDownloadLayout.setVisibility(View.VISIBLE);
                    waitingProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onMapVersionSet(int i) {
    }

    @Override
    public void onNewVersionDetected(int i) {
    }

    @Override
    public void onNoNewVersionDetected() {
    }

    @Override
    public void onVersionFileDownloadTimeout() {
    }

    @Override
    public void onProviderInstalled() {
        AnalyticsLogger.logProviderInstall(0);
        migrateStorage();
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        AnalyticsLogger.logProviderInstall(errorCode);
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        if (availability.isUserResolvableError(errorCode)) {
            // A user-resolvable error shows the Google Play services dialog with request code
            // 9000, with a cancel listener attached; its result comes back through
            // onActivityResult.
            Dialog dlg = availability.getErrorDialog(this, errorCode, 9000, new GuideSplashCancelListener(this));
            dlg.show();
        } else {
            showProviderError();
        }
    }

    /**
     * Logs the failure, then shows a dialog whose condition onNegative maps back to
     * migrateStorage, so the user can continue without the provider.
     */
    private void showProviderError() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        AppUtils.logThrowable(new Throwable("Can't install provider for " + availability.getErrorString(providerErrorCode)), true);
        AppNavigator.showDialogWithButtons(this,
                getString(R.string.Contact_us),
                getString(R.string.Continue),
                getString(R.string.error_installing_provider, "support@tourism.example", availability.getErrorString(providerErrorCode)),
                R.string.error_installing_provider);
    }

    /**
     * Builds the guide's status in the background, passing current network connectivity as the
     * isAirportEnabled argument; a null status, including one caused by an exception, shows the
     * download error.
     */
    private void loadGuide(final String defGuideId) {
        new AsyncTask<Void, Void, GuideState>() {
            private GuideState runInBackground() {
                try {
                    Context appContext = getApplicationContext();
                    boolean isTrialMode = BaseInAppActivity.isTrialMode();
                    boolean allowXpnsBcnt = false;
                    boolean isAirportEnabled = AppUtils.isNetworkConnected(appContext);
                    return CityDownloader.buildCityStatus(appContext, defGuideId, isTrialMode, -1, allowXpnsBcnt, isAirportEnabled, true);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }

            @Override
            protected GuideState doInBackground(Void... voids) {
                return runInBackground();
            }

            @Override
            protected void onPostExecute(GuideState guideState) {
                super.onPostExecute(guideState);
                // Not ready and needing an update only starts the download check. Not ready
                // without an update starts it and also refreshes. Ready just refreshes, which runs
                // DataCheckTask. Example: isAllReady false and needsUpdate true gives
                // startDownloadCheck alone.
                if (isFinishing() == false) {
                    if (guideState == null) {
                        showDownloadError(null);
                    } else    if (!guideState.isAllReady() && guideState.needsUpdate()) {
                        startDownloadCheck();
                    } else {
                        if (!guideState.isAllReady()) {
                            startDownloadCheck();
                        }
                        refreshDownloadInfo();
                    }
                }
            }
        }.execute();
    }

    /**
     * Asks CityDownloader to update the app's own guide, with the translation flag and legacy code
     * read from AppSettings and the current network state.
     */
    private void startDownloadCheck() {
        Context context = getApplicationContext();
        CityDownloader.isSupported();
        AppSettings.getInstance(context);
        CityDownloader.startCityUpdate(this, AppSettings.getAppName(), AppSettings.isCategoryPoiTranslated(context), AppSettings.getLegacyCode(context), AppUtils.isNetworkConnected(context));
    }

    /**
     * Runs the storage migrations in the background and ends by starting DataCopyTask if the
     * activity is not finishing; exceptions are logged and do not stop that hand-off.
     */
    private void migrateStorage() {
        new AsyncTask<Void, Void, Boolean>() {
            private Boolean runInBackground() {
                try {
                    org.mapsforge.b.a.a_2.c().a(true);

                    Context app = getApplicationContext();
                    CommonUtils.deleteRecursively(org.mapsforge.android.maps.b.a_2.a(app));

                    // Migration 1 moves the app folder from external storage into the app
                    // directory, copying it when the rename fails, then deletes the guide's route
                    // data and map file before marking the step done.
                    if (AppPreferences.isAppVersionChanged(app) && AppPreferences.needsMigration1(app)) {
                        String outPath = Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name);
                        File src = new File(outPath);

                        if (src.exists()) {
                            File dest = new File(AppPaths.getInstance(app).getAppDir());
                            if (!src.renameTo(dest)) {
                                CommonUtils.copyDirectory(src, dest);
                            }
                        }

                        AppSettings.getInstance(app);
                        String categoriesTown = AppSettings.getAppName();

                        String routePath = AppPaths.getInstance(app).getRoutePath(categoriesTown);
                        CommonUtils.deleteRecursively(new File(routePath));
                        new File(AppPaths.getInstance(app).getDataMapPath(categoriesTown)).delete();

                        AppPreferences.markMigration1Done(app);
                    }


                    // Migration 2 deletes .map files from the default data dir, moves package_info
                    // and camera files out of each guide's data folder, removes other guide
                    // directories, and drops pictures whose names do not end in jpg, png or the
                    // marker suffix. Migration 3 only deletes .map files and is checked only when
                    // migration 2 does not run.
                    if (AppPreferences.isAppVersionChanged(app) && AppPreferences.needsMigration2(app)) {
                        for (File f : new File(AppPaths.getInstance(app).getDefaultDataDir()).listFiles()) {
                            if (f.getName().endsWith(".map")) {
                                f.delete();
                            }
                        }
                        File[] dirs = new File(AppPaths.getInstance(app).getAppDir()).listFiles();

                        CommonUtils.ensureDirectory(AppPaths.getInstance(app).getAppDir() + "/camera");
                        for (File dir : dirs) {
                            File f = new File(dir.getAbsolutePath() + "/data");
                            if (f.exists() && !dir.getName().equalsIgnoreCase("data")) {
                                for (File tmp : f.listFiles()) {
                                    if (tmp.getName().startsWith("package_info")) {
                                        tmp.renameTo(new File(AppPaths.getInstance(app).getMapPathFor(dir.getName()) + "/" + tmp.getName()));
                                    } else if (tmp.getName().startsWith("camera")) {
                                        tmp.renameTo(new File(AppPaths.getInstance(app).getCameraDir() + "/" + tmp.getName()));
                                    }
                                }
                                dir.renameTo(new File(AppPaths.getInstance(app).getMapPathFor(dir.getName() + "/package_info.json")));
                            } else {
                                if (dir.isDirectory() && !dir.getName().equalsIgnoreCase("data")) {
                                    CommonUtils.deleteRecursively(dir);
                                }
                            }
                        }

                        for (File tmp : new File(AppPaths.getInstance(app).getPicturesDir()).listFiles()) {
                            String fname = tmp.getName().toLowerCase();
                            if (!(fname.endsWith("jpg") || fname.endsWith("png") || fname.endsWith("pic.v1.do.not.delete.file"))) {
                                tmp.delete();
                            }
                        }

                    } else {
                        if (AppPreferences.isAppVersionChanged(app) && AppPreferences.needsMigration3(app)) {
                            for (File f : new File(AppPaths.getInstance(app).getDefaultDataDir()).listFiles()) {
                                if (f.getName().endsWith(".map")) {
                                    f.delete();
                                }
                            }
                        }
                    }
                    // Both flags are marked whenever nothing above threw, whichever branch ran.
                    AppPreferences.markMigration3Done(app);
                    AppPreferences.markMigration2Done(app);

                    if (AppPreferences.isAppVersionChanged(app)) {
                        // reset the "new version available" notification state
                        AppPreferences prefs = AppPreferences.getInstance(app);
                        prefs.putLong("last_notification_for_apk_upgrade", System.currentTimeMillis());
                        prefs.putInt("last_notification_for_apk_upgrad_refused", 0);

                        // All stored routes are cleared, and the DAO is closed in finally even
                        // when clearAll throws.
                        RouteDao resource=null;
                        try {
                            resource = new RouteDao(app);
                            resource.clearAll();
                        }
                        catch(Exception e){
                            AppUtils.logThrowable(e, false);
                        }
                        finally{
                            if (resource!=null){
                                resource.close();
                            }
                        }

                    }

                    // Migration 4 moves the map package aside to save_pkg before deleting the
                    // whole map cache; the maps initialization listener moves it back.
                    if (AppPreferences.needsMigration4(app)) {
                        String mapsParentDir = GeoUtils.getMapCacheDir(app) + "Maps/v1/20150413";
                        File src = new File(mapsParentDir + "/package");
                        File dest = new File(AppPaths.getInstance(app).getDataDir() + "/save_pkg");
                        src.renameTo(dest);
                        CommonUtils.deleteRecursively(new File(GeoUtils.getMapCacheDir(app)));
                    }


                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return false;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return runInBackground();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (isFinishing() == false) {
                    new DataCopyTask(GuideContainerSplashScreenActivity.this).execute();
                }
            }
        }.execute();
    }

    @Override
    protected String getScreenName() {
        return "SplashScreen";
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive. A
     * message starts the download check only for a live, non-finishing activity, and any exception
     * is logged.
     */
    private static final class ActivityHandler extends Handler {
        private final WeakReference<GuideContainerSplashScreenActivity> activityRef;

        public ActivityHandler(GuideContainerSplashScreenActivity activity) {
            activityRef = new WeakReference<GuideContainerSplashScreenActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GuideContainerSplashScreenActivity activity = activityRef.get();
            if (activity != null && activity.isFinishing() == false) {
                try {
                    activity.startDownloadCheck();
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }
        }
    }

    /**
     * Package-level entry points to the private showProviderError and to cancelDownloadClick,
     * taking the activity explicitly.
     */
    static void showProviderError(GuideContainerSplashScreenActivity activity) {
        activity.showProviderError();
    }

    static void cancelDownloadClick(GuideContainerSplashScreenActivity activity) {
        activity.cancelDownloadClick();
    }

    @Override
    public boolean isBillingDisabled() {
        return super.isBillingDisabled();
    }

}
