/*
 * Price-level indicator that draws three copies of the same font glyph. The first count copies use
 * the "on" color and the rest use the "off" color, and the colors depend on a white-mode flag. The
 * TextView's own text is set to the same three glyphs but made transparent, so it only gives the
 * view its size. onDraw paints the two colored runs with a separate Paint. setCount rebuilds the
 * two runs, and the setBackgroundColor override keeps the background transparent at all times.
 */
package com.velbevik.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

public class PriceIconTextView extends android.support.v7.widget.AppCompatTextView {
	private Paint textPaint;
	private Rect textBounds = new Rect();
	/**
	 * Starts at 0, and onDraw draws nothing while it is below 1.
	 */
	private float count;
	/**
	 * Holds the run of glyphs drawn in colorOn; suffix holds the rest, drawn in colorOff.
	 */
	private String prefix = "";
	private String suffix = "";
	private int colorOn;
	private int colorOff;

	private boolean whiteMode = true;

	public PriceIconTextView(Context context) {
		super(context);
		init();
	}

	public PriceIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PriceIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("SetTextI18n") private void init() {
		// Gives the view the width and height of three glyphs; the text is then hidden by the
		// transparent text color.
		this.setText("jjj");
		Typeface typeface = FontManager.getMtripFont(this.getContext());
		this.setTypeface(typeface);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setTextColor(Color.TRANSPARENT);
		this.setWillNotDraw(false);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		// The text size is copied once here, so a later size change on the view does not affect
		// the drawn glyphs.
		textPaint.setTextSize(this.getTextSize());
		textPaint.setTypeface(typeface);
		loadColors();
		textPaint.setColor(colorOn);
		textPaint.setTextAlign(Paint.Align.LEFT);

	}
	private void loadColors() {
		colorOn = AppUtils.getColorValue(
				this.getContext(), whiteMode ? R.color.pref_color_dollar_on_white_mode_draw :
				R.color.pref_color_dollar_on_draw);
		colorOff = AppUtils.getColorValue(
				this.getContext(), whiteMode ? R.color.pref_color_dollar_off_white_mode_draw :
				R.color.pref_color_dollar_off_draw);
	}
	@Override public void setBackgroundColor(int color) { //To avoid white background
		// Any requested color is replaced by transparent, including calls made by the framework or
		// by the superclass.
		super.setBackgroundColor(Color.TRANSPARENT);
	}
	public final void setCount(float count, boolean whiteMode) {
		// Colors are reloaded and the view redrawn on every call, so a white-mode change alone
		// still shows even when count is unchanged.
		this.whiteMode = whiteMode;
		loadColors();
		this.invalidate();
		if(this.count != count) {
			this.count = count;
			prefix = "";
			suffix = "";
			int i = 0;
			// One glyph is added for each whole step below count, up to 3: count 2 gives "jj" +
			// "j", count 1.5 gives "jj" + "j", count 0 gives "" + "jjj", and count 5 gives "jjj" +
			// "".
			for(;i < this.count && i < 3;++i){
				prefix += "j";
			}
			for(;i<3;++i){
				suffix += "j";
			}
			this.setText("jjj");
			this.invalidate();
		}
	}
	
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT); //To avoid text default behaviour
		if(textPaint == null || prefix == null){
			return;
		}
		// Centers the baseline vertically, in the same way as PositionImageView.drawCenteredText.
		int y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;
		if(this.isInEditMode()){
			canvas.drawText("jjj", 1, y, textPaint);
			return;
		}
		// The stored count is capped at 3 here, so the next setCount(3) is treated as no change.
		if(count > 3)
			count = 3;
		// Below 1, not even the colorOff glyphs are drawn, so the view appears empty.
		if(count < 1)
			return;
		textBounds.setEmpty();
		textPaint.getTextBounds(prefix, 0, prefix.length(), textBounds);
		// The colorOff run starts where the colorOn run ends, so the two runs read as one unbroken
		// row.
		float widthOffset = textPaint.measureText(prefix);
		textPaint.setColor(colorOn);
		canvas.drawText(prefix, 0, y, textPaint);
		textPaint.setColor(colorOff);
		canvas.drawText(suffix, widthOffset, y, textPaint);
	}

}
