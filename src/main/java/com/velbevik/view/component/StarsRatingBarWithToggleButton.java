package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

/**
 * One star button for RatingBarWithView. It starts in the off colour, and the bar recolours it
 * when clicked.
 */
public class StarsRatingBarWithToggleButton extends AppCompatTextView {

	/**
	 * Instantiates a new stars rating bar with toggle button.
	 * 
	 * @param context
	 *            the context
	 */
	public StarsRatingBarWithToggleButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Instantiates a new stars rating bar with toggle button.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public StarsRatingBarWithToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Instantiates a new stars rating bar with toggle button.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public StarsRatingBarWithToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Initializes the button with the icon font and the "off" color.
	 */
	private void init()
	{
		// The font is loaded through the application context.
		Typeface rawFont = FontManager.getMtripFont(getContext().getApplicationContext());
		setTypeface(rawFont);
		if (!isInEditMode())
			 setTextColor(AppUtils.getColorValue(getContext(), R.color.pref_color_stars_off));
		else
			setTextColor(Color.YELLOW);
		// The "6" glyph is the same one RatingTextView uses for a whole star, so both widgets show
		// the same shape.
		setText("6".trim());
		setGravity(Gravity.CENTER);
	}

}
