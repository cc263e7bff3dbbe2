/*
 * Turns an inflated marker layout into bitmap markers for itinerary points. The constructor
 * renders one fixed marker, and every overlay item shares it. showLocation renders a colored,
 * labeled marker for each subcode, caches it and places it on a label overlay. getItem moves the
 * start and end markers to the end of the waypoint list and asks the overlay controller to redraw.
 * destroy clears the cache and drops the shared marker.
 */
package com.velbevik.osm.views.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.views.MarkerItineraryVector;
import com.velbevik.osm.views.overlay.ItemListOverlay;
import com.velbevik.osm.views.overlay.LabeledOverlay;
import com.velbevik.tools.AppUtils;

import java.util.List;

public final class BigMarkerOverlay extends PoiOverlay
{
    /**
     * Rendered markers keyed by the subcode passed to showLocation; entries stay until destroy
     * clears them.
     */
    private final SparseArray<Drawable> markerCache = new SparseArray();
    /**
     * Returned by every item that createOverlayItem builds; null after destroy.
     */
    Drawable centerMarker;

    public BigMarkerOverlay(Context context, TripDao tripdao)
    {
        super(context, tripdao);
        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.marker_itinerary_big_layout, null);
        AppUtils.ensureLayoutParams(view);
        ((MarkerItineraryVector)view.findViewById(R.id.markerVector1)).setSubjectMarkert(AppUtils.getColorValue(context, R.color.gh_subject_un_selected_center));
        // Before the first measure both measured sizes are 0, so both specs come out as 0, which
        // Android reads as UNSPECIFIED and lets the layout take its natural size.
        view.measure(android.view.View.MeasureSpec.getSize(view.getMeasuredWidth()), android.view.View.MeasureSpec.getSize(view.getMeasuredHeight()));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The view is never attached to a window, so its image is taken from the drawing cache,
        // and the bitmap is created before the cache is switched off again.
        view.setDrawingCacheEnabled(true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createBitmap(view.getDrawingCache()));
        view.setDrawingCacheEnabled(false);
        centerMarker = org.mapsforge.android.maps.c.c.a(bitmapDrawable);
    }

    /**
     * Left empty: this overlay loads no POIs on reload, and its markers come only from items added
     * elsewhere and from showLocation.
     */
    @Override
    public final void reloadPois()
    {
    }

    @Override
    protected final ItemListOverlay createPointsOverlay()
    {
        return new ItemListOverlay(17, 6);
    }

    @Override
    public final void destroy()
    {
        super.destroy();
        tileHelper = null;
        markerCache.clear();
        centerMarker = null;
    }

    /**
     * Removing and then adding moves a marker that is already in the list to the end and appends
     * one that was missing; the end marker goes last because it is handled after the start marker.
     */
    protected final synchronized void getItem()
    {
        // move the start and end markers to the end of the list so they are drawn on top
        List list = waypointOverlay.getItems();
        if(startMarker != null)
        {
            list.remove(startMarker);
            list.add(startMarker);
        }
        if(endMarker != null)
        {
            list.remove(endMarker);
            list.add(endMarker);
        }
        getOverlayController().l();
    }

    @Override
    protected final org.mapsforge.android.maps.c.g createOverlayItem(AirportPoi airportpoi)
    {
        return new BaseMapView.MarkerOverlayItem(airportpoi)
        {
            @Override
            public final Drawable getDrawable(org.mapsforge.core.model.GeoPoint geopoint)
            {
                return centerMarker;
            }
        };
    }

    public final void showLocation(Location location, String s, int subcode, int color, String label, boolean flag)
    {
        LabeledOverlay labeledoverlay = showLabel(s);
        Drawable drawable;
        // A subcode seen before reuses its cached entry, and the color and label of the current
        // call are then ignored, so each subcode keeps the look from its first call.
        if(markerCache.indexOfKey(subcode) >= 0)
        {
            drawable = markerCache.get(subcode);
        } else
        {
            LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.marker_itinerary_big_layout, null);
            AppUtils.ensureLayoutParams(view);
            ((MarkerItineraryVector)view.findViewById(R.id.markerVector1)).setColorAndText(color, label);
            view.measure(android.view.View.MeasureSpec.getSize(view.getMeasuredWidth()), android.view.View.MeasureSpec.getSize(view.getMeasuredHeight()));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            view.setDrawingCacheEnabled(false);
            markerCache.put(subcode, org.mapsforge.android.maps.c.c.a((Drawable)bitmapDrawable));
            drawable = bitmapDrawable;
        }
        // The label overlay created by showLabel takes the marker drawable at the given location.
        labeledoverlay.setPositionWithIcon(location, drawable, true, true);
    }
}
