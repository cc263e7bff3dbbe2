/*
 * Click listener that ignores the clicked view and passes the ToolBarFragment it was built with to
 * the static ToolBarFragment.onMapClicked.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class ToolBarThirdClickListener implements View.OnClickListener {
    private final ToolBarFragment fragment;

    public ToolBarThirdClickListener(final ToolBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ToolBarFragment.onMapClicked(this.fragment);
    }
}
