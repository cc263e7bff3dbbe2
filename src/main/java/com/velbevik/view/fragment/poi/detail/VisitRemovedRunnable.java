/*
 * Posts the "visit removed" change back to the fragment by calling
 * PoiDetailPageFragment.uncheckAddToTrip with the fragment given to the constructor.
 */
package com.velbevik.view.fragment.poi.detail;

final class VisitRemovedRunnable implements Runnable
{
	private final PoiDetailPageFragment fragment;
	
	public VisitRemovedRunnable(PoiDetailPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Runs the fragment's action on whichever thread posts it.
		PoiDetailPageFragment.uncheckAddToTrip(fragment);
	}
}
