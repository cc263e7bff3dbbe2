/*
 * Whenever the text field gains or loses focus, asks the dialog window to keep the soft keyboard
 * visible; any exception from that call is ignored.
 */
package com.velbevik.view.fragment.dialog;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class ItineraryNameFocusListener implements View.OnFocusChangeListener {
	private final AlertDialog dialog;

	public ItineraryNameFocusListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		try {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} catch (Exception e) {
		}
	}
};
