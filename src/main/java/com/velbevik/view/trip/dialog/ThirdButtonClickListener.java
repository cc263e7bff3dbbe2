/*
 * Forwards clicks on the third button to PoiActionDialog.onRateItClick, passing the dialog
 * captured when the listener was created.
 */
package com.velbevik.view.trip.dialog;

import android.view.View;

final class ThirdButtonClickListener implements View.OnClickListener {
    private final PoiActionDialog owner;

    public ThirdButtonClickListener(PoiActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PoiActionDialog.onRateItClick(owner);
    }
}
