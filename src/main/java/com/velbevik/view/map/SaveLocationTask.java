/*
 * Background task that saves LocateOnMapActivity's pending place at a chosen map point.
 * onPreExecute sends handler message 95, and onPostExecute sends message 95 again with an argument
 * before acting on the status. saveLocation stores the coordinates, optionally imports a picture
 * named by the intent's URL_PICTURE extra, then saves the POI. It returns 0 after a save or when
 * there is no place, and -1 when the save fails or throws. On 0 the activity shows a toast and
 * finishes with RESULT_OK.
 */
package com.velbevik.view.map;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.fragment.dialog.DateRangeDialog;

import org.mapsforge.core.model.GeoPoint;

import java.io.File;
import java.util.UUID;

final class SaveLocationTask extends AsyncTask
{
    /**
     * Key looked up by the place's name after a successful save; stays 0 unless that lookup runs;
     * passed to the date dialog in onPostExecute.
     */
    private int pk;
    final LocateOnMapActivity activity;
    final GeoPoint point;
    
    SaveLocationTask(final LocateOnMapActivity activity, final GeoPoint point) {
        super();
        this.activity = activity;
        this.point = point;
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        return this.saveLocation();
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        final Integer status = (Integer)result;
        // When the activity is finishing, neither the message nor the status handling runs.
        if (!this.activity.isFinishing()) {
            this.activity.sendMessageWithArg(95);
            switch (status) {
                case 0: {
                    TravelGuideUtils.showNoticeToastResource(this.activity, R.string.New_place_has_been_created);
                    this.activity.setResult(Activity.RESULT_OK);
                    this.activity.finish();
                    break;
                }
                case 1: {
                    DateRangeDialog.showDateDialog(this.activity.getSupportFragmentManager(), this.pk);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private Integer saveLocation() {
        try {
            // With no pending place nothing is saved and 0 is returned, so the activity still
            // closes as a success.
            if (this.activity.place != null) {
                final TripDao dao = TripDao.getInstance(this.activity.getApplicationContext());
                this.activity.place.setLatitude(this.point.getLatitude());
                this.activity.place.setLongitude(this.point.getLongitude());
                final String stringExtra = this.activity.getIntent().getStringExtra("URL_PICTURE");
                // A picture is imported only when the extra is non-empty and resolves to both a
                // URI and a file path; if any step fails, the place is saved without a picture.
                if (stringExtra != null && stringExtra.length() > 0) {
                    final Uri fileUri = AppUtils.getFileUri(this.activity.getApplicationContext(), new File(stringExtra));
                    if (fileUri != null) {
                        // File name "local_" + a random UUID + ".jpg"; it also keys
                        // Picture.nextPosition, and it becomes place.picture only when
                        // BitmapStore.saveFromUri succeeds.
                        final String string = "local_" + UUID.randomUUID().toString() + ".jpg";
                        final String filePathFromUri = AppUtils.getFilePathFromUri(fileUri, this.activity);
                        if (filePathFromUri != null) {
                            final File file = new File(filePathFromUri);
                            final Picture picture = new Picture();
                            picture.poiLocalId = this.activity.place.localId;
                            picture.poiMtripId = this.activity.place.poiId;
                            picture.poiShareId = this.activity.place.shareId;
                            picture.imageFileName = string;
                            picture.isShared = true;
                            picture.position = Picture.nextPosition(dao, string);
                            // The picture's timestamp is the source file's last-modified time.
                            picture.setLocalTimestamp(file.lastModified());
                            picture.useCurrentLocation();
                            if (BitmapStore.saveFromUri(fileUri, picture, this.activity.getApplicationContext(), false, dao, false)) {
                                this.activity.place.picture = string;
                            }
                        }
                    }
                }
                if (Poi.savePoi(this.activity.place, true, this.activity, true, dao)) {
                    final String name = this.activity.place.name;
                    // The key is looked up only when no POI is being edited and subjectId is
                    // 900000; a positive key refreshes the trip and checks days for that POI.
                    if (!AppSettings.getInstance().isEditingPoi && this.activity.place.subjectId == 900000) {
                        this.pk = Poi.findPkByName(dao, name);
                        if (this.pk > 0) {
                            final int pk = this.pk;
                            Trip.refresh(TripDao.getInstance(this.activity.getApplicationContext()));
                            Poi.checkDays(pk, this.activity, dao);
                        }
                    }
                    return 0;
                }
                // A failed save returns -1, so the activity stays open.
                return -1;
            }
            return 0;
        }
        catch (Exception ex) {
            return -1;
        }
    }

    @Override
    protected final void onPreExecute() {
        this.activity.sendEmptyHandlerMessage(95);
    }
}
