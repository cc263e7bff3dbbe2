package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.b;

/**
 * Applies the owner's dialog setup only after show, once the dialog's views exist.
 */
final class PhotoSourceShowListener implements DialogInterface.OnShowListener {
	private final PhotoSourceDialog owner;
	private final b dialog;

	public PhotoSourceShowListener(PhotoSourceDialog owner, b dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		owner.configureDialog(dialog);
	}
}
