package com.velbevik.view.fragment.travel;

import android.view.MotionEvent;
import android.view.View;

// Swallows every touch so it does not reach the views beneath
final class ConsumeTouchListener implements View.OnTouchListener {
    /**
     * Stateless, so one shared instance serves every view.
     */
    public final static ConsumeTouchListener CONSUME_TOUCH = new ConsumeTouchListener();

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // Returning true marks every touch as handled.
        return true;
    }
}
