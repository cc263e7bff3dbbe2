/*
 * Simulates a tap on an EditText and then moves its cursor to the end of its text; focusEditText
 * posts it 200 ms after requesting focus. Any exception while dispatching is logged rather than
 * thrown.
 */
package com.velbevik.tools;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

final class EditTextSelectRunnable implements Runnable {
    private final EditText editText;

    public EditTextSelectRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        if (editText == null) {
            return;
        }
        try {
            // Down then up, in that order, so the field sees a complete tap; both events use the
            // current uptime and sit at coordinates 0,0 with no meta state.
            final MotionEvent downMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 0, 0, 0);
            editText.dispatchTouchEvent(downMotionEvent);
            final MotionEvent upMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, 0, 0, 0);
            editText.dispatchTouchEvent(upMotionEvent);
            // Empty text gives length 0, so the cursor goes to the start.
            editText.setSelection(editText.getText().length());
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

}
