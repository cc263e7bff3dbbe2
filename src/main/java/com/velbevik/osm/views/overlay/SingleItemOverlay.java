/*
 * Overlay that holds at most one item overlay. It draws that target, reports tappability through
 * the target's isEnabled, and answers taps by hit-testing the target's drawable without changing
 * any selection. Work on the target happens while holding the target's own lock. clear also
 * empties the target's item, so a copy held elsewhere stops drawing.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.velbevik.osm.bounds.BoundingBox;
import org.mapsforge.android.maps.MapView;

final public class SingleItemOverlay<T extends DrawableItemOverlay> implements org.mapsforge.android.maps.c.d {
    /**
     * Fixed at 10. equals compares only this value, so any overlay of the same interface whose c()
     * returns 10 equals this one, including an ItemListOverlay built with z-order 10.
     */
    private final int zOrder = 10;

    private T target;

    /**
     * Nothing to reset, since this overlay keeps no selection state.
     */
    @Override
    public final void a() {
    }

    @Override
    public final synchronized void a(final BoundingBox boundingBox, final byte zoomLevel, final Canvas canvas) {
        final T t = target;
        if(t == null) return;
        double x = org.mapsforge.a.b.b.g(boundingBox.minLongitude, zoomLevel);
        double y = org.mapsforge.a.b.b.a(boundingBox.maxLatitude, zoomLevel);
        org.mapsforge.a.a.c drawingPosition = new org.mapsforge.a.a.c(x, y);
        // The target field can be replaced or cleared from another thread, hence it is read
        // once into a local.
        synchronized (t) {
            t.a(zoomLevel, canvas, drawingPosition);
        }
    }

    @Override
    public final boolean a(final MapView mapView) {
        if(target == null) return false;
        synchronized (target) {
            return target.isEnabled();
        }
    }

    @Override
    public final boolean a(MotionEvent event, MapView mapView) {
        if(target == null) return false;
        org.mapsforge.android.maps.h projection = mapView.getProjection();
        org.mapsforge.a.a.c screenPoint = new org.mapsforge.a.a.c(event.getX(), event.getY());
        Point thisPointPos;
        Point drawablePosition = new Point();
        synchronized (target) {
            final T i = target;
            if (i.getItem() != null) { // now, check for an item
                thisPointPos = projection.a(i.getItem(), drawablePosition);
                if(thisPointPos == null) return false;
                Drawable drawable = i.getDrawable(i.item);
                if(drawable == null) return false;

                // we have a drawable, check for intersection
                final Rect drawableBounds = drawable.getBounds();
                // Same hit box as the list overlay: the bounds are placed at the point from
                // projection.a and grown by 10 pixels on each side. For example, point (50,50)
                // with bounds (-8,-8,8,8) accepts taps from 32 to 68 on both axes.
                int tappedWidth = 10;
                int tappedHeight = 10;
                final int minX = thisPointPos.x + drawableBounds.left - tappedWidth;
                final int maxX = thisPointPos.x + drawableBounds.right + tappedWidth;
                final int minY = thisPointPos.y + drawableBounds.top - tappedHeight;
                final int maxY = thisPointPos.y + drawableBounds.bottom + tappedHeight;

                if (maxX >= screenPoint.a && minX <= screenPoint.a
                        && maxY >= screenPoint.b && minY <= screenPoint.b) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int b() {
        return Integer.MAX_VALUE - 2;
    }

    @Override
    public final int c() {
        return zOrder;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof org.mapsforge.android.maps.c.d)) {
            return false;
        }
        org.mapsforge.android.maps.c.d other = (org.mapsforge.android.maps.c.d) obj;
        return zOrder == other.c();
    }

    public final void setItem(T i) {
    	target = i;
    }
    
    public final void clear() {
    	// Emptying the target's item makes its draw return false, even for holders that kept a
    	// reference to it.
    	if(target != null) target.clearItem();
        target = null;
    }
}
