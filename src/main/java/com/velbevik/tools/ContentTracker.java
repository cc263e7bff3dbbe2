/*
 * Logs a content_view event whose detail text joins type and method, e.g. "article via share
 * id=7"; a negative id leaves the id part out.
 */
package com.velbevik.tools;

/**
 * Records views of shared content locally, through AnalyticsLogger.
 */
public final class ContentTracker {

    private ContentTracker() {
    }

    public static void trackContentView(String contentType, String method, int id) {
        AnalyticsLogger.record("content_view", contentType + " via " + method + (id >= 0 ? " id=" + id : ""));
    }
}
