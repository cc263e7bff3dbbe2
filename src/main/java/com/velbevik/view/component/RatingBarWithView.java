package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * A row of star buttons where tapping one lights it and every star before it, and dims every star
 * after it. Every child must be a StarsRatingBarWithToggleButton, because onClick and setRating
 * cast each child without checking.
 */
public class RatingBarWithView extends LinearLayout implements View.OnClickListener {

    /** The color on. */
    private int colorOn;
    
    /** The color off. */
    private int colorOff;

    /**
     * Zero-based index of the lit star most recently set; -1 means no rating has been chosen yet.
     */
    private float ratingPosition = -1;

	/**
	 * Instantiates a new rating bar with view.
	 * 
	 * @param context
	 *            the context
	 */
    public RatingBarWithView(Context context) {
		super(context);
		// The layout editor has no app colour resources, so fixed preview colours are used there
		// instead.
		if (!isInEditMode()) {
			this.colorOn = AppUtils.getColorValue(getContext(),
					R.color.pref_color_stars_on);
			this.colorOff = AppUtils.getColorValue(getContext(),
					R.color.pref_color_stars_off);
		} else {
			this.colorOn = Color.BLUE;
			this.colorOff = Color.YELLOW;
		}
	}

	/**
	 * Instantiates a new rating bar with view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public RatingBarWithView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.colorOn = AppUtils.getColorValue(getContext(),
					R.color.pref_color_stars_on);
			this.colorOff = AppUtils.getColorValue(getContext(),
					R.color.pref_color_stars_off);
		} else {
			this.colorOn = Color.BLUE;
			this.colorOff = Color.YELLOW;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
        // Clicks from any other view are ignored. Matching is done by id, so the stars need
        // distinct ids, or the first star with a duplicate id wins.
        if (!(v instanceof StarsRatingBarWithToggleButton)) { return; }
        int count = getChildCount();
        int i;
        for (i = 0; i < count; ++i) {
            View vv = getChildAt(i);
            StarsRatingBarWithToggleButton star = (StarsRatingBarWithToggleButton)vv;
            star.setTextColor(colorOn);
            if (vv.getId() == v.getId()) {
            	// For example, clicking the third child stores 2, and children 0 to 2 are lit.
            	ratingPosition = i;
            	break;
            }
        }
        // stars after the clicked one are switched off
        for (++i; i < count; ++i) {
            StarsRatingBarWithToggleButton star = (StarsRatingBarWithToggleButton)getChildAt(i);
            star.setTextColor(colorOff);
        }
    }
	
	/**
	 * Gets the rating position.
	 * 
	 * @return the rating position
	 */
	public float getRatingPosition() {
		return ratingPosition;
	}
	
	/**
	 * Sets the rating.
	 * 
	 * @param rating
	 *            the new rating
	 */
	public void setRating(float rating) {
		// The raw value is stored, negatives included, so a negative rating keeps the "unset"
		// meaning and lights nothing.
		this.ratingPosition = rating;
		if (rating < 0)
			rating = 0;
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View vv = getChildAt(i);
			StarsRatingBarWithToggleButton star = (StarsRatingBarWithToggleButton) vv;
			// Stars up to the rating are lit and the rest are dimmed. The cast to int truncates,
			// so 2.7 lights stars 0 to 2.
			if ((ratingPosition > -1) && (i <= (int) rating)) {
				star.setTextColor(colorOn);
			} else {
				star.setTextColor(colorOff);
			}
		}
	}

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onFinishInflate()
     */
    @Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            // Only star children get the listener; other children are never wired to it.
            if (v instanceof StarsRatingBarWithToggleButton) {
                StarsRatingBarWithToggleButton star = (StarsRatingBarWithToggleButton)v;
                star.setOnClickListener(this);
            }
        }
    }
}
