package com.velbevik.view.fragment.browse;

import android.view.View;

import com.velbevik.AppNavigator;

/**
 * Secondary button. Every click goes to showGoogleApiError, whatever the mode.
 */
final class SecondaryClickListener implements View.OnClickListener {

    private final GuideBrowserListFragment fragment;

    public SecondaryClickListener(GuideBrowserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AppNavigator.showGoogleApiError(fragment.getActivity());
    }
}
