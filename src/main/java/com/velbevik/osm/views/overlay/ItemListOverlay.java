/*
 * Draws a list of item overlays on the map, keeps one selected item and hit-tests taps against
 * each item's drawable. Drawing and tap handling both walk the synchronized list while holding its
 * lock. The toggleOnTap flag changes how the selection is drawn and how taps treat the items'
 * selected flags.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.velbevik.osm.bounds.BoundingBox;
import org.mapsforge.android.maps.MapView;

/**
 * List of drawable items with optional selection; toggleOnTap false means taps flip each item's selected flag
 * flag.
 */
public class ItemListOverlay<T extends DrawableItemOverlay> implements org.mapsforge.android.maps.c.d {
    final int zOrder;
    /**
     * A negative value means no zoom limit. Otherwise drawing needs a zoom above this value, and
     * taps are ignored when getMapViewPosition().b() is below it.
     */
    private int zoomThreshold;
    public boolean toggleOnTap = true;

    /**
     * Matched against list entries through equals, which accepts wrappers whose items are equal,
     * not only the same object.
     */
    private T selectedItem;
    private List<T> items = Collections.synchronizedList(new ArrayList<T>());

    public ItemListOverlay(int zoomtheslhold, boolean shouldToggleOnTap, int z_Order) {
        zoomThreshold = zoomtheslhold;
        toggleOnTap = shouldToggleOnTap;
        zOrder = z_Order;
    }

    public ItemListOverlay(int zoomtheslhold, int z_Order) {
        this(zoomtheslhold, false, z_Order);
    }

    @Override
    public final void a() {
        setSelectedItem(null);
    }

    @Override
    public final synchronized void a(BoundingBox boundingBox, byte zoomLevel, Canvas canvas) {
        if(!isWithinZoom(zoomLevel)) return;
		double x = org.mapsforge.a.b.b.g(boundingBox.minLongitude, zoomLevel);
		double y = org.mapsforge.a.b.b.a(boundingBox.maxLatitude, zoomLevel);
        org.mapsforge.a.a.c drawingPosition = new org.mapsforge.a.a.c(x, y);
        synchronized (items) {
            for(int i = 0, size = items.size(); i<size; i++) {
                final T overlayItem = items.get(i);
                // With toggleOnTap false, the stored selection is drawn in place of the matching
                // entry.
                if(selectedItem != null && selectedItem.equals(overlayItem) && !toggleOnTap) {
                    selectedItem.a(zoomLevel, canvas, drawingPosition);
                    continue;
                }
                // Reached only with toggleOnTap true, so the entry equal to the selection is not
                // drawn at all.
                if(selectedItem != null && selectedItem.equals(overlayItem) ) continue;
                // Entries other than the selection lose their flag on every draw, so after a draw
                // at most the selection stays flagged.
                if(!toggleOnTap) overlayItem.item.selected = false;
                overlayItem.a(zoomLevel, canvas, drawingPosition);
            }
        }
    }

    protected boolean isWithinZoom(byte zoom) {
        // Example with threshold 14: zoom 15 passes and zoom 14 does not; a threshold of -1 lets
        // every zoom pass.
        return (zoomThreshold >= 0) ? zoom > zoomThreshold : true;
    }

    @Override
    public boolean a(MapView mapView) {
        // Without a selection, or with an empty list, nothing is tappable; otherwise the selected
        // item's own isTappable decides.
        if(selectedItem == null || items == null || items.isEmpty()) return false;
        if(zoomThreshold >= 0) {
            if(mapView.getMapViewPosition().b() < zoomThreshold) return false;
        }
        return selectedItem.isTappable();
    }


    @Override
    public final int b() {
        return Integer.MAX_VALUE - 1111;
    }

    @Override
    public final int c() {
        return zOrder;
    }

    public void setSelectedItem(final T item) {
        selectedItem = item;
        if(selectedItem != null && selectedItem.item != null && !toggleOnTap) selectedItem.item.selected = true;
    }

    @Override
    public boolean a(MotionEvent event, MapView mapView) {
        if(items == null || items.isEmpty()) return false;
        if(zoomThreshold >= 0) {
            if(mapView.getMapViewPosition().b() < zoomThreshold) return false;
        }

		org.mapsforge.android.maps.h projection = mapView.getProjection();

		// make tap point
		org.mapsforge.a.a.c screenPoint = new org.mapsforge.a.a.c(event.getX(), event.getY());

		// points in [px]
		Point thisPointPos = new Point();

        synchronized (items) {
            for (int i = 0, size = items.size(); i < size; i++) {
                final T thisPoi = items.get(i);
                thisPointPos = projection.a(thisPoi.getItem(), thisPointPos);
                if(thisPointPos == null) continue;
                Drawable drawable = thisPoi.getDrawable(thisPoi.item);
                if(drawable == null) continue;

				// we have a drawable, check for intersection
                final Rect drawableBounds = drawable.getBounds();
                // The hit box is the drawable's bounds placed at the point returned by
                // projection.a and widened by 10 pixels on each side. For example, point (100,200)
                // with bounds (-16,-32,16,0) gives x 74..126 and y 158..210.
                int tappedWidth = 10;
                int tappedHeight = 10;
                final int minX = thisPointPos.x + drawableBounds.left - tappedWidth;
                final int maxX = thisPointPos.x + drawableBounds.right + tappedWidth;
                final int minY = thisPointPos.y + drawableBounds.top - tappedHeight;
                final int maxY = thisPointPos.y + drawableBounds.bottom + tappedHeight;

                if (maxX >= screenPoint.a && minX <= screenPoint.a && maxY >= screenPoint.b && minY <= screenPoint.b) {
                    if(!toggleOnTap) {
                        // A tap on an already flagged item only unflags it, and the search goes
                        // on. An overlapping item later in the list can therefore be selected by
                        // the same tap, while the first unflagged hit ends the search.
                        if(thisPoi.item.selected) { // if selected, toggle off
                            thisPoi.item.selected = false;
                            continue;
                        }
                        thisPoi.item.selected = true;
                    }

                    setSelectedItem(thisPoi);
                    return true;
                }
            }
        }
        return false;
    }

    public final void clear() {
    	synchronized (items) {
    		items.clear();
    	}
    }
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof org.mapsforge.android.maps.c.d)) {
            return false;
        }

        org.mapsforge.android.maps.c.d other = (org.mapsforge.android.maps.c.d) obj;
        return zOrder == other.c();
    }

    public final List<T> getItems() {
    	synchronized (items) {
        return items;
    	}
    }
    
    /**
     * The old list is emptied before the reference is replaced, so a list obtained earlier from
     * getItems becomes empty.
     */
    public final void setItems(List<T> inItems) {
    	synchronized (items) {
    		this.items.clear();
    		this.items = inItems;
    	}
    }

	public final void setZoomThreshold(int zoomthreshold) {
		this.zoomThreshold = zoomthreshold;
	}
}
