/*
 * Click listener that calls showNotice on its BaseTripMapActivity for every click; the clicked
 * view is not used.
 */
package com.velbevik.view.map;

import android.view.View;

final class TripMapClickListener implements View.OnClickListener
{
    private final BaseTripMapActivity activity;
    
    public TripMapClickListener(final BaseTripMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.showNotice();
    }
}
