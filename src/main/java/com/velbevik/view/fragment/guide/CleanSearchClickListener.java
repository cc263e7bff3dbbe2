/*
 * Clears the search text of SearchArticleFragment when its clean button is tapped, which fires the
 * text watcher when one is attached.
 */
package com.velbevik.view.fragment.guide;

import android.view.View;

final class CleanSearchClickListener implements View.OnClickListener {
    private final SearchArticleFragment fragment;

    public CleanSearchClickListener(final SearchArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.searchEditText.setText("");
    }
}
