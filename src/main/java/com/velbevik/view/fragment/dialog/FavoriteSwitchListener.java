/*
 * Reacts to the routing options' favorite switch. It disables the switch and stores the new state
 * as SHOW_FAVORITE. It then redraws the list so row enablement follows the switch, and schedules
 * the fragment's refreshRunnable to re-enable the switch and notify the listener.
 */
package com.velbevik.view.fragment.dialog;

import android.widget.CompoundButton;

import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.SwitchButton;

final class FavoriteSwitchListener implements SwitchButton.CheckedChangeListener{

    private final RoutingOptionsFragment fragment;

    public FavoriteSwitchListener(RoutingOptionsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        fragment.favoriteSwitch.setEnabled(false);
        "onCheckedChanged.onCheckedChanged:".concat(String.valueOf(isChecked));
        AppUtils.logDebug();
        ((BaseMtripActivity) fragment.getActivity()).getAppPreferences().putBoolean("SHOW_FAVORITE", isChecked);
        fragment.refreshAdapter();
        // Removing any pending run before posting means rapid toggles give one notification, 200
        // ms after the last change. The null check skips scheduling once onDestroyView has cleared
        // both fields.
        if(fragment.handler != null && fragment.refreshRunnable != null){
            fragment.handler.removeCallbacks(fragment.refreshRunnable);
            fragment.handler.postDelayed(fragment.refreshRunnable, 200);
        }
    }
}
