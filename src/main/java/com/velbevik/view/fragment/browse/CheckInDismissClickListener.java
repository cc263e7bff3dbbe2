/*
 * Click listener that opens the check-in map through AppNavigator, using whichever activity the
 * held CheckInListFragment is attached to when the click happens.
 */
package com.velbevik.view.fragment.browse;

import android.view.View;

import com.velbevik.AppNavigator;

final class CheckInDismissClickListener implements View.OnClickListener {
    private final CheckInListFragment fragment;

    public CheckInDismissClickListener(CheckInListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AppNavigator.openCheckInMap(fragment.getActivity());
    }
}
