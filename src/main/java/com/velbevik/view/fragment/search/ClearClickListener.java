/*
 * Empties the owning fragment's search box and hides its progress bar on a clear-button tap, using
 * the fragment's package-private fields.
 */
package com.velbevik.view.fragment.search;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    private final SearchStreetFragment fragment;

    public ClearClickListener(SearchStreetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.searchEditText.setText("");
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }
}
