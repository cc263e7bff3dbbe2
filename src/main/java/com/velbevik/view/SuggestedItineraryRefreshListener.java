/*
 * Pull-to-refresh counterpart of SuggestedItineraryClickListener: both pass the stored activity to
 * a static refresh method, this one to refreshFromPull instead of refreshFromButton.
 */
package com.velbevik.view;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A swipe-to-refresh gesture calls refreshFromPull on the suggested itinerary activity.
 */
final class SuggestedItineraryRefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    public SuggestedItineraryRefreshListener(SuggestedItineraryActivity suggesteditineraryactivity)
    {
        super();
        activity = suggesteditineraryactivity;
    }

	public final void onRefresh()
	{
		SuggestedItineraryActivity.refreshFromPull (activity);
	}
	
    private final SuggestedItineraryActivity activity;
}
