/*
 * Forwards clicks on the first button to PoiActionDialog.onMoreInfoClick, passing the owning
 * dialog captured at construction.
 */
package com.velbevik.view.trip.dialog;

import android.view.View;

final class FirstButtonClickListener implements View.OnClickListener {
    private final PoiActionDialog owner;

    public FirstButtonClickListener(PoiActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PoiActionDialog.onMoreInfoClick(owner);
    }
}
