/*
 * Clears the travel name field of the given form when its clean button is tapped.
 */
package com.velbevik.view.fragment.travel.addtravel;

import android.view.View;

final class ClearNameClickListener implements View.OnClickListener {

    private final TravelCreateFragment fragment;

    public ClearNameClickListener(final TravelCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.nameField.clearText();
    }
}
