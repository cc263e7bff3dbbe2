/*
 * Holds no map state of its own: init calls AppSettings.getInstance and ignores the result, and
 * getName returns AppSettings.getAppName unchanged.
 */
package com.velbevik.tools;

import android.content.Context;

/**
 * The map currently shown: the current guide's.
 */
public final class CurrentMap {

    private CurrentMap() {
    }

    public static void init(Context context) {
        AppSettings.getInstance(context);
    }

    /** The name under which map positions are saved: the guide's name. */
    public static String getName() {
        return AppSettings.getAppName();
    }
}
