/*
 * Paints a downward half-ellipse filled with a vertical gradient. init rebuilds the gradient
 * shader whenever the size or the colors change, so the gradient follows the current height.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ShadowArcImageView extends View
{
	public ShadowArcImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ShadowArcImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

    private void init()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (!isInEditMode())
        {
            // getHeight is 0 during construction, so the gradient spans zero height until
            // onSizeChanged or setColors calls init again after layout.
            paint.setShader(new LinearGradient(0.0f, 0.0f, 0, getHeight(),
                gradientColors, new float[] {0, 0.5f, 0.55f, 1}, Shader.TileMode.CLAMP));

        }
    }
	
	/**
	 * These four colors match the four gradient stops in init. LinearGradient throws
	 * IllegalArgumentException when the color and stop counts differ, so setColors also needs
	 * exactly four colors. Field initializers run before the constructor body, so init sees these
	 * values.
	 */
	int[] gradientColors = new int[]{ 0xB3959595, 0x3BE4E4E4, Color.WHITE, Color.WHITE };
	
	public void setColors(int[] colors)
	{
		gradientColors = colors;
		init();
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		init();
	}
	
	private RectF arcBounds;
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);
    	if (arcBounds == null)
    	{
    		// The box is computed once, on the first draw, from the size at that moment. It
    		// reaches from minus the height to plus the height with a 10 px inset, so the 0 to 180
    		// degree sweep is its lower half. For a 200 by 50 view the box is (10, -50, 190, 50).
    		arcBounds = new RectF(10, -getHeight(), getWidth()-10, getHeight());
    	}
    	canvas.drawArc(arcBounds, 0, 180, false, paint);
    }
    
    private Paint paint;
}
