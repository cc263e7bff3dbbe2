/*
 * Click handler for one row of the nearby-POI list on a POI detail page. It opens the POI dialog
 * for the id held by that row's view holder.
 */
package com.velbevik.view.fragment.poi.detail;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

/**
 * Opens the POI of a tapped nearby row in the POI dialog.
 */
final class PoiItemClickListener implements View.OnClickListener {
    private final PoiDetailPageFragment.PoiItemAdapter adapter;
    private final PoiDetailPageFragment.ViewHolder holder;

    public PoiItemClickListener(PoiDetailPageFragment.PoiItemAdapter adapter, PoiDetailPageFragment.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // holder.itemId is read when the click happens, not when the listener is built, so a
        // recycled holder opens the POI of the row it is bound to at that moment. The cast needs
        // the adapter's context to be a FragmentActivity.
        PoiDialogFragment.showPoi(((FragmentActivity) adapter.getContext()).getSupportFragmentManager(),
                61000, holder.itemId, 0, false, 0);
    }
}
