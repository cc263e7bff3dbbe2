/*
 * Custom view that paints a downward-pointing triangle: an outer triangle filled with the border
 * colour, then an inset triangle in the arrow colour on top, leaving a thin rim. Colours are
 * chosen in initStyle, which every constructor calls and subclasses override. The setters change
 * them for the next draw.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.tools.AppUtils;

public class ArrowBallon extends View {
    protected int colorBorder;
    protected int colorArrow;
    
    final Paint paint = new Paint();
    final Path path = new Path();

    public ArrowBallon(Context context) {
        super(context);
        initStyle();
    }

    public ArrowBallon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }
    public ArrowBallon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }
    
    protected void initStyle() {
    	if(!isInEditMode()) {
    		colorBorder = AppUtils.getColorValue(getContext(), R.color.ultraLightGreyColor);
    		colorArrow = 0xFFFFFFFF;
    	} else {
    		colorBorder = 0xFFFF0000;
    		colorArrow = 0xFF0000FF;
    	}
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppUtils.scaleToDensity(6, getResources().getDisplayMetrics()));
    	if(!isInEditMode()) {
    		path.setFillType(Path.FillType.EVEN_ODD);
    	}
    }
    
    public void setColorBorder(int col) {
    	colorBorder = col;
    }

    public void setColorArrow(int col) {
    	colorArrow = col;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int mVWidth = getMeasuredWidth();
        int mVHeight = getMeasuredHeight();
        // Drawing is skipped only when a measured size is below zero; a zero width or height still
        // runs and paints a degenerate path.
        if(mVWidth < 0 || mVHeight < 0) return;
        // draw balloon
        path.reset();
        path.moveTo(mVWidth / 2, mVHeight);
        path.lineTo(0, 0);
        path.lineTo(mVWidth, 0);
        path.close();
        paint.setColor(colorBorder);
        canvas.drawPath(path, paint);

        // draw type color inside
        paint.setColor(colorArrow);
        path.reset();
        // Example for a 20 by 10 view: the outer triangle has its apex at (10,10) and corners at
        // (0,0) and (20,0), while this inner one uses (10,9), (1,0) and (18,0). The rim therefore
        // shows one pixel wide on the left edge and two on the right.
        path.moveTo(mVWidth / 2, mVHeight - 1);
        path.lineTo(1, 0);
        path.lineTo(mVWidth - 2, 0);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

}
