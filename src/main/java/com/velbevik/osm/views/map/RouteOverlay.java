/*
 * Frames a bounding box on the map and draws street-view paths. showMapDef stores the box, passes
 * its edges to a(), calls the zoom controls with 6 and, when fitView and city bounds are both on,
 * computes a zoom and centers on the box. It then redraws. reloadOverlays and getItem do nothing.
 */
package com.velbevik.osm.views.map;

import android.content.Context;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppState;
import com.velbevik.tools.GeoUtils;

import java.util.ArrayList;

public final class RouteOverlay extends BaseMapView
{
    public RouteOverlay(Context context, TripDao dao)
    {
        super(context, dao);
        setAccomodation(Poi.loadFeaturedPoi(dao));
    }

    @Override
    public final void reloadOverlays(boolean fitView, boolean animate)
    {
    }

    @Override
    public final void showMapDef(BoundingBox boundingbox, boolean fitView, boolean animate)
    {
        mapTileDef = boundingbox;
        // A null box is still stored in mapTileDef, but nothing else changes.
        if(boundingbox != null)
        {
            org.mapsforge.core.model.GeoPoint geopoint = boundingbox.getCenter();
            a(boundingbox.maxLatitude, boundingbox.minLatitude, boundingbox.maxLongitude, boundingbox.minLongitude);
            getMapZoomControls().b((byte)6);
            if(fitView && AppState.getState(getApplicationContext()).useCityBounds)
            {
                double as[] = GeoUtils.computeViewParams(this, boundingbox.minLatitude, boundingbox.maxLatitude, boundingbox.minLongitude, boundingbox.maxLongitude, false);
                // The first value from computeViewParams becomes the zoom level, cast through int
                // to byte.
                getMapViewPosition().a((byte)(int)(as[0]));
                getMapViewPosition().a(geopoint.getLatitude(), geopoint.getLongitude());
            }
            getOverlayController().l();
        }
    }

    @Override
    public final void setStreeViewPath(ArrayList<ArrayList<org.mapsforge.core.model.GeoPoint>> arraylist)
    {
        // Always passes true to drawStreetViewPath.
        super.drawStreetViewPath(arraylist, true);
    }

    protected final void getItem()
    {
    }

    @Override
    protected final org.mapsforge.android.maps.c.g createOverlayItem(AirportPoi airportpoi)
    {
        // Returns null, so this overlay builds no plain overlay items.
        return null;
    }
}
