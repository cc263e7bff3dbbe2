/*
 * Posts the "visit added" change back to the fragment by calling
 * PoiDetailPageFragment.checkAddToTripForVisit with the fragment given to the constructor.
 */
package com.velbevik.view.fragment.poi.detail;

final class VisitAddedRunnable implements Runnable
{
	private final PoiDetailPageFragment fragment;
	
	public VisitAddedRunnable(PoiDetailPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Runs the fragment's action on whichever thread posts it.
		PoiDetailPageFragment.checkAddToTripForVisit(fragment);
	}
}
