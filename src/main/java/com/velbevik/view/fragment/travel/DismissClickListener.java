/*
 * Click listener holding a TransportWaitFragment; each click calls that fragment's dismiss, and
 * the fragment uses it for its back button.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/** Calls {@link TransportWaitFragment#dismiss()}. */
final class DismissClickListener implements View.OnClickListener {
	private final TransportWaitFragment fragment;

	public DismissClickListener(TransportWaitFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.dismiss();
	}
}
