package com.velbevik.view.fragment.poi.detail;

final class PoiDetailRunnable2 implements Runnable
{
	private final PoiDetailPageFragment fragment;
	
	public PoiDetailRunnable2(PoiDetailPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Runs the fragment's action on whichever thread posts it.
		PoiDetailPageFragment.checkAddToTripForAccommodation(fragment);
	}
}
