/*
 * For any view it is attached to, a click calls PoiDetailPageFragment.openGuide with the stored
 * fragment.
 */
package com.velbevik.view.fragment.poi.detail;

import android.view.View;

final class PoiDetailClickListener implements View.OnClickListener
{
	private final PoiDetailPageFragment fragment;
	
	public PoiDetailClickListener(PoiDetailPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		PoiDetailPageFragment.openGuide(fragment);
	}
}
