/*
 * Click listener that dismisses its AddCarDialog on any click; AddCarDialog attaches it to its
 * back button.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;

final class CarDismissClickListener implements View.OnClickListener {
    private final AddCarDialog fragment;

    public CarDismissClickListener(final AddCarDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
    }
}
