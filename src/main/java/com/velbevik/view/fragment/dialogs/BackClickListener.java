/*
 * Click handler that closes the ShareItemsDialog it was built with; it is used for that dialog's
 * back button.
 */
package com.velbevik.view.fragment.dialogs;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private final ShareItemsDialog dialog;

	public BackClickListener(ShareItemsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
