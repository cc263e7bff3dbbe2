/*
 * Centres a Google map on a position passed in the fragment arguments and draws no markers:
 * onLoadStart and onDataLoaded do nothing, and loadData returns an empty array. The camera moves
 * to the position at zoom 17 when location tracking is prepared, and at zoom 14 on each GPS mode
 * change. In both cases it moves only when both coordinate arguments are present.
 */
package com.velbevik.view.fragment.map.markers;

import android.location.Location;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.view.fragment.map.BaseMapFragment;

/**
 * Fragment for showing a position passed in the arguments.
 */
public final class LocatePositionMapFragment extends MarkerMapFragment
{
    @Override
    protected void startLocationTracking()
    {
    }

    @Override
    protected void onMapLoaded()
    {
        super.onMapLoaded();
    }

    @Override
    protected void prepareLocationTracking()
    {
        final Bundle arguments = getArguments();
        // Without an arguments bundle, the camera stays where it is.
        if (arguments == null) {
            return;
        }

        // -500 lies outside every valid latitude and longitude, so it marks a missing argument. If
        // only center_latitude_key is set, the longitude stays -500 and the camera does not move.
        final double centerLat = arguments.getDouble("center_latitude_key", -500);
        final double centerLng = arguments.getDouble("center_longitude_key", -500);

        if ((centerLat != -500) && (centerLng != -500)) {
            ((GoogleMtripMap)mapView).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), 17));
        }
    }

    @Override
    public void onZoomChanged(final float zoom)
    {
    }

    @Override
    public void onHeadingChanged(final float heading)
    {
    }

    @Override
    public void onGpsModeChanged(final int gpsMode)
    {
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        // This is the same check as in prepareLocationTracking, but the zoom here is 14, so a GPS
        // mode change shows a wider view than the first placement.
        final double centerLat = arguments.getDouble("center_latitude_key", -500);
        final double centerLng = arguments.getDouble("center_longitude_key", -500);

        if ((centerLat != -500) && (centerLng != -500)) {
            ((GoogleMtripMap)mapView).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), 14));
        }
    }

    @Override
    public void onLocationResult(
            final Location location,
            final String cityName,
            final int placeholderLPS,
            final int ht,
            final String countryName,
            final boolean isUpdate,
            final int locationAccuracy,
            final boolean gpsDetectedDifferentCountry)
    {
    }

    @Override
    protected boolean isReady()
    {
        return true;
    }

    @Override
    protected void onLoadStart()
    {
    }

    @Override
    protected Object[] loadData()
    {
        // An empty array rather than null, and onDataLoaded ignores it.
        return new Object[] { };
    }

    @Override
    protected void onDataLoaded(final Object[] data)
    {
    }

    @Override
    protected BaseMapFragment.MapLoadTask createLoadTask(
            final BoundingBox boundingBox,
            final boolean initFilter,
            final boolean onlyRelevant,
            final boolean onlyRefreshIfActiveSubjectsChanged)
    {
        return null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.map_view_google;
    }

    @Override
    protected String getScreenName()
    {
        return "Map-G-Locate-Position";
    }

    @Override
    public boolean isAttached()
    {
        return false;
    }
}
