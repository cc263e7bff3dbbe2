/*
 * Click handler that closes the nearby fragment it was built with, through closeFragment.
 */
package com.velbevik.view.fragment.nearby;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private final NearbyBaseFragment fragment;

	public BackClickListener(NearbyBaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.closeFragment();
	}

}
