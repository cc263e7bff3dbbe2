/*
 * Draws a filled circle behind the text. setBackgroundColor stores the colour in the paint and
 * keeps the real background transparent, and onDraw paints the circle before the text.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Icon text view drawn on a filled circle of its background colour.
 */
public class CircleIconTextView extends IconTextView {
  private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public CircleIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public CircleIconTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CircleIconTextView(Context context) {
    super(context);
  }

  /** The colour fills the circle; the view's own background stays transparent. */
  @Override
  public void setBackgroundColor(int color) {
    circlePaint.setColor(color);
    super.setBackgroundColor(Color.TRANSPARENT);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int cx = getMeasuredWidth() / 2;
    int cy = getMeasuredHeight() / 2;
    // The radius is half the smaller side: a 100 by 60 view gets a circle of radius 30 centred at
    // 50, 30.
    canvas.drawCircle(cx, cy, Math.min(cx, cy), circlePaint);
    super.onDraw(canvas);
  }
}
