/*
 * Opens the full-screen picture album for the tapped thumbnail, reading the position and poiId
 * from its view holder when clicked.
 */
package com.velbevik.view.fragment.trip;

import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.view.trip.GuideTripActivityAlbumActivity;

/**
 * Opens the tapped picture of a trip activity full screen.
 */
final class PictureClickListener implements View.OnClickListener {
	private final TravelListFragment.PictureAdapter adapter;
	private final TravelListFragment.PictureViewHolder holder;

	PictureClickListener(TravelListFragment.PictureAdapter adapter, TravelListFragment.PictureViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) {
		// Holder fields are read at click time rather than at construction, so a recycled holder
		// opens the picture it now shows.
		AppNavigator.openFullScreenPictures(view.getContext(), holder.position, holder.poiId,
				GuideTripActivityAlbumActivity.class);
	}
}
