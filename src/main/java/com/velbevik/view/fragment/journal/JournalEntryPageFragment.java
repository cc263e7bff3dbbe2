/*
 * Supplies the data hooks of JournalBaseFragment for paging through the photos of journal entries.
 * The arguments decide what is shown: KY_JEIDLOCAL holds the entry ids and KY_JEIDLOCAL1 the one
 * to open first, while id_poi_key_of_br names the point that loadTrip loads and ImportMapTask
 * receives. Entry reads and writes go through JournalEntryQueries with TripDao.getInstance.
 * Saved-entry notices are passed up to the parent fragment or, failing that, the activity.
 */
package com.velbevik.view.fragment.journal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import com.velbevik.AppNavigator;
import com.velbevik.mode.RoutageMode;
import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.task.ImportMapTask;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.journal2.JournalBaseFragment;

import java.util.ArrayList;
import java.util.List;

public final class JournalEntryPageFragment extends JournalBaseFragment implements GestureDetector.OnGestureListener, JournalNoteEditFragment.OnEntrySavedListener {
    @Override
    protected final void openEntry(int idx, Picture entry) {
        AppNavigator.openJournalEntry(getActivity(), entry.poiPk, -1, RoutageMode.TRIP_JOURNAL, true, idx);
    }

    @Override
    protected final Bitmap loadPhoto(String localId, Context context) {
        return JournalBitmapStore.loadScaledBitmap(localId, context);
    }

    @Override
    protected final Cursor loadCursor() {
        Bundle args = getArguments();
        String[] entriesIdLocal = args.getStringArray("KY_JEIDLOCAL");
        String entryIdLocal = args.getString("KY_JEIDLOCAL1");

        // c stays null when the id array is missing or empty, so the caller gets no cursor at all.
        Cursor c = null;
        if (entriesIdLocal != null && entriesIdLocal.length > 0) {
            c = JournalEntryQueries.getEntryImageNames(entriesIdLocal, TripDao.getInstance(getContext()));
            // Scans rows in order, and the first row whose first column matches the start id,
            // ignoring case, sets selectedPosition. With no match selectedPosition keeps its
            // previous value, and the cursor is left on the last row visited.
            if (!CommonUtils.isBlank(entryIdLocal)) {
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    if (entryIdLocal.equalsIgnoreCase(c.getString(0))) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }
        return c;
    }

    @Override
    protected final void saveLocation(double lt, double ln, String locId) {
        JournalEntryQueries.updateLocation(locId, lt, ln, TripDao.getInstance(getContext()));
    }

    @Override
    protected final void attachFile(Intent data) {
        // Hands the picked content URI and the point id from the arguments to ImportMapTask.
        new ImportMapTask(83, this).execute(data.getData(), getArguments().getInt("id_poi_key_of_br"));
    }

    @Override
    protected final Picture findEntry(String locId) {
        return JournalEntryQueries.getEntryByImageName(locId, TripDao.getInstance(getContext()));
    }

    @Override
    protected final void saveEntry(Picture entry) {
        // A null entry is ignored rather than written.
        if (entry == null) {
            return;
        }
        JournalEntryQueries.updateEntryText(entry.language, entry.caption, entry.date, TripDao.getInstance(getContext()));
    }

    @Override
    protected final boolean deleteEntry(String entryId) {
        // deleteEntry returns the tag of the removed entry. When that tag is not blank it is
        // filtered out of KY_JEIDLOCAL, ignoring case, so later loadCursor calls no longer list
        // it: {a, b, c} with tag B becomes {a, c}. If nothing is left the key is removed, which
        // makes loadCursor return null. The method returns true whatever the query did.
        String tag = JournalEntryQueries.deleteEntry(entryId, TripDao.getInstance(getContext()));
        if (!CommonUtils.isBlank(tag)) {
            List<String> idLocalList = new ArrayList<String>();
            Bundle args = getArguments();
            for (String idLocal : args.getStringArray("KY_JEIDLOCAL")) {
                if (!tag.equalsIgnoreCase(idLocal)) {
                    idLocalList.add(idLocal);
                }
            }
            if (idLocalList.isEmpty()) {
                args.remove("KY_JEIDLOCAL");
            } else {
                args.putStringArray("KY_JEIDLOCAL", idLocalList.toArray(new String[]{}));
            }
        }
        return true;
    }

    @Override
    protected final org.mapsforge.core.model.GeoPoint loadTrip() {
        return Poi.loadPoi(getArguments().getInt("id_poi_key_of_br"), TripDao.getInstance(getContext()));
    }

    @Override
    protected final Picture loadEntry(String localId) {
        // Wraps the looked-up JournalPlace in a Picture; the lookup can yield null when no entry
        // has that image, as hasEntry checks.
        return new Picture(JournalEntryQueries.getEntryByImage(localId, TripDao.getInstance(getContext())));
    }

    @Override
    protected final boolean hasEntry(String localId) {
        JournalPlace place = JournalEntryQueries.getEntryByImage(localId, TripDao.getInstance(getContext()));
        if (place == null) {
            return false;
        }
        return true;
    }

    @Override
    protected final void showEntryInfo(String locId, TextView text, boolean saveDate) {
        JournalPlace place = JournalEntryQueries.getEntryByImage(locId, TripDao.getInstance(getContext()));
        String description = null;
        String date = null;

        if (place != null) {
            text.setVisibility(View.VISIBLE);
            description = CommonUtils.orEmpty(place.description);
            // Only a positive timestamp yields a date line. It is passed through
            // CommonUtils.convertTimeZone and then formatted with abbreviated date, time and year.
            if (place.getTimestamp() > 0) {
                date = DateUtils.formatDateTime(getContext(), CommonUtils.convertTimeZone(place.getTimestamp(), true),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
            }
        }

        // When both are present the text is the description, a blank line, then the date.
        // Otherwise it shows whichever one is present. The view is hidden when neither is, which
        // includes an image with no entry.
        if (!CommonUtils.isBlank(description) && !CommonUtils.isBlank(date)) {
            text.setText(String.format("%s\n\n%s", description, date));
        } else if (!CommonUtils.isBlank(description)) {
            text.setText(CommonUtils.orEmpty(description));
        } else if (!CommonUtils.isBlank(date)) {
            text.setText(CommonUtils.orEmpty(date));
        } else {
            text.setVisibility(View.GONE);
        }

        // With saveDate set, reports the found entry's tag and raw timestamp up the listener
        // chain, with isLocal false.
        if (saveDate && place != null) {
            onEntrySaved(place.tag, place.getTimestamp(), false);
        }
    }

    @Override
    public final void onEntrySaved(String idLocal, long timestamp, boolean isLocal) {
        // Forwards to the parent fragment first and the activity second; if neither implements the
        // listener, the notice is dropped.
        if (getParentFragment() instanceof JournalNoteEditFragment.OnEntrySavedListener) {
            ((JournalNoteEditFragment.OnEntrySavedListener) getParentFragment()).onEntrySaved(idLocal, timestamp, isLocal);
        } else if (getActivity() instanceof JournalNoteEditFragment.OnEntrySavedListener) {
            ((JournalNoteEditFragment.OnEntrySavedListener) getActivity()).onEntrySaved(idLocal, timestamp, isLocal);
        }
    }
}
