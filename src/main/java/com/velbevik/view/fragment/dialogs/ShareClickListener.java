/*
 * Share-button handler for GuideUpdateSyncDialog; it hands the owner to checkGuideUpdate, the same
 * call the update button makes.
 */
package com.velbevik.view.fragment.dialogs;

import android.view.View;

import com.velbevik.action.MtripActions;

final class ShareClickListener implements View.OnClickListener {

	private final GuideUpdateSyncDialog owner;

	public ShareClickListener(GuideUpdateSyncDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		MtripActions.checkGuideUpdate(this.owner);
	}
}
