/*
 * Ends search mode when the cancel button is tapped. It hides the button, clears the text so the
 * fragment's watcher rebinds all rows unfiltered, reports the lost focus to the host and hides the
 * keyboard.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/**
 * Hides the cancel button, clears the search and hides the keyboard.
 */
final class CancelSearchClickListener implements View.OnClickListener {
    private final ApprovalTravelFragment fragment;
    private final View anchorView;

    public CancelSearchClickListener(ApprovalTravelFragment fragmentToSet, View dependant) {
        this.fragment = fragmentToSet;
        anchorView = dependant;
    }

    @Override
    public void onClick(View v) {
        anchorView.setVisibility(View.GONE);
        fragment.searchEditText.setText("");
        fragment.onSearchFocusChanged(false);
        fragment.dismissSearchFocus();
    }
}
