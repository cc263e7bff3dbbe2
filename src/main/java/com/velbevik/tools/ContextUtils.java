/*
 * Keeps no state of its own: init calls AppSettings.getInstance with the context and ignores the
 * returned instance.
 */
package com.velbevik.tools;

import android.content.Context;

/**
 * Loads the app settings before a screen reads them.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static void init(Context context) {
        AppSettings.getInstance(context);
    }
}
