/*
 * The background sync uses this loader, arming it with prepare or setActive(true) and disarming it
 * with release. Each load checks the active flag before any work and returns false at once while
 * it is off. The installers receive the loader itself as their ReadyCheck, and each city load
 * builds a fresh GuideState for the sku it gets. release also commits what DownloadDao holds so
 * far.
 */
package com.velbevik.api;

import android.content.Context;

import com.velbevik.action.CityDownloader;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.download.ReadyCheck;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;

/**
 * Refreshes the offline content of the guide and its cities for the background sync: the guide
 * list and wiki, then each city's map, routes and POI media. Each load runs only while the loader
 * is active and reports whether it succeeded.
 */
public final class OfflineDataLoader implements ReadyCheck {

    private final Context context;

    private final TripDao dao;

    /**
     * volatile, so a change made on one thread is seen by loads running on another.
     */
    private volatile boolean active;

    public OfflineDataLoader(Context context, TripDao dao) {
        // Only the application context is kept, so a loader that outlives a screen does not hold
        // an activity.
        this.context = context.getApplicationContext();
        this.dao = dao;
    }

    /** Whether the loads may go on (the callers' reading of isCancelled). */
    @Override
    public boolean isCancelled() {
        return active;
    }

    public void setBusy(boolean busy) {
        // setBusy, setActive and prepare all write the same flag.
        active = busy;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void prepare() {
        active = true;
    }

    /** Commits what the catalog store holds so far. */
    public void reset() {
        try {
            DownloadDao.getInstance(context).reset();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public void release() {
        active = false;
        // The flag is cleared before the commit, so loads checking it stop first.
        reset();
    }

    public boolean loadGlobalData() {
        if (!active) return false;
        try {
            // Success means at least one guide came back; an empty list counts as failure.
            return !GuideCatalog.loadGuides(true, AppSettings.getAppName(), context).isEmpty();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return false;
        }
    }

    public boolean loadGlobalExtras() {
        // && short-circuits, so while the loader is inactive the installer is never called.
        return active && CityDownloader.installWiki(context, this, state(AppSettings.getAppName()));
    }

    public boolean loadCityData(String city) {
        return active && CityDownloader.installMap(context, this, state(city));
    }

    public boolean loadCityExtras(String city) {
        return active && CityDownloader.installRoutes(city, context, this, state(city));
    }

    public boolean loadCityMedia(String city) {
        return active && CityDownloader.downloadPoiMedia(context, this, state(city));
    }

    public void loadIndex(String sku) {
        // The result is dropped; loadIndex maps to the routes load, loadData to the map and
        // loadMedia to the POI media.
        loadCityExtras(sku);
    }

    public void loadData(String sku) {
        loadCityData(sku);
    }

    public void loadMedia(String sku) {
        loadCityMedia(sku);
    }

    private static GuideState state(String sku) {
        return new GuideState(sku, false, false, -1);
    }
}
