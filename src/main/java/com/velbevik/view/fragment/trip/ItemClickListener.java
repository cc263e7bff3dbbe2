/*
 * Opens the POI dialog for the related place whose row was tapped, reading the id from the row's
 * holder at click time, so a rebound holder opens its current place.
 */
package com.velbevik.view.fragment.trip;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

/**
 * Opens the place of a tapped related-place row in the POI dialog.
 */
final class ItemClickListener implements View.OnClickListener {
	private final TravelListFragment.TravelRowAdapter adapter;
	private final RelatedPoiHolder holder;

	ItemClickListener(TravelListFragment.TravelRowAdapter adapter, RelatedPoiHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	/**
	 * The view's context is cast to FragmentActivity, so the row must be inflated with such an
	 * activity's context or the click throws ClassCastException.
	 */
	@Override
	public final void onClick(View view) {
		// the row's database id (field 0 of the entry) names the place
		PoiDialogFragment.showPoi(((FragmentActivity) view.getContext()).getSupportFragmentManager(),
				61000, holder.dbId, 0, false, 0);
	}
}
