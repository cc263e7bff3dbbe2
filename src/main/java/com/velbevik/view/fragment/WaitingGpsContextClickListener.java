/*
 * Click listener that calls onFocusOnMapClick on its WaitingGPSFragment. It passes the Context
 * captured at construction rather than one taken from the clicked view, which is ignored.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.View;

final class WaitingGpsContextClickListener implements View.OnClickListener {
    private final WaitingGPSFragment fragment;
    private final Context context;

    public WaitingGpsContextClickListener(final WaitingGPSFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onClick(final View view) {
        this.fragment.onFocusOnMapClick(context);
    }
}
