/*
 * Builds a journal entry for a photo given by URI and saves it in the background, with progress
 * shown before and hidden after. The entry's location comes from the photo's EXIF data or else
 * from the cached fresh device location. Its timestamp comes from the EXIF DateTime, or, if EXIF
 * handling fails, from the content provider's date columns. After saving, the fragment is told
 * about the entry, the journal is reloaded and a toast is shown.
 */
package com.velbevik.view.fragment.journal;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.TripJournal;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class PhotoAttachTask extends AsyncTask<Void, Void, JournalPlace> {

    final JournalPagerFragment fragment;
    final boolean notifyUser;
    final Uri uri;

    PhotoAttachTask(JournalPagerFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
        this.notifyUser = true;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected JournalPlace doInBackground(Void... params) {
        return loadPhotoInfo();
    }

    @SuppressLint("SimpleDateFormat")
    private JournalPlace loadPhotoInfo() {
        try {
            // The entry is tied to the main journal's local id. A failure here or while saving
            // reaches the outer catch, and the task then returns null.
            JournalPlace place = new JournalPlace(1,
                    TripJournal.loadMainJournal(true, TripDao.getInstance(fragment.getContext())).idLocal);
            place.source = CommonUtils.randomLocalPngName();

            try {
                String filePath = AppUtils.getFilePathFromUri(uri, fragment.getContext());
                // A null path is turned into an exception so that the catch block below supplies
                // the cached location and the provider date instead.
                if (filePath == null) {
                    throw new Exception();
                }
                File temp = new File(filePath);
                android.media.ExifInterface exif = new android.media.ExifInterface(temp.getAbsolutePath());
                org.mapsforge.core.model.GeoPoint pointLocationFromPic = new org.mapsforge.core.model.GeoPoint(exif);
                // When this check on the EXIF point fails, the cached fresh location is used
                // instead. If there is none, the place gets no location.
                if (!pointLocationFromPic.i()) {
                    Location location = LocationCache.getInstance().getFreshLocation();
                    if (location != null) {
                        place.a(location);
                    }
                } else {
                    // If the picture has a valid location info
                    place.a(pointLocationFromPic.g());
                }

                // Any exception in this block, including an unparsable DateTime, lands in the
                // catch below. That catch applies the cached location over any EXIF one and looks
                // the date up again.
                String dateTime = exif.getAttribute("DateTime");
                if (!CommonUtils.isBlank(dateTime)) {
                    // The EXIF DateTime is parsed with the "HH" (0-23) hour pattern, read in the
                    // default time zone.
                    Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime);
                    place.setLocalTimestamp(CommonUtils.toLocalTime(date.getTime()));
                }
            } catch (Exception exifError) {
                Location location = LocationCache.getInstance().getFreshLocation();
                if (location != null) {
                    place.a(location);
                }

                // Without usable EXIF data, take the date from the content provider
                Cursor cursor = null;
                try {
                    String[] columns = new String[]{"date_added", "last_modified"};

                    cursor = fragment.getActivity().getContentResolver()
                            .query(uri, columns, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();

                        int index = cursor.getColumnIndex(columns[0]);

                        // date_added is preferred, and last_modified is read only when the cursor
                        // has no date_added. If neither column exists, the timestamp stays unset
                        // and onPostExecute uses the current time.
                        if (index == -1) {
                            index = cursor.getColumnIndex(columns[1]);
                        }

                        if (index != -1) {
                            long photoTaken = cursor.getLong(index);
                            // date_added is in seconds, so it is scaled to milliseconds. For
                            // example, 1500000000 becomes 1500000000000. last_modified is already
                            // in milliseconds.
                            place.setLocalTimestamp(CommonUtils.toLocalTime(
                                    index == cursor.getColumnIndex(columns[0]) ? photoTaken * 1000 : photoTaken));
                        }
                    }
                } catch (Exception e) {
                    // A failed query is not rethrown: the EXIF error is logged and the entry is
                    // still saved.
                    AppUtils.logThrowable(exifError, false);
                } finally {
                    AppUtils.closeCursor(cursor);
                }
            }

            return JournalEntryQueries.saveEntryWithImage(place, uri,
                    fragment.getContext(), null, TripDao.getInstance(fragment.getContext()));
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        ((BaseMtripActivity) fragment.getActivity()).showProgress(95);
    }

    @Override
    protected void onPostExecute(JournalPlace place) {
        // Once the activity is gone, nothing here runs, including hiding the progress.
        if (!fragment.isActivityGone()) {
            try {
                Date date;
                // With no saved place or no timestamp, the current time becomes the entry's date.
                if (place != null && place.getLocalTimestamp() != null) {
                    date = place.getLocalTimestamp();
                } else {
                    date = new Date();
                }
                if (date != null) {
                    fragment.onEntrySaved(place.tag, date.getTime(), notifyUser);
                    JournalPagerFragment.reloadJournal(fragment);
                }

                if (notifyUser) {
                    JournalPagerFragment.showAddedToJournalToast(fragment);
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            } finally {
                // Runs even if reporting fails, so the progress shown in onPreExecute is hidden
                // with the same value, 95.
                BaseMtripActivity activity = (BaseMtripActivity) fragment.getActivity();

                activity.hideProgress(95);
            }
        }
    }
}
