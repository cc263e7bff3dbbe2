/*
 * Imports one image, given by its content URI, as a new place entry in the main trip journal. A
 * progress indicator is shown first. In the background the task builds the entry, waits briefly,
 * and fills in a random PNG name, a cached fresh location if one exists, and a timestamp from the
 * image's media record, then saves the entry with the image. Back on the UI thread, if the
 * activity still exists, it moves the fragment's selected date to the entry's time, reports the
 * save, reloads data, and hides the progress with the same value it was shown with.
 */
package com.velbevik.view.fragment.journal;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.TripJournal;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

import java.util.Date;

final class JournalLoadTask extends AsyncTask<Void, Void, JournalPlace>
{
    /**
     * Used on the background thread for its context and activity, and on the UI thread for the
     * follow-up calls.
     */
    final JournalPagerFragment fragment;
    final Uri uri;

    JournalLoadTask(JournalPagerFragment journalFragment, Uri uriArg)
    {
        fragment = journalFragment;
        uri = uriArg;
    }

    @Override
    protected final void onPreExecute()
    {
        ((BaseMtripActivity)fragment.getActivity()).showProgress(95);
    }

    @Override
    protected final JournalPlace doInBackground(Void... voids)
    {
        return loadEntry();
    }

    @Override
    protected final void onPostExecute(JournalPlace entry)
    {
        if(!fragment.isActivityGone())
        {
            try
            {
                Date lastEntryDate;
                // A null result comes from an aborted or failed load; it still selects the current
                // time and reloads, but no save is reported.
                if (entry != null)
                {
                    lastEntryDate = entry.getTimestampOrNow();
                }
                else
                {
                    lastEntryDate = new Date();
                }
                if (lastEntryDate != null)
                {
                    final long time = lastEntryDate.getTime();
                    fragment.selectedDate = time;
                    if (entry != null)
                    {
                        fragment.onEntrySaved(entry.tag, time, true);
                    }
                    fragment.loadData(false);
                }
            }
            catch (Exception ex)
            {
                AppUtils.logThrowable(ex, false);
            }
            finally
            {
                ((BaseMtripActivity) fragment.getActivity()).hideProgress(95);
            }
        }
    }

    private JournalPlace loadEntry()
    {
        JournalPlace entry;
        Cursor uriCursor = null;
        try
        {
            // If loading the main journal throws, nothing is saved and the outer catch returns
            // null.
            entry = new JournalPlace(1, TripJournal.loadMainJournal(true, TripDao.getInstance(fragment.getContext()))
                    .idLocal);
            try
            {
                // short delay before filling in the entry
                Thread.sleep(1500);
                // Checked after the pause because the activity may have gone during it; returning
                // null means no save happens.
                if (fragment.isActivityGone())
                {
                    return null;
                }
                // set file name
                entry.source = CommonUtils.randomLocalPngName();
                // set location
                Location location = LocationCache.getInstance().getFreshLocation();
                if(location != null)
                {
                    entry.a(location);
                }
                // set date
                String[] columns = new String[]{MediaStore.Images.Media.DATE_ADDED};
                uriCursor = fragment.getActivity().getContentResolver().query(uri,
                        columns, null, null, null);
                if (uriCursor != null)
                {
                    uriCursor.moveToFirst();
                    int idx = uriCursor.getColumnIndex(columns[0]);
                    if (idx != -1)
                    {
                        // DATE_ADDED holds seconds, so it is scaled to milliseconds before
                        // conversion; 1,700,000,000 becomes 1,700,000,000,000.
                        entry.setLocalTimestamp(CommonUtils.toLocalTime(uriCursor.getLong(idx) * 1000));
                    }
                }
                // Falls back to the current time when the column was absent or its value was below
                // 1, such as 0.
                if (entry.localTimestamp < 1)
                {
                    entry.setLocalTimestamp(CommonUtils.toLocalTime(new Date().getTime()));
                }
            }
            catch (Exception ex)
            {
                // A failure while filling in fields is only logged, and the entry is still saved
                // with whatever was set before the failure.
                AppUtils.logThrowable(ex, false);
            }
            // The cursor is closed before saving; the entry returned by the save becomes
            // onPostExecute's argument.
            AppUtils.closeCursor(uriCursor);
            // attach
            return JournalEntryQueries.saveEntryWithImage(entry, uri, fragment.getContext(), null,
                    TripDao.getInstance(fragment.getContext()));
        }
        catch (Exception ex)
        {
            // Any failure creating or saving the entry yields null.
            AppUtils.logThrowable(ex, false);
            return null;
        }
        finally
        {
            AppUtils.closeCursor(uriCursor);
        }
    }

}
