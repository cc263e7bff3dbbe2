package com.velbevik.view.fragment.travel;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener whose result is decided by {@link BaseTravelFragment}.
 */
public final class TouchBlocker implements View.OnTouchListener {
	/**
	 * Holds no state, so one shared instance serves every view.
	 */
	public static final TouchBlocker INSTANCE = new TouchBlocker();

	public TouchBlocker() {}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// The touch result comes entirely from BaseTravelFragment.
		return BaseTravelFragment.blocksTouch();
	}
}
