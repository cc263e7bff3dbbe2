/*
 * Queues picture uploads on an AutoSyncManadgerIntentService and deletes trip journals in the
 * background. The two sync methods walk a cursor of pending rows from TripDao and enqueue one Task
 * per row. Each task uploads the image file with public-read access to the CDN bucket, under a key
 * built from the user id and the file name. The cursor is closed before the method returns, and
 * the uploads run later when the service executes the tasks. syncTripEntry removes a journal
 * locally and, through JournalApi, on the server when it has a shared id and the network is up.
 */
package com.velbevik.api;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.action.AppPaths;
import com.velbevik.http.HttpResult;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.Picture;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.S3Uploader;
import com.velbevik.view.fragment.journal.JournalMainFragment;

import java.io.File;
import java.util.Locale;

/**
 * Sync logic for pictures and journal pictures.
 */
public final class PictureSync {

    /**
     * Returns true once every row has been enqueued, not when the uploads finish, and returns
     * false only if the query or the loop throws. Column values are read inside the loop into
     * finals because the cursor is closed in finally before any task runs.
     */
    public static boolean syncJournalPictures(final AutoSyncManadgerIntentService ums) {
        Cursor cursor = null;
        try {
            cursor = JournalEntryQueries.getPicturesToUploadCursor(TripDao.getInstance(ums.getApplicationContext()));

            while (cursor != null && cursor.moveToNext()) {
                final String picName = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME"));
                final String rowId = cursor.getString(cursor.getColumnIndex("_id"));
                final Context context = ums.getApplicationContext();

                ums.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
                    @Override
                    public void run() {
                        // With userId 42 and picName IMG_A.JPG the key becomes
                        // user_pictures/42/journal/img_a.jpg, lowercased with the default locale.
                        String pictureKey = "user_pictures/" + AppPreferences.getInstance(context).getUser(context).userId + "/journal/" + picName;
                        PutObjectResult pictureUrl = S3Uploader.uploadFile(
                                context,
                                "cdn.travel-app.example",
                                pictureKey.toLowerCase(Locale.getDefault()),
                                new File(AppPaths.getInstance(context).getJournalPicPath(picName)),
                                CannedAccessControlList.PublicRead
                        );
                        succeeded = (pictureUrl != null);
                        if (succeeded) {
                            // The row is marked uploaded only when S3Uploader returned a non-null
                            // result, so a failed upload leaves the row in the pending cursor for
                            // a later sync.
                            JournalEntryQueries.markUploaded(rowId, TripDao.getInstance(ums.getApplicationContext()));
                        }
                        succeeded = true;
                    }
                });
            }
        } catch (Exception e) {
            AppUtils.logError(e, false);
            return false;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return true;
    }

    /**
     * Uses the same enqueue pattern as syncJournalPictures, but the loop also stops once the
     * service reports cancellation, leaving the remaining rows for a later run. No row is marked
     * here; the tasks only upload.
     */
    public static boolean syncPictures(final AutoSyncManadgerIntentService ums) {
        Cursor cursor = null;
        try {
            cursor = Picture.queryUnsynced(TripDao.getInstance(ums.getApplicationContext()));

            final Context context = TripDao.getInstance(ums.getApplicationContext()).appContext;

            while (cursor != null && cursor.moveToNext() && !ums.isCancelled()) {
                final String picName = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZIMAGEFILENAME"));
                ums.enqueueTask(new AutoSyncManadgerIntentService.Task("") {
                    @Override
                    public void run() {
                        succeeded = uploadPicture(picName, context);
                        succeeded = true;
                    }
                });
            }
        } catch (Exception e) {
            AppUtils.logError(e, false);
            return false;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return true;
    }

    /**
     * Returns false for a null or empty name or for a thrown exception, and otherwise true,
     * because the value from uploadFile is not checked. With userId 42 and P.JPG the key is
     * user_pictures/42/p.jpg, with no journal segment.
     */
    private static boolean uploadPicture(final String picName, final Context context) {
        try {
            if (picName != null && picName.length() > 0) {
                String pictureKey = "user_pictures/" + AppPreferences.getInstance(context).getUser(context).userId + "/" + picName;
                S3Uploader.uploadFile(
                        context,
                        "cdn.travel-app.example",
                        pictureKey.toLowerCase(Locale.getDefault()),
                        new File(AppPaths.getInstance(context).getPicturePath(picName)),
                        CannedAccessControlList.PublicRead
                );
                return true;
            }
        } catch (Exception e) {
            AppUtils.logError(e, false);
        }
        return false;
    }

    /**
     * Runs on an AsyncTask. onPostExecute calls callback.onComplete whether doInBackground
     * returned true or null, so the caller learns only that the task ended, not whether it
     * succeeded.
     */
    public static void syncTripEntry(final String localId, final JournalMainFragment.ProgressCallback callback, final BaseDao dao) {
        new AsyncTask<Void, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    TripJournal.deleteJournal(localId, dao);
                    int journalId = TripJournal.getIdShareByLocal(localId, dao);
                    if (journalId > 0) {
                        // When offline, the server copy is left as it is and the task returns true
                        // without attempting the remote delete.
                        if (!AppUtils.isNetworkAvailable(dao.appContext))
                            return true;
                        HttpResult<String> result = JournalApi.deleteJournal(journalId, dao.appContext);
                        // A 404 counts as success, so a journal already missing on the server
                        // still has its local share record removed. Any other failure or a null
                        // result leaves that record in place.
                        if (result != null && (result.isSuccess() || result.code == 404)) {
                            TripJournal.deleteByShareId(journalId, dao);
                        }
                    } else {
                        // A journalId of 0 or less means no shared id was found, so only the local
                        // row is removed.
                        TripJournal.removeByLocalId(localId, dao);
                    }
                    return true;
                } catch (Exception e) {
                    AppUtils.logError(e, false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (callback != null) callback.onComplete();
            }
        }.execute();
    }
}
