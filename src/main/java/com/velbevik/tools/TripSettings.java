package com.velbevik.tools;

import android.content.Context;

/**
 * Settings of the trip screens.
 */
public final class TripSettings {

    private static TripSettings instance;

    /** Whether reordering the trip's places is turned off. */
    public boolean reorderDisabled;

    private TripSettings() {
    }

    public static synchronized TripSettings getInstance(Context context) {
        if (instance == null) {
            instance = new TripSettings();
        }
        return instance;
    }
}
