/*
 * Text view that still reacts to taps while it is disabled. On a press-down while disabled, it
 * calls a registered EnableChecker, which can claim the event. When the checker does not claim it,
 * a disabled view consumes no touch input.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velbevik.view.component.police.TextViewStyleBase;

public class OnClickWhenDisableButton extends TextViewStyleBase{
	private EnableChecker clickListener;

	public OnClickWhenDisableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface EnableChecker{
		//If return TRUE the event will be consumed and not trigger any other action
		public boolean onDisabledClick();
	}

	public void setOnClickWhenEnabledListener( EnableChecker listener ) {
		clickListener = listener;
	}
	/**
	 * The checker runs only on ACTION_DOWN. When it returns true, the touch is reported as
	 * handled; the setEnabled(false) call before it keeps the view disabled.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(!this.isEnabled() && clickListener != null) {
				this.setEnabled(false);
				boolean consumed = clickListener.onDisabledClick();
				if(consumed) {
					return consumed;
				}
			}
		}
		// An enabled view uses the normal TextView touch handling. A disabled view returns false,
		// so the rest of the gesture goes to the views behind it.
		return this.isEnabled() ? super.onTouchEvent(event) : false;
	}
}
