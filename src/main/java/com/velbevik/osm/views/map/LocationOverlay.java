/*
 * Shows one POI at a time, with the featured POI set as accommodation when the overlay is built.
 * showItemWithBitmap and showSingleItem take the same steps. Each wraps the POI, moves a tappable
 * marker to the end of the points list and selects it. Each then adds a balloon and passes the POI
 * to the map position. They differ only in showing a bitmap balloon or the plain balloon, both at
 * once and when the marker is tapped again. reloadOverlays and getItem do nothing, so the markers
 * change only through these two calls.
 */
package com.velbevik.osm.views.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.tools.AppUtils;

import java.util.List;

public final class LocationOverlay extends BaseMapView
{
    public LocationOverlay(Context context, TripDao dao)
    {
        super(context, dao);
        // The featured POI is loaded once, here in the constructor.
        setAccomodation(Poi.loadFeaturedPoi(dao));
    }

    @Override
    public final boolean showItemWithBitmap(final Poi info, final Bitmap bitmap)
    {
        // A null POI gives false before any overlay is touched; no further check is made on the
        // POI.
        if(info == null)
            return false;
        try
        {
            AirportPoi airportpoi = new AirportPoi(info);
            BaseMapView.TappableItem tappableitem = new BaseMapView.TappableItem(airportpoi) {

                @Override
                public final boolean isTappable()
                {
                    // The bitmap is captured by the inner class, so each later tap rebuilds the
                    // balloon with the same bitmap.
                    if(balloonListener != null && item != null)
                        balloonListener.onBalloonTap(this, item, createBitmapItem(item, bitmap));
                    return true;
                }

            };
            List list = pointsOverlay.getItems();
            list.remove(tappableitem);
            // Removing and then adding leaves the marker at the end of the list.
            list.add(tappableitem);
            pointsOverlay.setSelectedItem(tappableitem);
            addOverlayItem(createBitmapItem(airportpoi, bitmap));
            getMapViewPosition().b(info);
            return true;
        }
        catch(Exception exception)
        {
            // Any failure is logged and gives false; list changes made before the failure remain.
            AppUtils.logThrowable(exception, false);
            return false;
        }
    }

    @Override
    public final boolean showSingleItem(final Poi info)
    {
        if(info == null)
            return false;
        try
        {
            AirportPoi airportpoi = new AirportPoi(info);
            BaseMapView.TappableItem tappableitem = new BaseMapView.TappableItem(airportpoi) {

                @Override
                public final boolean isTappable()
                {
                    if(balloonListener != null && item != null)
                        balloonListener.onBalloonTap(this, item, createBalloonItem(item));
                    return true;
                }

            };
            List list = pointsOverlay.getItems();
            list.remove(tappableitem);
            list.add(tappableitem);
            pointsOverlay.setSelectedItem(tappableitem);
            // The plain balloon is added now, and createBalloonItem builds a new one on each later
            // tap.
            addOverlayItem(createBalloonItem(airportpoi));
            getMapViewPosition().b(info);
            return true;
        }
        catch(Exception exception)
        {
            AppUtils.logThrowable(exception, false);
            return false;
        }
    }

    @Override
    public final void reloadOverlays(boolean fitView, boolean animate)
    {
    }

    protected final void getItem()
    {
    }

    @Override
    protected final org.mapsforge.android.maps.c.g createOverlayItem(AirportPoi airportpoi)
    {
        return null;
    }
}
