/*
 * A square view that draws a filled disc, a thin full ring and a thicker arc. The bottomText
 * string is drawn at the middle, and centerText is drawn lower down. The arc shows either a
 * progress sweep from the top or, while spinning, a 45-degree segment that ProgressTicker moves
 * every 5 ms by stepping a value through 0 to 100. setProgressValue, startIndeterminate,
 * startSpinning and clearProgress each set the mode flags, sweep and bottom text. Touch events
 * swap the paints between the pressed and normal colors.
 */
package com.velbevik.view.component.waiting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

import java.lang.ref.WeakReference;

/**
 * Vista circular de progreso de descarga, con arco de progreso determinado o giratorio.
 */
public class CircularDownloadProgressView extends View implements  View.OnTouchListener {

    /**
     * Color of the ring, arc and bottom text while a touch is down.
     */
    private int pressedColor;
    private boolean finishing;
    private int mainColor;
    /**
     * Restored to the ring when a touch ends; resetColors sets it from resources.
     */
    private int ringColor = Color.WHITE;
    /**
     * One ProgressTicker per view, reposted while spinning; every use checks it for null.
     */
    private Runnable tickerRunnable;
    /**
     * Drawn centered in the disc with the Mtrip font unless boldText is set; the mode methods set
     * it to fixed strings.
     */
    private String bottomText;
    /**
     * Shrinks the disc radius by one density-scaled pixel.
     */
    private int ringInset = 1;
    /**
     * While true, ProgressTicker keeps rescheduling itself and onDraw skips centerText.
     */
    private boolean spinning = false;
    private boolean boldText = false;
    /**
     * When true, an arc is drawn only for a sweep strictly between 0 and 360 degrees.
     */
    private boolean indeterminate = false;
    /**
     * Circular ring bounds
     */
    private RectF arcBounds = new RectF();
    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * Background color
     */
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Measured in degrees: it is the arc length in progress mode and the start angle of the
     * 45-degree segment while spinning.
     */
    private int sweepAngle = 0;


    private String centerText;
    /**
     * One density-scaled pixel, used as the ring's stroke width and the inset of the arc bounds;
     * the arc stroke is four times this.
     */
    private int strokePadding;

    public CircularDownloadProgressView(Context context) {
        super(context);
    }

    public CircularDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularDownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CircularDownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * pressedColor, the touch listener and the ticker exist only after this runs.
     */
    private void init() {
        mainColor = Color.WHITE;
        pressedColor = AppUtils.getColorValue(getContext(), R.color.light_light_gray_pressed);
        sweepAngle = 0;
        centerText = "";
        initPaints();
        setOnTouchListener(this);
        tickerRunnable = new ProgressTicker(this);
    }

    private void initPaints() {
        ringInset = AppUtils.scaleToDensity(1, getResources().getDisplayMetrics());
        strokePadding = AppUtils.scaleToDensity(1, getResources().getDisplayMetrics());
        backgroundPaint.setColor(AppUtils.getColorValue(getContext(), R.color.shadow_light_light3));
        backgroundPaint.setStyle(Paint.Style.FILL);

        centerTextPaint.setColor(Color.WHITE);

        // Center text uses half the small text appearance size; if the attribute is missing, the
        // 10 px fallback gives 5 px, and an odd size such as 15 rounds down to 7.
        TypedArray a = getContext().obtainStyledAttributes(android.R.style.TextAppearance_Small, new int[]{android.R.attr.textSize});
        int attributeResourceId = a.getDimensionPixelSize(0, 10);
        centerTextPaint.setTextSize(attributeResourceId / 2);

        a.recycle();

        // Bottom text uses the full large text appearance size, or 15 px if the attribute is
        // missing.
        a = getContext().obtainStyledAttributes(android.R.style.TextAppearance_Large, new int[]{android.R.attr.textSize});
        attributeResourceId = a.getDimensionPixelSize(0, 15);

        bottomTextPaint.setTextSize(attributeResourceId);
        a.recycle();
        bottomTextPaint.setColor(Color.WHITE);
        bottomTextPaint.setTypeface(FontManager.getMtripFont(getContext().getApplicationContext()));

        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokePadding);

        arcPaint.setStyle(Paint.Style.STROKE);
        // The arc is four times as thick as the ring: with a 1 px unit, the ring is 1 px and the
        // arc 4 px.
        arcPaint.setStrokeWidth(strokePadding * 4);
        arcPaint.setColor(mainColor);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        final int heig = getWidth();
        final int width = getHeight();
        arcBounds = new RectF(strokePadding, strokePadding, heig, width);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float half = (float) (getMeasuredWidth());
        final float halfHeight = (float) (getMeasuredWidth());


        // The bounds are a square whose side is the measured width, inset by strokePadding on each
        // side. For a 100 px view with a 1 px unit, the bounds run from 1 to 99 and the center is
        // at 50,50.
        final float smallerDimension = Math.min(half, halfHeight);

        final float radius = smallerDimension / 2;

        final float cx = half / 2f;

        final float cy = halfHeight / 2f;

        int padding = strokePadding;

        arcBounds.set(cx - radius + padding, cy - radius + padding, cx + radius - padding, cy + radius - padding);

        /**
         * Draw circular ring
         */
        canvas.drawCircle(arcBounds.centerX(),
                arcBounds.centerY(),
                Math.min(arcBounds.centerX(), arcBounds.centerY()) - ringInset,
                backgroundPaint);


        // After the disc (radius equal to the smaller center coordinate minus ringInset, 49 in
        // that example), the thin ring is stroked around the whole bounds.
        canvas.drawArc(arcBounds, 0, 360f, false, progressPaint);
        // In progress mode the arc is always drawn. In indeterminate mode only a sweep of 1 to 359
        // degrees shows, so 0 and 100 percent draw no arc.
        if (!indeterminate || (sweepAngle > 0 && sweepAngle < 360)) {
            if (spinning) {
                // The bounds shrink by half the arc stroke so the thick stroke stays inside them;
                // this changes arcBounds, which the next frame sets again.
                float stroke = arcPaint.getStrokeWidth() / 2f;
                arcBounds.right -= stroke;
                arcBounds.left += stroke;
                arcBounds.top += stroke;
                arcBounds.bottom -= stroke;
                // While spinning, sweepAngle is the start of a fixed 45-degree segment, so
                // stepping it rotates the segment.
                canvas.drawArc(arcBounds, sweepAngle, 45f, false, arcPaint);
            } else {
                float stroke = arcPaint.getStrokeWidth() / 2f;
                arcBounds.right -= stroke;
                arcBounds.left += stroke;
                arcBounds.top += stroke;
                arcBounds.bottom -= stroke;
                // Progress starts at 270 degrees, the top in Canvas angles, and runs clockwise; 25
                // percent gives 90 degrees, from 12 to 3 o'clock.
                canvas.drawArc(arcBounds, 270f, sweepAngle, false, arcPaint);
            }

        }

        if (!TextUtils.isEmpty(bottomText)) {

            // The typeface is chosen on every draw, so boldText takes effect at the next frame;
            // every mode method clears it.
            if (boldText) {
                bottomTextPaint.setTypeface(FontManager.getStyledFont(R.style.Subhead, getContext()));
            } else {
                bottomTextPaint.setTypeface(FontManager.getMtripFont(getContext()));
            }
            // Centers the text on cx and, because ascent is negative, vertically on cy. Then x is
            // clamped to at least 0 and y to at most the measured width.
            float x = cx - bottomTextPaint.measureText(bottomText) / 2f;
            float y = cy - (bottomTextPaint.descent() + bottomTextPaint.ascent()) / 2f;

            x = x < 0 ? 0 : x;
            y = y > halfHeight ? halfHeight : y;

            canvas.drawText(bottomText, x, y, bottomTextPaint);
        }

        // While spinning, centerText is not drawn.
        if (spinning) {
            return;
        }

        if (!TextUtils.isEmpty(centerText)) {

            // The baseline is the vertical center adjusted for the font metrics, plus a third of
            // the height. For a 90 px view that is 45, plus the metric offset, plus 30.
            float x = getWidth() / 2 - centerTextPaint.measureText(centerText) / 2f;
            float y = getHeight() / 2 - (centerTextPaint.descent() + centerTextPaint.ascent()) / 2f + getHeight() / 3;


            x = x < 0 ? 0 : x;
            y = y > getHeight() ? getHeight() : y;

            canvas.drawText(centerText, x, y, centerTextPaint);
        }

    }

    /**
     * Change the background color of view
     *
     * @param color new background color
     */
    @Override
    public void setBackgroundColor(int color) {
        if (null != backgroundPaint) {
            // Once the paint exists, this recolors the disc rather than the View background.
            backgroundPaint.setColor(color);
        } else {
            super.setBackgroundColor(color);
        }

    }


    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The larger measured side is used for both, so 80x60 becomes 80x80.
        int sizeToApply = Math.max(getMeasuredHeight(), getMeasuredWidth());

        setMeasuredDimension(sizeToApply, sizeToApply);
    }

    public final void resetColors() {

        // Makes the disc transparent, the ring light gray and the arc white.
        backgroundPaint.setColor(Color.TRANSPARENT);
        ringColor = AppUtils.getColorValue(getContext(), R.color.light_gray);
        progressPaint.setColor(ringColor);

        setMainColor(Color.WHITE);
    }


    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;

        arcPaint.setColor(mainColor);
    }


    public void setProgressValue(int progressValue) {

        this.finishing = false;
        this.boldText = false;

        // Leaving spinning mode stops the ticker and resets the sweep before the new value is
        // applied.
        if (spinning) {
            boldText = false;
            spinning = false;
            if (tickerRunnable != null) {
                removeCallbacks(tickerRunnable);
            }
            sweepAngle = 0;
            bottomText = "T";
            invalidate();
        }


        // The value is clamped to 0..100 and converted to degrees; for example, 42 gives
        // 42*360/100 = 151 by integer division.
        progressValue = clamp(progressValue);
        this.sweepAngle = toSweepAngle(progressValue);

        // indeterminate is not cleared here, so after startIndeterminate, progress calls keep the
        // indeterminate text and arc rule until clearProgress.
        if (!indeterminate) {
            bottomText = "T";
        } else {
            bottomText = "h";
        }
        postInvalidate();
    }

    private static int toSweepAngle(int progressValue) {
        // Multiplying first keeps precision in integer math: 100 gives 360 and 1 gives 3.
        return progressValue * 360 / 100;
    }

    public void setText(String text) {
        this.finishing = false;
        boldText = false;
        // spinning is left as it is, and while it is set the text is stored but not drawn.
        this.centerText = text;
        postInvalidate();
    }

    public final void startIndeterminate() {
        this.finishing = false;
        boldText = false;
        // Only sets the mode and does not start the ticker.
        indeterminate = true;
        bottomText = "h";
        postInvalidate();
    }

    public final void clearProgress() {
        // A full reset: stops the ticker, zeroes the sweep, clears centerText and leaves
        // indeterminate mode.
        this.finishing = true;
        boldText = false;
        spinning = false;
        if (tickerRunnable != null) {
            removeCallbacks(tickerRunnable);
        }
        sweepAngle = 0;
        bottomText = "Ê";
        centerText = "";
        indeterminate = false;
        postInvalidate();
    }

    public final void startSpinning() {
        this.finishing = false;
        // A second call while already spinning returns here without reposting the ticker.
        if (this.spinning) {
            return;
        }
        this.boldText = false;


        spinning = true;
        bottomText = "Ê";
        centerText = "";

        if (tickerRunnable != null) {
            // Removing first leaves only one pending run; the ticker itself calls postInvalidate.
            removeCallbacks(tickerRunnable);
            post(tickerRunnable);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Any action other than ACTION_DOWN, including moves, restores the normal colors;
        // centerTextPaint is never changed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (null != bottomTextPaint) {
                bottomTextPaint.setColor(pressedColor);
            }

            if (null != progressPaint) {
                progressPaint.setColor(pressedColor);
            }

            if (null != arcPaint) {
                arcPaint.setColor(pressedColor);
            }


        } else {

            if (null != bottomTextPaint) {
                bottomTextPaint.setColor(Color.WHITE);
            }

            if (null != progressPaint) {
                progressPaint.setColor(ringColor);
            }
            if (null != arcPaint) {
                arcPaint.setColor(mainColor);
            }

        }
        postInvalidate();

        // Returning false lets the event continue to the view's own touch handling.
        return false;
    }

    /**
     * Holds the view through a weak reference; once the view is collected, run does nothing and
     * the chain stops.
     */
    private static final class ProgressTicker implements Runnable {

        private final WeakReference<CircularDownloadProgressView> viewRef;
        private int step = 1;

        protected ProgressTicker(CircularDownloadProgressView progressView) {
            this.viewRef = new WeakReference<>(progressView);
        }

        @Override
        public final void run() {
            CircularDownloadProgressView view = viewRef.get();
            if (view == null) {
                return;
            }

            // Drops any other pending run before deciding whether to reschedule; when spinning is
            // false, the chain ends here.
            view.removeCallbacks(this);
            if (view.spinning) {
                // step runs from 1 to 100 and then wraps to 0, so the start angle moves 3 or 4
                // degrees per tick. At 5 ms per tick, a full turn takes at least about half a
                // second.
                if (step > 100) {
                    step = 0;
                }
                view.sweepAngle = toSweepAngle(clamp(step++));

                // Only progress mode resets the bottom text on each tick.
                if (!view.indeterminate) {
                    view.bottomText = "T";
                }
                view.postInvalidate();
                view.postDelayed(this, 5);
            }
        }

    }

    /**
     * Limits progress to 0..100: -5 gives 0 and 130 gives 100.
     */
    private static int clamp(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        return progress;
    }


}
