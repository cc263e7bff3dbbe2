/*
 * Touch handler that passes its dialog to the static SettingsDialog.setDistanceUnitOff on every
 * touch and returns that boolean, which tells Android whether the touch was consumed.
 */
package com.velbevik.view.fragment.setting;

import android.view.MotionEvent;
import android.view.View;

final class OneKeyTouchListener implements View.OnTouchListener {
    private final SettingsDialog handler;

    public OneKeyTouchListener(SettingsDialog dialog) {
        handler = dialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return SettingsDialog.setDistanceUnitOff(handler);
    }

}
