/*
 * Text view that shows one glyph from a custom font and rotates it around the view centre to point
 * north. Until a heading arrives, nothing is drawn.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.tools.FontManager;

public class CompassView extends AppCompatTextView {
	/**
	 * -500 marks that no heading has been set yet; onDraw checks for this exact value.
	 */
	private double northOrientation = -500;

    public CompassView(Context context) {
        super(context);  
        initView();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    private void initView() {    	
    	setWillNotDraw(false);
    	setText("\u00ce");
    	setTypeface(FontManager.getMtripFont(getContext().getApplicationContext()));
    }
    
    public void setNorthOrientation(float northOrientation) {
    	// Stored negated so the canvas turns against the device heading; a heading of 30 rotates
    	// the glyph by -30 degrees.
    	this.northOrientation = -northOrientation;
        this.setText("\u00ce");
        setVisibility(View.VISIBLE);
	}

	@Override
    public void onDraw (Canvas canvas)
    {
		if(northOrientation == -500) {
			canvas.drawARGB(0, 255, 255, 255);
			return;
		}
        // rotate the canvas on the opposite direction of user orientation
        canvas.save();
        int px = this.getMeasuredWidth() / 2;
        int py = this.getMeasuredHeight() / 2;
        canvas.rotate((float) northOrientation, px, py);
        super.onDraw(canvas);
        // Undoes the rotation so it does not carry over to later drawing on this canvas.
        canvas.restore();
    }
}
