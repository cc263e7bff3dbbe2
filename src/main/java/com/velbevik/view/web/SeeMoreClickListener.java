/*
 * Opens the URL it was built with in a nested WebViewDialogFragment, using the host fragment's
 * child fragment manager.
 */
package com.velbevik.view.web;

import android.view.View;

final class SeeMoreClickListener implements View.OnClickListener {

	private final DescriptionFragment fragment;
	private final String description;

	public SeeMoreClickListener(DescriptionFragment fragment,
			String description) {
		this.fragment = fragment;
		this.description = description;
	}
	
	@Override
	public final void onClick(View v) {
		// Passes the host's "id" argument plus one; getInt returns 0 when the key is absent, so
		// that case passes 1.
		WebViewDialogFragment.show(
				fragment.getChildFragmentManager(),
				(fragment.getArguments().getInt("id") + 1),
				description, true, false, false);
	}

}
