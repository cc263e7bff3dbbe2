package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * A LinearLayout with rounded background (or not).
 */
public class RoundedBkgLinearLayout extends LinearLayout
{
    /** Cached paint object. */
    private Paint paint;

    /**
     * Instantiates a new rounded background LinearLayout.
     * 
     * @param context
     *            the context
     */
    public RoundedBkgLinearLayout(Context context)
    {
        super(context);
        init();
    }

    /**
     * Instantiates a new rounded background LinearLayout.
     * 
     * @param context
     *            the context
     * @param attribs
     *            the attribs
     */
    public RoundedBkgLinearLayout(Context context, AttributeSet attribs)
    {
        super(context, attribs);
        init();
    }
    
    /**
     * Sets up the background color or the circle paint.
     */
    private void init()
    {
    	setWillNotDraw(false);
    	// plainBackground is always true when this runs, because its initializer has already
    	// executed and nothing sets it in between, so the circle branch is not reached from the
    	// constructors.
    	if (plainBackground)
    	{
	        if (!isInEditMode())
	        	setBackgroundColor(AppUtils.getColorValue(getContext(), R.color.compass_circle_color));
	        else
	        	setBackgroundColor(Color.BLUE);
    	}
    	else
    	{
    		paint = new Paint();
            if (!isInEditMode())
            	paint.setColor(AppUtils.getColorValue(getContext(), R.color.compass_circle_color));
            else
            	setBackgroundColor(Color.BLUE);
            paint.setAntiAlias(true);
            if (isInEditMode()) {}
    	}
    }

    /** The plain background. */
    private boolean plainBackground = true;

    /* (non-Javadoc)
     * @see android.view.View#setBackgroundColor(int)
     */
    @Override
    public void setBackgroundColor(int color)
    {
    	// In plain mode the colour is a normal background; in circle mode it only tints the circle
    	// paint and the real background stays transparent.
    	if (plainBackground)
    	{
    		super.setBackgroundColor(color);
    		return;
    	}
    	// The paint can still be null if this is called before init has built it.
    	if (paint != null)
    		paint.setColor(color);
    	super.setBackgroundColor(Color.TRANSPARENT);
    }

    /* (non-Javadoc)
     * @see android.widget.LinearLayout#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
    	if (!plainBackground)
    	{    		
	        int w = getMeasuredWidth()/2;
	        int h = getMeasuredHeight()/2;
	        // The circle is inscribed in the smaller half-dimension, so nothing is clipped on a
	        // non-square layout.
	        canvas.drawCircle(w, h, Math.min(w, h), paint);
    	}
        super.onDraw(canvas);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// Only the circle mode forces a square size; the plain mode keeps the normal layout size.
    	if (plainBackground)
    		return;
        final int max = Math.max(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(max, max);
    }
	
}
