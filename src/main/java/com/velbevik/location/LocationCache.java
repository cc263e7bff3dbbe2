package com.velbevik.location;

import android.location.Location;

/**
 * Singleton that caches the last known location so it can be reused
 * without waiting for a new location update.
 */
public final class LocationCache {

    // Cache object reference singleton
    private static LocationCache instance = new LocationCache();

    private LocationCache() {
    }

    /**
     * Cache singleton instance
     * @return Cache object instance
     */
    public static LocationCache getInstance() {
        return instance;
    }

    private Location lastLocation;


    /**
     * Location is recent enough to be used (younger than 500000 ms)
     * @return cached location from memory or null
     */
    public final Location getFreshLocation() {
        // Both the timestamp and the age are checked: a fix with time 0 or less, or one 500000 ms
        // (about 8.3 minutes) old or older, gives null.
        if (lastLocation != null && lastLocation.getTime()>0 &&
                System.currentTimeMillis() - lastLocation.getTime() < 500000L)
            return lastLocation;
        return null;
    }

    public final Location getLastLocation() {
        return lastLocation;
    }

    public final void setLastLocation(Location lastLocation) {
        // A null update is ignored, so once set the cached location is never cleared.
        if (lastLocation==null) return;
        this.lastLocation = lastLocation;
    }

}
