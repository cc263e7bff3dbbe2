/*
 * Click handler for the guide's back button; it dismisses the AirportGuideDialog it was built
 * with.
 */
package com.velbevik.view.fragment.airport;

import android.view.View;

final class CloseClickListener
        implements View.OnClickListener {
    private final AirportGuideDialog dialog;

    public CloseClickListener(final AirportGuideDialog d) {
        this.dialog = d;
    }


    @Override
    public final void onClick(final View view) {
        this.dialog.dismiss();
    }
}
