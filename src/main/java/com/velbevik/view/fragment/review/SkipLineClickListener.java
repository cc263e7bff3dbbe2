/*
 * Opens a PoiDialogFragment in the list fragment's child fragment manager for poiTypeId, which
 * ReviewLoadTask fills after loading the poi; until then it is 0.
 */
package com.velbevik.view.fragment.review;

import android.view.View;

import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

final class SkipLineClickListener implements View.OnClickListener {

    private final ReviewListFragment fragment;


    public SkipLineClickListener(ReviewListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View v) {

        PoiDialogFragment.showWithMtripPoi(fragment.getChildFragmentManager(), 161000, -1, -1, 0, fragment.poiTypeId, -1);
    }
}
