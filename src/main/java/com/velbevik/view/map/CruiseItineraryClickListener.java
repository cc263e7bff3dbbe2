/*
 * Click listener that forwards every click to the static
 * CruiseItineraryMapActivity.onItineraryButtonClicked with the activity it was built with; the
 * clicked view is not used.
 */
package com.velbevik.view.map;

import android.view.View;

final class CruiseItineraryClickListener implements View.OnClickListener
{
    private final CruiseItineraryMapActivity activity;
    
    public CruiseItineraryClickListener(final CruiseItineraryMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        CruiseItineraryMapActivity.onItineraryButtonClicked(this.activity);
    }
}
