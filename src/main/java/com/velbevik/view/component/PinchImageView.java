/*
 * Thin ImageViewTouch subclass that adds only constructors, so it can be inflated from XML.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PinchImageView extends ImageViewTouch {

	public PinchImageView( final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * defStyle is not passed on; this constructor builds the view in the same way as the
	 * two-argument form.
	 */
	public PinchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}
}
