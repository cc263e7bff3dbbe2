/*
 * Reuses the DateListFragment dialog, with its loader, rows and selection flow. It reads sort keys
 * for a subject type string taken from the arguments instead of for a subject id.
 */
package com.velbevik.view.fragment.browse.filter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectItem;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class SubjectListFragment extends DateListFragment {
    private String subjectType;

    public SubjectListFragment() {}

    public static void showSubjectList(FragmentManager fm, String type) {
        BaseDialog.dismissTag(fm, SubjectListFragment.class.toString());
        SubjectListFragment fragment = new SubjectListFragment();
        Bundle args = new Bundle();
        args.putString("subject_type", type);
        fragment.setArguments(args);
        fragment.show(fm, SubjectListFragment.class.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present, and showSubjectList always sets them. The base onCreate
        // finds no subject id key here and leaves it 0, which is never read because loadCursor is
        // replaced.
        this.subjectType = this.getArguments().getString("subject_type");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.subjectType = null;
    }

    @Override
    protected final Cursor loadCursor() {
        return SubjectItem.getSortKeysByType(TripDao.getInstance(this.getContext()), this.subjectType);
    }
}
