/*
 * A styled text view that measures itself as a square, using the larger measured side for both
 * width and height.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

public class CircleButtonMtrip extends TextViewStyleBase {



    public CircleButtonMtrip(Context context) {
        super(context);
    }

    public CircleButtonMtrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleButtonMtrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A 40x24 measure becomes 40x40, and the result is not checked again against the parent's
        // measure specs.
        int sizeToApply = Math.max(getMeasuredHeight(), getMeasuredWidth());

        setMeasuredDimension(sizeToApply, sizeToApply);
        // The current text is set again after the final size is fixed.
        setText(getText());
    }
}
