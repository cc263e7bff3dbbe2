/*
 * Shows the journal entries for one date on the map. setCurrentDate stores the date and reloads,
 * which empties the points list and refills it through JournalEntryQueries for that date. Tapping
 * a marker opens a balloon. An entry of type 900002 gets a balloon holding a bitmap loaded by the
 * entry's name, and any other entry gets the flight-gate balloon from createBalloonItem.
 */
package com.velbevik.osm.views.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.OsmPoint;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.osm.views.overlay.ItemOverlayBase;

import java.util.List;

public final class DateOverlay extends BaseMapView
{
    /**
     * Date passed to loadMapEntries; stays 0 until setCurrentDate is called.
     */
    private long date;

    public final void setCurrentDate(long actualDate)
    {
        date = actualDate;
        // animate is true here, so every date change also requests a redraw.
        reloadOverlays(false, true);
    }

    public DateOverlay(Context context, TripDao tripdao)
    {
        super(context, tripdao);
    }

    @Override
    protected final ItemOverlayBase<AirportPoi> createBalloonItem(AirportPoi airportpoi)
    {
        return  new ItemOverlayBase(airportpoi)
        {
            @Override
            public final Drawable getDrawable(org.mapsforge.core.model.GeoPoint geopoint)
            {
                return BalloonMarkerFactory.createFlightGateMarker(new OsmPoint((AirportPoi)geopoint), getProjection(), getContext());
            }

            @Override
            public final boolean isEnabled()
            {
                // Tapping the balloon forwards its item to the listener; the tap always counts as
                // handled.
                if(balloonListener != null && item != null)
                    balloonListener.onItemTap((AirportPoi)item);
                return true;
            }

        };
    }

    @Override
    public final TappableItem createMarker(AirportPoi airportpoi)
    {
        return  new TappableItem(airportpoi)
        {

            @Override
            public final boolean isTappable()
            {
                if(balloonListener != null && item != null)
                    if(item.type == 900002)
                    {
                        balloonListener.onBalloonTap(this, item, createBitmapItem(item, JournalBitmapStore.loadScaledBitmap(item.name, getApplicationContext())));
                    } else
                    {
                        balloonListener.onBalloonTap(this, item, createBalloonItem(item));
                    }
                return true;
            }

        };
    }

    @Override
    public final void reloadOverlays(boolean fitView, boolean animate)
    {
        // The existing list is cleared and refilled in place, so the overlay keeps the same list
        // object.
        List list = pointsOverlay.getItems();
        list.clear();
        JournalEntryQueries.loadMapEntries(date, list, this, dao);
        // With animate false the list is still replaced, but no redraw is requested.
        if(animate)
            getOverlayController().l();
    }

    @Override
    protected final org.mapsforge.android.maps.c.g createOverlayItem(AirportPoi airportpoi)
    {
        // Returns null, so this overlay builds no plain overlay items.
        return null;
    }


}
