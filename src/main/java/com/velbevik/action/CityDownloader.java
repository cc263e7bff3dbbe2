/*
 * Works out which parts of a city guide's offline data are present, how much storage the missing
 * parts need, and installs or removes those parts. buildCityStatus fills a GuideState with flags
 * for the database, route files, pictures, wiki, map data, weather and name freshness.
 * getStorageWarning turns the false flags into byte estimates and a message, and the install and
 * download methods fill the gaps by copying bundled asset archives to disk and extracting them, or
 * by fetching missing pictures over the network. The class keeps no fields. All shared state lives
 * in preferences, the trip database and the directories returned by AppPaths.
 */
package com.velbevik.action;

import android.content.Context;
import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.vending.expansion.downloader.Helpers;
import com.velbevik.api.HttpHelper;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.guide.sync.DownloadEntry;
import com.velbevik.dao.guide.sync.Popularity;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.download.ImageUrls;
import com.velbevik.download.ReadyCheck;
import com.velbevik.model.CityRepository;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.StateRecord;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.Picture;
import com.velbevik.model.VoyageQueries;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.DefaultValues;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMainMtripActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Static entry points only. Apart from the two start methods and isSupported, every method catches
 * Exception itself and logs it through AppUtils.logThrowable instead of throwing.
 */
public final class CityDownloader
{
    /**
     * Returns silently when there is no activity. The other arguments pass straight to
     * DownloadServiceStarter. The last argument is true only when the name, after
     * CommonUtils.orEmpty, contains "_airport".
     */
    public static void startCityUpdate(final BaseMainMtripActivity baseMainMtripActivity, final String guideName, final boolean b, final int n, final boolean b2) {
        if (baseMainMtripActivity == null) {
            return;
        }
        DownloadServiceStarter.startImportDownload(baseMainMtripActivity, guideName, b, n, b2, CommonUtils.orEmpty(guideName).contains("_airport"));
    }

    /**
     * Same hand-off as startCityUpdate, but the guide name, the translation flag and the legacy
     * code come from AppSettings, and the fifth argument is always false.
     */
    public static void startDefaultCityUpdate(final BaseMainMtripActivity baseMainMtripActivity) {
        if (baseMainMtripActivity == null) {
            return;
        }
        final Context applicationContext = baseMainMtripActivity.getApplicationContext();
        // Called before the static AppSettings getters and its result is not kept; deleteCity and
        // markCityRemoved follow the same pattern.
        AppSettings.getInstance(applicationContext);
        final String appName = AppSettings.getAppName();
        DownloadServiceStarter.startImportDownload(baseMainMtripActivity, appName, AppSettings.isCategoryPoiTranslated(applicationContext), AppSettings.getLegacyCode(applicationContext), false, CommonUtils.orEmpty(appName).contains("_airport"));
    }

    /**
     * Builds the state along one of three paths: forced guides, the isGhostCity case with a
     * positive destination id n, and the normal file and database checks. b treats the route
     * resource files and the wiki as present without looking. b3 forces namesUpdated to false when
     * extraChecks is set. With extraChecks false, most flags that need a query come back true. If
     * an exception escapes, the partly filled state is still returned.
     */
    public static GuideState buildCityStatus(final Context context, String name, final boolean b, final int n, final boolean b2, final boolean b3, final boolean extraChecks) {
        new EmptyHolder();
        final GuideState guideState = new GuideState(name, b, b2, n);
        try
        {
            final AppPreferences instance = AppPreferences.getInstance(context);
            final TripDao instance2 = TripDao.getInstance(context);
            // Set before any branch, so all three paths return with it true.
            guideState.hasPriceSet = true;
            if (guideState.forced) {
                guideState.hasEditData = true;
                // A forced guide is marked complete outright. Only the values guarded by extraChecks are
                // actually checked.
                guideState.hasDownloadData = (!extraChecks || GuideQueries.queryAllFlagsSet(instance2, guideState.guideName, false, b2, false));
                guideState.hasResourceMap = true;
                guideState.hasResourceSource = true;
                // Under extraChecks, downloaded is true only when Picture.hasDownloadedPictures
                // confirms it for this guide.
                guideState.downloaded = (!extraChecks || Picture.hasDownloadedPictures(instance2, guideState.guideName));
                guideState.hasWiki = true;
                guideState.hasGps = true;
                guideState.hasWeather = true;
                guideState.hasEditData = true;
                guideState.userDataUpdated = true;
                guideState.namesUpdated = (!extraChecks || !b3);
                guideState.hasOffline = true;
                guideState.hasMapData = (!extraChecks || TravelGuideUtils.isFileNonEmpty(context, guideState.guideName));
                // Under extraChecks this is false when download data is missing, when pictures are
                // missing, or when the device is online and Picture.hasPicturesToSync returns
                // false. Example: data and pictures present, online, hasPicturesToSync false gives
                // !(true && (false || false || true)) = false. Offline with both present gives
                // true.
                guideState.hasPoiSync = !(extraChecks && (!guideState.hasDownloadData || !guideState.downloaded || (AppUtils.isNetworkConnected(context) && !Picture.hasPicturesToSync(instance2, guideState.guideName))));
                return guideState;
            }
            // Only the non-forced paths look at the per-guide app version change.
            guideState.hasRoutes = AppPreferences.isAppVersionChangedFor(context, name);
            guideState.userDataUpdated = true;
            guideState.namesUpdated = true;
            // A blank name with no destination id returns with only hasPriceSet, hasRoutes,
            // userDataUpdated and namesUpdated set; every other flag keeps its GuideState default.
            if (CommonUtils.isBlank(name) && n <= 0) {
                return guideState;
            }
            final AppPaths instance3 = AppPaths.getInstance(context);
            // Destination path. Every flag is set true except hasDownloadData, which comes from a
            // query on a fixed guide name, and hasMapData, which is narrowed package by package
            // below. An exception here stops the flag updates at that point, but hasOffline is
            // still set after the catch.
            if (guideState.isGhostCity() && n > 0) {
                try {
                    guideState.hasEditData = true;
                    guideState.hasDownloadData = GuideQueries.queryAllFlagsSet(instance2, "buenos_aires_buenos_aires", true, false, true);
                    guideState.hasResourceMap = true;
                    guideState.hasResourceSource = true;
                    guideState.hasWeather = true;
                    guideState.hasGps = true;
                    guideState.hasWiki = true;
                    guideState.hasPoiSync = true;
                    guideState.downloaded = true;
                    guideState.hasMapData = true;

                    // the map is only complete if every package of the destination is present
                    for (final String packageName : DestinationQueries.getPackageList(n, instance2)) {
                        final boolean hasMapData2 = guideState.hasMapData;
                        // The non-short-circuit & keeps the running value, so one missing package
                        // keeps it false. Example: three packages where only the second fails give
                        // true, false, false. An empty package list leaves it true, and
                        // hasDownloadData false makes it false for any non-empty list.
                        guideState.hasMapData = ((TravelGuideUtils.isZentatecPackageInstalled(packageName) && guideState.hasDownloadData && BoundingBox.existsDestination(packageName, n, instance2)) & hasMapData2);
                    }
                }
                catch (Exception ex2) {
                    AppUtils.logThrowable(ex2, false);
                }
                guideState.hasOffline = true;
                return guideState;
            }
            guideState.hasEditData = true;
            // The normal path starts with names treated as stale until the checks below say
            // otherwise.
            guideState.namesUpdated = false;
            final String separator = "/";
            try {
                // Cleared before the checks, so an exception before isTripReady leaves the
                // database counted as missing.
                guideState.hasDownloadData = false;
                guideState.hasPriceSet = true;
                final String dbDir = AppPaths.getInstance(context).getDbDir() + separator;
                new File(dbDir).mkdirs();
                final String schemaDbName = AppPaths.getSchemaDbName(context);
                // Everything below depends on the schema database file existing in the db
                // directory; without it nothing is counted as downloaded or synced.
                if (new File(dbDir + schemaDbName).exists()) {
                    guideState.sourceUrl = GuideQueries.getGuideNameBySku(instance2, name);
                    guideState.hasDownloadData = TravelGuideUtils.isTripReady(name, instance2);
                    if (guideState.hasDownloadData) {
                        // The freshness test runs only when b is false and the device is online;
                        // otherwise names count as current.
                        if (!b && AppUtils.isNetworkConnected(instance2.appContext)) {
                            // names are refreshed at most once a day
                            final long lastUpdateTime = GuideQueries.getLastUpdateTime(instance2, guideState.guideName);
                            final long currentTimeMillis = System.currentTimeMillis();
                            // A stored time above 1 is used directly. Example: 30 hours ago gives
                            // absDaysBetween 1.25, so namesUpdated is false; 5 hours ago gives
                            // about 0.21, so it stays true. With no stored time, the guide's
                            // update timestamp is compared against the same one-day limit.
                            if (lastUpdateTime > 1L) {
                                guideState.namesUpdated = true;
                                final double absDaysBetween = CommonUtils.absDaysBetween(lastUpdateTime, currentTimeMillis);
                                if (absDaysBetween < 1.0) {
                                    guideState.namesUpdated = true;
                                }
                                else if (absDaysBetween >= 1.0) {
                                    guideState.namesUpdated = false;
                                }
                            }
                            else if (CommonUtils.absDaysBetween(GuideQueries.getUpdateTimestamp(instance2, guideState.guideName), currentTimeMillis) >= 1.0) {
                                guideState.namesUpdated = false;
                            }
                            else {
                                guideState.namesUpdated = true;
                            }
                        }
                        else {
                            guideState.namesUpdated = true;
                        }
                        if (b) {
                            guideState.hasResourceMap = true;
                            guideState.hasResourceSource = true;
                        }
                        else {
                            final boolean[] checkFilesPresent = TravelGuideUtils.checkFilesPresent(context, instance2, guideState.guideName);
                            // The array is read as index 1 for the map resources and index 0 for
                            // the source resources.
                            guideState.hasResourceMap = checkFilesPresent[1];
                            guideState.hasResourceSource = checkFilesPresent[0];
                        }
                        final boolean hasPicturesForGuide = Picture.hasPicturesForGuide(instance2, guideState.guideName);
                        // With no pictures listed for the guide, the picture cache is cleared and
                        // pictures count as downloaded, since there is nothing to fetch.
                        if (!hasPicturesForGuide) {
                            TravelGuideUtils.clearPictureCache(context);
                        }
                        if (hasPicturesForGuide) {
                            guideState.downloaded = (!extraChecks || Picture.hasDownloadedPictures(instance2, guideState.guideName));
                        }
                        else {
                            guideState.downloaded = true;
                        }
                    }
                    else {
                        // Database present but the trip not ready: pictures are missing, names are
                        // not checked, and the resource flags simply follow b.
                        guideState.downloaded = false;
                        guideState.namesUpdated = true;
                        guideState.hasResourceMap = b;
                        guideState.hasResourceSource = b;
                    }
                    // Under extraChecks, sync counts as done only when pictures are downloaded and
                    // either the device is offline or Picture.hasPicturesToSync returns true for
                    // this name.
                    guideState.hasPoiSync = (!extraChecks || (guideState.downloaded && (!AppUtils.isNetworkConnected(context) || Picture.hasPicturesToSync(instance2, name))));
                }
                else {
                    // Schema database file absent: nothing is downloaded or synced, and the
                    // resource flags follow b.
                    guideState.namesUpdated = true;
                    guideState.downloaded = false;
                    guideState.hasPoiSync = false;
                    guideState.hasResourceMap = b;
                    guideState.hasResourceSource = b;
                }
            }
            catch (Exception ex) {
                // Any failure in the file and database checks clears both resource flags but keeps
                // the other values, and the common steps below still run.
                guideState.hasResourceMap = false;
                guideState.hasResourceSource = false;
                AppUtils.logThrowable(ex, false);
            }
            instance3.getDataDir();
            guideState.hasWeather = true;
            guideState.hasGps = true;
            // The wiki counts as present when b is set or TravelGuideUtils.isWikiCached finds it.
            guideState.hasWiki = b || TravelGuideUtils.isWikiCached(context, false, name);
            // Map data needs the download data plus either the ipFiltered flag or a non-empty file
            // for the guide.
            guideState.hasMapData = (guideState.hasDownloadData && (guideState.ipFiltered || TravelGuideUtils.isFileNonEmpty(context, guideState.guideName)));
            final String language = instance.locale.getLanguage();
            String weatherLanguage = "";
            // An Arabic locale reads the English weather cache. Example: name "rome" with language
            // "ar" looks for "rome_weather_en", and with "fr" looks for "rome_weather_fr".
            if ("ar".equalsIgnoreCase(language))
                weatherLanguage = "en";
            else
                weatherLanguage = language;
            final StringBuilder sb = new StringBuilder();
            sb.append(name);
            sb.append("_weather_");
            sb.append(weatherLanguage);
            // Offline data counts as present when the weather cache file exists or the device has
            // no network; both checks are skipped without extraChecks.
            guideState.hasOffline = (!extraChecks || new File(instance3.getWeatherCachePath(sb.toString())).exists() || !AppUtils.isNetworkConnected(context));
            // b3 overrides every earlier freshness result when extraChecks is set.
            guideState.namesUpdated = (!extraChecks || (guideState.namesUpdated && !b3));
        }
        catch (Exception ex3) {
            AppUtils.logThrowable(ex3, false);
        }
        return guideState;
    }

    /**
     * Answers two ways depending on whether the app version changed. After a change, only the
     * schema database file can give an early true. Otherwise an offline map that needs an update,
     * any street file or any metro file does. Both ways then fall back to
     * TravelGuideUtils.isFileNonEmpty, and an exception gives false.
     */
    public static boolean isCityAvailable(final Context context, final String guideName) {
        new EmptyHolder();
        try {
            if (AppPreferences.isAppVersionChanged(context)) {
                final File file = new File(AppPaths.getInstance(context).getDbDir() + "/" + AppPaths.getSchemaDbName(context));
                if (file.exists()) {
                    return true;
                }
            }
            else {
                final boolean offlineMap = TravelGuideUtils.hasOfflineMap(context, guideName);
                if (offlineMap && DownloadDao.getInstance(context).isUpdateNeeded(guideName, false, false)) {
                    return true;
                }
                if (TravelGuideUtils.anyStreetFilePresent(context, guideName)) {
                    return true;
                }
                if (TravelGuideUtils.anyMetroFilePresent(context, guideName)) {
                    return true;
                }
            }
            if (TravelGuideUtils.isFileNonEmpty(context, guideName)) {
                return true;
            }
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        return false;
    }

    /**
     * Returns an empty string when free space is enough, a formatted message when it is not, and
     * null when an exception is thrown or both totals are zero or below. It can also change the
     * passed state: a size table without a "wiki" key marks the wiki as present.
     */
    public static String getStorageWarning(final GuideState guideState, final Context context, final JSONObject defaultSizes) {
        try {
            final AppPreferences prefs = AppPreferences.getInstance(context);
            int externalBytes = 0;
            if (!guideState.hasWiki) {
                if (defaultSizes.has("wiki")) {
                    final int wikiSize = defaultSizes.optInt("wiki_size");
                    if (wikiSize > 0) {
                        String wikiCountKey;
                        if (guideState.ipFiltered) {
                            wikiCountKey = "wiki_pre";
                        }
                        else {
                            wikiCountKey = "wiki";
                        }
                        // Subtracts the share already fetched. Example: wiki_size 1000, a
                        // four-item "wiki" array and a stored count of 1 give 1000 - (1000 / 4) *
                        // 1 = 750. The count is read from "wiki_pre" for ipFiltered guides. A
                        // zero-length array divides by zero, and the catch below then returns
                        // null.
                        externalBytes = wikiSize + (-(wikiSize / defaultSizes.getJSONArray("wiki").length()) * prefs.getIntEncrypted(wikiCountKey, 0) + 0);
                    }
                }
                else {
                    guideState.hasWiki = true;
                    // Stored with the guide name appended to the key, so the flag applies to this
                    // guide only.
                    prefs.putBooleanEncrypted("KY_DO_NOT_CHECK_WIKI_n" + guideState.guideName, true);
                }
            }
            int internalBytes = 0;
            if (!guideState.hasDownloadData) {
                // Missing download data costs the full size of the bundled schema database asset.
                internalBytes = AppUtils.getAssetSize(context, "data/" + AppPaths.getSchemaDbName(context));
            }
            final AppPaths paths = AppPaths.getInstance(context);
            final String buildRoutePath = paths.getRoutePath(guideState.guideName);
            if (!guideState.hasResourceMap) {
                // Each missing route part adds the larger of 3 MB and its configured size, minus
                // what is already in the r_db folder. Example: route_metro_size 5000000 with
                // 1000000 bytes present adds 4000000. The street estimate subtracts the same r_db
                // folder.
                internalBytes = (int)(internalBytes + (Math.max(3145728, defaultSizes.optInt("route_metro_size")) - CommonUtils.folderSize(new File(buildRoutePath + "/r_db"))));
            }
            if (!guideState.hasResourceSource) {
                internalBytes = (int)(internalBytes + (Math.max(3145728, defaultSizes.optInt("route_street_size")) - CommonUtils.folderSize(new File(buildRoutePath + "/r_db"))));
            }
            if (!guideState.hasGps) {
                // Graphics follow the same rule, measured against the graphics directory.
                internalBytes = (int)(internalBytes + (Math.max(3145728, defaultSizes.optInt("graphics_size")) - CommonUtils.folderSize(new File(paths.getGraphicsDir()))));
            }
            int externalWithWeather = externalBytes;
            if (!guideState.hasWeather) {
                // Weather adds a fixed 1 MB to the external estimate.
                externalWithWeather = externalBytes + 1048576;
            }
            int externalWithMap = externalWithWeather;
            if (!guideState.hasMapData) {
                // Map data and pictures add the sizes of their bundled asset archives.
                externalWithMap = externalWithWeather + AppUtils.getAssetSize(context, "data/map");
            }
            int externalWithPictures = externalWithMap;
            if (!guideState.downloaded) {
                externalWithPictures = externalWithMap + AppUtils.getAssetSize(context, "data/pictures");
            }
            // sizes are doubled to leave room for unpacking the archives
            final int externalRequired = (externalWithPictures + 1048576) * 2;
            // One MB of slack is added and the total doubled. Example: internalBytes = 3145728 gives (3145728
            // + 1048576) * 2 = 8388608 bytes, which is 8 MB. The product is an int, so totals
            // above about 1 GB wrap around and turn negative.
            final int internalRequired = (internalBytes + 1048576) * 2;
            // Without int overflow both totals are at least 2097152 bytes, so this branch is the
            // usual one. The two below are reached only when one total has dropped to zero or
            // below. Dividing by 1048576 gives whole megabytes, for example 8388608 becomes 8.
            if (externalRequired > 0 && internalRequired > 0) {
                if (AppUtils.hasEnoughFreeExternal(externalRequired / 1048576) && AppUtils.hasEnoughFreeInternal(internalRequired / 1048576)) {
                    return "";
                }
                final long freeInternalMegabytes = AppUtils.getFreeInternalMegabytes();
                final long freeExternalMegabytes = AppUtils.getFreeExternalMegabytes();
                return context.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__,
                        internalRequired / 1048576, freeInternalMegabytes, externalRequired / 1048576, freeExternalMegabytes, "support@city-guide.example");
            }
            if (internalRequired > 0) {
                if (AppUtils.hasEnoughFreeInternal(internalRequired / 1048576)) {
                    return "";
                }
                final long freeInternalMegabytes = AppUtils.getFreeInternalMegabytes();
                return context.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__,
                        internalRequired / 1048576, freeInternalMegabytes, "support@city-guide.example");
            }
            else {
                if (externalRequired > 0) {
                    if (AppUtils.hasEnoughFreeExternal(externalRequired / 1048576)) {
                        return "";
                    }
                    final long freeExternalMegabytes = AppUtils.getFreeExternalMegabytes();
                    return context.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available___If_this_message_persists__please_contact_us_at_STRING__,
                            externalRequired / 1048576, freeExternalMegabytes, "support@city-guide.example");
                }
            }
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        return null;
    }

    /**
     * For each record in DefaultValues.emptyEntries, the expansion file name is built from the
     * main-versus-patch flag and version code, then Helpers.doesFileExist compares the file
     * against the expected size without deleting a mismatch. Matching files are extracted into the
     * expansion directory. The result is true even when there are no records, no file matches or
     * extraction fails, and false only when an exception is thrown.
     */
    public static boolean downloadExpansionFiles(final Context context, final ReadyCheck readyCheck) {
        new EmptyHolder();
        boolean success = false;
        try {
            final String expansionDir = AppPaths.getInstance(context).getExpansionDir();
            final StateRecord[] emptyEntries = DefaultValues.emptyEntries;
            if (emptyEntries != null && emptyEntries.length > 0) {
                for (int length = emptyEntries.length, i = 0; i < length; ++i) {
                    final StateRecord entry = emptyEntries[i];
                    final String fileName = Helpers.getExpansionAPKFileName(context, entry.enabled, entry.priority);
                    if (Helpers.doesFileExist(context, fileName, entry.timestamp, false)) {
                        CommonUtils.extractArchive(Helpers.generateSaveFileName(context, fileName), expansionDir, false, readyCheck, null);
                    }
                }
            }
            success = true;
            return success;
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            return success;
        }
    }

    /**
     * Returns false when the guide has no map file. "ghost_city" only writes the encrypted install
     * flag and saves the app version. Other guides first reset the bounding-box selection and
     * restore the user language, then do the same writes. Once past the first block the result is
     * true, because the second catch returns the unchanged success value.
     */
    public static boolean deleteCity(final String guideName, final Context context) {
        new EmptyHolder();
        boolean success = true;
        try {
            final TripDao instance = TripDao.getInstance(context);
            if (!TravelGuideUtils.hasMapFile(context, guideName)) {
                return false;
            }
            if ("ghost_city".equalsIgnoreCase(guideName)) {
                final AppPreferences preferences = AppPreferences.getInstance(context);
                AppSettings.getInstance(context);
                preferences.putBooleanEncrypted(AppSettings.buildInstallKey(guideName), true);
                AppPreferences.saveAppVersionFor(context, guideName);
                AppPreferences.saveAppVersion(context);
                return true;
            }
            BoundingBox.resetSelection(instance);
            AppPreferences.restoreUserLanguage(context, instance);
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            return false;
        }
        try {
            final AppPreferences preferences = AppPreferences.getInstance(context);
            AppSettings.getInstance(context);
            preferences.putBooleanEncrypted(AppSettings.buildInstallKey(guideName), true);
            AppPreferences.saveAppVersionFor(context, guideName);
            AppPreferences.saveAppVersion(context);
            return true;
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        return success;
    }

    /**
     * Builds the path dbDir + "/poi_db_" + name + "_5"; for "rome" that ends in "/poi_db_rome_5".
     * An existing file goes through PoiDbMigrator before deletion. The result is true whenever
     * migration does not throw, and the result of delete is ignored.
     */
    public static boolean deletePoiDatabase(final String guideName, final Context context, final ReadyCheck readyCheck) {
        new EmptyHolder();
        boolean success = false;
        try {
            final String dbDir = AppPaths.getInstance(context).getDbDir();
            final StringBuilder sb = new StringBuilder();
            sb.append(dbDir);
            sb.append("/poi_db_");
            sb.append(guideName);
            sb.append("_5");
            final String dbPath = sb.toString();
            final File file = new File(dbPath);
            if (file.exists()) {
                PoiDbMigrator.migrate(context, "poi_db_" + guideName + "_5");
            }
            success = true;
            file.delete();
            return success;
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            return success;
        }
    }

    /**
     * Walks the cursor of pictures and graphics still to sync and enqueues a download for each
     * file not already on disk. It then records a "poi_pictures" index entry for each Popularity
     * from loadTripItems and clears the picture cache. It returns false only when the network
     * drops or readyCheck stops the loop. Completion and exceptions both return true, and the
     * cursor is closed in finally on every exit.
     */
    public static boolean downloadPoiMedia(final Context context, final ReadyCheck readyCheck, final GuideState guideState) {
        new EmptyHolder();
        Cursor queryPicturesToSync = null;
        try {
            final TripDao dao = TripDao.getInstance(context);
            VoyageQueries.clearMainVoyageCache(dao);
            queryPicturesToSync = Picture.queryPicturesToSync(dao, guideState.ipFiltered, guideState.guideName);
            int rowCount = 0;
            if (queryPicturesToSync != null) {
                rowCount = queryPicturesToSync.getCount();
            }
            else {
                // A null cursor skips the loop; the count of 1 only keeps the progress threshold
                // at its minimum.
                rowCount = 1;
            }
            long currentTimeMillis = System.currentTimeMillis();
            final AppPaths paths = AppPaths.getInstance(context);
            final String picturesDir = paths.getPicturesDir() + "/";
            final String graphicsDir = paths.getGraphicsDir() + "/";
            final File file = new File(picturesDir);
            final File graphicsFolder = new File(graphicsDir);
            file.mkdirs();
            graphicsFolder.mkdirs();
            // Listed and sorted once before the loop. binarySearch runs on these snapshots, so a
            // file written during the loop is not seen by later lookups.
            final List<String> list = Arrays.asList(file.list());
            Collections.sort(list);
            final List<String> graphicsFiles = Arrays.asList(graphicsFolder.list());
            Collections.sort(graphicsFiles);
            final StringComparator stringComparator = StringComparator.INSTANCE;
            AppState.isFeatureEnabled();
            long elapsed = 0L;
            // The loop runs only while readyCheck.isCancelled() returns true, and it stops at the
            // first false, here or after each row.
            while (queryPicturesToSync != null && queryPicturesToSync.moveToNext() && readyCheck.isCancelled()) {
                try {
                    if (!AppUtils.isNetworkConnected(context)) {
                        return false;
                    }
                    // Cursor columns are read as 0 = type, 1 = file name, 2 = media id. Types
                    // other than "picture" and "graphic" are skipped without being marked.
                    final String type = queryPicturesToSync.getString(0);
                    final int mediaId = queryPicturesToSync.getInt(2);
                    final String fileName = queryPicturesToSync.getString(1);
                    if ("picture".equalsIgnoreCase(type)) {
                        if (Collections.binarySearch(list, fileName, stringComparator) < 0) {
                            // The download is asynchronous: the row is marked synced in
                            // onResponse, whatever the response status, and a failure leaves it
                            // unsynced for a later run.
                            HttpHelper.enqueueDownload(ImageUrls.getImageUrl(mediaId, fileName), picturesDir + fileName, context, new Callback() {
                                @Override
                                public final void onResponse(final Call call, final Response response) throws IOException {
                                    Picture.markSynced("picture", mediaId, dao);
                                }

                                @Override
                                public final void onFailure(final Call call, final IOException ex) {
                                }
                            });
                        }
                        else {
                            // A file already on disk is marked synced at once, with no download.
                            Picture.markSynced("picture", mediaId, dao);
                        }
                    }
                    else if ("graphic".equalsIgnoreCase(type)) {
                        if (Collections.binarySearch(graphicsFiles, fileName, stringComparator) < 0) {
                            HttpHelper.enqueueDownload("https://update.guide-content.example/graphics/" + ImageUrls.encodeUrl(fileName), graphicsDir + fileName, context, new Callback() {
                                @Override
                                public final void onResponse(final Call call, final Response response) throws IOException {
                                    Picture.markSynced("graphic", mediaId, dao);
                                }

                                @Override
                                public final void onFailure(final Call call, final IOException ex) {
                                }
                            });
                        }
                        else {
                            Picture.markSynced("graphic", mediaId, dao);
                        }
                    }
                }
                catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                if (!readyCheck.isCancelled()) {
                    return false;
                }
                // progress window grows with the number of rows
                if (elapsed >= 300 * ((rowCount > 1000) ? (rowCount / 1000) : 1)) {
                    currentTimeMillis = System.currentTimeMillis();
                    queryPicturesToSync.getPosition();
                }
                elapsed = System.currentTimeMillis() - currentTimeMillis;
            }
            if (!readyCheck.isCancelled()) {
                return false;
            }
            try {
                final long currentDateStamp = CommonUtils.currentDateStamp();
                final DownloadDao downloadDao = DownloadDao.getInstance(context);
                final String guideName = guideState.guideName;
                // Runs only after the loop ends without cancellation. Each entry gets today's date
                // stamp, an empty language, cityId -1 and the POI id as its subject. A failure
                // here is logged, and the cache is still cleared with a true result.
                final ArrayList<Popularity> popularities = downloadDao.getManager().loadTripItems(guideName);
                if (popularities != null) {
                    for (final Popularity popularity : popularities) {
                        final DownloadEntry downloadEntry = new DownloadEntry();
                        downloadEntry.timestamp = currentDateStamp;
                        downloadEntry.language = "";
                        downloadEntry.isMain = false;
                        downloadEntry.cityId = -1;
                        downloadEntry.subject = popularity.poiId;
                        downloadEntry.file = "poi_pictures";
                        downloadEntry.sku = guideState.guideName;
                        downloadDao.saveIndex(downloadEntry);
                    }
                    downloadDao.reset();
                }
            }
            catch (Exception ex) {
                AppUtils.logThrowable(ex, false);
            }
            TravelGuideUtils.clearPictureCache(context);
            return true;
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            return true;
        }
        finally {
            AppUtils.closeCursor(queryPicturesToSync);
        }
    }

    /**
     * Copies the "data/map" asset to map.zip in the map directory, extracts it there and deletes
     * the zip. The non-short-circuit & runs the extraction even if the copy reported failure, and
     * the result is true only when both succeed.
     */
    public static boolean installMap(final Context context, final ReadyCheck readyCheck, final GuideState guideState) {
        new EmptyHolder();
        boolean open = false;
        try {
            final String mapDir = AppPaths.getInstance(context).getMapDir();
            final boolean copyStreamToFile = AppUtils.copyStreamToFile(context.getAssets().open("data/map"), mapDir + "/map.zip");
            open = (copyStreamToFile & CommonUtils.extractArchive(mapDir + "/map.zip", mapDir, true, readyCheck, guideState));
            final File file = new File(mapDir + "/map.zip");
            file.delete();
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, true);
            open = false;
        }
        return open;
    }

    /**
     * Does nothing and returns true unless TravelGuideUtils.isTripDownloaded holds for the guide.
     * b selects the "data/pictures_pre" asset over "data/pictures". The copy finishes before the
     * extraction, and both must succeed for a true result.
     */
    public static boolean installPictures(final String guideName, final boolean b, final Context context, final ReadyCheck readyCheck, final GuideState guideState) {
        new EmptyHolder();
        try {
            if (TravelGuideUtils.isTripDownloaded(context, guideName)) {
                final String picturesDir = AppPaths.getInstance(context).getPicturesDir();
                InputStream inputStream;
                if (b) {
                    inputStream = context.getAssets().open("data/pictures_pre");
                }
                else {
                    inputStream = context.getAssets().open("data/pictures");
                }
                final boolean copyStreamToFile = AppUtils.copyStreamToFile(inputStream, picturesDir + "/pictures.zip");
                return CommonUtils.extractArchive(picturesDir + "/pictures.zip", picturesDir, true, readyCheck, guideState) & copyStreamToFile;
            }
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            return false;
        }
        return true;
    }

    /**
     * Writes the same encrypted install flag as deleteCity and clears the picture cache; returns
     * true unless either step throws.
     */
    public static boolean markCityRemoved(final String guideName, final Context context) {
        boolean success = false;
        try {
            final AppPreferences instance = AppPreferences.getInstance(context);
            AppSettings.getInstance(context);
            instance.putBooleanEncrypted(AppSettings.buildInstallKey(guideName), true);
            TravelGuideUtils.clearPictureCache(context);
            success = true;
            return success;
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            return success;
        }
    }

    /**
     * For each SKU row, copies asset "data/raw/me_<sku>" into the city's map path as r_<sku>.zip,
     * extracts it into that SKU's route path and checks the metro files. One failing step makes
     * the result false but the loop keeps going. No rows gives true. An exception stops the loop
     * and returns the result so far, which is still true if it hits the first SKU.
     */
    public static boolean installStreetRoutes(final String guideName, final Context context, final ReadyCheck readyCheck, final GuideState guideState) {
        new EmptyHolder();
        Cursor queryCitySkus = null;
        boolean success = true;
        try {
            try {
                final TripDao instance = TripDao.getInstance(context);
                final String citySku = CityRepository.getCitySku(instance, guideName);
                final String mapPathFor = AppPaths.getInstance(context).getMapPathFor(citySku);
                queryCitySkus = CityRepository.queryCitySkus(instance, guideName);
                success = true;
                while (queryCitySkus != null && queryCitySkus.moveToNext()) {
                    final String sku = queryCitySkus.getString(0);
                    success &= AppUtils.copyStreamToFile(context.getAssets().open("data/raw/me_" + sku), mapPathFor + "/r_" + sku + ".zip");
                    success &= CommonUtils.extractArchive(mapPathFor + "/r_" + sku + ".zip", AppPaths.getInstance(context).getRoutePath(sku), true, readyCheck, guideState);
                    success &= TravelGuideUtils.areMetroFilesPresent(context, sku);
                }
            }
            catch (Exception ex) {
                AppUtils.logThrowable(ex, true);
            }
            finally {
                AppUtils.closeCursor(queryCitySkus);
            }
            return success;
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            return false;
        }
    }

    /**
     * Same sequence as installStreetRoutes but with "data/raw/st_<sku>" assets and the street-file
     * check. The outer catch, which returns false, is reached only if AppPaths.getInstance throws.
     */
    public static boolean installRoutes(final String guideName, final Context context, final ReadyCheck readyCheck, final GuideState guideState) {
        new EmptyHolder();
        try {
            final AppPaths instance = AppPaths.getInstance(context);
            Cursor queryCitySkus = null;
            boolean success = true;
            try {
                final TripDao instance2 = TripDao.getInstance(context);
                final String citySku = CityRepository.getCitySku(instance2, guideName);
                queryCitySkus = CityRepository.queryCitySkus(instance2, guideName);
                success = true;
                while (queryCitySkus != null && queryCitySkus.moveToNext()) {
                    final String sku = queryCitySkus.getString(0);
                    final String mapPathFor = instance.getMapPathFor(citySku);
                    success &= AppUtils.copyStreamToFile(context.getAssets().open("data/raw/st_" + sku), mapPathFor + "/r_" + sku + ".zip");
                    success &= CommonUtils.extractArchive(mapPathFor + "/r_" + sku + ".zip", instance.getRoutePath(sku), true, readyCheck, guideState);
                    success &= TravelGuideUtils.areStreetFilePresent(context, sku);
                }
            }
            catch (Exception ex) {
                AppUtils.logThrowable(ex, false);
            }
            finally {
                AppUtils.closeCursor(queryCitySkus);
            }
            return success;
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        return false;
    }

    /**
     * Creates the wiki directory first so the copy has a target, then copies "data/wiki" to
     * wiki.zip and extracts it in place. The result is true only when both steps succeed, and
     * false on any exception.
     */
    public static boolean installWiki(final Context context, final ReadyCheck readyCheck, final GuideState guideState) {
        new EmptyHolder();
        boolean open = false;
        try {
            final String wikiDir = AppPaths.getInstance(context).getWikiDir();
            new File(wikiDir).mkdirs();
            final boolean copyStreamToFile = AppUtils.copyStreamToFile(context.getAssets().open("data/wiki"), wikiDir + "/wiki.zip");
            open = (copyStreamToFile & CommonUtils.extractArchive(wikiDir + "/wiki.zip", wikiDir, true, readyCheck, guideState));
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        return open;
    }

    /**
     * Always false; no condition is checked.
     */
    public static boolean isSupported() {
        return false;
    }
}
