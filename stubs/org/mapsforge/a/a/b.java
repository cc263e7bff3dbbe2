// Stand-in for mapsforge's map position: a centre (a) and a zoom level (b).
package org.mapsforge.a.a;

import org.mapsforge.core.model.GeoPoint;

public class b {
    public final GeoPoint a;
    public final byte b;

    public b(GeoPoint center, byte zoomLevel) {
        this.a = center;
        this.b = zoomLevel;
    }
}
