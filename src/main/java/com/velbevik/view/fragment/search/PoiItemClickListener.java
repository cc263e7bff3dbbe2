/*
 * Passes a tapped POI row to the fragment's search callback, with the id and subject held in the
 * row's view holder, the position and the current query.
 */
package com.velbevik.view.fragment.search;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener for item in the poi list.
 */
final class PoiItemClickListener implements AdapterView.OnItemClickListener {
	
	PoiListFragment fragment;
	
	public PoiItemClickListener(PoiListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public final void onItemClick(AdapterView aAdapter, View aView, int aPosition, long aId) {
        Object tag = aView.getTag();
        // Footer rows carry no PoiViewHolder tag, so taps on them are ignored. The instanceof
        // check already rejects a null tag.
        if (tag != null && tag instanceof PoiListFragment.PoiViewHolder) {
            PoiListFragment.PoiViewHolder holder = (PoiListFragment.PoiViewHolder) tag;
            // The query passed on is the fragment's current searchText, which the watcher updates
            // on each edit.
            fragment.getSearchCallback().onPlaceSelected(holder.poiId, aPosition, holder.subjectId, fragment.searchText);
        }
    }
}
