// Stand-in for the offline map SDK's versioning manager: keeps the listener; no version check runs.
package com.zentatec.ngx.versioning;

public final class SKVersioningManager {
    private static final SKVersioningManager INSTANCE = new SKVersioningManager();
    private SKMapVersioningListener listener;

    private SKVersioningManager() {
    }

    public static SKVersioningManager getInstance() {
        return INSTANCE;
    }

    public void setMapUpdateListener(SKMapVersioningListener listener) {
        this.listener = listener;
    }

    public SKMapVersioningListener getMapUpdateListener() {
        return listener;
    }
}
