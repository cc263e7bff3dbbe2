package com.velbevik.view;

import android.view.View;

/**
 * Any click calls access$5500 on the suggested itinerary activity.
 */
final class SuggestedItineraryClickListener implements android.view.View.OnClickListener {

	public SuggestedItineraryClickListener (SuggestedItineraryActivity suggesteditineraryactivity)
    {
        super();
        activity = suggesteditineraryactivity;
    }
	
	public final void onClick(View view)
	{
		SuggestedItineraryActivity.access$5500 (activity);
	}
    
    private final SuggestedItineraryActivity activity;
}
