/*
 * Lists subjects from getSpecificScreenItems with a per-row selected flag, using the adapter and
 * lifecycle from BaseSubjectFragment. Row taps save one subject's flag and turn display-all off.
 * The display-all button flips displayAll, saves it under the shared "DISPLAY_ALL_PARAM" key and
 * passes it to setSelectedByUser. Each background write ends by notifying
 * OnSubjectsRefreshListener on the parent fragment or the activity. A display-all toggle also
 * restarts loader 3 so the list is queried again.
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

public class SubjectsDialog extends BaseSubjectFragment {

    /**
     * Dismisses any existing dialog with this class tag before showing, so repeated calls keep one
     * instance.
     */
    public static void showSubjects(final FragmentManager fragmentManager) {
        BaseDialog.dismissTag(fragmentManager, SubjectsDialog.class.toString());
        SubjectsDialog dialog = new SubjectsDialog();
        dialog.setArguments(new Bundle());
        dialog.show(fragmentManager, SubjectsDialog.class.toString());
    }

    /**
     * Implemented by the host to hear about written selection changes; the parent fragment is
     * checked before the activity, and only one is called.
     */
    public interface OnSubjectsRefreshListener {
        void onSubjectsRefresh();
    }

    /**
     * Returns an ArrayList of SelectableSubjectItem, the type createAdapter in BaseSubjectFragment
     * casts to.
     */
    @Override
    protected final Object loadData() {
        return querySubjects();
    }

    @Override
    final void toggleDisplayAll() {
        // The steps run in order: flip, save and rewrite in the background, then notify and
        // restart the loader on the main thread, so the new query reads the updated flags.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected final Void doInBackground(final Void... params) {
                return saveDisplayAllSetting();
            }

            @Override
            protected final void onPostExecute(final Void aVoid) {
                super.onPostExecute(aVoid);
                // Nothing happens here once isUnavailable() reports true, so a closed dialog
                // neither notifies nor restarts the loader.
                if (!isUnavailable()) {
                    // notify
                    if (getParentFragment() instanceof OnSubjectsRefreshListener) {
                        ((OnSubjectsRefreshListener) getParentFragment()).onSubjectsRefresh();
                    } else if (getActivity() instanceof OnSubjectsRefreshListener) {
                        ((OnSubjectsRefreshListener) getActivity()).onSubjectsRefresh();
                    }
                    // restart loader
                    getLoaderManager().restartLoader(3, null, SubjectsDialog.this);
                }
            }

            private Void saveDisplayAllSetting() {
                try {
                    // Example: displayAll false becomes true, is saved as true and passed to
                    // setSelectedByUser; if that call throws, the field and the preference keep
                    // the new value and the exception is only logged.
                    displayAll = !displayAll;
                    // save
                    AppPreferences.getInstance(getContext()).putBoolean("DISPLAY_ALL_PARAM", displayAll);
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
        // Null items and unavailable dialogs are ignored; the view holder has already flipped and
        // redrawn the row.
        if (isUnavailable() || subject == null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected final Void doInBackground(final Void... params) {
                return saveSelection();
            }

            private Void saveSelection() {
                try {
                    // A single-row change switches display-all off first, then writes that row's
                    // flag.
                    displayAll = false;
                    AppPreferences.getInstance(getContext()).putBoolean("DISPLAY_ALL_PARAM", false);
                    SubjectItem.setSelectedByUserForId(subject.selected, subject.subjectId, TripDao.getInstance(getContext()));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }

            @Override
            protected final void onPostExecute(final Void aVoid) {
                super.onPostExecute(aVoid);
                // No loader restart here, since the item on screen already carries the new state.
                if (!isUnavailable()) {
                    // notify
                    if (getParentFragment() instanceof OnSubjectsRefreshListener) {
                        ((OnSubjectsRefreshListener) getParentFragment()).onSubjectsRefresh();
                    } else if (getActivity() instanceof OnSubjectsRefreshListener) {
                        ((OnSubjectsRefreshListener) getActivity()).onSubjectsRefresh();
                    }
                }
            }
        }.execute();
    }

    /**
     * Each failing row, such as one whose color Color.parseColor rejects, is logged and skipped. A
     * failed query is logged and returns what was gathered so far, and finally closes the cursor.
     */
    private ArrayList<SelectableSubjectItem> querySubjects() {
        ArrayList<SelectableSubjectItem> subjectItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SubjectItem.getSpecificScreenItems(TripDao.getInstance(getContext()));
            while (cursor != null && cursor.moveToNext()) {
                try {
                    final int identifier = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                    // Identifier 899999 is kept; 900000 and above are dropped.
                    if (identifier >= 900000) {
                        continue;
                    }
                    final String color = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                    String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                    final SelectableSubjectItem subjectItem = new SelectableSubjectItem();
                    if (CommonUtils.isBlank(symbol)) {
                        symbol = UnicodeConstants.unicodeChar;
                    }
                    subjectItem.symbol = symbol;
                    subjectItem.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                    subjectItem.subjectId = identifier;
                    subjectItem.color = Color.parseColor(color);
                    subjectItem.textColor = Color.WHITE;
                    // Only a stored 1 means selected; 0 or any other value reads as unselected.
                    subjectItem.selected = cursor.getInt(cursor.getColumnIndex("ZIS_SELECTED_BY_USER")) == 1;
                    subjectItems.add(subjectItem);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return subjectItems;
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
