/*
 * Variant of the downward arrow balloon that uses the bottom-bar colours and draws the whole view
 * at 70% opacity. Its drawing is inherited unchanged.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.tools.AppUtils;

public class ArrowAreaBallon extends ArrowBallon {
	
	public ArrowAreaBallon(Context context) {
		super(context);
		initStyle();
	}

    /**
     * Each constructor reaches this override through the superclass constructor, so the colours
     * apply to views inflated from layouts too. In the layout editor, fixed red and blue are used
     * because resource colours are not looked up there.
     */
    @Override
    protected final void initStyle() {
    	if(!isInEditMode()) {
            colorBorder = AppUtils.getColorValue(getContext(), R.color.bottomBarBkgColor);
            colorArrow = AppUtils.getColorValue(getContext(), R.color.bottomBarBkgColor_pressed);
    	} else {
            colorBorder = 0xFFFF0000;
            colorArrow = 0xFF0000FF;
    	}
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppUtils.scaleToDensity(6, getResources().getDisplayMetrics()));
    	if(!isInEditMode()) {
            path.setFillType(Path.FillType.EVEN_ODD);
    	}
    	setAlpha(0.7f);
    }	
	public ArrowAreaBallon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArrowAreaBallon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
