// Stand-in for mapsforge's overlay item: draws itself relative to the pixel origin.
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;

public interface g {
    boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c origin);
}
