package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * A ScrollView with a background changing color following scrolling
 */
public class ScrollViewBkgAnim extends ScrollView
{
    /** The colors bases. */
    private int red, green, blue;
	
    /**
	 * Instantiates a new scroll view bkg anim.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public ScrollViewBkgAnim(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
	/**
	 * Instantiates a new scroll view bkg anim.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public ScrollViewBkgAnim(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
	/**
	 * initializing fading edge (none)
	 * extracting color info from guideCellBkg
	 * set the background color from alphaOf(0.0F): fully transparent
	 */
	@SuppressWarnings("deprecation")
	private void init()
    {
		setFadingEdgeLength(0);
		int color = AppUtils.getColorValue(getContext(), R.color.guideCellBkg);
		// Splits the packed ARGB int into channels; the resource's own alpha is dropped.
		red = (color >> 16) & 0xFF;
		green = (color >> 8) & 0xFF;
		blue = (color >> 0) & 0xFF;
		// Starts fully transparent, because alphaOf(0) is 0.
		setBackgroundColor(Color.argb(alphaOf(0.0F), red, green, blue));
    }
    
	/**
	 * Alpha of.
	 * 
	 * @param d
	 *            the alpha, from 0.0 to 1.0 (capped at 0.8)
	 * @return the int
	 */
	private static int alphaOf(float d)
    {
		// Scales 255 by d, capped at 0.8; for example, d 0.5 gives 128, and any d of 0.8 or more
		// gives 204.
		return Math.round(Color.alpha(0xFFFFFFFF) * Math.min(d, 0.8F));
    }
    
	/* (non-Javadoc)
	 * @see android.widget.ScrollView#onScrollChanged(int, int, int, int)
	 */
	@Override
	protected void onScrollChanged(int left, int curScrollAmount, int prevScrollAmount, int prevTop)
    {
        super.onScrollChanged(left, curScrollAmount, prevScrollAmount, prevTop);
        // A scroll of 0 to the maximum maps linearly to alpha 0 to 204; at or beyond the maximum,
        // alpha is pinned at 204.
        if (curScrollAmount < getMaxScrollAmount())
        {
            // getMaxScrollAmount is only called here when curScrollAmount is below it, and with a
            // non-negative scroll the quotient stays in [0, 1].
            setBackgroundColor(Color.argb(alphaOf(1.0F * curScrollAmount / getMaxScrollAmount() * 1.0F), red, green, blue));
        }
        else
        {
            setBackgroundColor(Color.argb(alphaOf(0.8F), red, green, blue));
        }
    }
}
