// Stand-in for the offline map SDK's entry point. It has no native library to load, so it reports
// itself initialized from the start and the map screens run on the stand-in map surface.
package com.zentatec.ngx;

public final class SKMaps {
    private static final SKMaps INSTANCE = new SKMaps();

    private SKMaps() {
    }

    public static SKMaps getInstance() {
        return INSTANCE;
    }

    public boolean isSKMapsInitialized() {
        return true;
    }
}
