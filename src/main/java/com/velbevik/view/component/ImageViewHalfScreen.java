/*
 * An ImageViewWithCallBack that measures itself to fit the drawable's aspect ratio inside the
 * offered width and height, so the whole image stays within that space. The branch depends on
 * whether the image is wider than the space relative to its height. With no drawable it measures
 * 0x0, and any exception while measuring falls back to the superclass.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ImageViewHalfScreen extends ImageViewWithCallBack {

    public ImageViewHalfScreen(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public ImageViewHalfScreen(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ImageViewHalfScreen(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();

            if (d == null) {
                setMeasuredDimension(0, 0);
                return;
            }

            float proportion = ((float) d.getIntrinsicWidth()) / ((float) d.getIntrinsicHeight());
            float viewProportion = ((float) MeasureSpec.getSize(widthMeasureSpec)) / ((float) MeasureSpec.getSize(heightMeasureSpec));

            // Image aspect is bigger than or equal to the view's one
            if (proportion >= viewProportion) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = (int) ((float) w / proportion);

                setMeasuredDimension(w, h);
            } else { // Image aspect is lower than the view's one
                // Example: a 100x200 drawable (ratio 0.5) in a 300x300 space measures 150x300.
                int h = MeasureSpec.getSize(heightMeasureSpec);
                int w = (int) ((float) h * proportion);

                setMeasuredDimension(w, h);
            }
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
