/*
 * Switches the search pager to the street page and stores false under "KY_IS_POI_SEARCH", so
 * SearchFragment reopens on that page.
 */
package com.velbevik.view.fragment.search;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for right toggle button (street list).
 */
final class ToggleRightTouchListener implements View.OnTouchListener {

	private final SearchFragment fragment;
	
	public ToggleRightTouchListener(SearchFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		fragment.pager.setCurrentItem(1);
    	fragment.activityData.putBoolean("KY_IS_POI_SEARCH", false);
    	// The touch is consumed here, so the checked state comes only from the page listener.
    	return true;
	}
}
