/*
 * A LinearLayout that draws a filled triangle in its bottom-right corner and a vertical line down
 * its right side in one paint, before the superclass draw. The triangle's legs are arrowSize
 * percent of the inset height. The first measure with a positive height sets the right padding
 * from that same ratio, once.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class LinearLayoutWithBorderRightBottomArrow extends LinearLayout {
  /**
   * Reused between draws and reset at the start of each onDraw.
   */
  Path arrowPath = new Path();

  private boolean padded = false;

  /**
   * Used as a percentage of the height; the constructor replaces it with 14 scaled to density.
   */
  private int arrowSize = 10;

  /**
   * Pixels kept between the drawing and the view's right and bottom edges.
   */
  private int borderInset = 4;

  private Paint paint;

  public LinearLayoutWithBorderRightBottomArrow(Context context, AttributeSet attr) {
    super(context, attr);
    // A layout skips onDraw unless this is cleared.
    setWillNotDraw(false);

    // arrow size, scaled by the display density
    arrowSize = AppUtils.scaleToDensity(14, getResources().getDisplayMetrics());

    paint = new Paint();

    // In the editor the color lookup is skipped and a blue background is shown instead.
    if (!isInEditMode()) {
      paint.setColor(AppUtils.getColorValue(getContext(), R.color.lightGreyColor));
    } else {
      setBackgroundColor(Color.BLUE);
    }

    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);

    if (isInEditMode()) {return;}
  }

  @Override
  protected void onDraw(Canvas canvas) {
    arrowPath.reset();

    // draw arrow
    final int maxW = getMeasuredWidth() - borderInset;
    final int maxH = getMeasuredHeight() - borderInset;

    arrowPath.moveTo(maxW, maxH);
    // Example: arrowSize 28 and a view 104 px tall give maxH 100, so each leg is 28 px.
    final float len = arrowSize / 100f * maxH;
    arrowPath.lineTo(maxW - len, maxH);
    arrowPath.lineTo(maxW, maxH - len);
    arrowPath.close();

    paint.setStyle(Paint.Style.FILL);

    canvas.drawPath(arrowPath, paint);

    // draw border
    arrowPath.moveTo(maxW, 0);
    arrowPath.lineTo(maxW, maxH);
    paint.setStyle(Paint.Style.STROKE);

    canvas.drawPath(arrowPath, paint);

    super.onDraw(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final int measuredH = getMeasuredHeight();

    if (!padded && measuredH > 0) {
      final float len = measuredH * (arrowSize / 100f);
      // Example: a height of 200 px and arrowSize 28 give len 56 and a right padding of 52.
      final float pad = len - borderInset;

      setPadding(getPaddingLeft(), getPaddingTop(), (int) pad, getPaddingBottom());

      padded = true;
    }
  }
}
