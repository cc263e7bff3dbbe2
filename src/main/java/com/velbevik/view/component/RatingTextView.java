package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

/**
 * Draws a rating of 0 to 5 stars as icon-font glyphs in two colours. The real text is kept
 * transparent and is used only to size the view.
 */
public class RatingTextView extends AppCompatTextView
{
    
    /** Cached paint object. */
    private Paint paint;
    
    /** The colors on/off. */
    private int colorOn, colorOff;
    
    /** Whether the stars are drawn. */
    public boolean drawing = true;

    /**
     * Instantiates a new rating text view.
     * 
     * @param context
     *            the context
     */
    public RatingTextView(Context context)
    {
        super(context);
        init();
    }

    /**
     * Instantiates a new rating text view.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public RatingTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Instantiates a new rating text view.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public RatingTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
    	// Placeholder text of five glyphs, so the view measures as wide as a full row before any
    	// rating is set.
    	setText("aaaaa");
    	Typeface rawFont = FontManager.getMtripFont(getContext());
    	setTypeface(rawFont);
    	setBackgroundColor(Color.TRANSPARENT);
    	// The view paints the stars itself in onDraw, so the text TextView draws would only double
    	// them.
    	setTextColor(Color.TRANSPARENT);
    	setWillNotDraw(false);    	
    	if (isInEditMode())
    	{
    		setBackgroundColor(Color.RED);
    		// Returns before paint is created, so onDraw's null check skips the coloured drawing
    		// in the editor.
    		return;
    	}
    	paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    	paint.setAntiAlias(true);
    	// The paint copies the text size at init time; a later setTextSize does not resize the
    	// drawn stars.
    	paint.setTextSize(getTextSize());
    	paint.setTypeface(rawFont);
    	colorOn = AppUtils.getColorValue(getContext(), R.color.pref_color_stars_on);
    	colorOff = AppUtils.getColorValue(getContext(), R.color.pref_color_stars_off);
    	paint.setColor(colorOn);
    	paint.setTextAlign(Align.LEFT);
    }
    
    @Override
    public void setBackgroundColor(int color)
    {
    	// The background is forced transparent whatever colour is passed, including the calls from
    	// init.
    	super.setBackgroundColor(Color.TRANSPARENT);
    }
    
    /** The rating. */
    private float rating = -1;
    
    /** The filled stars. */
    private String filledStars = "";
    
    /** The empty stars. */
    private String emptyStars = "";
    
    /**
     * Sets the rating.
     * 
     * @param rating
     *            the new rating
     */
    public final void setRating(float rating)
    {
    	// An unchanged rating skips rebuilding the strings but still makes the view visible.
    	if (this.rating != rating)
    	{
	    	this.rating = rating;
	    	if (this.rating > 5)
	    		this.rating = 5;
	    	if (this.rating < 0)
	    		this.rating = 0;
	    	int filledCount = 0, nn;
	    	filledStars = "";
	    	emptyStars = "";
	    	if (this.rating > 0)
	    	{
	    		// For example, 3.5 gives three full glyphs plus one "P" glyph, with "a" drawn
	    		// under it in the off colour and then one more empty glyph, so five slots in all.
	    		filledCount = (int) this.rating;
	    		for (int i = 0; i < filledCount; ++i)
	    			filledStars += "6";
	    		float remainder = this.rating - filledCount;
	    		if ((remainder > 0) && (remainder < 1))
	    		{
	    			filledStars += "P";
	    			emptyStars += "a";
	    			filledCount++;
	    		}
	    	}
	    	if (filledCount < 5)
	    	{
	    		for (nn = filledCount; nn < 5; ++nn)
	    			emptyStars += "6";
	    	}
	    	// The text is updated too so that measuring follows the glyphs that are drawn.
	    	setText(String.format("%s%s", filledStars, emptyStars.substring(emptyStars.startsWith("a") ? 1 : 0)));
	        invalidate();
    	}
    	setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!drawing)
        {
        	return;
        }
        canvas.drawColor(Color.TRANSPARENT);
        if ((paint != null) && (filledStars != null))
        {
	        // Centres the text baseline vertically; ascent is negative, so (descent + ascent) / 2
	        // shifts the baseline down from the middle.
	        int y = (int) ((getMeasuredHeight() >> 1) - (paint.descent() + paint.ascent()) / 2);
	        if (isInEditMode())
	        {
	        	canvas.drawText("aaa", 1, y, paint);
	        	return;
	        }
	        float filledWidth = paint.measureText(filledStars, 0, filledStars.length() - (emptyStars.startsWith("a") ? 1 : 0));
	        paint.setColor(colorOff);
	        // Empty glyphs start where the full glyphs end and are drawn first, so any half glyph
	        // lies over the first of them and both runs read as one row.
	        canvas.drawText(emptyStars, filledWidth, y, paint);
	        paint.setColor(colorOn);
	        canvas.drawText(filledStars, 0, y, paint);
        }
    }
}
