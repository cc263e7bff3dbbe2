/*
 * Closes the given add-travel dialog when the clicked view, the back button, is tapped.
 */
package com.velbevik.view.fragment.travel.addtravel;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private final AddTravelDialog dialog;

    public DismissClickListener(final AddTravelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
