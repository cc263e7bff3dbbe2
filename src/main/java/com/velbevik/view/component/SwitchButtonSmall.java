/*
 * SwitchButton subclass with the same throttled touch handling; it has no three-argument
 * constructor, so no default style can be passed through.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A smaller variant of the SwitchButton.
 */
public class SwitchButtonSmall 	extends SwitchButton {
	public SwitchButtonSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButtonSmall(Context context) {
		super(context);
	}
}
