/*
 * Click listener that keeps a BaseTravelFragment and calls its dismiss on every click; the clicked
 * view is ignored.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/** Calls {@link BaseTravelFragment#dismiss()}. */
final class DialogDismissClickListener implements View.OnClickListener {
	private final BaseTravelFragment fragment;

	public DialogDismissClickListener(BaseTravelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.dismiss();
	}
}
