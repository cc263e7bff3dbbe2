package com.velbevik.view.fragment.review;

import android.view.View;

/**
 * Closes the review screen; the view argument is ignored.
 */
final class ShowTripClickListener implements View.OnClickListener {
    private final ReviewWriteFragment fragment;

    public ShowTripClickListener(ReviewWriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.closeFragment();
    }
}
