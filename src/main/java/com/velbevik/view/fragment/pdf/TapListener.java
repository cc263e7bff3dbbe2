package com.velbevik.view.fragment.pdf;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shared, stateless tap handler used by every page.
 */
final class TapListener implements PhotoViewAttacher.OnViewTapListener {
	public static final TapListener INSTANCE = new TapListener();

	public TapListener() {
	}

	// Taps on a page need no handling.
	@Override
	public final void onViewTap(View view) {
	}

}
