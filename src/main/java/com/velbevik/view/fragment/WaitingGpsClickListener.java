/*
 * Click listener that ignores the clicked view and calls onCenterClick on the WaitingGPSFragment
 * it was built with.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class WaitingGpsClickListener implements View.OnClickListener {
    private final WaitingGPSFragment fragment;

    public WaitingGpsClickListener(final WaitingGPSFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        this.fragment.onCenterClick();
    }
}
