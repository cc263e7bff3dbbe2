/*
 * Empties the fragment's search field on tap. The fragment's text watcher then hides the clean
 * button and rebinds every row unfiltered.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/**
 * Clears search.
 */
final class CleanSearchClickListener implements View.OnClickListener {
    private final ApprovalTravelFragment fragment;

    public CleanSearchClickListener(ApprovalTravelFragment fragmentToSet) {
        this.fragment = fragmentToSet;
    }

    @Override
    public void onClick(View v) {
        fragment.searchEditText.setText("");
    }
}
