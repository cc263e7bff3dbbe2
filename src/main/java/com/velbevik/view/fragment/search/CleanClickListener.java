/*
 * Resets the search in PoiListFragment by clearing the input, hiding the progress bar and
 * scheduling a search for the empty string.
 */
package com.velbevik.view.fragment.search;

import android.view.View;

/**
 * Click listener for search text clean button.
 */
final class CleanClickListener implements View.OnClickListener {
	
	private final PoiListFragment fragment;
	
	public CleanClickListener(PoiListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public final void onClick(View view) {
        // Clearing the text also fires the text watcher. Both paths go through scheduleSearch,
        // which drops the pending run, so only one load follows.
        fragment.searchEditText.setText("");
        fragment.progressBar.setVisibility(View.INVISIBLE);
        fragment.scheduleSearch("");
    }
}
