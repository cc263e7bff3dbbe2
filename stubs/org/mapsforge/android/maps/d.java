// Stand-in for mapsforge's zoom controls: the zoom range the user may reach.
package org.mapsforge.android.maps;

public class d {
    private byte zoomLevelMax = 20;
    private byte zoomLevelMin = 0;

    // The highest zoom level.
    public byte a() {
        return zoomLevelMax;
    }

    // Sets the highest zoom level.
    public void a(byte zoomLevel) {
        this.zoomLevelMax = zoomLevel;
    }

    // Sets the lowest zoom level.
    public void b(byte zoomLevel) {
        this.zoomLevelMin = zoomLevel;
    }

    public byte getZoomLevelMax() {
        return zoomLevelMax;
    }

    public byte getZoomLevelMin() {
        return zoomLevelMin;
    }

    byte clamp(byte zoomLevel) {
        return (byte) Math.max(zoomLevelMin, Math.min(zoomLevelMax, zoomLevel));
    }
}
