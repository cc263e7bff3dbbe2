/*
 * Click listener that ignores the clicked view and passes the ToolBarFragment it was built with to
 * the static ToolBarFragment.onMyTripClicked.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class ToolBarSecondClickListener implements View.OnClickListener {
    private final ToolBarFragment fragment;

    public ToolBarSecondClickListener(final ToolBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ToolBarFragment.onMyTripClicked(this.fragment);
    }
}
