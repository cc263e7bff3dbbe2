package com.velbevik.view.fragment.trip.userreview;

import android.view.View;

import com.velbevik.view.BaseMtripActivity;

final class BackClickListener implements View.OnClickListener {

    private final UserReviewListFragment fragment;

    BackClickListener(final UserReviewListFragment activity) {
        this.fragment = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (fragment.getParentFragment() instanceof android.support.v4.app.DialogFragment) {
            final android.support.v4.app.DialogFragment dialogFragment =
                    ((android.support.v4.app.DialogFragment) fragment.getParentFragment());
            dialogFragment.dismiss();
        }
        else {
            ((BaseMtripActivity) fragment.getActivity()).onBackAction();
        }
    }
}
