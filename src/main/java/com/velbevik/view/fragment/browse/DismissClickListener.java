package com.velbevik.view.fragment.browse;

import android.view.View;

import com.velbevik.AppNavigator;

/**
 * Opens the check-in map from the check-in list.
 */
final class DismissClickListener
        implements View.OnClickListener {
    private final CheckInListFragment fragment;

    public DismissClickListener(final CheckInListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AppNavigator.openCheckInMap(fragment.getActivity());
    }
}
