/*
 * Each click on the attached view calls the fragment's same-as-pick-up toggle, whichever view was
 * clicked.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

    private final TransportFormFragment fragment;

    public ToggleClickListener(TransportFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.toggleSameAsPickUp();
    }

}
