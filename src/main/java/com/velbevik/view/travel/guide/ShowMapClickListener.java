/*
 * Holds one CruiseHolder and calls its showMap on every click, whatever view was clicked.
 */
package com.velbevik.view.travel.guide;

import android.view.View;

/**
 * Shim class for onClick(View) method: the show-map button of a cruise row opens the map of its ports.
 */
final class ShowMapClickListener implements View.OnClickListener {
    private final VoyageGuideAdapter.CruiseHolder holder;

    ShowMapClickListener(VoyageGuideAdapter.CruiseHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.showMap();
    }
}
