/*
 * Stores a false distance-unit choice in the owning fragment's activity data whenever the second
 * toggle of the distance-unit pair is touched.
 */
package com.velbevik.view.fragment.setting;

import android.view.MotionEvent;
import android.view.View;

final class DistanceUnitOffTouchListener implements View.OnTouchListener {
    private final GeneralSettingsFragment fragment;

    public DistanceUnitOffTouchListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Every touch event runs this, not only a completed tap, so the same false value may be
        // written several times in one gesture.
        fragment.activityData.putBoolean("distance_unit_key", false);
        // Returning true consumes the event, so the toggle button's own touch handling is skipped.
        return true;
    }
}
