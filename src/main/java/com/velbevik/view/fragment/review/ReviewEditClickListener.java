/*
 * Opens the review editor dialog for the list fragment's poiId, inside the list fragment's child
 * fragment manager, with showListOnSave off.
 */
package com.velbevik.view.fragment.review;

import android.view.View;

final class ReviewEditClickListener implements View.OnClickListener {

    private final ReviewListFragment fragment;


    public ReviewEditClickListener(ReviewListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View v) {
        ReviewWriteDialog.show(fragment.getChildFragmentManager(), fragment.poiId, false);
    }
}
