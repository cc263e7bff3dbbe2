/*
 * LinearLayout version of the disabled-tap behavior, using the same EnableChecker callback as
 * OnClickWhenDisableButton. It also passes its enabled state on to each direct child.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class OnClickWhenDisableLinearLayout extends LinearLayout {
	private OnClickWhenDisableButton.EnableChecker clickListener;

	public OnClickWhenDisableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickWhenEnabledListener( OnClickWhenDisableButton.EnableChecker listener ) {
		clickListener = listener;
	}

	/**
	 * Only direct children get the new state; deeper descendants are left as they are. Any
	 * exception from a child is swallowed, so children after the one that failed keep their old
	 * state.
	 */
	@Override public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		int childCount = this.getChildCount();
		try {
			for (int i = 0; i < childCount; ++i) {
				View view = this.getChildAt(i);
				view.setEnabled(enabled);
			}
		}catch(Exception e) {
			//do nothing
		}
	}
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(!this.isEnabled() && clickListener != null) {
				// Because setEnabled is overridden, this also sets every direct child to disabled
				// again before the checker runs.
				this.setEnabled(false);
				boolean consumed = clickListener.onDisabledClick();
				if(consumed) {
					return consumed;
				}
			}
		}
		// A disabled layout returns false for every event the checker did not claim, including the
		// rest of the gesture.
		return this.isEnabled() ? super.onTouchEvent(event) : false;
	}
}
