/*
 * Carries the fragment to PoiDetailPageFragment.checkAddToTripForAccommodation. handleBooking
 * posts it with runOnUiThread after an accommodation has been added in the background.
 */
package com.velbevik.view.fragment.poi.detail;

final class AccommodationAddedRunnable implements Runnable
{
	private final PoiDetailPageFragment fragment;
	
	public AccommodationAddedRunnable(PoiDetailPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Runs the fragment's action on whichever thread posts it.
		PoiDetailPageFragment.checkAddToTripForAccommodation(fragment);
	}
}
