// Stand-in for mapsforge's map-file info: a is the file's box, d its start position (or null).
package org.mapsforge.c.b.a;

import com.velbevik.osm.bounds.BoundingBox;

import org.mapsforge.core.model.GeoPoint;

public class c {
    public final BoundingBox a;
    public final GeoPoint d;

    public c(BoundingBox boundingBox, GeoPoint startPosition) {
        this.a = boundingBox;
        this.d = startPosition;
    }
}
