/*
 * Click listener that dismisses its AddAccommodationDialog on any click; the dialog attaches it to
 * its back button.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;

final class AccommodationDismissClickListener implements View.OnClickListener {
    private final AddAccommodationDialog fragment;

    public AccommodationDismissClickListener(final AddAccommodationDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
    }
}
