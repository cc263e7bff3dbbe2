/*
 * Draws a square remove button from an icon-font glyph and turns that glyph a quarter turn while
 * the inherited toggled flag is set. applyButtonStyle sets the glyph, the background and the font,
 * and onMeasure squares the box. onDraw reads toggled on every frame, so refreshState only has to
 * invalidate.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.FontManager;

public class RemoveButtonTextView extends AddRemoveButtonTextView
{
	public RemoveButtonTextView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
	}

	public RemoveButtonTextView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
	
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The larger side wins, so a measured 40 by 24 becomes 40 by 40.
        final int max = Math.max(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(max, max);
        setText(getText());
    }
    
    @Override
    protected final void applyButtonStyle()
    {
        setText("k");
        invalidate();
        setBackgroundResource(0);
        setBackgroundResource(R.drawable.guide_html_remove_btn_bkg);
        setTypeface(FontManager.getMtripFont(getContext()));
    }
    
    
    @Override
    public final void refreshState()
    {
        invalidate();
	}
    
    
    @Override
    public final boolean isToggled()
    {
        return toggled;
	}
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	// Save and restore keep the rotation from reaching later drawing on the same canvas. The
    	// pivot is the centre, so the glyph turns in place.
    	canvas.save();
    	if (toggled)
    		canvas.rotate(90, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    	super.onDraw(canvas);
    	canvas.restore();
    }
}
