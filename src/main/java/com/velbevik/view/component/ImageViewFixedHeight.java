/*
 * An image view that remembers the last bitmap passed to setImageBitmap and uses it in onMeasure
 * to size itself by screen orientation.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velbevik.tools.AppUtils;

public class ImageViewFixedHeight extends AppCompatImageView {
    /**
     * Set only by setImageBitmap; while it is null, measuring falls back to the superclass.
     */
    private Bitmap bitmap;

    public ImageViewFixedHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewFixedHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Portrait keeps the offered width and the current measured height, once there is one;
        // landscape takes the offered height.
        if (AppUtils.getScreenOrientation(getContext()) != Configuration.ORIENTATION_LANDSCAPE) {

            // The first measure goes to the superclass; later measures keep that measured height,
            // so it holds even if the offered height changes.
            if (bitmap != null && getMeasuredHeight() > 0) {
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            if (bitmap != null) {
                int h = MeasureSpec.getSize(heightMeasureSpec);
                // Width follows the bitmap aspect ratio: a 400x200 bitmap with an offered height
                // of 300 gives width 600, with integer division truncating.
                int w = h * bitmap.getWidth() / bitmap.getHeight();
                setMeasuredDimension(w, h);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

}
