// Stand-in for the offline map SDK's positioner: keeps the last position reported to it.
package com.zentatec.ngx.positioner;

public final class SKPositionerManager {
    private static final SKPositionerManager INSTANCE = new SKPositionerManager();
    private SKPosition currentPosition;

    private SKPositionerManager() {
    }

    public static SKPositionerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void reportNewGPSPosition(SKPosition position) {
        this.currentPosition = position;
    }

    public synchronized SKPosition getCurrentGPSPosition() {
        return currentPosition;
    }
}
