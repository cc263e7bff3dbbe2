package com.velbevik.view.fragment.poi.detail;

import android.view.View;

final class PoiDetailClickListener implements View.OnClickListener
{
	private final PoiDetailFragment4 fragment;
	
	public PoiDetailClickListener(PoiDetailFragment4 fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Every click on any view is sent to one fragment action.
		PoiDetailFragment4.openGuide(fragment);
	}
}
