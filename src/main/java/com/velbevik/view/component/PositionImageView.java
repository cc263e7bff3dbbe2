/*
 * Image view that can draw a faint, centered placeholder character behind its image and clip the
 * image to a rounded rectangle. Every constructor calls the overridable init, which subclasses
 * extend to change the font or the flags. In onDraw the placeholder is painted first, then the
 * clip is applied, then the superclass draws the image. As a result the image covers the text and
 * only the image is clipped. Public flags choose which character is shown, and drawing errors are
 * logged instead of thrown.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;

public class PositionImageView extends ImageViewWithCallBack {
	final RectF clipRect = new RectF();
	public boolean showComma;
	/**
	 * Drawn when showText is on and none of the degree, exclamation or comma flags is set.
	 */
	public String defaultText = "\u1003";

	public PositionImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PositionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PositionImageView(Context context) {
		super(context);
		init();
	}

	/**
	 * Protected and called from the constructors, so an override runs before the subclass's own
	 * constructor body.
	 */
	protected void init() {
		cornerRadius = 10;
		// 10 / 2 gives an inset of 5 px on every side of the clip rectangle.
		clipPadding = cornerRadius / 2;
		if(this.isInEditMode()){
			textColor = Color.WHITE;
		}else {
			textColor = AppUtils.getColorValue( getContext(), R.color.lightGreyColor);
		}
		boldPaint= new Paint();
		boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
		boldPaint.setAntiAlias(true);
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		widthPx = AppUtils.scaleToDensity(65, displayMetrics);
		// 50 is scaled by the screen density into pixels before it is used as the text size.
		textSizePx = AppUtils.scaleToDensity(50, displayMetrics);
		heightPx = AppUtils.scaleToDensity(48, displayMetrics);

		boldPaint.setFakeBoldText(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSizePx);
		if(!this.isInEditMode()) {
			this.setTypeface(FontManager.getMtripSubjectsFont(getContext()));
		}
	}
	public void setTypeface(Typeface typeface){
		textPaint.setTypeface(typeface);
	}
	public void setTextSize(float size){
		textPaint.setTextSize(size);
	}
	/**
	 * Changes only the clip inset; the view's real padding is not affected.
	 */
	public void setPaddingHack(float padding){
		clipPadding = padding;
	}
	public void setRadius(float cornerRadius){
		this.cornerRadius = cornerRadius;
	}
	private Paint boldPaint;
	protected Paint textPaint;
	private float cornerRadius;
	private float clipPadding;

	public boolean clipToRound;

	private int heightPx;
	private int widthPx;
	private int textSizePx;
	private int textColor;

	public boolean drawEnabled = true;

	@Override protected void onDraw(Canvas canvas) {
		try {
			// Only one character is drawn. The flags are checked in this order: degree sign,
			// exclamation, comma, then defaultText.
			if (showText) {
				if (showDegreeSign) {
					drawCenteredText(canvas, "°");
				} else if (showExclamation) {
					drawCenteredText(canvas, "!");
				} else if (showComma) {
					drawCenteredText(canvas, ",");
				} else {
					drawCenteredText(canvas, defaultText);
				}
			}

			if (clipToRound) {
				clipPath.rewind();
				int w = this.getWidth();
				int h = this.getHeight();
				// For a 100 × 80 view with the default padding, the rectangle is (5, 5, 95, 75)
				// with 10 px corners.
				clipRect.left = clipPadding;
				clipRect.top = clipPadding;
				clipRect.right = w - clipPadding;
				clipRect.bottom = h - clipPadding;
				clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
				// Applied after the text is drawn, so the clip affects only the image drawn by
				// super.onDraw.
				canvas.clipPath(clipPath);
			}

			super.onDraw(canvas);
		} catch (Exception e) {
			// Logged without rethrowing, so a failure leaves this frame partly drawn instead of
			// crashing the app.
			AppUtils.logThrowable(e, false);
		}
	}

	public boolean showText = true;
	public boolean showExclamation;
	public boolean showDegreeSign;
	Path clipPath = new Path();

	private void drawCenteredText(Canvas canvas, String text) {
		// Text that CommonUtils.isBlank rejects is not drawn.
		if(CommonUtils.isBlank(text)){
			return;
		}
		float textWidth = textPaint.measureText(text);
		// Centers horizontally: a 200 px view and a 60 px-wide text give x = 100 − 30 = 70.
		// getWidth() / 2 is integer division.
		float textX = getWidth() / 2 - (textWidth / 2);
		int viewH = getHeight();
		// Because ascent is negative, subtracting the average of descent and ascent moves the
		// baseline down so the glyph is centered vertically.
		float textY = viewH /2
				- (textPaint.descent() + textPaint.ascent()) / 2;

		textPaint.setColor(textColor);

		// Must come after setColor, because setColor also resets the alpha. 50 of 255 makes the
		// text faint.
		textPaint.setAlpha(50);

		// A text wider than the view is pinned to the left edge.
		if(textX < 0){
			textX = 0;
		}

		if(textY > viewH){
			textY = viewH;
		}

		canvas.drawText(text, textX, textY, textPaint);
	}
}
