/*
 * Forwards every touch on the around-me toggle to the fragment's onAroundMeTouched, whose true
 * result marks the event as consumed.
 */
package com.velbevik.view.fragment.airport;

import android.view.MotionEvent;
import android.view.View;

final class AroundMeTouchListener implements View.OnTouchListener {
	private final AirportGuideListFragment fragment;
	public AroundMeTouchListener(AirportGuideListFragment fragment) {
		this.fragment = fragment;
	}
	@Override public final boolean onTouch(View v, MotionEvent event) {
		return fragment.onAroundMeTouched();
	}
}
