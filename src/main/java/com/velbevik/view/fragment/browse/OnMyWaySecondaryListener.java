/*
 * Opens the on-my-way map from the list's secondary view, using the fragment's activity at click
 * time.
 */
package com.velbevik.view.fragment.browse;

import android.view.View;

import com.velbevik.AppNavigator;

final class OnMyWaySecondaryListener implements View.OnClickListener {

    private final OnMyWayListFragment fragment;

    public OnMyWaySecondaryListener(OnMyWayListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AppNavigator.openOnMyWayMap(fragment.getActivity());
    }
}
