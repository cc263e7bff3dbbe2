/*
 * Draws an icon text view inside a circular outline with a transparent background. When the
 * superclass applies its font, applyFont builds a stroke paint in the color from getBorderColor.
 * Every background color request is turned into a transparent background followed by a padding
 * refresh. onDraw strokes the circle first and then lets the superclass draw the icon and text on
 * top.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class CircleWhiteBorderIconTextView extends IconTextView{
  private Paint borderPaint;

  @Override
  protected final void applyFont() {
    super.applyFont();
    // The paint is created here rather than in the constructors, so onDraw relies on applyFont
    // having run before the first draw.
    this.borderPaint = new Paint();
    this.borderPaint.setAntiAlias(true);
    this.borderPaint.setColor(getBorderColor());
    // No stroke width is set, so Paint's default width of 0 gives a one-pixel hairline outline.
    this.borderPaint.setStyle(Paint.Style.STROKE);
    // This goes through the override below, so the resolved color has no visible effect and only
    // the padding refresh happens.
    setBackgroundColor(AppUtils.getColorValue(this.getContext(), R.color.guideButtonsRoundBkg));

  }
  
  // The requested color is ignored: the background stays transparent and only the circle border is drawn.
 @Override
  public void setBackgroundColor(int color) {
    super.setBackgroundColor(Color.TRANSPARENT);
    applyPadding();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int cx = this.getMeasuredWidth() / 2;
    int cy = this.getMeasuredHeight() / 2;
    // The radius is the smaller half-side, so the circle fits the view: for 100x60 the center is
    // (50, 30) and the radius is 30.
    canvas.drawCircle(cx, cy, Math.min(cx, cy), this.borderPaint);
    // The superclass draws after the circle so the content is drawn over the outline.
    super.onDraw(canvas);
  }
  
  /**
   * The color is read only once, in applyFont, so an override must return its value before the
   * font is applied.
   */
  protected int getBorderColor() {
    return Color.WHITE;
  }

  public CircleWhiteBorderIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public CircleWhiteBorderIconTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CircleWhiteBorderIconTextView(Context context) {
    super(context);
  }
}
