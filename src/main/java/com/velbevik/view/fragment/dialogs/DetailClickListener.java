/*
 * Opens ShareItemsDialog in the child fragment manager of the owning GuideUpdateSyncDialog, so
 * that it shows its list of share entries.
 */
package com.velbevik.view.fragment.dialogs;

import android.view.View;

final class DetailClickListener implements View.OnClickListener {

	private final GuideUpdateSyncDialog owner;

	public DetailClickListener(GuideUpdateSyncDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		ShareItemsDialog.showDialog(this.owner.getChildFragmentManager());
	}
}
