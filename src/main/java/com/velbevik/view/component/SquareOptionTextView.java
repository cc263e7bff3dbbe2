/*
 * A styled text view that keeps its measured size until square mode is switched on. After that it
 * grows its shorter side to match the longer one.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.view.component.police.TextViewStyleBase;

public class SquareOptionTextView extends TextViewStyleBase
{

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet, int)
     */
    public SquareOptionTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet)
     */
    public SquareOptionTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context)
     */
    public SquareOptionTextView(Context context)
    {
        super(context);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!squareMode)
        	return;
        // A measured 80 by 32 becomes 80 by 80.
        final int max = Math.max(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(max, max);
        setText(getText());
    }

    /**
     * Off by default, unlike in SquareIconTextView.
     */
    private boolean squareMode = false;
    
    /**
     * This only stores the flag and requests no new layout, so the mode applies at the next
     * measure pass.
     */
    public void setSquareModeActive(boolean active)
    {
    	squareMode = active;
    }
     
}
