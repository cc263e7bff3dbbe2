/*
 * Keeps one shared instance. Every getInstance call, not only the first, copies
 * accommodationEnabled from AppState into reorderDisabled, so callers see the current value. The
 * method is synchronized, so creation and this write happen under one lock.
 */
package com.velbevik.tools;

import android.content.Context;

/**
 * Settings of the trip screens.
 */
public final class TripSettings {

    private static TripSettings instance;

    /**
     * Whether the direct reorder from the device's position is off: the guide offers the
     * accommodation as a starting point, so the reorder dialog asks where the day starts.
     */
    public boolean reorderDisabled;

    private TripSettings() {
    }

    public static synchronized TripSettings getInstance(Context context) {
        if (instance == null) {
            instance = new TripSettings();
        }
        instance.reorderDisabled = AppState.getState(context).accommodationEnabled;
        return instance;
    }
}
