/*
 * Holds the suggested itinerary activity from construction and hands it to the static
 * refreshFromButton on each click, never using the clicked view.
 */
package com.velbevik.view;

import android.view.View;

/**
 * Any click calls refreshFromButton on the suggested itinerary activity.
 */
final class SuggestedItineraryClickListener implements android.view.View.OnClickListener {

	public SuggestedItineraryClickListener (SuggestedItineraryActivity suggesteditineraryactivity)
    {
        super();
        activity = suggesteditineraryactivity;
    }
	
	public final void onClick(View view)
	{
		SuggestedItineraryActivity.refreshFromButton (activity);
	}
    
    private final SuggestedItineraryActivity activity;
}
