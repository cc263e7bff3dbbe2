/*
 * Refreshes a guide's content in two ways. startAutoSync queues tasks on an
 * AutoSyncManadgerIntentService: global data, global extras, then data, extras and media for each
 * city SKU of the app. processQueue then runs the queue, and a status code is sent only when the
 * service reports cancellation. updateContent makes similar loader calls inline, reporting
 * progress as {total, done} pairs. It can then download the guide index through DownloadDao and
 * refresh POI thumbnails, and its finally block stores the update time.
 */
package com.velbevik.dao.services.download;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.api.OfflineDataLoader;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.model.CityRepository;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.Picture;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ContentSync {

    /**
     * Each loader call is wrapped in its own Task so the service queue decides when it runs; the
     * loader and DAO are taken from the service and its application context.
     */
    public static void startAutoSync(final AutoSyncManadgerIntentService service) {
        final OfflineDataLoader loader = service.getSyncHelper();
        loader.setBusy(true);
        TripDao tripdao = TripDao.getInstance(service.getApplicationContext());
        // Runs before AppSettings.getAppName() on the next line reads the app name used to pick
        // the city SKUs.
        AppSettings.init(service.getApplicationContext());
        ArrayList<String> cities = CityRepository.listCitySkus(tripdao, com.velbevik.tools.AppSettings.getAppName());
        service.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
            @Override
            public final void run() {
                succeeded = loader.loadGlobalData();
                succeeded = true;
            }
        });
        service.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
            @Override
            public final void run() {
                succeeded = loader.loadGlobalExtras();
                succeeded = true;
            }
        });
        // Every city adds three tasks in a fixed order, so N cities plus the two global tasks give
        // 2 + 3N queued tasks.
        for (final String city : cities) {
            // The stop flag is checked only while enqueuing; tasks already queued stay queued and
            // a later city is simply not added.
            if (AutoSyncManadgerIntentService.isStopRequested())
                break;
            service.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
                @Override
                public final void run() {
                    succeeded = loader.loadCityData(city);
                    succeeded = true;
                }
            });
            service.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
                @Override
                public final void run() {
                    succeeded = loader.loadCityExtras(city);
                    succeeded = true;
                }
            });
            service.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
                @Override
                public final void run() {
                    succeeded = loader.loadCityMedia(city);
                    succeeded = true;
                }
            });

        }
        // The count returned by processQueue matters only on cancellation: -1 sends 122, 0 sends
        // 125 and any other value sends 121.
        int cont = service.processQueue();
        if (service.isCancelled()) {

            if (cont != -1) {
                if (cont == 0) {
                    service.sendStatusCode(125);

                } else {
                    service.sendStatusCode(121);
                }
            } else {
                service.sendStatusCode(122);
            }
        }
    }

    /**
     * Returns true on a completed or skipped update and false on failure; progress goes to
     * progressCallback as {totalSteps, currentStep}.
     */
    public static boolean updateContent(GuideState guideState, Context context, ProgressCallback progressCallback, boolean checkHasNewData, boolean forced) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        boolean success = false;
        TripDao tripdao;
        // If the DAO cannot be obtained the method returns false here, before the try/finally, so
        // no update time is recorded.
        try {
            tripdao = TripDao.getInstance(context);
        } catch (Throwable x) {
            AppUtils.logThrowable(x, true);
            return false;
        }
        try {
            String title = context.getString(R.string.Updating_Content);
            progressCallback.onProgress(new double[]{18.0d, 0.0d}, title, guideState);
            // A non-forced call returns true when the last update is at most one day old; the
            // finally block still runs on this return and rewrites the update time.
            if (!forced && com.velbevik.tools.CommonUtils.absDaysBetween(GuideQueries.getLastUpdateTime(tripdao, guideState.guideName), System.currentTimeMillis()) <= 1.0d) {
                return true;
            }
            // totalSteps is the number of steps, totalProgress the next step to report
            int totalSteps = 18;
            int totalProgress;
            // A ghost city skips all loader work, so the step total stays 18 and the next step is
            // 1.
            if (guideState.isGhostCity()) {
                totalProgress = 1;
            } else {
                OfflineDataLoader loader = new OfflineDataLoader(context, tripdao);
                loader.setBusy(true);
                progressCallback.onProgress(new double[]{18.0d, 1.0d}, title, guideState);
                // The temp directory is emptied before any loader call writes into it.
                com.velbevik.tools.CommonUtils.deleteRecursively(new File(AppPaths.getInstance(context).getTempDir()));
                progressCallback.onProgress(new double[]{18.0d, 2.0d}, title, guideState);
                loader.loadGlobalExtras();
                progressCallback.onProgress(new double[]{18.0d, 3.0d}, title, guideState);
                loader.loadGlobalData();
                progressCallback.onProgress(new double[]{18.0d, 4.0d}, title, guideState);
                ArrayList<String> cities = CityRepository.listCitySkus(tripdao, guideState.guideName);
                // Each city is counted as five steps, e.g. 3 cities give 18 + 15 = 33 steps. Step
                // 5 is reported next and counting resumes at 6.
                totalSteps = 18 + cities.size() * 5;
                progressCallback.onProgress(new double[]{totalSteps, 5.0d}, title, guideState);
                totalProgress = 6;
                Iterator i = cities.iterator();
                while (i.hasNext()) {
                    String city = (String) i.next();
                    if (!progressCallback.isCancelled() || !AppUtils.isNetworkConnected(context)) {
                        break;
                    }
                    // Three steps are reported per city, so with 3 cities totalProgress ends at 6
                    // + 9 = 15.
                    progressCallback.onProgress(new double[]{totalSteps, totalProgress++}, title, guideState);
                    loader.loadCityData(city);
                    if (!progressCallback.isCancelled() || !AppUtils.isNetworkConnected(context)) {
                        break;
                    }
                    progressCallback.onProgress(new double[]{totalSteps, totalProgress++}, title, guideState);
                    loader.loadCityExtras(city);
                    if (!progressCallback.isCancelled() || !AppUtils.isNetworkConnected(context)) {
                        break;
                    }
                    progressCallback.onProgress(new double[]{totalSteps, totalProgress++}, title, guideState);
                    loader.loadCityMedia(city);
                }
            }
            if (!guideState.ipFiltered) {
                new EmptyHolder();
                if (checkHasNewData) {
                    try {
                        DownloadDao downloadDao = DownloadDao.getInstance(context);
                        if (CommonUtils.isBlank(guideState.guideName) || guideState.isGhostCity()) {
                            success = true;
                        } else {
                            // The index download adds 20 steps, e.g. 33 becomes 53. One step is
                            // reported here, the next value is handed to downloadIndex, and the
                            // one after is reported on success.
                            totalSteps += 20;
                            progressCallback.onProgress(new double[]{totalSteps, totalProgress++}, title, guideState);
                            if (guideState.isGhostCity()) {
                                success = true;
                            } else {
                                // Requests the index for the preference locale's language only,
                                // passing the guide's flags; a false result makes the method
                                // return false.
                                if (downloadDao.downloadIndex(new String[]{prefs.locale.getLanguage()}, guideState.guideName, AppPaths.getInstance(context).getImportDir(), guideState.ipFiltered, AppState.isFeatureEnabled(), guideState.forced, !guideState.namesUpdated, progressCallback, guideState, new double[]{totalSteps, totalProgress++})) {
                                    success = true;
                                } else {
                                    success = false;
                                }
                            }
                        }
                        // This return happens inside the outer try, so the finally block still
                        // stores the update time.
                        if (!success) {
                            return false;
                        }
                        progressCallback.onProgress(new double[]{totalSteps, totalProgress}, title, guideState);
                        if (success) {
                            Picture.updatePoiThumbnails(tripdao);
                        }
                    } catch (Exception ex) {
                        AppUtils.logThrowable(ex, false);
                    }
                }
                AppState.isFeatureEnabled();
                // Reporting totalSteps as the current step marks the progress as complete.
                progressCallback.onProgress(new double[]{totalSteps, totalSteps}, title, guideState);
            }
            success = true;
        } catch (Throwable x) {
            try {
                AppUtils.logThrowable(x, true);
            } catch (Throwable x2) {
                AppUtils.logThrowable(x2, true);
            }
            success = false;
        } finally {
            // the update time is stored whatever the outcome
            try {
                // The time is stored in Unix seconds, the value the one-day check above reads back
                // through getLastUpdateTime.
                GuideQueries.setUserUpdate(com.velbevik.tools.CommonUtils.nowUnixSeconds(), guideState.guideName, tripdao);
            } catch (Throwable x) {
                AppUtils.logThrowable(x, true);
                // A return in finally overrides the result, so a failed write makes the method
                // return false even after a successful update.
                return false;
            }
        }
        return success;
    }

    /**
     * Both permission checks return true unconditionally.
     */
    public static boolean isSyncAllowed() {
        return true;
    }

    public static boolean isUpdateAllowed() {
        return true;
    }
}
