/*
 * An AppCompatImageView that sizes itself to the aspect ratio of a bitmap given through
 * setImageBitmap. In any orientation other than landscape it takes the offered width and derives
 * the height; in landscape it takes the offered height and derives the width. Without a recorded
 * bitmap it measures like a normal image view.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velbevik.tools.AppUtils;

public class ZoomableImageView extends AppCompatImageView {

    int maxHeight = -1,maxWidth=-1;

    private Bitmap bitmap;

    public ZoomableImageView(Context context) {

        super(context);
        setFocusable(true);
    }

    public ZoomableImageView(Context context, AttributeSet attr) {

        super(context, attr);
    }

    public ZoomableImageView(Context context, AttributeSet attr, int defStyleAttr) {

        super(context, attr , defStyleAttr);
    }

    public void setMaxHeightValue(int height){
        this.maxHeight =height;
    }

    public void setMaxWidthValue(int width){
        this.maxWidth =width;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The bitmap is recorded only through this override; images set through other setters
        // leave the field unchanged.
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        if (AppUtils.getScreenOrientation(getContext()) != Configuration.ORIENTATION_LANDSCAPE) {
            // Keep the bitmap's aspect ratio, fitting the available width
            if (bitmap!=null) {
                width = MeasureSpec.getSize(widthMeasureSpec);
                // Example: a 400x300 bitmap with an offered width of 1080 measures 1080 by
                // 300*1080/400 = 810.
                setMeasuredDimension(width, bitmap.getHeight() * width / bitmap.getWidth());
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        else {
            // Keep the bitmap's aspect ratio, fitting the available height
            if (bitmap!=null) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                // Example: a 400x300 bitmap with an offered height of 720 measures 400*720/300 =
                // 960 by 720.
                setMeasuredDimension(bitmap.getWidth() * height / bitmap.getHeight(), height);
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }
}
