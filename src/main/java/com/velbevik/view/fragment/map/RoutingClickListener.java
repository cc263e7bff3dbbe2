/*
 * Passes a click to MapRoutingFragment's static click handler for the fragment it was constructed
 * with, ignoring the clicked view.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

final class RoutingClickListener implements View.OnClickListener{
    private final MapRoutingFragment fragment;

    public RoutingClickListener(final MapRoutingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MapRoutingFragment.handleClick(fragment);
    }
}
