package com.velbevik.view.component.waiting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

import java.lang.ref.WeakReference;

/**
 * A progress indicator made of a row of dots, one of which is highlighted in turn.
 */
public class DotProgressView extends View {
    /**
     * {@link Runnable} advancing the highlighted dot.
     */
    private Ticker ticker = new Ticker(this);

    /**
     * якщо повзунок запущено ( анімація запущена)
     */
    private boolean running = false;

    /**
     * Index of the currently highlighted dot.
     */
    private int activeIndex;

    /**
     * Milliseconds between dot changes.
     */
    private int intervalMs = 200;

    /**
     * Paint object used to render dots.
     */
    private Paint paint;

    /**
     * Active dot color.
     */
    private int activeColor = AppUtils.getColorValue(getContext(), R.color.mainColor);

    /**
     * Dot color.
     */
    private int dotColor = AppUtils.getColorValue(getContext(), R.color.mainColor_pressed);

    /**
     * Dot diameter.
     */
    private float dotSize = AppUtils.scaleToDensity(10, getResources().getDisplayMetrics());

    /**
     * Horizontal spacing between the dots
     */
    private float dotSpacing = AppUtils.scaleToDensity(10, getResources().getDisplayMetrics());

    /**
     * Create a new progress view.
     *
     * @param context      Used to interface with the system.
     * @param attributeSet XML attributes, may be null.
     */
    public DotProgressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Create a new progress view.
     *
     * @param context Used to interface with the system.
     */
    public DotProgressView(Context context) {
        this(context, null);
    }

    /**
     * Create a new progress view and start the animation.
     *
     * @param context      Used to interface with the system.
     * @param attrs        XML attributes specifying preferences.
     * @param defStyleAttr Default style attribute, passed to the super class.
     */
    public DotProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The constructor both sets up drawing and starts the ticker, so every instance animates
        // as soon as it is created and stays visible until stop() is called.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        if (this.ticker != null) {
            this.running = true;
            // Starting at -1 makes the first tick land on dot 0, since the ticker increments
            // before drawing.
            this.activeIndex = -1;
            // Clearing any pending post first keeps a single ticker chain in the message queue, so
            // the dots do not advance at a multiple of the interval.
            this.removeCallbacks(this.ticker);
            this.post(this.ticker);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draw the dots and, while running, the highlighted one on top.
     *
     * @param canvas Canvas object used to draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.paint == null) {
            return;
        }
        for (int i = 0; i < dotCount; i++) {
            // Each dot occupies dotSpacing + dotSize horizontally, with half a spacing before it;
            // with 10px for both, dot 1 starts at padding + offset + 5 + 20 = 25px plus padding.
            int left = (int) (getPaddingLeft() + offset + dotSpacing / 2 + i * (dotSpacing + dotSize));
            this.paint.setColor(dotColor);
            canvas.drawCircle(left + dotSize / 2, getPaddingTop() + dotSize / 2, dotSize / 2, this.paint);
        }
        // The highlighted dot is redrawn over the plain dot at the same position, so a stopped
        // view shows only plain dots.
        if (running) {
            int activeLeft = (int) (getPaddingLeft() + offset + dotSpacing / 2 + activeIndex * (dotSpacing + dotSize));
            this.paint.setColor(activeColor);
            canvas.drawCircle(activeLeft + dotSize / 2, getPaddingTop() + dotSize / 2, dotSize / 2, this.paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) dotSize + getPaddingTop() + getPaddingBottom();
        // Width covers dotCount cells of dotSpacing + dotSize, e.g. 3 * (10 + 10) = 60px plus
        // horizontal padding; the measure specs from the parent are ignored.
        int desiredWidth = (int) (dotCount * (dotSpacing + dotSize)) + getPaddingLeft() + getPaddingRight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Stop animations.
     * <p>
     * This operation will ALWAYS cause the {@link DotProgressView} to become invisible.
     * In case you wish to preserve visibility, call {@link #setVisibility(int)} afterwards
     */
    public final void stop() {
        if (ticker == null) {
            return;
        }
        // Clearing running before invalidating makes the next draw skip the highlighted dot.
        running = false;
        removeCallbacks(ticker);
        invalidate();
        setVisibility(View.GONE);
    }

    /**
     * Weak-referenced {@link Runnable} advancing the highlighted dot.
     */
    private static final class Ticker implements Runnable {
        /**
         * The {@link DotProgressView} to be managed.
         */
        private WeakReference<DotProgressView> viewRef;

        /**
         * Construct a new ticker for the given {@link DotProgressView view}.
         *
         * @param view The view to be managed.
         */
        private Ticker(DotProgressView view) {
            this.viewRef = new WeakReference<>(view);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void run() {
            // The weak reference lets a detached view be collected while a delayed post is still
            // queued; once it is gone the chain ends.
            DotProgressView view = this.viewRef.get();
            if (view == null) {
                return;
            }
            // Removing itself first keeps at most one pending tick even if run is triggered from
            // more than one post.
            view.removeCallbacks(this);
            // Guarding against zero avoids a division by zero in the modulo when there are no
            // dots.
            if (view.dotCount != 0) {
                view.activeIndex = (view.activeIndex + 1) % view.dotCount;
            }
            view.invalidate();
            // Each tick reschedules the next one, so the animation continues until stop() removes
            // the callback.
            view.postDelayed(this, view.intervalMs);
        }
    }

    private int dotCount = 3;
    //зміщення
    private int offset;
}
