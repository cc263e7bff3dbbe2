package com.velbevik.view.fragment.poi.detail;

final class PoiDetailRunnable3 implements Runnable
{
	private final PoiDetailFragment4 fragment;
	
	public PoiDetailRunnable3(PoiDetailFragment4 fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Runs the fragment's action on whichever thread posts it.
		PoiDetailFragment4.checkAddToTripForVisit(fragment);
	}
}
