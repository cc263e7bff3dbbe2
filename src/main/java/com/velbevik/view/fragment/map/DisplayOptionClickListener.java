/*
 * Opens the routing options dialog through the child fragment manager of the map host passed to
 * the constructor.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

import com.velbevik.view.fragment.dialog.RoutingOptionsFragment;

final class DisplayOptionClickListener implements View.OnClickListener {
    private final MapBaseFragment fragment;

    public DisplayOptionClickListener(MapBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        RoutingOptionsFragment.showRoutingOptions(fragment.getChildFragmentManager());
    }
}
