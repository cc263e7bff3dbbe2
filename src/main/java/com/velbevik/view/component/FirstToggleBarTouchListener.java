/*
 * Touch wrapper for the first button of an ExclusiveToggleBar: on ACTION_UP it runs the optional
 * delegate, then flips the first button and unchecks the second. It returns the delegate's result,
 * or true when no delegate is set.
 */
package com.velbevik.view.component;

import android.view.MotionEvent;
import android.view.View;

final class FirstToggleBarTouchListener implements View.OnTouchListener {
    private final ExclusiveToggleBar owner;
    private final View.OnTouchListener listener;

    public FirstToggleBarTouchListener(ExclusiveToggleBar owner, View.OnTouchListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        if (event. getAction () == MotionEvent.ACTION_UP) {
            boolean handled = true;
            if (listener != null) {
                handled = this.listener.onTouch(view, event);
            }

            ExclusiveToggleBar.toggleFirst(owner.first, owner.second);
            return handled;
        }

        // Every other action returns false, so the button handles it itself.
        return false;
    }

}
