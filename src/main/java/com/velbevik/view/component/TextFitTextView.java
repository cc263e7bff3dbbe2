package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Extends the AppCompatTextView (v7) to adjust the font size. Will shrink the text until it fits the height of the view.
 */
public class TextFitTextView extends AppCompatTextView {

    /**
     * Fitting is on unless setFitTextToBox(false) is called.
     */
    boolean fitTextToBox = true;

    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFitTextToBox(Boolean val) {
        fitTextToBox = val;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (fitTextToBox) {
            // Each pass lowers the size by 2 px until the last line fits or the size is below 8
            // px; e.g. 20 px text that needs 14 px stops after three passes.
            while (true) {
                int myHeight = getHeight();
                int myWidth = getWidth();
                Rect bounds = new Rect();
                int lineCount = getLineCount();
                this.getLineBounds(0, bounds);
                // baseline of the last line
                int justHeight = this.getLineBounds(lineCount - 1, bounds);

                float currentTextSize = this.getTextSize();

                // The floor check comes before the decrement, so the smallest size reachable is 6
                // px, reached from 8 px.
                if (justHeight > myHeight && currentTextSize >= 8) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize - 2);
                }
                else {
                    // done scaling for the moment
                    break;
                }
            }
        }
    }
}
