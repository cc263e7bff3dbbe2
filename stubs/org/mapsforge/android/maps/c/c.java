// Stand-in for mapsforge's marker item: a drawable at a geo point.
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.mapsforge.core.model.GeoPoint;

public class c implements g {
    private GeoPoint point;
    private Drawable drawable;

    public c(Drawable drawable) {
        this.drawable = drawable;
    }

    public c(GeoPoint point, Drawable drawable) {
        this.point = point;
        this.drawable = drawable;
    }

    // Sets the bounds so that the bottom centre of the drawable is on the point.
    public static <D extends Drawable> D a(D drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h, w - w / 2, 0);
        return drawable;
    }

    // Sets the bounds so that the centre of the drawable is on the point.
    public static <D extends Drawable> D boundCenter(D drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return drawable;
    }

    public synchronized Drawable a() {
        return drawable;
    }

    public synchronized void a(GeoPoint point) {
        this.point = point;
    }

    public synchronized GeoPoint b() {
        return point;
    }

    public synchronized void b(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c origin) {
        if (point == null || drawable == null) {
            return false;
        }
        int x = (int) (org.mapsforge.a.b.b.g(point.getLongitude(), zoomLevel) - origin.a);
        int y = (int) (org.mapsforge.a.b.b.a(point.getLatitude(), zoomLevel) - origin.b);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(bounds.left + x, bounds.top + y, bounds.right + x, bounds.bottom + y);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return true;
    }
}
