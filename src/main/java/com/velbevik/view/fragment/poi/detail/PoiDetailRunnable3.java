package com.velbevik.view.fragment.poi.detail;

final class PoiDetailRunnable3 implements Runnable
{
	private final PoiDetailPageFragment fragment;
	
	public PoiDetailRunnable3(PoiDetailPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Runs the fragment's action on whichever thread posts it.
		PoiDetailPageFragment.checkAddToTripForVisit(fragment);
	}
}
