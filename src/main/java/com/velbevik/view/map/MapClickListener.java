/*
 * Click listener that forwards every click to its MapScreen owner's onActionClicked; the clicked
 * view is not used.
 */
package com.velbevik.view.map;

import android.view.View;

final class MapClickListener implements View.OnClickListener
{
    private final MapScreen owner;
    
    public MapClickListener(final MapScreen owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final View view) {
        owner.onActionClicked();
    }
}
