/*
 * Click handler that passes taps on the map button to the fragment's openMap.
 */
package com.velbevik.view.fragment.nearby;

import android.view.View;

final class MapClickListener implements View.OnClickListener {
	private final NearbyBaseFragment fragment;

	public MapClickListener(NearbyBaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.openMap();
	}

}
