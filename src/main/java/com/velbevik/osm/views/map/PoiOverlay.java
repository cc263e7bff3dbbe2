/*
 * Map view whose own code selects a single POI on demand and returns null from createOverlayItem.
 */
package com.velbevik.osm.views.map;

import android.content.Context;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.tools.AppUtils;

import java.util.List;

/**
 * Poi overlay
 */
public class PoiOverlay extends BaseMapView {

    /**
     * Constructor
     *
     * @param context context whic create
     * @param tripDao data access
     */
    public PoiOverlay(final Context context, final TripDao tripDao) {
        super(context, tripDao);
    }

    /**
     * Marque como única celda
     *
     * @param poi poi
     */
    @Override
    public final boolean showSingleItem(Poi poi) {
        // Rejects a null poi or one whose i() is false. Otherwise the POI is wrapped and appended
        // to the end of the points overlay after removal, then selected. It is then shown through
        // the balloon listener if one is set and passed to the map position. Any exception is
        // logged and returns false.
        if (poi == null || !poi.i()) {
            return false;
        }
        try {
            final AirportPoi data = new AirportPoi(poi);
            final TappableItem itemTap = new TappableItem(data);
            final List items = this.pointsOverlay.getItems();
            items.remove(itemTap);
            items.add(itemTap);
            this.pointsOverlay.setSelectedItem(itemTap);
            if (balloonListener != null) {
                balloonListener.onBalloonTap(itemTap, data, createBalloonWithActions(data));
            }
            getMapViewPosition().b(poi);
            return true;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return false;
    }

    @Override
    protected org.mapsforge.android.maps.c.g createOverlayItem(AirportPoi data) {
        return null;
    }

}
