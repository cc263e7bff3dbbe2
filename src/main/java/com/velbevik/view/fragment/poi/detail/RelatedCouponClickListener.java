/*
 * Click handler for related-coupon rows. It reads the row's view holder from the clicked view's
 * tag and opens the POI dialog for that holder's database id.
 */
package com.velbevik.view.fragment.poi.detail;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

/**
 * Opens the POI of a tapped related-coupon row in the POI dialog.
 */
final class RelatedCouponClickListener implements View.OnClickListener {
    private final GuidePoiCouponFragment.RelatedCouponAdapter adapter;

    public RelatedCouponClickListener(GuidePoiCouponFragment.RelatedCouponAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // The tag must hold a PoiDetailFragment3.PoiViewHolder, and the view's context must be a
        // FragmentActivity, or the casts throw.
        PoiDetailFragment3.PoiViewHolder holder = (PoiDetailFragment3.PoiViewHolder) view.getTag();
        // the holder keeps the row's POI id (column 0)
        PoiDialogFragment.showPoi(((FragmentActivity) view.getContext()).getSupportFragmentManager(),
                61000, holder.dbId, 0, false, 0);
    }
}
