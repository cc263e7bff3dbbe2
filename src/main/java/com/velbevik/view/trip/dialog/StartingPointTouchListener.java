/*
 * Touching the accommodation toggle stores 0 in U_ORDER_STARTING_POINT and returns setInt's
 * result, which decides whether the touch is consumed.
 */
package com.velbevik.view.trip.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.velbevik.tools.AppPreferences;

final class StartingPointTouchListener implements View.OnTouchListener {
    private final ReorderDialog owner;

    public StartingPointTouchListener(ReorderDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return AppPreferences.setInt(owner.getContext(), "U_ORDER_STARTING_POINT", 0);
    }
}
