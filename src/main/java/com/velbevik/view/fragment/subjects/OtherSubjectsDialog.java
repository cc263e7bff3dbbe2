/*
 * Shows a subject list dialog built on SubjectListDialog, whose rows come from a background
 * AsyncTaskLoader over getSubjectScreenItems. Rows are plain SubjectItem objects with no selection
 * state. They are filtered by identifier and by type before the list is returned to the loader
 * callbacks.
 */
package com.velbevik.view.fragment.subjects;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;

import java.util.ArrayList;

public class OtherSubjectsDialog extends SubjectListDialog {

    /**
     * Dismisses any dialog under the same class tag first, so only the newest one stays, and sets
     * the "facebook-session" argument to true.
     */
    public static void showOtherSubjects(final FragmentManager fragmentManager) {
        BaseDialog.dismissTag(fragmentManager, OtherSubjectsDialog.class.toString());
        final OtherSubjectsDialog dialog = new OtherSubjectsDialog();
        final Bundle args = new Bundle();
        args.putBoolean("facebook-session", true);
        dialog.setArguments(args);
        dialog.show(fragmentManager, OtherSubjectsDialog.class.toString());
    }

    @Override
    public Loader<ArrayList<SubjectItem>> onCreateLoader(int id, Bundle args) {
        // A new loader is built for each onCreateLoader call with the activity as context; the
        // query runs on the loader's background thread.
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
                    // logged and skipped. A failed query is logged and leaves a partial or empty
                    // list, and the cursor is closed in finally either way.
                    cursor = SubjectItem.getSubjectScreenItems(TripDao.getInstance(OtherSubjectsDialog.this.getContext()), 2);
                    while (cursor != null && cursor.moveToNext()) {
                        try {
                            final int identifier = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                            final String type = cursor.getString(cursor.getColumnIndex("ZTYPE"));
                            // A row is dropped if its identifier is 900000 or more, or if its type
                            // matches one of seven names ignoring case, so "TOUR" is dropped just
                            // like "tour". A null type matches none of them and is kept.
                            if (identifier >= 900000
                                    || "coupon".equalsIgnoreCase(type)
                                    || "tour".equalsIgnoreCase(type)
                                    || "activity".equalsIgnoreCase(type)
                                    || "event".equalsIgnoreCase(type)
                                    || "practical_info".equalsIgnoreCase(type)
                                    || "picture".equalsIgnoreCase(type)
                                    || "advertising".equalsIgnoreCase(type)
                                ) {
                                continue;
                            }
                            final String color = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                            String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                            final SubjectItem subject = new SubjectItem();
                            // Blank symbols fall back to the UnicodeConstants character.
                            if (CommonUtils.isBlank(symbol)) {
                                symbol = UnicodeConstants.unicodeChar;
                            }
                            subject.symbol = symbol;
                            subject.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                            subject.subjectId = identifier;
                            subject.color = Color.parseColor(color);
                            subject.textColor = Color.WHITE;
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
                // AsyncTaskLoader runs loadInBackground only after forceLoad; calling it on every
                // start means each start queries again instead of delivering a cached result.
                forceLoad();
            }
        };
    }
}
