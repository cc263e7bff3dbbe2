/*
 * Sets PositionImageView's clipToRound flag in init and keeps its radius at half the smaller side
 * of the view, so the clip is a circle. setNoImageIcon stores the fallback glyph in defaultText.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image clipped to a circle; the glyph given by setNoImageIcon shows while it has no image.
 */
public class CircleImageView extends PositionImageView {

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		super.init();
		clipToRound = true;
	}

	public void setNoImageIcon(String icon) {
		defaultText = icon;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 120 by 80 view gets a radius of 40.
		setRadius(Math.min(w, h) / 2f);
	}
}
