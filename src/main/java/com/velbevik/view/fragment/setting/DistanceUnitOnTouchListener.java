/*
 * Stores a true distance-unit choice in the owning fragment's activity data whenever the first
 * toggle of the distance-unit pair is touched.
 */
package com.velbevik.view.fragment.setting;

import android.view.MotionEvent;
import android.view.View;

final class DistanceUnitOnTouchListener implements View.OnTouchListener {
    private final GeneralSettingsFragment fragment;

    public DistanceUnitOnTouchListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Each touch event writes again, for down, move and up alike, and the value is always
        // true.
        fragment.activityData.putBoolean("distance_unit_key", true);
        // The event is consumed, so the button's own touch processing does not run.
        return true;
    }
}
