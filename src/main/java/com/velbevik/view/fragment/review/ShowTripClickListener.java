package com.velbevik.view.fragment.review;

import android.view.View;

/**
 * Routes a click to the fragment's showTrip; the view argument is ignored.
 */
final class ShowTripClickListener implements View.OnClickListener {
    private final ReviewWriteFragment fragment;

    public ShowTripClickListener(ReviewWriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.showTrip();
    }
}
