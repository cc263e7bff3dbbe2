/*
 * Click listener that ignores the clicked view and passes the ToolBarFragment it was built with to
 * the static ToolBarFragment.onShareClicked.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class ToolBarFourthClickListener implements View.OnClickListener {
    private final ToolBarFragment fragment;

    public ToolBarFourthClickListener(final ToolBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ToolBarFragment.onShareClicked(this.fragment);
    }
}
