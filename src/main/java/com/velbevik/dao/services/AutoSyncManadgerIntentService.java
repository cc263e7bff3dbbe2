/*
 * Runs background sync jobs for the app, choosing the work from the integer "action" extra of each
 * intent handed to onHandleWork and reporting progress and results as local broadcasts. Most
 * actions wrap their work in Task objects, put them on taskQueue with enqueueTask and run them in
 * order with drainQueue. drainQueue returns a code that callers turn into status broadcasts. The
 * static running flag is shared by all of this: handling an action sets it, a stop request or
 * onDestroy clears it, and while it is false, new tasks are dropped, queued tasks are discarded
 * and no status or progress broadcast is sent.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.velbevik.api.OfflineDataLoader;
import com.velbevik.api.PictureSync;
import com.velbevik.api.ServerSync;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSync;
import com.velbevik.dao.services.download.JournalSync;
import com.velbevik.dao.services.download.TripDownloadSync;
import com.velbevik.dao.services.download.UserDataSync;
import com.velbevik.dao.services.download.VoyageSync;
import com.velbevik.model.CityRepository;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.TripJournal;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;

import java.util.ArrayList;
import java.util.LinkedList;

public class AutoSyncManadgerIntentService extends JobIntentService implements ProgressCallback {


   /**
    * These intents are reused for every broadcast. Each send overwrites only the extras it sets,
    * so extras left by an earlier send on the same intent are still there.
    */
   private final Intent mainIntent = new Intent("ba10.ar.gob.buenosaires.baturismo");
   final Intent refreshIntent = new Intent("ba6.ar.gob.buenosaires.baturismo");
   private final Intent syncIntent = new Intent("ba5.ar.gob.buenosaires.baturismo");
   private final Intent progressIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");
   /**
    * Private and static, so only this class changes it. Actions that do work set it to true, and
    * nothing in onHandleWork clears it again. It goes back to false only on the stop action in
    * onStartCommand or in onDestroy.
    */
   private static boolean running = false;

   /**
    * enqueueWork expects a single job id for every piece of work sent to this service class.
    */
   private static final int JOB_ID = 2862674;

   /**
    * Created lazily by getSyncHelper, deactivated by the stop action and released and cleared in
    * onDestroy.
    */
   OfflineDataLoader syncHelper;

   final Runnable onSuccess = new AutoSyncRunnableOne(this);
   final Runnable onError = new AutoSyncRunnableTwo(this);
   /**
    * Created when the service is constructed, so it posts to that thread's Looper. The 300 ms
    * delayed callbacks run there.
    */
   final Handler handler = new Handler();


    /**
     * Callers go through this to queue an intent, which JobIntentService later passes to
     * onHandleWork on its worker thread.
     */
    static void enqueue(Context context, Intent work) {
        enqueueWork(context, AutoSyncManadgerIntentService.class, JOB_ID, work);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs apart from onHandleWork, so clearing the shared flag here makes a drain in
        // progress stop after its current task and drop the rest.
        try{
            int action = intent.getIntExtra("action", -1);
            if(action == 4) {
                // reported before running is cleared, as sendStatus drops what comes after a stop
                broadcastStatus(125, 4);
                running = false;
                if(syncHelper != null) syncHelper.setActive(false);
            }
        }

        catch(Exception e) {AppUtils.logThrowable(e, false); }


        // Every intent, the stop action included, is still passed to JobIntentService, so it also
        // reaches onHandleWork, where action 4 falls to the default case.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releasing and nulling the helper means a later action 10 builds a fresh one through
        // getSyncHelper.
        if(syncHelper != null) syncHelper.release();
        syncHelper = null;
        running = false;

        // Removes delayed callbacks still pending so they don't run after the service is gone.
        handler.removeCallbacks(onSuccess);
        handler.removeCallbacks(onError);
    }

    @Override
    protected void onHandleWork(Intent intent) {
try{

        // An intent without the extra reads as -1 and ends in the default case, which does
        // nothing.
        final int action = intent.getIntExtra("action", -1);
        final Context appContext = getApplicationContext();

        switch (action) {
            case 0:
                // Unregistered users get no sync, and running is left as it was.
                if (AppPreferences.isUserRegistered(appContext)) {
                    running = true;
                    JournalSync.syncJournal(getApplicationContext());
                }
                break;

            case 3: {
                running = true;

                // The "KITNEWSK2" string becomes guideName, which is used as the sku below and
                // passed on for itineraries and downloads.
                final GuideState info = new GuideState(intent.getStringExtra("KITNEWSK2"), intent.getBooleanExtra("GINGERBREAD", false),
                        intent.getBooleanExtra("KITNEW", false), -1);

                final boolean mustImport = intent.getBooleanExtra("action_import", false);

                enqueueTask(new Task("") {
                    @Override
                    public final void run() {
                        if (mustImport) {
                            // When importing, the stored index row for this sku is deleted first,
                            // and any failure of that statement is ignored.
                            CatalogDao dao = DownloadDao.getInstance(appContext);
                            String sku = info.guideName;

                            try {
                                // quotes are doubled so the sku stays inside the SQL literal
                                dao.hasIndex(" delete from ZDATADOWNLOAD " +
                                        " where " +
                                        " zfile='index'  and zsku = '" + String.valueOf(sku).replace("'", "''") + "'");
                            } catch (Exception err) {
                            }

                            // Offline imports count as a success and skip the content update, so
                            // the drain does not report a failure.
                            if (!AppUtils.isNetworkConnected(appContext)) {
                                succeeded = true;
                                return;
                            }
                        }

                        succeeded = ContentSync.updateContent(info, appContext, AutoSyncManadgerIntentService.this, intent.getBooleanExtra("COUNTER", true),
                                mustImport);
                    }});

                // A return of -1 means the queue drained without failure while running. Only then,
                // and only online, itineraries sync and the import download starts, reported as
                // 122. A failure or an offline -1 falls through to 121, and a stop gives 125.
                if (processQueue() == -1 && running) {
                    if (AppUtils.isNetworkConnected(appContext)) {
                        ServerSync.syncItineraries(info.guideName, appContext, this);
                        DownloadServiceStarter.startImportDownload(appContext, info.guideName, AppSettings.isCategoryPoiTranslated(appContext),
                                AppSettings.legacyCode(appContext), mustImport, info.forced);
                        broadcastStatus(122, action);
                        return;
                    }
                } else if (!running) {
                    broadcastStatus(125, action);
                    return;
                }
                broadcastStatus(121, action);
                break;
            }

            case 5:
                running = true;
                ContentSync.startAutoSync(this);
                break;

            case 6: {
                running = true;
                TripDao dao = TripDao.getInstance(getApplicationContext());

                // "action2" drives the KEY_PUB_COUNT counter. For example, a stored 151 is over
                // 150, so it resets to 0. If advertising pictures exist, status 1321 is sent and
                // nothing else runs. Otherwise the counter becomes 1. A stored 150 just becomes
                // 151.
                if(intent.getBooleanExtra("action2", false)) {
                    boolean needsConfirm = false;
                    AppPreferences prefs = AppPreferences.getInstance(dao.appContext);
                    int c = prefs.getIntOrZero("KEY_PUB_COUNT");

                    if(c > 150) {
                        prefs.putInt("KEY_PUB_COUNT", 0);
                        boolean advertisingPicturesAvailable = GuideQueries.hasAdvertisingPictures(dao);

                        needsConfirm = advertisingPicturesAvailable;
                        if(!needsConfirm){
                            c = prefs.getIntOrZero("KEY_PUB_COUNT") + 1;
                            prefs.putInt("KEY_PUB_COUNT", c);

                        }

                    }
                    else  { c = prefs.getIntOrZero("KEY_PUB_COUNT") + 1;
                        prefs.putInt("KEY_PUB_COUNT", c); }

                    if(needsConfirm) {
                        sendStatusCode(1321);
                        return;
                    }
                }

                // "action3" decides whether to send status 1322, and only when category POIs are
                // not translated.
                if(intent.getBooleanExtra("action3", false)) {
                    Context ctx = dao.appContext;
                    boolean ifMain = intent.getBooleanExtra("action6", false);
                    boolean reo = intent.getBooleanExtra("action7", false);
                    boolean reen = false;

                    if(!AppSettings.isCategoryPoiTranslated(ctx)) {
                        final AppPreferences prefs = AppPreferences.getInstance(ctx);

                        final String version = AppUtils.getAppVersionName(ctx),
                                savedVersion = prefs.getStringWithDefault("KY_AND_VERSION", "not_set");

                        // A new app version name clears the four rating keys, so the count and the
                        // choices start over for that version.
                        if(!version.equalsIgnoreCase(savedVersion)) {
                            prefs.removeKeys("REMIND_ME_LATER", "COUNTER",
                                    "ALREADY_VOTED", "DONT_ASK_AGAIN");
                            prefs.putString("KY_AND_VERSION", version);
                        }
                        boolean dontAsk = prefs.getBoolean("DONT_ASK_AGAIN", false);

                        if(!dontAsk) {

                            int count = prefs.getIntPref("COUNTER", 0);

                            // For example, without ALREADY_VOTED the limits are 80 and 40. A
                            // COUNTER of 41 with REMIND_ME_LATER set passes, so 1322 is sent if
                            // "action7" is set and the device is online. Otherwise the counter
                            // goes up only when "action6" is set.
                            final int maxCount = prefs.getBoolean("ALREADY_VOTED", false) ? 160 : 80, minCount = maxCount / 2;
                            if( count > maxCount || ( prefs.getBoolean("REMIND_ME_LATER", false)
                                    && count > minCount ) )
                                reen = reo && AppUtils.isNetworkConnected(ctx);
                            else if(ifMain) prefs.putInt("COUNTER", count + 1);
                        }



                    }


                    // sendStatusCode sends only while running, which is set at the start of this
                    // case.
                    if(reen) sendStatusCode(1322);
                }


                return;
            }

            case 7:
                running = true;
                enqueueTask(new Task("") {
                    @Override
                    public final void run() {
                        getApplicationContext();
                    }
                });
                // Passing false to drainQueue sends no progress broadcasts for this drain.
                drainQueue(mainIntent, false);
                return;

            case 8:
                running = true;
                // Offline, nothing is queued or broadcast, yet running stays set.
                if (AppUtils.isNetworkConnected(getApplicationContext())) {
                    enqueueTask(new Task("") {
                        @Override
                        public final void run() {
                            try {
                                Context ctx = getApplicationContext();
                                // listener is built but not registered with any transfer
                                new TransferListener() {
                                    @Override
                                    public final void onStateChanged(int id, TransferState state) {
                                        if (state == TransferState.COMPLETED) {
                                            handler.removeCallbacks(onSuccess);
                                            handler.postDelayed(onSuccess, 300L);
                                        }
                                    }

                                    @Override
                                    public final void onError(int id, Exception ex) {
                                        handler.removeCallbacks(AutoSyncManadgerIntentService.this.onError);
                                        handler.postDelayed(AutoSyncManadgerIntentService.this.onError, 300L);
                                    }

                                    @Override
                                    public final void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}
                                };
                                TripDao.getInstance(ctx);
                                AppState.isFeatureEnabled();
                                AppPreferences.getInstance(ctx);
                                // This posts the same refresh broadcast as sendRefreshSuccess.
                                // succeeded is set to true even after a logged exception, so this
                                // task never fails the drain.
                                refreshIntent.putExtra("fbMode", 8);
                                sendBroadcast(refreshIntent);
                            } catch (Exception e) {
                                AppUtils.logThrowable(e, false);
                            }
                            succeeded = true;
                        }
                    });
                    processQueue();
                }
                return;

            case 9:
                if (AppPreferences.isUserRegistered(appContext)) {
                    running = true;
                    JournalSync.syncJournal(getApplicationContext());
                }
                return;

            case 10:
                running = true;
                // Stored in the field so the stop action and onDestroy can reach the helper that
                // is running.
                syncHelper = getSyncHelper();
                enqueueTask(new Task("") {
                    @Override
                    public final void run() {
                        try {
                            // The helper is prepared before the sku list is read and reset before
                            // the loop. Each city's index, data and media are then loaded one
                            // after another, in that order. Exceptions are only logged, and
                            // succeeded keeps its default of true.
                            syncHelper.prepare();

                            TripDao dao = TripDao.getInstance(getApplicationContext());
                            AppSettings.init(getApplicationContext());
                            ArrayList<String> skus = CityRepository.listCitySkus(dao, AppSettings.getAppName());

                            syncHelper.reset();
                            for (final String sku : skus) {
                                syncHelper.loadIndex(sku);
                                syncHelper.loadData(sku);
                                syncHelper.loadMedia(sku);

                            }

                        }catch(Exception e){
                            AppUtils.logThrowable(e, false);
                        }
                    }});
                processQueue();
                return;

            case 11: {
                running = true;

                final ServerSync sync = new ServerSync(TripDao.getInstance(getApplicationContext()));

                // The picture uploads are handed this service before the itinerary task is queued,
                // so whatever they add to the queue runs first.
                sync.queuePictureUploads(this);

                enqueueTask(new Task("") {@Override public final void run() {
                    int result = sync.uploadItinerary(getApplicationContext());


                    // Only a result of exactly 1 counts as success. Anything else makes the drain
                    // return -9 and sends status 121.
                    succeeded = result == 1;}});

                int r = processQueue();

                // Return codes map to statuses here: -1 gives 122, 0 (nothing was queued) gives
                // 125, and -9 gives 121. The check on running matters because every status would
                // be dropped after a stop anyway.
                if(running) {
                    if(r == -1) broadcastStatus(122, action);
                    else if(r == 0) broadcastStatus(125, action);
                    else broadcastStatus(121, action);
                }
                return;
            }

            case 12:
                running = true;
                UserDataSync.syncUserData(this);
                return;

            case 14:
                running = true;
                UserDataSync.syncUserDataFromCache(this);
                return;

            case 15:
                running = true;

                TripDownloadSync.downloadTrip(intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"),
                        this);
                return;

            case 16:
                running = true;
                enqueueTask(new Task("") {
                    @Override
                    public final void run() {
                        VoyageSync.syncVoyage(AutoSyncManadgerIntentService.this, AutoSyncManadgerIntentService.this, getApplicationContext(), intent.getIntExtra("voy_id", -1),
                                intent.getBooleanExtra("voy_id1", false), intent.getBooleanExtra("FORCE_DL", false), intent.getBooleanExtra("FORCE_DL_ALL_GUIDE", false) );
                    }});
                processQueue();
                return;

            case 110: {
                // This returns without setting running if there is no main share or the user is
                // not registered.
                if(!TripJournal.hasMainShare(TripDao.getInstance(getApplicationContext())) ||
                        !AppPreferences.isUserRegistered(appContext)) return;

                running = true;
                PictureSync.syncJournalPictures(this);
                PictureSync.syncPictures(this);

                int r = processQueue();
                if(running) {
                    if(r == -1) broadcastStatus(122, action);
                    else if(r == 0) broadcastStatus(125, action);
                    else broadcastStatus(121, action);
                }
                return;
            }

            case 455:
                running = true;
                // The task sets succeeded to true even when loading user data throws, so the 455
                // broadcast that follows depends only on running still being set.
                if (AppUtils.isNetworkConnected(getApplicationContext())) {
                    enqueueTask(new Task("") {
                        @Override
                        public final void run() {
                            try{
                                Context ctx = getApplicationContext();
                                TripDao.getInstance(ctx);
                                AppState.isFeatureEnabled();
                                AppPreferences.getInstance(ctx).loadUserData(ctx);
                            }catch(Exception e){AppUtils.logThrowable(e, false);}
                            succeeded = true;
                        }});
                    processQueue();
                    if(running) {
                        syncIntent.putExtra("fbMode", 455);
                        sendBroadcast(syncIntent);
                    }
                }
                return;

            case 11342:
                running = true;

                // A failed delete is logged but still counts as success, so a mainIntent broadcast
                // with fbMode 11342 follows as long as the service has not been stopped.
                enqueueTask(new Task("") {@Override public final void run() {
                    try{
                        VoyageQueries.deleteAllDownloads(TripDao.getInstance(getApplicationContext()));
                    }catch(Exception e){
                        AppUtils.logThrowable(e, false);
                    }
                    succeeded = true;
                }});

                processQueue();
                if(running) {
                    mainIntent.putExtra("fbMode", 11342);
                    sendBroadcast(mainIntent);

                }
                return;

            default:
                return;
        }

}catch(Exception e){
    // Any exception from the dispatch is logged and swallowed, so one bad intent doesn't end the
    // job.
    AppUtils.logThrowable(e, false);
}
    }






    /**
     * Status broadcasts that go through here all use mainIntent.
     */
    private void broadcastStatus(int mode, int requestCode) {
        sendStatus(mainIntent, mode, requestCode);
    }

    /**
     * Nothing is sent after a stop. Reused intents get fbMode, an empty info string and the
     * request code each time.
     */
    public final void sendStatus(Intent intent, int mode, int requestCode) {
        if(intent != null) {
            if(running) {
                intent.putExtra("fbMode", mode);
                intent.putExtra("BRODCAST_INFO_INTENT", "");
                intent.putExtra("rq_code", requestCode);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public final boolean isCancelled() {
        return running;
    }

    private int progress = 0;
    /**
     * Sends a {total, done} pair, for example {3, 1} after the first of three non-silent tasks,
     * plus a title as mode 124 on progressIntent, and only while running.
     */
    @Override public final void onProgress(double[] v, String status, GuideState info) {
        if(progressIntent != null) {
            if(running) {
                this.progressIntent.putExtra("fbMode", 124);
                this.progressIntent.putExtra("BRODCAST_INFO_INTENT", v);
                this.progressIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", status);
                sendBroadcast(progressIntent);
            }
        }
    }

    /**
     * Overriding this sends every broadcast from this class, progress and status included, only to
     * receivers registered with LocalBroadcastManager in this process.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final OfflineDataLoader getSyncHelper() {
        if(syncHelper == null) {
            syncHelper = new OfflineDataLoader(getApplicationContext(), TripDao.getInstance(getApplicationContext()));
        }
        return syncHelper;
    }

    /**
     * succeeded starts true, and a task's run must set it false to fail the drain. silent tasks
     * don't advance the progress counter. Subtasks run right after their parent and are removed as
     * they run.
     */
    public abstract static class Task implements Runnable {

        final private String title;
        private final LinkedList<Task> subtasks = new LinkedList<>();
        public boolean succeeded = true, silent;

        public Task(String title) {
            this.title = title;
        }


        public final Task nextSubtask() {
            // Returns null when no subtasks are left, which is why drainQueue checks hasSubtasks
            // first.
            return hasSubtasks() ? subtasks.removeFirst() : null;
        }

        public final boolean hasSubtasks() {
            return subtasks != null && !subtasks.isEmpty();
        }


    }

    /**
     * Reports a failed task or subtask as mode 121 with its title, and clears the info extra that
     * sendStatus may have set on the same intent.
     */
    private void broadcastTaskResult(Intent intent, String title) {
        if(intent != null) {
            if(running) {
                intent.putExtra("fbMode", 121);
                intent.putExtra("BRODCAST_INFO_INTENT", (Bundle) null);
                intent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * totalTasks counts every task ever queued on this instance and is never lowered. The progress
     * totals sent by onProgress are therefore cumulative across drains.
     */
    private int totalTasks = 0;
    private LinkedList<Task> taskQueue = new LinkedList<>();

    public final void enqueueTask(Task task) {
        // Tasks offered after a stop, or before any action set running, are dropped without
        // notice.
        if(isStopRequested()) return;
        if(taskQueue == null) taskQueue = new LinkedList<>();
        synchronized(taskQueue) { taskQueue.addLast(task);
            totalTasks++;
            // Wakes one thread waiting on the queue's monitor, if there is one.
            taskQueue.notify(); }

        return;
    }

    public final int processQueue() {
        return drainQueue(mainIntent, true);
    }

    public static boolean isStopRequested() {
        return !running;
    }

    /**
     * Return codes: 0 if the queue was empty on entry, -1 if it ran to the end while running with
     * no failure, -9 on any failure, exception or stop. The queue lock is held for the whole
     * drain, so tasks queued from another thread wait until it ends.
     */
    public final int drainQueue(Intent intent, boolean overwriteIntent) {
        if(taskQueue == null || taskQueue.isEmpty()) return 0;
        boolean failed = false; final EmptyHolder empty = new EmptyHolder();

        try{
synchronized(taskQueue) {
            boolean first = true;
            while(running && taskQueue != null && !taskQueue.isEmpty()) {
            final Task task = taskQueue.removeFirst();

            if(first) {
                // The first task gets a progress broadcast with zero done before it runs.
                if(overwriteIntent) onProgress(new double[ ]{ totalTasks, 0 }, task.title, null);
                first = false;
            }


            task.run();
            failed |= !task.succeeded;
            while(running && task.hasSubtasks()) {
                Task subtask = task.nextSubtask();
                subtask.run();

                failed |= !subtask.succeeded;

                // A failed subtask stops the remaining subtasks. failed stays true, so the outer
                // check then also reports the parent's title and ends the whole drain. Two result
                // broadcasts go out.
                if(running && failed) { broadcastTaskResult(intent, subtask.title); break; }
                if(running && !subtask.silent) { progress++;
                    if(overwriteIntent) onProgress(new double[ ]{ totalTasks, progress }, subtask.title, null); }
            }

            failed |= !task.succeeded;
            // Tasks left after a failure stay queued, and the next drain runs them.
            if(running && failed) { broadcastTaskResult(intent, task.title); break; }
            if(running && !task.silent) {
                progress++;
                if(overwriteIntent) onProgress(new double[ ]{ totalTasks, progress }, task.title, null); }
            }

            // once stopped, drop whatever is still queued
            while(!running && taskQueue != null && !taskQueue.isEmpty()) {
                 taskQueue.removeFirst();
            }

            // After a stop, the queue is emptied so nothing left from this run is picked up by a
            // later drain.
            if(!running && taskQueue != null) {
                 taskQueue.clear();
            }
}
}catch(Exception e){ AppUtils.logThrowable(e, false); return -9;}


        if(failed) return -9;
        // A drain cut short by a stop with no failure still returns -9. Callers tell it apart by
        // checking running.
        return running ? -1 : -9;


    }

    public final void sendStatusCode(int i) {
        // Codes sent through here go out on mainIntent with request code -1 and only while
        // running.
        broadcastStatus(i, -1);
    }

    /**
     * Reuses refreshIntent with mode 8 for success and, in sendRefreshError, mode 88 for errors.
     * Unlike sendStatus, these send whether or not running is set.
     */
    void sendRefreshSuccess() {
        refreshIntent.putExtra("fbMode", 8);
        sendBroadcast(refreshIntent);
    }

    void sendRefreshError() {
        refreshIntent.putExtra("fbMode", 88);
        sendBroadcast(refreshIntent);
    }
}
