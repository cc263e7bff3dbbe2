// Stand-in for Crashlytics/Answers (a crash and analytics service): kept in memory, nothing sent.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Crashlytics crash reporting service: keys are kept in memory, nothing is sent.
 */
public final class Crashlytics {

    private static final Map<String, String> KEYS = new HashMap<>();

    private Crashlytics() {
    }

    /**
     * Only stored in memory here; Crashlytics attaches such keys to the crash reports it sends.
     */
    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }
}
