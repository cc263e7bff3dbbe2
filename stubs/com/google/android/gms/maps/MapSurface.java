// Stand-in for the view of Google Maps' map: no tiles; each marker is a view with its icon (its title
// as content description, a tap goes to the map's marker listener), placed by Web Mercator around
// the camera, and the device's last known GPS position is a blue dot while my-location is on.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

/**
 * Takes no touch input besides marker taps: a tap on bare ground never reaches the map click
 * listener, and no drag or pinch moves the camera, unlike Maps.
 */
final class MapSurface extends FrameLayout {
    private GoogleMap map;
    private boolean pending;

    MapSurface(Context context) {
        super(context);
        setBackgroundColor(0xFFE8E4D8);
    }

    void show(GoogleMap map) {
        this.map = map;
        if (map != null) {
            map.onChange = this::changed;
            changed();
        }
    }

    private void changed() {
        if (!pending) {
            pending = true;
            post(this::rebuild);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        changed();
    }

    // Screen pixel of a position: world pixels of 256 dp tiles at the camera's zoom.
    private float[] project(double lat, double lon) {
        CameraPosition camera = map.getCameraPosition();
        double world = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        return new float[] {
                (float) ((lon - camera.target.longitude) / 360 * world) + getWidth() / 2f,
                (float) ((mercatorY(lat) - mercatorY(camera.target.latitude)) * world) + getHeight() / 2f};
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private void rebuild() {
        pending = false;
        removeAllViews();
        if (map == null || getWidth() == 0) return;
        float dp = getResources().getDisplayMetrics().density;
        for (final Marker marker : map.getMarkers()) {
            ImageView v = new ImageView(getContext());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            int w;
            int h;
            if (icon != null) {
                v.setImageBitmap(icon);
                w = icon.getWidth();
                h = icon.getHeight();
            } else {
                v.setImageDrawable(dot(Color.RED));
                w = h = (int) (16 * dp);
            }
            v.setContentDescription(marker.getTitle());
            v.setOnClickListener(x -> map.performMarkerClick(marker));
            float[] p = project(marker.getPosition().latitude, marker.getPosition().longitude);
            place(v, p[0] - w / 2f, p[1] - h, w, h);
        }
        // The last known fix is read once per rebuild and no updates are requested, so the dot
        // moves only when something else redraws, unlike the Maps my-location layer, which follows
        // live fixes.
        Location here = map.isMyLocationEnabled() ? lastKnown() : null;
        if (here != null) {
            ImageView v = new ImageView(getContext());
            v.setImageDrawable(dot(0xFF1E88E5));
            v.setContentDescription("My location");
            int size = (int) (14 * dp);
            float[] p = project(here.getLatitude(), here.getLongitude());
            place(v, p[0] - size / 2f, p[1] - size / 2f, size, size);
        }
    }

    private void place(View v, float x, float y, int w, int h) {
        LayoutParams lp = new LayoutParams(w, h);
        lp.leftMargin = Math.round(x);
        lp.topMargin = Math.round(y);
        addView(v, lp);
    }

    private static GradientDrawable dot(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        d.setStroke(2, Color.WHITE);
        return d;
    }

    private Location lastKnown() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
