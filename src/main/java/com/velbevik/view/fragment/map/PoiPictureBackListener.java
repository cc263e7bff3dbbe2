/*
 * Click handler for the back button that dismisses the PoiPictureDialog it was created with.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

final class PoiPictureBackListener implements View.OnClickListener {
	private final PoiPictureDialog dialog;

	public PoiPictureBackListener(final PoiPictureDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
	}
}
