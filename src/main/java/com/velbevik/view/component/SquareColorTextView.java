/*
 * Draws a filled circle behind a text view that SquareTextView always squares. applyStyle, a
 * parent hook, turns drawing on and builds the circle paint. setBackgroundColor then only recolors
 * that paint and keeps the real background transparent.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class SquareColorTextView extends SquareTextView
{
    public SquareColorTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public SquareColorTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public SquareColorTextView(Context context)
    {
        super(context);
    }

    /** The circle paint. */
    private Paint circlePaint;
    
    @Override
    public void setBackgroundColor(int color)
    {
        // Before applyStyle has run there is no paint, so the color is dropped.
        if (circlePaint != null)
            circlePaint.setColor(color);
        super.setBackgroundColor(Color.TRANSPARENT);
    }
    
    @Override
    protected final void applyStyle(AttributeSet attrs)
    {
    	super.applyStyle(attrs);
        setWillNotDraw(false);
        circlePaint = new Paint();
        circlePaint.setColor(AppUtils.getColorValue(getContext(), R.color.compass_circle_color));
        circlePaint.setAntiAlias(true);
    }

    /**
     * Draw.
     * 
     * @param canvas
     *            the canvas
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
    	int w = getMeasuredWidth()/2;
        int h = getMeasuredHeight()/2;
        // The circle is drawn before the text, so the text sits on top. A 60 by 60 view gets a
        // circle centred at 30, 30 with radius 30.
        canvas.drawCircle(w, h, Math.min(w, h), circlePaint);
        super.onDraw(canvas);
    }
}
