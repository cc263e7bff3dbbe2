// Stand-in for the map clustering library's manager: groups its items on a 100-pixel grid at the
// camera's zoom each time the camera stops, and puts one marker per group on the map. A tap on a
// single item goes to the callback; a tap on a group zooms in on it.
package net.sharewire.googlemapsclustering;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class c<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    private static final double CELL_PIXELS = 100;

    public interface a_2 {
        boolean a(ClusterItem item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final Map<Marker, List<T>> markers = new HashMap<>();
    private e<T> renderer;
    private a_2 callbacks;

    public c(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new e<>(context);
    }

    // Takes over the map's marker taps.
    public void a() {
        map.setOnMarkerClickListener(marker -> {
            List<T> group = markers.get(marker);
            if (group == null) {
                return false;
            }
            if (group.size() == 1) {
                return callbacks != null && callbacks.a(group.get(0));
            }
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.getCameraPosition().zoom + 1));
            return true;
        });
    }

    public void a(e<T> renderer) {
        this.renderer = renderer;
    }

    public void a(a_2 callbacks) {
        this.callbacks = callbacks;
    }

    public void addItems(List<T> newItems) {
        items.addAll(newItems);
        onCameraIdle();
    }

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * Clusters on the calling thread and removes and re-adds every marker on each idle; the
     * library does its clustering in the background and animates the markers.
     */
    @Override
    public void onCameraIdle() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        double scale = 256 * Math.pow(2, map.getCameraPosition().zoom);
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            double x = (item.b() + 180) / 360 * scale;
            double sin = Math.sin(Math.toRadians(item.a()));
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
            String key = (long) Math.floor(x / CELL_PIXELS) + ":" + (long) Math.floor(y / CELL_PIXELS);
            List<T> cell = cells.get(key);
            if (cell == null) {
                cell = new ArrayList<>();
                cells.put(key, cell);
            }
            cell.add(item);
        }
        for (List<T> group : cells.values()) {
            MarkerOptions options;
            if (group.size() == 1) {
                T item = group.get(0);
                options = new MarkerOptions().position(new LatLng(item.a(), item.b()))
                        .title(item.c()).snippet(item.d()).icon(renderer.a(item));
            } else {
                double lat = 0;
                double lon = 0;
                for (T item : group) {
                    lat += item.a();
                    lon += item.b();
                }
                options = new MarkerOptions().position(new LatLng(lat / group.size(), lon / group.size()))
                        .icon(renderer.clusterIcon(group.size()));
            }
            markers.put(map.addMarker(options), group);
        }
    }
}
