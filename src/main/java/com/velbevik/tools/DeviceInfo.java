/*
 * Keeps no state of its own: init only calls AppPreferences.getInstance with the context and
 * ignores the returned instance.
 */
package com.velbevik.tools;

import android.content.Context;

/**
 * Loads the per-device preferences before a screen reads them.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static void init(Context context) {
        AppPreferences.getInstance(context);
    }
}
