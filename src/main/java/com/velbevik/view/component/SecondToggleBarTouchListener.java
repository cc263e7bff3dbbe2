/*
 * Touch wrapper for the second button of an ExclusiveToggleBar: on ACTION_UP it runs the optional
 * delegate, then flips the second button and unchecks the first. It returns the delegate's result,
 * or true when none is set.
 */
package com.velbevik.view.component;

import android.view.MotionEvent;
import android.view.View;

final class SecondToggleBarTouchListener implements View.OnTouchListener {
    private final ExclusiveToggleBar owner;
    private final View.OnTouchListener listener;

    public SecondToggleBarTouchListener(ExclusiveToggleBar owner, View.OnTouchListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean b = true;
            if (listener != null) {
                b = this.listener.onTouch(view, event);
            }

            ExclusiveToggleBar.toggleFirst(owner.second, owner.first);
            return b;
        }

        // Every other action returns false, so the button handles it itself.
        return false;
    }

}
