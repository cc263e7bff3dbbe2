/*
 * A map item that carries a bitmap along with its POI. When tapped, it hands the tap to the map
 * view's balloon listener, together with an item the map view builds from the POI and the bitmap.
 */
package com.velbevik.osm.views.map;

import android.graphics.Bitmap;

import com.velbevik.osm.bounds.AirportPoi;

/**
 * POI Overlay item
 */
final class BitmapTappableItem extends BaseMapView.TappableItem {
    final BaseMapView mapView;
    final Bitmap bitmap;

    /**
     * Constructor con data
     *
     * @param data poi
     */
    BitmapTappableItem(BaseMapView mapView, final AirportPoi data, final Bitmap bitmap) {
        // Qualified super call needed because TappableItem is an inner class of BaseMapView.
        mapView.super(data);
        this.mapView = mapView;
        this.bitmap = bitmap;
    }

    @Override
    public final boolean isTappable() {
        if (mapView.balloonListener != null && item != null) {
            // The listener and the item are checked on every tap, so a listener set after
            // construction still receives the event.
            mapView.balloonListener.onBalloonTap(this, item, mapView.createBitmapItem(item, bitmap));
        }
        // Returns true even when no balloon is shown, so the tap is always consumed.
        return true;
    }

}
