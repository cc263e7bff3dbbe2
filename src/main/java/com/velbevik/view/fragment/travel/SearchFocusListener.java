/*
 * Shows the cancel button only while the search field has focus. It then passes the focus state to
 * the fragment, which hides the keyboard when focus is lost and notifies its host.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/**
 * Shows the cancel button while the search field has focus.
 */
final class SearchFocusListener implements View.OnFocusChangeListener {
    private final ApprovalTravelFragment fragment;
    private final View anchorView;

    public SearchFocusListener(ApprovalTravelFragment fragmentToSet, View dependant) {
        this.fragment = fragmentToSet;
        anchorView = dependant;
    }

    @Override
    public void onFocusChange(View v, boolean b) {
        anchorView.setVisibility(b ? View.VISIBLE : View.GONE);
        fragment.onSearchFocusChanged(b);
    }
}
