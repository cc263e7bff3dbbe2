package com.velbevik.view.poi;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch so that it does not reach the views below.
 */
final class TouchBlocker implements View.OnTouchListener {

	public static final TouchBlocker instance = new TouchBlocker();

	/**
	 * Holds no state; the shared instance can serve any number of views.
	 */
	public TouchBlocker() {

	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch event, including ones not handled here.
		return true;
	}
}
