/*
 * Copies an image given by a Uri into local storage as a Picture on a background thread, with the
 * kind of record chosen by the action code passed at construction. onPreExecute tells the callback
 * the import started, doInBackground hands its parameters to importFile, and onPostExecute returns
 * the action, the result code and the file name prefix to the callback. The callback is held
 * weakly; before each step isDetached is checked and the callback is skipped when it is gone or
 * its host is finishing. The prefix is generated once per task, so every file name saved by one
 * run begins with it.
 */
package com.velbevik.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Picture;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Imports an uri according to the action.
 * The callback methods receive always the local image file name.
 *
 */
public final class ImportMapTask extends AsyncTask {

    public interface ImportCallback {
        void onImportStarted(int action);

        TripDao getDatabase();

        void onImportResult(Integer action, Integer POIId, String filename);

        boolean isHostFinishing();

        Context getHostContext();
    }

    /**
     * Prefix of the local image file name.
     */
    private final String prefix;
    /**
     * Selects the branch in importFile; a code with no branch leaves OK false, so nothing is saved
     * and the result is -110.
     */
    private final int action;
    /**
     * Weak, so a running task does not keep the host alive.
     */
    private final WeakReference<ImportCallback> callbackRef;

    public ImportMapTask(int action, ImportCallback callback) {
        prefix = CommonUtils.randomLocalPngName();
        this.action = action;
        this.callbackRef = new WeakReference<ImportMapTask.ImportCallback>(callback);
    }

    /**
     * @param parameters parameters for the import file:
     *                   positon zero has to be the uri
     * @return -1 if the import succeeded, -110 otherwise
     */
    private Integer importFile(Object... parameters) {
        try {
            // The task waits 1.5 seconds before reading; an interruption lands in the catch block
            // and gives -110.
            Thread.sleep(1500L);
            if (isDetached()) {
                return -110;
            }
            // Null or empty parameters fall through to the final -110.
            if (parameters != null && parameters.length > 0) {
                Uri imageUri = (Uri) parameters[0];
                final ImportCallback callback = callbackRef.get();
                // The host context resolves the Uri to a file path; a path that cannot be resolved
                // gives -110.
                Context context = callback.getHostContext();
                String filePath = AppUtils.getFilePathFromUri(imageUri, context);
                if (filePath == null) {
                    return -110;
                }
                File file = new File(filePath);
                final android.media.ExifInterface exifInterface = new android.media.ExifInterface(file.getAbsolutePath());
                // The location built from the file's EXIF data is used by actions 83, 81, 248 and
                // 298; action 444 takes the current location instead.
                final org.mapsforge.core.model.GeoPoint swipePoint = new org.mapsforge.core.model.GeoPoint(exifInterface);

                final Picture picture = new Picture();
                boolean OK = false;
                TripDao db = callback.getDatabase();
                switch (action) {
                    // Action 83 first computes the next position for this prefix, then shares the
                    // 81 branch; action 81 alone leaves position at its default.
                    case 83:
                        picture.position = Picture.nextPosition(db, prefix);
                        // falls through
                    case 81: {
                        // parameters[1] must be an Integer POI row id; a missing or wrong value
                        // throws, is logged by the catch block and gives -110.
                        picture.poiRowId = (Integer) parameters[1];
                        picture.imageFileName = prefix;
                        picture.suggested = true;
                        picture.setLocalTimestamp(file.lastModified());
                        picture.setLocation(swipePoint);
                        // The fourth argument to saveFromUri is true only for actions 81 and 83,
                        // matching suggested being set here.
                        OK = BitmapStore.saveFromUri(imageUri, picture, context, true, db, false);
                        break;
                    }
                    case 248: {
                        picture.poiRowId = (Integer) parameters[1];
                        picture.imageFileName = prefix;
                        picture.position = 0;
                        picture.setLocalTimestamp(file.lastModified());
                        picture.setLocation(swipePoint);
                        OK = BitmapStore.saveFromUri(imageUri, picture, context, false, db, false);
                        break;
                    }
                    case 298: {
                        // Action 298 needs no second parameter and files the picture under row id
                        // -5.
                        picture.poiRowId = -5;
                        picture.imageFileName = prefix;
                        picture.position = 0;
                        picture.setLocalTimestamp(file.lastModified());
                        picture.setLocation(swipePoint);
                        OK = BitmapStore.saveFromUri(imageUri, picture, context, false, db, false);
                        break;
                    }
                    case 444: {
                        // parameters[1] is the number of copies; with 3, three files named prefix
                        // plus the current time plus 0, 1 and 2 are saved. OK is the AND of all
                        // saves, so one failure gives -110, while 0 copies saves nothing and still
                        // gives -1.
                        final int NUM_STAMP = (Integer) parameters[1];
                        picture.poiRowId = -5;
                        picture.position = 0;
                        picture.setLocalTimestamp(file.lastModified());
                        picture.useCurrentLocation();
                        OK = true;
                        for (int i = 0; i < NUM_STAMP; i++) {
                            picture.imageFileName = prefix + System.currentTimeMillis() + i;
                            boolean currentOK = BitmapStore
                                    .saveFromUri(imageUri, picture, context, false, db, false);
                            OK &= currentOK;
                        }
                        break;
                    }
                }
                // -1 means success and -110 failure, as onImportResult receives them.
                if (OK) {
                    return -1;
                } else {
                    return -110;
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return -110;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected final void onPreExecute() {
        // A detached callback is not told the import started, but the background work still runs.
        if (isDetached()) {
            return;
        }
        callbackRef.get().onImportStarted(action);
        super.onPreExecute();
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        return importFile(params);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected final void onPostExecute(Object result) {
        // When the callback has detached by the end, the result is dropped without notice.
        final Integer OK = (Integer) result;
        if (!isDetached()) {
            callbackRef.get().onImportResult(action, OK, prefix);
        }
    }

    /**
     * @return true if the callback has finished or is null
     */
    private boolean isDetached() {
        // get() is called twice, so the reference may clear between the null check and
        // isHostFinishing().
        return callbackRef.get() == null
                || callbackRef.get().isHostFinishing();
    }

}
