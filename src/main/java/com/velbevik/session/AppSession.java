/*
 * Keeps one shared session object for the process, returned by three equivalent accessors. Callers
 * set and read its browseSource field directly, and getGuideMode translates that source into a
 * guide browser mode.
 */
package com.velbevik.session;

import com.velbevik.mode.BrowseSource;
import com.velbevik.mode.GuideBrowserMode;

/**
 * Process-wide browsing session: where the current browse was started from.
 */
public final class AppSession {

    /**
     * Created when the class is initialised, so all three accessors return this same object.
     */
    private static final AppSession INSTANCE = new AppSession();

    /** The source of the current browse; null when none was chosen. */
    public BrowseSource browseSource;

    private AppSession() {
    }

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public static AppSession get() {
        return INSTANCE;
    }

    public static AppSession getSession() {
        return INSTANCE;
    }

    /** The browse source in the older guide browser terms. */
    public GuideBrowserMode getGuideMode() {
        // Null, and every source without its own case below, maps to plain GUIDE_BROWSER.
        if (browseSource == null) {
            return GuideBrowserMode.GUIDE_BROWSER;
        }
        switch (browseSource) {
            case ACCOMODATION_GENIUS:
                return GuideBrowserMode.GUIDE_BROWSER_ACCO;
            case ADD_TO_MY_TRIP:
                return GuideBrowserMode.GUIDE_BROWSER_ADD_TO_MY_TRIP;
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                return GuideBrowserMode.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE;
            case FAVORITE_LIST:
                return GuideBrowserMode.GUIDE_BROWSER_FAVORITE;
            default:
                return GuideBrowserMode.GUIDE_BROWSER;
        }
    }
}
