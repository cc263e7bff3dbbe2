/*
 * Routes a click to the static refresh handler of MapFragmentActions for the stored actions
 * object, ignoring which view was clicked.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

final class MapFragmentRefreshClickListener implements View.OnClickListener{
    private final MapFragmentActions actions;

    public MapFragmentRefreshClickListener(final MapFragmentActions actions){
        this.actions = actions;
    }

    @Override
    public final void onClick(final View v) {
        MapFragmentActions.handleRefresh(actions);
    }
}
