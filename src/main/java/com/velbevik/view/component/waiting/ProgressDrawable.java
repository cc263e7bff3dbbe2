/*
 * Draws a spinner as a 90-degree stroked arc whose start angle turns while the drawable runs.
 * start schedules the frame runnable through the drawable's callback. Each frame advances the
 * angle, redraws and reschedules itself as long as running stays true. stop clears the flag and
 * removes any pending frame.
 */
package com.velbevik.view.component.waiting;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Spinner: a quarter arc in the given color that turns while started.
 */
public class ProgressDrawable extends Drawable implements Animatable {
    private static final long FRAME_MS = 16;
    private static final float DEGREES_PER_FRAME = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float angle;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // 6 degrees every 16 ms makes one turn in 60 frames, about 960 ms; the modulo keeps
            // the angle between 0 and 360.
            angle = (angle + DEGREES_PER_FRAME) % 360f;
            invalidateSelf();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
            }
        }
    };

    public ProgressDrawable(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        float size = Math.min(getBounds().width(), getBounds().height());
        // The stroke is a tenth of the smaller side, at least 2 px: 48 px bounds give a 4.8 px
        // stroke.
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        // The arc box is centred and inset by the stroke on each side, so a 48 px square gives a
        // 38.4 px box and the stroke, drawn centred on the path, stays inside the bounds.
        float left = getBounds().centerX() - size / 2f + stroke;
        float top = getBounds().centerY() - size / 2f + stroke;
        arcBounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(arcBounds, angle, 90f, false, paint);
    }

    @Override
    public void start() {
        // Without this guard a second start would queue a second frame chain and double the speed.
        if (running) return;
        running = true;
        scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_MS);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
