/*
 * Opens the near-accommodation map from the list's secondary view, using the fragment's activity
 * at click time.
 */
package com.velbevik.view.fragment.browse;

import android.view.View;

import com.velbevik.AppNavigator;

final class NearAccommodationSecondaryListener implements View.OnClickListener {

    private final NearAccommodationListFragment fragment;

    public NearAccommodationSecondaryListener(NearAccommodationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AppNavigator.openNearAccommodationMap(fragment.getActivity());
    }
}
