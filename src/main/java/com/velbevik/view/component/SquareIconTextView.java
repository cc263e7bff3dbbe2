/*
 * Squares an icon text view by growing its shorter side to match the longer one.
 * setSquareModeActive can turn this step off.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

public class SquareIconTextView extends IconTextView
{

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet, int)
     */
    public SquareIconTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet)
     */
    public SquareIconTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context)
     */
    public SquareIconTextView(Context context)
    {
        super(context);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!squareMode)
        	return;
        // A measured 30 by 52 becomes 52 by 52.
        final int max = Math.max(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(max, max);
        setText(getText());
    }

    private boolean squareMode = true;
    
    /**
     * This only stores the flag, which is on by default. The new mode takes effect at the next
     * measure pass.
     */
    public void setSquareModeActive(boolean active)
    {
    	squareMode = active;
    }
     
}
