/*
 * Switch that can ignore touch events that arrive too soon after the last accepted one. When
 * throttling is on, dispatchTouchEvent compares the current time with lastClickTime and updates
 * that time whenever it lets an event through.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

/**
 * A SwitchCompat that, when throttling is enabled, accepts at most one touch dispatch every 500 ms.
 */
public class SwitchButton extends SwitchCompat {
	private boolean throttleEnabled = false;
	/**
	 * Wall-clock milliseconds of the last accepted event; any value below 1 means no event has
	 * been accepted yet.
	 */
	private long lastClickTime = -1;

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButton(Context context) {
		super(context);
	}

	public interface CheckedChangeListener extends CompoundButton.OnCheckedChangeListener {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each MotionEvent is timed on its own, so a move or up event within 500 ms of an accepted
		// down is dropped too.
		if (throttleEnabled) {
			if (lastClickTime < 1) {
				lastClickTime = System.currentTimeMillis();
				return super.dispatchTouchEvent(ev);
			} else if ((System.currentTimeMillis() - lastClickTime) > 500) {
				// Example: last accepted at 1000 and an event at 1400 gives 400, so it is dropped;
				// an event at 1501 gives 501, so it is accepted and the window restarts.
				lastClickTime = System.currentTimeMillis();
				return super.dispatchTouchEvent(ev);
			} else {
				return false;
			}
		}
		else return super.dispatchTouchEvent(ev);
	}

}
