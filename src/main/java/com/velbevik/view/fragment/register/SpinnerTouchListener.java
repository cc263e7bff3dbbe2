/*
 * Hides the soft keyboard when the country spinner is touched, returning false so the spinner
 * still handles the touch and opens its list.
 */
package com.velbevik.view.fragment.register;

import android.view.MotionEvent;
import android.view.View;

import com.velbevik.tools.AppUtils;

final class SpinnerTouchListener implements View.OnTouchListener {
	private final RegisterGuideDialog dialog;

	public SpinnerTouchListener(RegisterGuideDialog fragment) {
		dialog = fragment;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent pressed) {
		AppUtils.hideSoftInput(dialog.getActivity(), dialog.countrySpinner.getWindowToken());
		return false;
	}
}
