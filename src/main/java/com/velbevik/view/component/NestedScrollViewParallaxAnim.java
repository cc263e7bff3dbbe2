/*
 * Nested scroll view that moves one child view, looked up by id, downward as the content scrolls,
 * giving a parallax effect. It also passes each new vertical offset to an optional listener. Setup
 * gives the view a guide-cell-colored background whose computed alpha makes it fully transparent,
 * and selects the pictureRL view as the default parallax target. The target view is looked up
 * lazily on the first scroll and then cached.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class NestedScrollViewParallaxAnim extends NestedScrollView {

	private ScrollViewParallaxAnim.ScrollChangedListener scrollListener;
    private int backgroundRed;
	private int backgroundGreen;
	private int backgroundBlue;
	/**
	 * Cached result of the id lookup; it stays null until a scroll event finds it.
	 */
	private View parallaxView;
	/**
	 * −1 means no id has been set; onScrollChanged then returns without moving anything or calling
	 * the listener.
	 */
	private int parallaxViewId = -1;

	public NestedScrollViewParallaxAnim(Context context) {
		super(context);
		initBackground();
	}

	public NestedScrollViewParallaxAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground();
	}

	public NestedScrollViewParallaxAnim(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBackground();
	}

	/**
	 * Sets the background from the guide cell color and the default parallax view.
	 */
	private void initBackground() {
		// Setup must run on the main thread, as AppUtils.checkIfMainThread requires.
		AppUtils.checkIfMainThread();
		this.setFadingEdgeLength(0); //remove shadows in nested scroll view
		if(!isInEditMode()) {
			int integerColor = AppUtils.getColorValue(getContext(), R.color.guideCellBkg);
			backgroundRed = integerColor >> 16 & 0xFF;
			backgroundGreen = integerColor >> 8 & 0xFF;
			backgroundBlue = integerColor & 255;

			int alpha = backgroundAlpha();
			this.setBackgroundColor(Color.argb(alpha, backgroundRed, backgroundGreen, backgroundBlue));
		}
        // Runs in edit mode too, because it only stores the id without looking it up.
        this.setParallaxView(R.id.pictureRL);
	}

    /**
     * @return Alpha needed to have the desired transparency of background with [0..1] scale
     */
    private static int backgroundAlpha() {
        float alphaFloat = Color.alpha( Color.WHITE );
        // min(0.0, 0.8) is 0, so 255 × 0 rounds to an alpha of 0 and the background is fully
        // transparent whatever its RGB values.
        alphaFloat = alphaFloat * Math.min( 0.0f, 0.8f );
        int alpha = Math.round( alphaFloat );
        return alpha;
    }

	public void setParallaxView(int parallaxViewId) {
		// Only stores the id. Once parallaxView has been cached, a new id is not looked up again.
		this.parallaxViewId = parallaxViewId;
	}

	public void setOnScrollChangedListener(ScrollViewParallaxAnim.ScrollChangedListener onScrolled) {
		this.scrollListener = onScrolled;
	}

	@Override protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
        AppUtils.checkIfMainThread();
        if(parallaxView == null && parallaxViewId == -1) {
            return;
        }
        if(parallaxView == null){
            // findViewById searches this view and its descendants; when nothing matches the field
            // stays null and the lookup repeats on the next scroll.
            parallaxView = this.findViewById(parallaxViewId);
        }
        if(parallaxView == null){
            return;
        }

		// Move the parallax view proportionally to the scroll position
		if(y < getMaxScrollAmount()) {
			// The offset is linear from 0 to 200 px over the range returned by getMaxScrollAmount:
			// with a range of 400, y = 100 gives 1 × 100 × 200 / 400 = 50 px. Once y reaches the
			// range the view stops moving and keeps its last offset.
			parallaxView.setTranslationY(1f*y*200/getMaxScrollAmount()*1);
		}

		// The listener is only called after a parallax view has been found, because the earlier
		// returns skip it.
		if(scrollListener != null) {
			scrollListener.onScrollChanged(y);
		}
	}

}
