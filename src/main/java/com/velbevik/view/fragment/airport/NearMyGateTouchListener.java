/*
 * Forwards every touch on the near-my-gate toggle to the owning fragment's onNearMyGateTouched and
 * returns its result, which is always true.
 */
package com.velbevik.view.fragment.airport;

import android.view.MotionEvent;
import android.view.View;

final class NearMyGateTouchListener implements View.OnTouchListener {
	private final AirportGuideListFragment panel;

	public NearMyGateTouchListener(AirportGuideListFragment airportPanelFragment) {
		this.panel = airportPanelFragment;
	}

	@Override public final boolean onTouch(View v, MotionEvent event) {
		return panel.onNearMyGateTouched();
	}
}
