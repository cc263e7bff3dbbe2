/*
 * Draws a filled right triangle in the bottom-right corner of a vertical or horizontal
 * LinearLayout, with each leg sized as a percentage of the layout's height. onMeasure reserves
 * right padding for the triangle once, the first time a non-zero height is measured. onDraw
 * rebuilds the triangle path each frame from the measured size. Because a ViewGroup draws its
 * children after its own onDraw, the children paint over the triangle where they overlap.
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

public class LinearLayoutWithBottomArrow extends LinearLayout {

    private Paint arrowPaint;
    /**
     * Reused by every onDraw call and reset first, so drawing allocates no new Path.
     */
    Path arrowPath = new Path();
    /**
     * Set after the first measure with a positive height, so later size changes do not recompute
     * the right padding.
     */
    private boolean paddingApplied = false;
    private int arrowPercent = 10;
    private int arrowMargin = 4;

    public LinearLayoutWithBottomArrow(Context context, AttributeSet attributeSetForMoreGuides) {
        super(context, attributeSetForMoreGuides);
        // ViewGroups skip onDraw by default, so without this the triangle would never be painted.
        this.setWillNotDraw(false);
        // Replaces the field default of 10, so both the drawing and the padding use 14 percent.
        arrowPercent =
                14;
        arrowPaint = new Paint();
        if(!isInEditMode()) {
            arrowPaint.setColor(AppUtils.getColorValue( getContext(), R.color.lightGreyColor));
        }else{
            // In the layout editor the paint keeps Paint's default color, and the blue background
            // shows the view's bounds.
            this.setBackgroundColor(Color.BLUE);
        }
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.FILL);
        if(isInEditMode()){
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
            arrowPath.reset();
            int right = getMeasuredWidth() - arrowMargin;
            int bottom = getMeasuredHeight() - arrowMargin;
            arrowPath.moveTo(right, bottom);
            // Leg length is a share of the inset bottom: for a measured height of 100, bottom is
            // 96 and the legs are 0.14 × 96 = 13.44 px.
            float hypot = (arrowPercent / 100F) * bottom;
            // With a width of 100 the vertices are (96,96), (82.56,96) and (96,82.56).
            arrowPath.lineTo(right - hypot, bottom);
            arrowPath.lineTo(right, bottom - hypot);
            arrowPath.close();
            canvas.drawPath(arrowPath, arrowPaint);
       super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();

        if(!paddingApplied && height>0) {
            // Uses the full height, not the inset bottom: a height of 100 gives a leg of 14 and a
            // right padding of 14 − 4 = 10 px, truncated by the int cast.
            float hypot = (arrowPercent / 100F) * height;
            float rightPadding = hypot - arrowMargin;
            // Only the right padding is replaced; the left, top and bottom values set in layout
            // are kept.
            setPadding(this.getPaddingLeft(), this.getPaddingTop(),
                    (int)rightPadding,this.getPaddingBottom());
            paddingApplied = true;
        }
    }
}
