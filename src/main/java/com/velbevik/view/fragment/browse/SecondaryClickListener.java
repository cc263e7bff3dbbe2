package com.velbevik.view.fragment.browse;

import android.view.View;

import com.velbevik.AppNavigator;

/**
 * Map button of the list (shown while adding places to the trip): opens the list's map, or shows
 * the Google API error when the map can't load.
 */
final class SecondaryClickListener implements View.OnClickListener {

    private final GuideBrowserListFragment fragment;

    public SecondaryClickListener(GuideBrowserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AppNavigator.openMapBrowser(fragment.getActivity());
    }
}
