/*
 * Shows a subject list filtered by a value from the caller, which travels from showForSession
 * through the "KY_DATA" argument into the loader's getSubjectsByType query. Selecting a row
 * reports its row id through OnSubjectSelectedListener to the parent fragment, or failing that the
 * activity, and then closes the dialog. SectionHeader rows report nothing.
 */
package com.velbevik.view.fragment.subjects;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;

import java.util.ArrayList;

public class SubjectSessionDialog extends SubjectListDialog {

    /**
     * The data string is stored under "KY_DATA" and read back when the loader runs; any earlier
     * dialog with this class tag is dismissed first.
     */
    public static void showForSession(final FragmentManager fragmentManager, final String data) {
        BaseDialog.dismissTag(fragmentManager, SubjectSessionDialog.class.toString());
        final SubjectSessionDialog dialog = new SubjectSessionDialog();
        final Bundle args = new Bundle();
        args.putBoolean("facebook-session", true);
        args.putString("KY_DATA", data);
        dialog.setArguments(args);
        dialog.show(fragmentManager, SubjectSessionDialog.class.toString());
    }

    /**
     * Receives the clicked row's id narrowed to int, not its adapter position, whatever the
     * parameter is called.
     */
    public interface OnSubjectSelectedListener {
        void onPositionSelected(final int position);
    }

    /**
     * Marker type: onItemClick treats any item of this class as a header that delivers no
     * selection.
     */
    public static final class SectionHeader extends SubjectItem {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isUnavailable()) {
            return;
        }

        // The parent fragment takes priority; the activity is consulted only when the parent
        // fragment does not implement the listener, so at most one is called.
        if (getParentFragment() instanceof OnSubjectSelectedListener) {
            if (adapter.getItem(position) instanceof SectionHeader) {
                getParentFragment();
            } else {
                ((OnSubjectSelectedListener) getParentFragment()).onPositionSelected((int) id);
            }

        } else if (getActivity() instanceof OnSubjectSelectedListener) {
            if (adapter.getItem(position) instanceof SectionHeader) {
                getActivity();
            } else {
                ((OnSubjectSelectedListener) getActivity()).onPositionSelected((int) id);
            }
        }
        // Reached for header rows and for hosts without a listener too, so any click that passes
        // the isUnavailable check closes the dialog.
        dismiss();
    }

    @Override
    public Loader<ArrayList<SubjectItem>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<ArrayList<SubjectItem>>(getActivity()) {

            @Override
            public final ArrayList<SubjectItem> loadInBackground() {
                return loadSubjects();
            }

            private ArrayList<SubjectItem> loadSubjects() {
                final ArrayList<SubjectItem> subjects = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // A row that throws, such as one whose color Color.parseColor rejects, is
                    // logged and skipped. A failed query leaves a partial or empty list, and
                    // finally closes the cursor.
                    cursor = SubjectItem.getSubjectsByType(TripDao.getInstance(SubjectSessionDialog.this.getContext()), SubjectSessionDialog.this.getArguments().getString("KY_DATA"));
                    while (cursor != null && cursor.moveToNext()) {
                        try {
                            final int identifier = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                            // Identifiers of 900000 and above are skipped, as in the other subject
                            // loaders.
                            if (identifier >= 900000) {
                                continue;
                            }
                            final String color = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                            String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                            final SubjectItem subject = new SubjectItem();
                            if (CommonUtils.isBlank(symbol)) {
                                symbol = UnicodeConstants.unicodeChar;
                            }
                            subject.symbol = symbol;
                            subject.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                            subject.subjectId = identifier;
                            subject.color = Color.parseColor(color);
                            subject.textColor = Color.WHITE;
                            // The ZPOSITION column is stored in the item's count field.
                            subject.count = cursor.getInt(cursor.getColumnIndex("ZPOSITION"));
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
            protected final void onStartLoading() {
                super.onStartLoading();
                // forceLoad on every start makes AsyncTaskLoader run the query each time the
                // loader starts, with no cached result.
                forceLoad();
            }
        };
    }
}
