package com.velbevik.view.fragment.review;

import android.view.View;

/**
 * Click handler that hands the reload action to the fragment through its access$5200 bridge.
 */
final class ReloadClickListener implements View.OnClickListener {
    private final ReviewWriteFragment fragment;

    public ReloadClickListener(ReviewWriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ReviewWriteFragment.access$5200(fragment);
    }
}
