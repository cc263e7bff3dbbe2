/*
 * Dismisses the given document dialog when its back button is clicked.
 */
package com.velbevik.view.fragment.dialog.document;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	private final DocumentDialogFragment fragment;
	
	public BackClickListener(final DocumentDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View v) {
		fragment.dismiss();
	}
}
