/*
 * Click listener for a linked-POI row that passes the POI id from the bound view holder to
 * PoiDialogFragment.showPoi, using the fragment manager of the activity that owns the tapped view.
 */
package com.velbevik.view.fragment.poi.detail;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

/**
 * Opens the POI of a tapped linked-POI row in the POI dialog.
 */
final class TravelRowClickListener implements View.OnClickListener {
    private final PoiDetailFragment.TravelRowAdapter adapter;
    private final PoiDetailFragment3.PoiViewHolder holder;

    /**
     * The holder's dbId is read on each click, not stored here, so a tap opens the POI the holder
     * is bound to at that moment.
     */
    public TravelRowClickListener(PoiDetailFragment.TravelRowAdapter adapter, PoiDetailFragment3.PoiViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * The view's context must be a FragmentActivity, or the cast throws.
     */
    @Override
    public final void onClick(View view) {
        // the holder keeps the row's POI id (column 0)
        PoiDialogFragment.showPoi(((FragmentActivity) view.getContext()).getSupportFragmentManager(),
                61000, holder.dbId, 0, false, 0);
    }
}
