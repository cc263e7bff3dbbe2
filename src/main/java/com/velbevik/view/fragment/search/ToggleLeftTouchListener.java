/*
 * Switches the search pager to the POI page and stores that choice in activityData, which
 * SearchFragment reads back when its activity is created.
 */
package com.velbevik.view.fragment.search;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for left toggle button (POI list).
 */
final class ToggleLeftTouchListener implements View.OnTouchListener {
	
	private final SearchFragment fragment;

	public ToggleLeftTouchListener(SearchFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		fragment.pager.setCurrentItem(0);
		fragment.activityData.putBoolean("KY_IS_POI_SEARCH", true);
    	// Returning true consumes the touch, so the button does not toggle itself; the page
    	// listener sets the toggle state.
    	return true;
	}
}
