package com.velbevik.view.fragment.poi.detail;

final class AccommodationAddedRunnable implements Runnable
{
	private final PoiDetailFragment4 fragment;
	
	public AccommodationAddedRunnable(PoiDetailFragment4 fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Runs the fragment's action on whichever thread posts it.
		PoiDetailFragment4.access$6300(fragment);
	}
}
