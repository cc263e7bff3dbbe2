/*
 * Draws a filled downward arrow scaled to the view size, in a color taken from resources. The
 * shaft spans the middle third of the width and the head spans the lower half of the height. The
 * shape is rebuilt from the measured size on every draw.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * Define poi vector
 */
public class UserRoutingMarkerVector extends View {
    final Paint paint = new Paint();
    final Path path = new Path();

    public UserRoutingMarkerVector(Context context) {
        super(context);
        initPaint();
    }

    public UserRoutingMarkerVector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public UserRoutingMarkerVector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Init paint
     */
    private void initPaint() {
        // The style is FILL, so the path is filled; the stroke width, join and cap set below take
        // effect only when a stroke style is used.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppUtils.scaleToDensity(5, getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(AppUtils.getColorValue(getContext(), R.color.darkGreyColor));
    }

    @Override
    protected void onDraw(@NonNull final Canvas canvas) {
        try {
            final int measuredWidth = getMeasuredWidth();
            final int measuredHeight = getMeasuredHeight();
            // Cleared first because the same Path object is reused each frame. Example for 30x30
            // with integer division: the shaft runs x 10 to 20 from y 0 to 15, the head corners
            // are (30,15) and (0,15), and the tip is at (15,30).
            path.reset();
            path.moveTo(measuredWidth / 3, 0);
            path.lineTo(measuredWidth - measuredWidth / 3, 0);
            path.lineTo(measuredWidth - measuredWidth / 3, measuredHeight - measuredHeight / 2);
            path.lineTo(measuredWidth, measuredHeight - measuredHeight / 2);
            path.lineTo(measuredWidth / 2, measuredHeight);
            path.lineTo(0, measuredHeight - measuredHeight / 2);
            path.lineTo(measuredWidth / 3, measuredHeight - measuredHeight / 2);
            path.lineTo(measuredWidth / 3, 0);
            canvas.drawPath(path, paint);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        super.onDraw(canvas);
    }

}
