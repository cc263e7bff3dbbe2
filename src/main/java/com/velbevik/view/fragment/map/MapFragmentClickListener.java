/*
 * Routes a click to the static click handler of MapFragmentActions with the stored actions object,
 * ignoring the clicked view.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

final class MapFragmentClickListener implements View.OnClickListener{
    private final MapFragmentActions actions;

    public MapFragmentClickListener(final MapFragmentActions actions){
        this.actions = actions;
    }

    @Override
    public final void onClick(final View clickedView) {
        MapFragmentActions.handleClick(actions);
    }
}
