/*
 * A styled text view that is always measured as a square, with the larger of the measured width
 * and height as its side.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.view.component.police.TextViewStyleBase;

public class SquareTextView extends TextViewStyleBase
{

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet, int)
     */
    public SquareTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet)
     */
    public SquareTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context)
     */
    public SquareTextView(Context context)
    {
        super(context);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // No flag gates this step, so subclasses such as SquareColorTextView can rely on equal
        // sides. A measured 24 by 40 becomes 40 by 40.
        final int max = Math.max(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(max, max);
        setText(getText());
    }
     
}
