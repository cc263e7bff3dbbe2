/*
 * Handles a tap on the walk button. It clears the user-modified route flag, unchecks subway when
 * present and checks walk, records the subway state and stores route mode 1. It then notifies the
 * parent fragment or, failing that, the activity implementing TransportModeListener.
 */
package com.velbevik.view.fragment.transport;

import android.view.View;

import com.velbevik.tools.AppPreferences;
import com.velbevik.view.component.AddRemoveButtonTextView;

final class WalkModeClickListener implements View.OnClickListener {
    private final TransportModeOptionsFragment fragment;
    private final AppPreferences preferences;
    private final AddRemoveButtonTextView subwayButton;
    private final AddRemoveButtonTextView walkButton;
    private final AddRemoveButtonTextView carButton;
    public WalkModeClickListener(TransportModeOptionsFragment fragment, AppPreferences preferences,
                                 AddRemoveButtonTextView subwayButton, AddRemoveButtonTextView walkButton,
                                 AddRemoveButtonTextView carButton){
        this.fragment = fragment;
        this.preferences = preferences;
        this.subwayButton = subwayButton;
        this.walkButton = walkButton;
        this.carButton = carButton;
    }
    @Override
    public final void onClick(View v) {
        this.preferences.removeKey("KEY_ROUTE_MODIFY_BY_USER");
        // The subway button is null when the app state has no metro, because
        // TransportModeOptionsFragment passes null in that case.
        if (subwayButton != null)
            subwayButton.setChecked(false);

        walkButton.setChecked(true);

        // Reads the subway state back after the uncheck above; with no subway button the value is
        // false and no call is made.
        boolean subwayChecked = subwayButton != null && subwayButton.isCheckedState();
        AppPreferences.setSecondBtnChecked(subwayChecked, fragment.getContext());
        this.preferences.putInt("KEY_ROUTE_MODE", 1);
        if (fragment.getParentFragment() instanceof TransportModeOptionsFragment.TransportModeListener) {
            (((TransportModeOptionsFragment.TransportModeListener) fragment
                    .getParentFragment())).onTransportModeSelected(1);
        } else if (fragment.getActivity() instanceof TransportModeOptionsFragment.TransportModeListener) {
            (((TransportModeOptionsFragment.TransportModeListener) fragment.getActivity())).onTransportModeSelected(1);
        }
    }

}
