/*
 * Gives a map screen two callbacks, and static helpers that forward a click or a refresh to any
 * implementation.
 */
package com.velbevik.view.fragment.map;

/**
 * The click and refresh actions of a map screen, run by MapFragmentClickListener and
 * MapFragmentRefreshClickListener.
 */
interface MapFragmentActions {

    void onActionClick();

    void onRefresh();

    static void handleClick(MapFragmentActions actions) {
        actions.onActionClick();
    }

    static void handleRefresh(MapFragmentActions actions) {
        actions.onRefresh();
    }
}
