/*
 * Click handler for the back button that dismisses the PositionPickerDialog it was created with.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

final class PositionBackListener implements View.OnClickListener {
	private final PositionPickerDialog dialog;

	public PositionBackListener(final PositionPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
	}
}
