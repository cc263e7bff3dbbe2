/*
 * Forwards every click, with the clicked view, to LoadTravelFragment.onTabClicked, which decides
 * what to do with it.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/**
 * Forwards click events to the fragment.
 */
final class LoadTravelClickListener implements View.OnClickListener {
    private final LoadTravelFragment fragment;

    public LoadTravelClickListener(LoadTravelFragment fragmentToSet) {
        fragment = fragmentToSet;
    }

    @Override
    public void onClick(View v) {
        fragment.onTabClicked(v);
    }
}
