/*
 * Applies the owner's button styling once the dialog is shown, when the AlertDialog's buttons
 * exist to be styled.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class PhotoSourceShowListener implements DialogInterface.OnShowListener {
	private final PhotoSourceDialog owner;
	private final AlertDialog dialog;

	public PhotoSourceShowListener(PhotoSourceDialog owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		owner.styleButtons(dialog);
	}
}
