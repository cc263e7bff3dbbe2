package com.velbevik.view.fragment.review;

import android.view.View;

/**
 * Click handler that hands the save action to the fragment.
 */
final class ReloadClickListener implements View.OnClickListener {
    private final ReviewWriteFragment fragment;

    public ReloadClickListener(ReviewWriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ReviewWriteFragment.saveReview(fragment);
    }
}
