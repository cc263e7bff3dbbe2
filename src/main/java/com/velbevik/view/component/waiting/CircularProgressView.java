/*
 * Draws a ProgressDrawable spinner in the app's main color, sized to the whole view, and starts or
 * stops it as visibility changes. The drawable's callback is this view, and verifyDrawable accepts
 * it, so the drawable's invalidations redraw the view.
 */
package com.velbevik.view.component.waiting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class CircularProgressView extends View {

    private final ProgressDrawable spinner;

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int color = AppUtils.getColorValue(getContext(), R.color.mainColor);

        spinner = new ProgressDrawable(color);
        spinner.setCallback(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only VISIBLE starts the spinner; INVISIBLE and GONE both stop it, and changedView may be
        // an ancestor rather than this view.
        if(visibility== View.VISIBLE){
            spinner.start();
        }else{
            spinner.stop();
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        spinner.setBounds(0, 0, w, h);
    }

    @Override public void draw(Canvas canvas) {
        super.draw(canvas);
        // The spinner is drawn after the view's own content, so it appears on top of any
        // background.
        spinner.draw(canvas);
    }

    @Override protected boolean verifyDrawable(Drawable who) {
        return who == spinner || super.verifyDrawable(who);
    }
}
