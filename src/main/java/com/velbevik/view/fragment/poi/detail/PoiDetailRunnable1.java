package com.velbevik.view.fragment.poi.detail;

final class PoiDetailRunnable1 implements Runnable
{
	private final PoiDetailFragment4 fragment;
	
	public PoiDetailRunnable1(PoiDetailFragment4 fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Runs the fragment's action on whichever thread posts it.
		PoiDetailFragment4.uncheckAddToTrip(fragment);
	}
}
