/*
 * PositionImageView that, by default, draws an exclamation-mark placeholder in the map-trip font.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.tools.FontManager;

public class PictureDefaultImageView extends PositionImageView {
	public PictureDefaultImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PictureDefaultImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PictureDefaultImageView(Context context) {
		super(context);
	}

	/**
	 * Runs from the PositionImageView constructors after the base init. The "!" is drawn unless
	 * showDegreeSign is set or showText is cleared, because onDraw checks the degree sign first.
	 * The font is skipped in the layout editor.
	 */
	@Override protected final void init() {
		super.init();
		showExclamation = true;
		if(!this.isInEditMode()) {
			textPaint.setTypeface(FontManager.getMtripFont(this.getContext()));
		}

	}
}
