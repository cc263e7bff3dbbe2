/*
 * Creates the analytics tracker on first request and keeps it for the life of the process.
 * getTracker is synchronized, so two threads asking at once still share one tracker, named after
 * the package.
 */
package com.velbevik;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/** The app's Application: holds the analytics tracker that screens and dialogs report to. */
public class MtripApplication extends Application {

    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return tracker;
    }
}
