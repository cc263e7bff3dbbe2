// Stand-in for the offline map SDK's route manager. The SDK's native routing is not rebuilt, so it
// holds no routes and clearing them does nothing.
package com.zentatec.ngx.routing;

public final class SKRouteManager {
    private static final SKRouteManager INSTANCE = new SKRouteManager();

    private SKRouteManager() {
    }

    public static SKRouteManager getInstance() {
        return INSTANCE;
    }

    public void clearAllRoutesFromCache() {
    }

    public void clearCurrentRoute() {
    }
}
