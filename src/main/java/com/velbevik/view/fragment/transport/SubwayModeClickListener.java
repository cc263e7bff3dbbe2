/*
 * Handles a tap on the subway button. It clears the user-modified route flag, checks subway and
 * unchecks walk, records the subway state and stores route mode 2. It then notifies the parent
 * fragment or, failing that, the activity implementing TransportModeListener.
 * TransportModeOptionsFragment attaches it only when the app state has a metro and the subway
 * button exists.
 */
package com.velbevik.view.fragment.transport;

import android.view.View;

import com.velbevik.tools.AppPreferences;
import com.velbevik.view.component.AddRemoveButtonTextView;

final class SubwayModeClickListener implements View.OnClickListener {
    private final TransportModeOptionsFragment fragment;
    private final AppPreferences preferences;
    private final AddRemoveButtonTextView subwayButton;
    private final AddRemoveButtonTextView walkButton;
    private final AddRemoveButtonTextView carButton;
    public SubwayModeClickListener(TransportModeOptionsFragment fragment, AppPreferences preferences,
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
        subwayButton.setChecked(true);

        // The walk button can be missing from the layout, so it is null-checked. The subway button
        // is not checked, because this listener is only ever attached to an existing one.
        if (walkButton != null)
            walkButton.setChecked(false);

        AppPreferences.setSecondBtnChecked(subwayButton.isCheckedState(), fragment.getContext());
        this.preferences.putInt("KEY_ROUTE_MODE", 2);
        if (fragment.getParentFragment() instanceof TransportModeOptionsFragment.TransportModeListener) {
            (((TransportModeOptionsFragment.TransportModeListener) fragment
                    .getParentFragment())).onTransportModeSelected(2);
        } else if (fragment.getActivity() instanceof TransportModeOptionsFragment.TransportModeListener) {
            (((TransportModeOptionsFragment.TransportModeListener) fragment.getActivity())).onTransportModeSelected(2);
        }
    }
}
