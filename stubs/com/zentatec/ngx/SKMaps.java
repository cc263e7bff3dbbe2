// Stand-in for the offline map SDK's entry point. The native engine is not there, so the library
// never reports itself initialized.
package com.zentatec.ngx;

public final class SKMaps {
    private static final SKMaps INSTANCE = new SKMaps();

    private SKMaps() {
    }

    public static SKMaps getInstance() {
        return INSTANCE;
    }

    public boolean isSKMapsInitialized() {
        return false;
    }
}
