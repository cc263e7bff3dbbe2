/*
 * Draws a filled circle behind a square icon text view, in the color given to setBackgroundColor.
 * applyFont, a hook of the parent, turns drawing on and builds the circle paint.
 * setBackgroundColor then recolors that paint while the real background stays transparent, and
 * onDraw paints the circle before the glyph.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class SquareColorIconTextView extends SquareIconTextView
{

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet, int)
     */
    public SquareColorIconTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet)
     */
    public SquareColorIconTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context)
     */
    public SquareColorIconTextView(Context context)
    {
        super(context);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super.onMeasure runs SquareIconTextView's own square step under that class's separate
        // flag. The setSquareModeActive override here does not change that flag.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!squareMode)
        	return;
        final int max = Math.max(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(max, max);
        setText(getText());
    }

    private boolean squareMode = true;
    
    @Override
    public void setSquareModeActive(boolean active)
    {
    	squareMode = active;
    }

	@Override
	protected final void applyFont()
	{
		super.applyFont();
		setSquareModeActive(true);
        // This makes sure onDraw runs, because the view has no background of its own to draw.
        setWillNotDraw(false);
        circlePaint = new Paint();
        circlePaint.setColor(AppUtils.getColorValue(getContext(), R.color.shadow_light_light));
        circlePaint.setAntiAlias(true);
    }
	

    private Paint circlePaint;
    
    @Override
    public void setBackgroundColor(int color)
    {
        // Calls made before applyFont find no paint, so their color is dropped.
        if (circlePaint != null)
            circlePaint.setColor(color);
        super.setBackgroundColor(Color.TRANSPARENT);
    }
    
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	int w = getMeasuredWidth()/2;
        int h = getMeasuredHeight()/2;
        // The radius is the smaller half-side, so a 48 by 48 view gets a circle centred at 24, 24
        // with radius 24.
        canvas.drawCircle(w, h, Math.min(w, h), circlePaint);	
        super.onDraw(canvas);
    }
}
