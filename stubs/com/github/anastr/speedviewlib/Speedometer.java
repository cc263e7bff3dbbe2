// Stand-in for the gauge library's speedometer: a half-circle dial from 0 to 100 with ticks and a
// needle drawn in the indicator's colour at the current speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Speedometer extends View {
    /**
     * Fixed at 100 here, while the library's gauges let setMaxSpeed change the top of the dial.
     */
    private static final float MAX_SPEED = 100f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private Indicator indicator;
    private float speed;

    public Speedometer(Context context) {
        this(context, null);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new Indicator(context);
        indicator.attach(this);
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        indicator.attach(this);
        invalidate();
    }

    public void setSpeedAt(float speed) {
        this.speed = Math.max(0f, Math.min(MAX_SPEED, speed));
        indicator.speed = this.speed;
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        float r = Math.min(w / 2f, h) * 0.8f;
        if (r <= 0) return;
        float cx = w / 2f, cy = h * 0.9f;
        arc.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 10f);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, 180f, 180f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(r / 6f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= 4; i++) {
            float value = MAX_SPEED * i / 4f;
            double a = Math.PI * (1 - value / MAX_SPEED);
            canvas.drawText(indicator.getTickLabel(value), cx + (float) Math.cos(a) * r * 1.15f,
                    cy - (float) Math.sin(a) * r * 1.15f, paint);
        }
        double a = Math.PI * (1 - speed / MAX_SPEED);
        paint.setColor(indicator.getIndicatorColor());
        paint.setStrokeWidth(r / 20f);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy - (float) Math.sin(a) * r, paint);
        canvas.drawCircle(cx, cy, r / 12f, paint);
    }
}
