/*
 * Forwards a click on its view to MapFragment's static handler, passing the fragment it was built
 * with.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

final class MapClickListener implements View.OnClickListener{
    private final MapFragment fragment;

    public MapClickListener(final MapFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MapFragment.handleClick(fragment);
    }
}
