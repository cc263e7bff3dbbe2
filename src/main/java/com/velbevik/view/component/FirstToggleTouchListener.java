/*
 * Touch wrapper for the first button of ExclusiveToggles: on ACTION_UP it calls the optional
 * delegate, then checks the first button and unchecks the second, whatever the delegate returned.
 * Every other action returns false.
 */
package com.velbevik.view.component;

import android.view.MotionEvent;
import android.view.View;

final class FirstToggleTouchListener implements View.OnTouchListener {
    private final ExclusiveToggles owner;
    private final View.OnTouchListener listener;

    public FirstToggleTouchListener(ExclusiveToggles owner, View.OnTouchListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean b = true;
            if (listener != null) {
                b = listener.onTouch(view, event);
            }

            ExclusiveToggles.selectExclusively(owner.first, owner.second);
            return b;
        }

        return false;
    }

}
