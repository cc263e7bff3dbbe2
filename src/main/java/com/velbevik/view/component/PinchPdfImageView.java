/*
 * Subclass of ImageViewTouch that is built only with a context and attributes and adds no
 * behaviour of its own.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Zoomable view of a rendered PDF page.
 */
public class PinchPdfImageView extends ImageViewTouch {

	public PinchPdfImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
