package com.velbevik.view.fragment.pdf;

import android.view.View;

import uk.co.senab.photoview.d;

/**
 * Shared, stateless tap handler used by every page.
 */
final class TapListener implements d.d_2 {
	public static final TapListener INSTANCE = new TapListener();

	public TapListener() {
	}

	// Taps on a page need no handling.
	@Override
	public final void a(View view) {
	}

}
