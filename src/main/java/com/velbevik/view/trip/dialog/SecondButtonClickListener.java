/*
 * Forwards clicks on the second button to PoiActionDialog.onVisitedClick with the owning dialog
 * captured when the listener was built.
 */
package com.velbevik.view.trip.dialog;

import android.view.View;

final class SecondButtonClickListener implements View.OnClickListener {
    private final PoiActionDialog owner;

    public SecondButtonClickListener(PoiActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PoiActionDialog.onVisitedClick(owner);
    }
}
