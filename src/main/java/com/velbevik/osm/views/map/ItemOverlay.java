/*
 * Shows one chosen POI at a time. showSingleItem wraps the POI in a tappable item and moves it to
 * the end of the points list. It then selects the item, adds its balloon with actions and passes
 * the POI to the map position. A failure is logged and reported as false.
 */
package com.velbevik.osm.views.map;

import android.content.Context;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.views.overlay.ItemListOverlay;
import com.velbevik.tools.AppUtils;

import java.util.List;

public final class ItemOverlay extends BaseMapView
{
    @Override
    protected final ItemListOverlay createPointsOverlay()
    {
        return new ItemListOverlay(getDefaultZoomMinLevel(), true, 3);
    }

    @Override
    protected final ItemListOverlay createWaypointOverlay()
    {
        return new ItemListOverlay(-1, true, 4);
    }

    public ItemOverlay(Context context, TripDao dao)
    {
        super(context, dao);
    }

    @Override
    protected final org.mapsforge.android.maps.c.g createOverlayItem(AirportPoi airportpoi)
    {
        return null;
    }

    @Override
    public final boolean showSingleItem(Poi info)
    {
        // A null POI, or one for which i() is false, is refused before any overlay is touched.
        if(info == null || !info.i())
            return false;
        try
        {
            AirportPoi airportpoi = new AirportPoi(info);
            BaseMapView.TappableItem tappableitem = new BaseMapView.TappableItem(airportpoi);
            List list = pointsOverlay.getItems();
            // Removing before adding moves the item to the end of the list.
            list.remove(tappableitem);
            list.add(tappableitem);
            pointsOverlay.setSelectedItem(tappableitem);
            addOverlayItem(createBalloonWithActions(airportpoi));
            getMapViewPosition().b(info);
            return true;
        }
        catch(Exception exception)
        {
            // Any failure is logged and gives false; steps that ran before the failure are not
            // undone.
            AppUtils.logThrowable(exception, false);
            return false;
        }
    }
}
