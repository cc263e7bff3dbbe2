/*
 * Click handler for the back button that dismisses the LocateMapDialog it was created with.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

final class LocateBackListener implements View.OnClickListener {
	private final LocateMapDialog dialog;

	public LocateBackListener(final LocateMapDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
	}
}
