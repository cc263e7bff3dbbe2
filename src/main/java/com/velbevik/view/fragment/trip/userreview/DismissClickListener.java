package com.velbevik.view.fragment.trip.userreview;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private final ReviewRatingDialog dialog;

    DismissClickListener(final ReviewRatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
