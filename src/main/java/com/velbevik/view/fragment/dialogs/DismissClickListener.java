/*
 * Back-button handler for GuideUpdateSyncDialog; a click simply dismisses that dialog.
 */
package com.velbevik.view.fragment.dialogs;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	private final GuideUpdateSyncDialog owner;

	public DismissClickListener(GuideUpdateSyncDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		this.owner.dismiss();
	}
}
