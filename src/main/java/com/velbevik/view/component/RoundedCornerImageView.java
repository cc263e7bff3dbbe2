/*
 * Clips an image view's drawing to a rounded rectangle. setRounded and onSizeChanged rebuild the
 * clip path from the view's size, and onDraw applies it before the image is drawn.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class RoundedCornerImageView extends AppCompatImageView {

    private Path clipPath;
    private int radius;

    public RoundedCornerImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // A software layer lets canvas.clipPath take effect even where hardware-accelerated
        // drawing does not support path clips.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setRounded(10);
    }

    /**
     * The radius goes straight to addRoundRect as a pixel value. Before layout the width and
     * height are 0, so the path stays empty until onSizeChanged rebuilds it.
     */
    public void setRounded(int radiusDp) {
        radius = radiusDp;
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), radiusDp, radiusDp, Path.Direction.CW);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	if ((w == oldw) && (h == oldh))
    		return;
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	if ((getMeasuredHeight() <= 0) || (getMeasuredWidth() <= 0))
    		setRounded(10);
    	canvas.clipPath(clipPath);
    	super.onDraw(canvas);
    }
}
