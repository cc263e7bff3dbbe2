/*
 * Click listener that closes the FlightSearchResultDialog it was built with, so that dialog can
 * attach it to a view.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;

final class FlightDismissListener implements View.OnClickListener {
    private final FlightSearchResultDialog dialog;

    public FlightDismissListener(FlightSearchResultDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
