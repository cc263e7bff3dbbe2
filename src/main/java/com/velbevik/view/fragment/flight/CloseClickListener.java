/*
 * Closes the flight search dialog it was built with when its view, the back button, is clicked.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private final FlightSearchDialog dialog;

    public CloseClickListener(final FlightSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }

}
