/*
 * Calls openLyft on the CarServiceTask captured at construction for every click, ignoring the
 * view.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/**
 * Shim class for onClick(View) method
 */
final class OuterAltClickListener implements View.OnClickListener {
    private final CarServiceTask owner;

    public OuterAltClickListener(CarServiceTask owner) {
        this.owner = owner;
    }


    @Override
    public final void onClick(View view) {
        owner.openLyft();
    }
}
