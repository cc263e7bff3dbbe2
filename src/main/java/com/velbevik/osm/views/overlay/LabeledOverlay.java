/*
 * Passes the zoom, canvas and an origin to icon.a, then draws a text label centred on the icon's
 * drawable. The origin is built from the bounding box's minimum longitude and maximum latitude.
 * Subclasses supply the text through getLabel and may change its size through getTextSize. setItem
 * stores the item and resets the icon, and the a() reset also clears the item.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.velbevik.osm.bounds.BoundingBox;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.android.maps.MapView;

/**
 * Marker overlay that draws a text label centered on its icon.
 */
public abstract class LabeledOverlay<T> extends MarkerOverlay {
    protected T item;
    /**
     * Reused on every draw to receive the label's measured bounds, so no Rect is allocated per
     * frame.
     */
    final Rect textBounds = new Rect();
    private Paint textPaint;

    public LabeledOverlay(final Context context, final MapView mapView) {
        super(mapView, null, 7);
        this.textPaint = new Paint();
        this.textPaint.setFakeBoldText(true);
        // getTextSize is called from this constructor, so an override runs before the subclass's
        // own fields are initialized and must not rely on them.
        this.textPaint.setTextSize(getTextSize(context));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.WHITE);
    }

    @Override
    public final synchronized void a(final BoundingBox boundingBox, final byte zoomLevel, final Canvas canvas) {
        if (this.icon == null) {return;} 

        GeoPoint geoPoint = this.icon.b();
        if (geoPoint == null) {return;} 
        
        final double originX = org.mapsforge.a.b.b.g(boundingBox.minLongitude, zoomLevel);
        final double originY = org.mapsforge.a.b.b.a(boundingBox.maxLatitude, zoomLevel);
        final org.mapsforge.a.a.c origin = new org.mapsforge.a.a.c(originX, originY);
        
        this.icon.a(zoomLevel, canvas, origin);
        
        // getLabel must not return null, because its length is read straight away.
        final String label = this.getLabel();
        this.textPaint.getTextBounds(label, 0, label.length(), this.textBounds);

        final Drawable drawable = this.icon.a();
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();

        final int left = (int)(org.mapsforge.a.b.b.g(geoPoint.getLongitude(), zoomLevel) - origin.a);
        final int top = (int)(org.mapsforge.a.b.b.a(geoPoint.getLatitude(), zoomLevel) - origin.b);

        Rect bounds = drawable.copyBounds();
        int iconLeft = left + bounds.left;
        int iconTop = top + bounds.top;

        // x is the icon's horizontal middle minus half the text width, and the baseline sits half
        // the text height below the icon's vertical middle. For example, a 32x32 icon at iconLeft
        // 84 and iconTop 168, with text bounds right 20 and height 14, gives x = 84+16-10 = 90 and
        // y = 168+16+7 = 191.
        canvas.drawText(label,
                iconLeft + (drawableWidth / 2) - (this.textBounds.right/2),
                iconTop + (drawableHeight / 2) + (this.textBounds.height() / 2),
                this.textPaint);
    }

    @Override
    public final synchronized void a() {
        super.a();
        this.setItem(null);
    }

    @Override
    public final void setPositionWithIcon(Location location, Drawable drawable, boolean center, boolean redraw) {
        synchronized (this) {
            final GeoPoint geoPoint = toGeoPoint(location);
            this.icon.a(geoPoint);
            this.icon.b(drawable);
        }
        // Unlike MarkerOverlay's version, this one ignores center. l() is called on the overlay
        // controller only when redraw is true, and only after the lock is released.
        if (redraw) {
            mapView.getOverlayController().l();
        }
    }

    protected float getTextSize(Context context) {
        return 20;
    }

    public abstract String getLabel();

    public final synchronized void setItem(T item) {
        this.item = item;

        if (this.icon != null) {
            this.icon.a((GeoPoint) null);
            this.icon.b((Drawable) null);
        }
    }
}
