/*
 * Shows a dialog of subjects that each carry a user-selected flag. The subjects are loaded from
 * the trip database through getFavoriteScreenItems and drawn by the adapter in
 * BaseSubjectFragment. Tapping a row saves that one flag in the background. The display-all button
 * flips the shared displayAll field, stores it under "DISPLAY_ALL_PARAM" and passes it to
 * setSelectedByUser. After each background write, the parent fragment (or, failing that, the
 * activity) is told through OnSubjectsChangedListener. A display-all toggle also restarts loader 3
 * so the list is queried again.
 */
package com.velbevik.view.fragment.subjects;

import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.util.ArrayList;

public class AllSubjectsDialog extends BaseSubjectFragment {

    /**
     * Dismisses any dialog already shown under this class's tag before showing a new one, so
     * repeated calls leave a single instance.
     */
    public static void showAllSubjects(final FragmentManager fragmentManager) {
        BaseDialog.dismissTag(fragmentManager, AllSubjectsDialog.class.toString());
        final AllSubjectsDialog dialog = new AllSubjectsDialog();
        dialog.setArguments(new Bundle());
        dialog.show(fragmentManager, AllSubjectsDialog.class.toString());
    }

    /**
     * Implemented by the hosting parent fragment or activity to hear that selections were written;
     * the parent fragment is checked first, and only one of the two is called.
     */
    public interface OnSubjectsChangedListener {
        void onSubjectsChanged();
    }

    /**
     * Must return an ArrayList of SelectableSubjectItem, because createAdapter in
     * BaseSubjectFragment casts the loaded data to that type.
     */
    @Override
    protected final Object loadData() {
        return queryFilteredSubjects();
    }

    /**
     * The flag is flipped, saved and applied in doInBackground, and only afterwards are listeners
     * told and the loader restarted, so the new query reads the updated flags.
     */
    @Override
    final void toggleDisplayAll() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected final Void doInBackground(final Void... params) {
                return saveDisplayAllSetting();
            }

            @Override
            protected final void onPostExecute(final Void aVoid) {
                super.onPostExecute(aVoid);
                // Nothing runs once isUnavailable() reports true, so a dialog closed during the
                // write neither notifies nor restarts loader 3, the id BaseSubjectFragment passes
                // to initLoader.
                if (!isUnavailable()) {
                    // notify
                    if (getParentFragment() instanceof OnSubjectsChangedListener) {
                        ((OnSubjectsChangedListener) getParentFragment()).onSubjectsChanged();
                    } else if (getActivity() instanceof OnSubjectsChangedListener) {
                        ((OnSubjectsChangedListener) getActivity()).onSubjectsChanged();
                    }
                    // restart loader
                    getLoaderManager().restartLoader(3, null, AllSubjectsDialog.this);
                }
            }

            private Void saveDisplayAllSetting() {
                try {
                    // Example: displayAll true becomes false, is saved as false and passed to
                    // setSelectedByUser; if that call throws, the field and the preference keep
                    // the new value and the exception is only logged.
                    displayAll = !displayAll;
                    AppPreferences.getInstance(getContext()).putBoolean("DISPLAY_ALL_PARAM", displayAll);
                    // reset
                    SubjectItem.setSelectedByUser(displayAll, TripDao.getInstance(getContext()));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        }.execute();
    }

    @Override
    public final void onSubjectSelected(final SelectableSubjectItem subject) {
        // The tapped row has already been flipped and redrawn by the view holder before this is
        // called.
        if (isUnavailable() || subject == null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected final Void doInBackground(final Void... params) {
                return saveSelection();
            }

            @Override
            protected final void onPostExecute(final Void aVoid) {
                super.onPostExecute(aVoid);
                // No loader restart follows here, since the adapter's item already shows the new
                // state.
                if (!isUnavailable()) {
                    if (getParentFragment() instanceof OnSubjectsChangedListener) {
                        ((OnSubjectsChangedListener) getParentFragment()).onSubjectsChanged();
                    } else if (getActivity() instanceof OnSubjectsChangedListener) {
                        ((OnSubjectsChangedListener) getActivity()).onSubjectsChanged();
                    }
                }
            }

            private Void saveSelection() {
                try {
                    // Any single selection switches display-all off, in both the field and the
                    // preference, before this subject's flag is written.
                    displayAll = false;
                    AppPreferences.getInstance(getContext()).putBoolean("DISPLAY_ALL_PARAM", false);
                    SubjectItem.setSelectedByUserForId(subject.selected, subject.subjectId, TripDao.getInstance(getContext()));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        }.execute();
    }

    /**
     * A row that throws, such as one whose color Color.parseColor rejects, is logged and dropped
     * while later rows continue. A failed query returns whatever was gathered, possibly an empty
     * list, and the cursor is closed in finally either way.
     */
    private ArrayList<SelectableSubjectItem> queryFilteredSubjects() {
        final ArrayList<SelectableSubjectItem> subjects = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SubjectItem.getFavoriteScreenItems(TripDao.getInstance(getContext()), false);
            while (cursor != null && cursor.moveToNext()) {
                try {
                    final int identifier = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                    // Identifiers of 900000 or more are left out: 899999 is kept, 900000 is not.
                    if (identifier >= 900000) {
                        continue;
                    }
                    final String color = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                    String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                    final SelectableSubjectItem subject = new SelectableSubjectItem();
                    // A blank symbol is replaced by the UnicodeConstants fallback character.
                    if (CommonUtils.isBlank(symbol)) {
                        symbol = UnicodeConstants.unicodeChar;
                    }
                    subject.symbol = symbol;
                    subject.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                    subject.subjectId = identifier;
                    subject.color = Color.parseColor(color);
                    subject.textColor = Color.WHITE;
                    // Only a stored value of exactly 1 counts as selected; 0 or any other number
                    // reads as unselected.
                    subject.selected = cursor.getInt(cursor.getColumnIndex("ZIS_SELECTED_BY_USER")) == 1;
                    subjects.add(subject);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return subjects;
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {
        // nothing
    }

    @Override
    public final boolean canRegisterReceiver() {
        return false;
    }
}
