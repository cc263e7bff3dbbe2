/*
 * Paints a round map marker on top of what the image view itself draws. onDraw runs the normal
 * image drawing first, then drawMarker paints a shadowed circle in markerColor with markerText
 * centered in white. The setters change the color, text, typeface or size on one shared Paint.
 * Subclasses override initPaint, setColorAndText or drawMarker, and every constructor calls
 * initPaint.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

/**
 * Define poi vector
 */
public class MarkerVector extends AppCompatImageView {
    /**
     * One Paint serves every draw step and every setter. drawMarker changes its color partway
     * through, so the color left on it afterwards is whatever the last draw step set.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Path path = new Path();
    final Rect textBounds = new Rect();
    // color
    protected int markerColor;
    // texto
    protected String markerText;
    static final int shadowColor = Color.parseColor("#b2000000");
    protected Rect clipRect = null;

    public MarkerVector(Context context) {
        super(context);
        initPaint();
    }

    public MarkerVector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MarkerVector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Init paint
     */
    protected void initPaint() {
        // Software rendering lets setShadowLayer take effect on shapes such as circles under older
        // hardware-accelerated rendering.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppUtils.scaleToDensity(6, getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.view_marker_text_size_new));
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setTextAlign(Paint.Align.CENTER);
        // In the layout editor preview no caller sets a color or text, so a sample color and
        // icon-font text give the view something to draw.
        if (this.isInEditMode()) {
            setColorAndText(Color.BLUE, "\ue600");
        }
    }

    /**
     * Define color and text of marker
     */
    public void setColorAndText(int markerColor, String markerText) {
        this.markerColor = markerColor;
        this.markerText = markerText;
        this.paint.setTypeface(FontManager.getSubjectIconFont(getContext()));
        paint.setColor(this.markerColor);
        invalidate();
    }

    /**
     * Define size
     *
     * @param textSize size
     */
    public void setTextSize(final float textSize) {
        paint.setTextSize(textSize);
    }

    /**
     * Define color
     *
     * @param markerColor color
     */
    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
        paint.setColor(this.markerColor);
        invalidate();
    }

    /**
     * Define type face for text
     *
     * @param typeface type
     */
    public void setTypeFace(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    /**
     * define text of icon
     *
     * @param markerText text
     */
    public void setText(String markerText) {
        this.markerText = markerText;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull final Canvas canvas) {
        super.onDraw(canvas);
        drawMarker(canvas);
    }

    /**
     * Draw marker
     *
     * @param canvas canvas
     */
    protected void drawMarker(@NonNull Canvas canvas) {
        try {
            // Example for a 48x48 view: halfSize is 24 and both circles have radius 22 around
            // (24,24). The first pass in shadowColor with a one-pixel shadow is fully covered by
            // the markerColor circle of the same radius, so only the blurred rim stays visible.
            final float halfSize = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2.0F;
            paint.setColor(shadowColor);
            paint.setShadowLayer(1, 0, 0, Color.BLACK);
            canvas.drawCircle(halfSize, halfSize, halfSize - 2, paint);
            paint.clearShadowLayer();
            paint.setColor(markerColor);
            canvas.drawCircle(halfSize, halfSize, halfSize - 2, paint);
            // With CENTER alignment, x = halfSize centers the text across. y centers its bounds
            // vertically: top -20 and bottom 0 give 24 + 10 = 34. If no text has been set,
            // markerText is null; length() then throws after the circles are drawn, and the catch
            // logs it.
            paint.setColor(Color.WHITE);
            // calcula text size
            paint.getTextBounds(markerText, 0, markerText.length(), textBounds);
            // dibuja
            canvas.drawText(markerText, halfSize, halfSize - textBounds.top / 2.0F - textBounds.bottom / 2, paint);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

}
