/*
 * Click listener that runs the host activity's back action, so the fragment must sit in a
 * BaseMtripActivity or the cast fails on click.
 */
package com.velbevik.view.fragment.browse;

import android.view.View;

import com.velbevik.view.BaseMtripActivity;

final class CheckInExitClickListener implements View.OnClickListener {
    private final CheckInListFragment fragment;

    public CheckInExitClickListener(CheckInListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((BaseMtripActivity) fragment.getActivity()).onBackAction();
    }
}
