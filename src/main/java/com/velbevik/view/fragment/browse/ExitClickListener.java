package com.velbevik.view.fragment.browse;

import android.view.View;

import com.velbevik.view.BaseMtripActivity;

/**
 * Goes back from the check-in list through the activity.
 */
final class ExitClickListener
        implements View.OnClickListener {
    private final CheckInListFragment fragment;

    public ExitClickListener(CheckInListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        ((BaseMtripActivity) fragment.getActivity()).onBackAction();
    }
}
