/*
 * Fills a rounded rectangle behind an icon text view, using a color held in its own paint rather
 * than the view background. applyFont, a hook of the parent, builds the paint and sets the
 * starting color. Every later setBackgroundColor only recolors that paint and keeps the real
 * background transparent.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class RoundIconTextView extends IconTextView
{
	public RoundIconTextView(Context context)
	{
		super(context);
	}
	
	public RoundIconTextView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
	
	public RoundIconTextView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
	}
	
	/** Cached paint object. */
    private Paint paint;
    
    @Override
    protected final void applyFont()
    {
        super.applyFont();
        // The paint has to exist before the setBackgroundColor call below, because that override
        // sets the paint's color directly.
        paint = new Paint();
        paint.setAntiAlias(true);
        if (!isInEditMode())
        	setBackgroundColor(AppUtils.getColorValue(getContext(), R.color.guideButtonsRoundBkg));
        else
        	setBackgroundColor(Color.RED);
    }
    
    @Override
    public void setBackgroundColor(int color)
    {
    	paint.setColor(color);
    	super.setBackgroundColor(Color.TRANSPARENT);
    	applyPadding();
    }

    
    /**
     * Left and top stay 0. onDraw sets right and bottom from the measured size on each frame and
     * draws with a corner radius of 4.
     */
    final RectF bounds = new RectF();

    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	bounds.right = getMeasuredWidth();
        bounds.bottom = getMeasuredHeight();
        canvas.drawRoundRect(bounds, 4, 4, paint);
        super.onDraw(canvas);
    }
    
}
