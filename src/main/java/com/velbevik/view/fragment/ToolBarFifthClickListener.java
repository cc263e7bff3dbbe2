/*
 * Click listener that ignores the clicked view and passes the ToolBarFragment it was built with to
 * the static ToolBarFragment.onMoreClicked.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class ToolBarFifthClickListener implements View.OnClickListener {
    private final ToolBarFragment fragment;

    public ToolBarFifthClickListener(final ToolBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ToolBarFragment.onMoreClicked(this.fragment);
    }
}
