/*
 * Created once for each new attribute row by AttributeAdapter. It reads the holder's itemId only
 * at click time, so a recycled row opens the item it currently shows.
 */
package com.velbevik.view.fragment.poi.detail;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

/**
 * Opens the POI of a tapped attribute row in the POI dialog.
 */
final class AttributeClickListener implements View.OnClickListener {
    private final PoiDetailPageFragment.AttributeAdapter adapter;
    private final PoiDetailPageFragment.ItemHolder holder;

    /**
     * holder.itemId is the dbId that AttributeAdapter.getView set for the row. The adapter's
     * context must be a FragmentActivity for the cast in onClick.
     */
    public AttributeClickListener(PoiDetailPageFragment.AttributeAdapter adapter, PoiDetailPageFragment.ItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // list type 61000 shows the single POI of the id
        PoiDialogFragment.showPoi(((FragmentActivity) adapter.getContext()).getSupportFragmentManager(),
                61000, holder.itemId, 0, false, 0);
    }
}
