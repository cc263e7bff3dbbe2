/*
 * Adapts a Google Maps support fragment to the app's MapControl interface. requestMap starts async
 * loading through MapReadyDelegate, which stores the GoogleMap in the googleMap field, configures
 * it, and later hands it to the caller's callback once the map has loaded. Camera, marker and
 * location calls then go straight to that field. destroy clears it along with the last bounding
 * box given to showMapDef. getMapPosition and getCenterPoint return null instead of throwing when
 * no map is set.
 */
package com.velbevik.map.google;

import android.annotation.SuppressLint;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.map.MapControl;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;

/**
 * Fragment that exposes a Google map through MapControl. googleMap stays null until
 * MapReadyDelegate sets it and again after destroy(), so most methods here throw if called outside
 * that window.
 */
public class GoogleMtripMap extends SupportMapFragment implements MapControl {

    /**
     * Package-private so MapReadyDelegate can assign it from onMapReady.
     */
    GoogleMap googleMap;
    /**
     * Last box passed to showMapDef, stored even when null, and read back through getBoundingBox.
     */
    private BoundingBox boundingBox;

    @Override
    public final void onLocationFound(Location loc, boolean centerMap) {
    }

    @Override
    public final void pause() {
        onPause();
    }

    @Override
    public org.mapsforge.a.a.b getMapPosition() {
        try {
            if (googleMap == null) {
                return null;
            }
            CameraPosition camera = googleMap.getCameraPosition();
            // The float zoom is cast to byte, dropping the fraction: a camera zoom of 14.7 gives
            // 14.
            return new org.mapsforge.a.a.b(new org.mapsforge.core.model.GeoPoint(camera.target.latitude, camera.target.longitude), (byte) camera.zoom);
        } catch (Exception exception) {
            return null;
        }
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void zoomToLocation(Location loc, byte zoom) {
        CameraUpdate mapCenter = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), zoom);
        googleMap.moveCamera(mapCenter);
    }

    @Override
    public final void showMapDef(BoundingBox boundingBox, boolean animate, boolean onResume) {
        this.boundingBox = boundingBox;
        if (boundingBox != null) {
            // The south-west corner comes from the minimum latitude and longitude and the
            // north-east from the maxima; padding 0 fits the box edge to edge.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    new LatLngBounds(new LatLng(boundingBox.minLatitude, boundingBox.minLongitude), new LatLng(boundingBox.maxLatitude, boundingBox.maxLongitude)), 0));
        }
    }

    @Override
    public final void destroy() {
        boundingBox = null;
        googleMap = null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void setEnableMyLocation(boolean enabled) {
        // Without any location permission the call is skipped, so the my-location layer keeps its
        // current state.
        if (AppUtils.hasAnyLocationPermission(getContext())) {
            googleMap.setMyLocationEnabled(enabled);
        }

    }

    @Override
    public byte getZoomLevel() {
        return (byte) googleMap.getCameraPosition().zoom;
    }

    @Override
    public org.mapsforge.core.model.GeoPoint getCenterPoint() {
        try {
            // With no map, getMapPosition returns null and the NullPointerException from reading
            // its field is caught here, so null means no position.
            return getMapPosition().a;
        } catch (Exception e) {
            return null;
        }
    }

    public final GoogleMap getMap() {
        return googleMap;
    }

    @SuppressLint("MissingPermission")
    public final void requestMap(OnMapReadyCallback orMapReadyCallback) {
        // The delegate runs the fragment's own setup first; the caller's callback fires only after
        // the map reports loaded.
        getMapAsync(new MapReadyDelegate(this, orMapReadyCallback));
    }

    public final BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public final void moveCamera(CameraUpdate cameraUpdate) {
        googleMap.moveCamera(cameraUpdate);
    }

    public final void animateCamera(CameraUpdate cameraUpdate) {
        googleMap.animateCamera(cameraUpdate);
    }

    public final Marker addMarker(MarkerOptions options) {
        return googleMap.addMarker(options);
    }

    public final void clear() {
        googleMap.clear();
    }
}
