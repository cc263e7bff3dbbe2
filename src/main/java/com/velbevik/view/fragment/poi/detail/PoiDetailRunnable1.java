package com.velbevik.view.fragment.poi.detail;

final class PoiDetailRunnable1 implements Runnable
{
	private final PoiDetailPageFragment fragment;
	
	public PoiDetailRunnable1(PoiDetailPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Runs the fragment's action on whichever thread posts it.
		PoiDetailPageFragment.uncheckAddToTrip(fragment);
	}
}
