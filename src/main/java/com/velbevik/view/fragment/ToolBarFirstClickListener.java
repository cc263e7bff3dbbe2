/*
 * Click listener that ignores the clicked view and passes the ToolBarFragment it was built with to
 * the static ToolBarFragment.onGuideClicked.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class ToolBarFirstClickListener implements View.OnClickListener {
    private final ToolBarFragment fragment;

    public ToolBarFirstClickListener(final ToolBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ToolBarFragment.onGuideClicked(this.fragment);
    }
}
