/*
 * Saves the tracking switch state into the fragment's activity data, writing 3 for on and 2 for
 * off. It clears tracking state when the switch is turned off, then asks LocationService to make
 * sure location is enabled.
 */
package com.velbevik.view.fragment.setting;

import android.widget.CompoundButton;

import com.velbevik.dao.services.LocationService;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.SwitchButton;

final class TrackSwitchListener implements SwitchButton.CheckedChangeListener {
    private final GeneralSettingsFragment fragment;

    public TrackSwitchListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton v, boolean checked) {

        // GeneralSettingsFragment reads UTA back and shows the switch as on only for 3.
        this.fragment.activityData.putInt("UTA", checked ? 3 : 2);

        if (!checked) {
            // Turning tracking off resets the stored long to -1 and the tracking-active flag to
            // false.
            this.fragment.activityData.putLong("KTTSSL", -1L);
            this.fragment.activityData.putBoolean("HAS_TRACKING_ACTIVED", false);
        }

        // This runs for both states, not only when the switch is turned on.
        LocationService.ensureLocationEnabled((BaseMtripActivity) this.fragment.getActivity(), true,
                399441);
    }
}
