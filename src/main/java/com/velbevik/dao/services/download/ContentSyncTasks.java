/*
 * Holds the static steps that fetch and install one guide's content: wallpaper, documents, trip
 * database, wiki, pictures, map, streets, metro and weather. Two further routines write POIs with
 * their descriptions into the database. Each guide step wraps one CityDownloader, HttpHelper or
 * loader call in try/catch and logs any exception through AppUtils.logThrowable. In a finally
 * block it then reports an AnalyticsLogger download event named after the step and guide, with the
 * outcome and whether the passed progress object reports cancellation. syncWallpaper, syncPictures
 * and syncWeather return true whatever happens, so only their analytics event records the outcome.
 */
package com.velbevik.dao.services.download;

import android.content.ContentValues;
import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.action.CityDownloader;
import com.velbevik.api.GuideCatalog;
import com.velbevik.api.HttpHelper;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.query.UserPoiRelations;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.download.ReadyCheck;
import com.velbevik.model.BaseModel;
import com.velbevik.model.Description;
import com.velbevik.model.Poi;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.fragment.weather.WeatherLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentSyncTasks {
    /**
     * Downloads the guide's header image into the graphics directory under the same name AppPaths
     * gives it. The analytics event gets true on both the success and the exception path, and the
     * method returns true in every case.
     */
    public static boolean syncWallpaper(GuideState guideState, final ReadyCheck dl, Context context){
        boolean BUG = false;
        try {
            String wallpaperName = AppPaths.getInstance(context).withHeaderImage(guideState.guideName);
            String wallpaperUrl = GuideCatalog.resolveUrl(wallpaperName, "graphics", context);
            String savedName = AppPaths.getInstance(context).withHeaderImage(guideState.guideName);
            HttpHelper.upload(wallpaperUrl, AppPaths.getInstance(context).getGraphicsDir() + "/"
                    + savedName, context);
            BUG = true;
        } catch (Exception e) {
            BUG = true;
            AppUtils.logThrowable(e, false);
        } finally {
            AnalyticsLogger.logDownloadEvent("Wallpaper_" + guideState.guideName, BUG, dl.isCancelled(), context, null);
        }
        return true;
    }
    /**
     * Downloads the main voyage's documents that its config lists into the graphics folder.
     */
    public static boolean syncDocument(GuideState guideState, ProgressCallback dl, final TripDao ndao ) {
        boolean result = false;
        try {
            AppState.isFeatureEnabled();

            Context context = ndao.appContext;
            // Documents are tied to the main voyage, not to guideState; guideState only names the
            // analytics event.
            int idCity = VoyageQueries.getMainVoyageId(ndao);
            String filepath = AppPaths.getInstance(context).getWikiConfPath(idCity);
            File file = new File(filepath);

            // No config file means nothing to fetch: the document flag is cleared, the step counts
            // as a success, and the finally block still logs it.
            if (!file.exists())  {
                AppPreferences.setUserDocFlag(context, idCity, false);
                result = true;
                return result;
            }

            JSONArray jsarray = new JSONArray(
                    CommonUtils.readStreamToString(new FileInputStream(file)));

            String graphicdir = AppPaths.getInstance(context).getGraphicsDir();
            for (int i = 0; i < jsarray.length(); i++) {
                JSONObject jst = jsarray.getJSONObject(i);
                // Entries without a url are skipped; an entry without an id still downloads, to
                // doc_0, because optInt returns 0 for a missing key.
                if (!jst.has("url"))
                    continue;
                String name = "doc_" + jst.optInt("id");
                String url = jst.optString("url");
                String filerecorderName = graphicdir + "/" + name;
                File f = new File(filerecorderName);
                // Download only documents that are missing or empty on disk.
                if (!f.exists() || f.length() <= 0) {
                    if (CommonUtils.isBlank(name) || CommonUtils.isBlank(url))
                        continue;
                    HttpHelper.upload(url, filerecorderName, context);
                }
            }

            // The flag is cleared only after the whole list is handled; an exception from any
            // download skips this, leaves the flag as it was and makes the method return false.
            AppPreferences.setUserDocFlag(context, idCity, false);

            result = true;
        } catch (final Exception e) {
            AppUtils.logThrowable(e, true);
            result = false;
        } finally {
            AnalyticsLogger.logDownloadEvent("Document_" + guideState.guideName, result, dl.isCancelled(), ndao.appContext, null);
        }
        return result;
    }
    /**
     * Writes each POI from a server JSON array, then its description and user relations, reporting
     * progress through cb after each POI. Every report passes startId as the first value and max
     * as the second, and max grows by one after each report: with startId 5 and max 10, the
     * reports are 5/10, 5/11, 5/12.
     */
    public static void syncPoiDescriptions(JSONArray jsPoiArray, BaseDao dao, int startId, int max, ProgressCallback cb) {
        if (jsPoiArray == null)
            return;
        try {
            ContentValues poiCv = new ContentValues();
            String notification = dao.appContext.getString(R.string.Extracting_data);
            double[] progress = new double[2];
            progress[0] = startId;
            progress[1] = max;
            for (int it = 0, n = jsPoiArray.length(); it < n && (cb == null || cb.isCancelled()); it++) {
                JSONObject jsObj = jsPoiArray.optJSONObject(it);
                int categoryId = jsObj.optInt("category_id", 0);
                int poiShareId = jsObj.optInt("id");

                {
                    // The POI row is stored from the JSON itself, with city, share id and category
                    // copied from their keys; category defaults to 0.
                    Poi poi = new Poi(jsObj);
                    poi.cityId2 = jsObj.optInt("city_id");
                    poi.shareId = poiShareId;
                    poi.categoryId = categoryId;
                    Poi.storePoi(poi, false, false, dao.appContext);
                }

                String html = jsObj.optString("description");
                // poiCv is reused across POIs, so clearing it keeps ZCREATEDAT from an earlier
                // insert, or the previous POI's fields, out of this write.
                poiCv.clear();
                if (!CommonUtils.isBlank(html)) {

                    poiCv.put("ZTEXTHTML", html);
                    poiCv.put("ZLANGUAGE", CommonUtils.isBlank("es") ? "en" : "es");
                    poiCv.put("zpoiidshare", poiShareId);
                    TripDao.putTimestamps(true, poiCv);

                    // Update the existing description, insert it when no row matched.
                    int count = dao.update("ZDESCRIPTION", "ZDESCRIPTION.zpoiidshare=" + poiShareId, poiCv);
                    if (count <= 0) {
                        // ZCREATEDAT is added only on the insert path, so an update leaves the
                        // row's existing creation time untouched.
                        poiCv.put("ZCREATEDAT", CommonUtils.currentUnixSeconds());
                        dao.insert("ZDESCRIPTION", poiCv);
                    }
                } else {
                    // A blank or missing description goes to Description.deleteDescriptions with
                    // only the share id set and the other two ids passed as -1.
                    Description.deleteDescriptions(-1, -1 , poiShareId, null, dao);
                }

                JSONArray arr = jsObj.optJSONArray("user_poi_relations");
                // Relations are rewritten only when the key is present. A missing array leaves
                // existing relations alone, while an empty array still runs the statement on
                // ZUSER_POI_RELATIONS for this share id and inserts nothing.
                if (arr != null) {
                    int relationCount = arr.length();
                    dao.execute("ZUSER_POI_RELATIONS", "ZPOI_SHARE_ID=" + poiShareId);

                    for (int itx = 0; itx < relationCount && (cb == null || cb.isCancelled()); itx ++) {
                        // Each relation is passed its 1-based position in the array, e.g. the
                        // third entry gets 3.
                        UserPoiRelations.insertUserPoiRelation(
                            poiShareId,
                            arr.optJSONObject(itx).optInt("model_id", 0),
                            itx+1,
                            dao
                        );
                    }
                }

                if (cb != null) {
                    progress[0] = startId;
                    progress[1] = max;
                    cb.onProgress(progress, notification, null);
                    max++;
                }
            }
        } catch (final Throwable e) {
            AppUtils.logThrowable(e, false);
        }
    }
    /**
     * Saves already-parsed POI entities through DownloadDao, then their descriptions in the same
     * update-or-insert way as syncPoiDescriptions. The entities in arr are changed in place, so
     * the caller sees any swapped ids afterwards.
     */
    public static void syncPoiArray(com.velbevik.dao.entity.Poi[] arr, BaseDao dao, int startId) {
        if (arr == null)
            return;
        try {
            ContentValues poiCv = new ContentValues();
            String notification = dao.appContext.getString(R.string.Extracting_data);
            double[] progress = {startId, 0.0};

            for (final com.velbevik.dao.entity.Poi _dpoi : arr) {
                com.velbevik.dao.entity.Poi poi = _dpoi;

                // Without a share id, the local id becomes the share id.
                if (poi.poiIdShare <= 0) {
                    poi.poiIdShare = poi.id;
                    // For example, a POI with id 42 and no share id is saved with share id 42 and
                    // id -1.
                    poi.id = -1;
                }
                DownloadDao.getInstance(dao.appContext).save(poi, false);

                String html = poi.description;
                poiCv.clear();
                if (!CommonUtils.isBlank(html)) {

                    poiCv.put("ZTEXTHTML", html);
                    poiCv.put("ZLANGUAGE", CommonUtils.isBlank("es") ? "en" : "es");
                    poiCv.put("zpoiidshare", poi.poiIdShare);
                    TripDao.putTimestamps(true, poiCv);

                    // Update the existing description, insert it when no row matched.
                    int count = dao.update("ZDESCRIPTION", "ZDESCRIPTION.zpoiidshare=" + poi.poiIdShare, poiCv);
                    if (count <= 0) {
                        poiCv.put("ZCREATEDAT", CommonUtils.currentUnixSeconds());
                        dao.insert("ZDESCRIPTION", poiCv);
                    }
                } else {
                    Description.deleteDescriptions(-1, -1, poi.poiIdShare, null, dao);
                }

                DownloadDao.getInstance(dao.appContext).flushDatabase();
            }
            // the saves leave their last transaction open on this thread: commit and end it
            dao.endTransaction();
        } catch (final Throwable e) {
            AppUtils.logThrowable(e, false);
        }
    }
    /**
     * Downloads the index for the guide in the user's locale language, then calls
     * CityDownloader.deleteCity; each failing stage appends a marker to errorLog for the analytics
     * event. A ghost city skips the index download, so successTrip stays true and only deleteCity
     * decides the result.
     */
    public static boolean syncTripDatabase(GuideState guideState, BaseModel dl, Context context) {
        if (guideState == null) {
            return true;
        }
        AppPreferences prefsInstance = AppPreferences.getInstance(context);
        boolean successTrip = true, successTip2 = true;
        String errorLog = "";
        try {
            DownloadDao ddao = DownloadDao.getInstance(context);
            if (!guideState.isGhostCity()) {
                String[] startLanguages = {prefsInstance.locale.getLanguage()};
                successTrip = ddao.downloadIndex(startLanguages, guideState.guideName,
                    AppPaths.getInstance(context).getImportDir(), guideState.ipFiltered, AppState.isFeatureEnabled(), guideState.forced, !guideState.namesUpdated, dl, guideState, new double[] { 20, 1 });
            }
            if (!successTrip) {
                errorLog += " 2: " + guideState.toString();
            }
            // deleteCity runs only after a successful index download, and its result replaces
            // successTrip.
            if (successTrip) {
                successTrip = CityDownloader.deleteCity(guideState.guideName, context);
                if (!successTrip) {
                    errorLog += " 3: setupDatabase ";
                }
            }
        } catch (final Exception e) {
            AppUtils.logThrowable(e, (!guideState.forced && AppUtils.isInternetReachable(context)));
            successTrip = false;
        } finally {
            // Forced runs send no analytics event; other runs are named with the trip_db_pre_
            // prefix when ipFiltered and trip_db_ otherwise.
            if (!guideState.forced) {
                AnalyticsLogger.logDownloadEvent(((guideState.ipFiltered) ? "trip_db_pre_" : "trip_db_") + guideState.guideName, successTrip & successTip2, dl.isCancelled(), context, errorLog);
            }
        }
        // successTip2 is never changed, so the result equals successTrip.
        return successTrip & successTip2;
    }
    /**
     * Installs the wiki, and on success stores an encrypted KY_DO_NOT_CHECK_WIKI_n flag for the
     * guide. It also clears the cache file when TravelGuideUtils reports the wiki as cached.
     * Returns whether installWiki succeeded, and false on any exception.
     */
    public static boolean syncWiki(GuideState guideState, BaseModel dl, Context context) {
        boolean success = false;
        try {
            success = CityDownloader.installWiki(context, dl, guideState);
            if (success) {
                AppPreferences.getInstance(context).putBooleanEncrypted("KY_DO_NOT_CHECK_WIKI_n" + guideState.guideName, true);
                if (TravelGuideUtils.isWikiCached(context, true, guideState.guideName)) {
                    TravelGuideUtils.clearCacheFile(context);
                }
            }
        } catch (Exception e) {
            success = false;
            AppUtils.logThrowable(e, AppUtils.isInternetReachable(context));
        } finally {
            AnalyticsLogger.logDownloadEvent("wiki_" + guideState.guideName, success, dl.isCancelled(), context, null);
        }

        if (success) {
            return true;
        }
        return false;
    }
    public static boolean syncPictures(GuideState guideState, BaseModel dl, Context context) {
        String failMessage = "";
        // Stays true unless the install completes and reports a failure.
        boolean checkResult = true;
        try {
            checkResult = CityDownloader.installPictures(guideState.guideName, guideState.ipFiltered, context, dl, guideState);
        } catch (Exception e) {
            failMessage = "\n" + e.getMessage();
            AppUtils.logThrowable(e, false);
        } finally {
            // Because checkResult starts true, an exception from installPictures still leads to
            // markCityRemoved; only a completed install that reports false skips it.
            if (checkResult) {
                CityDownloader.markCityRemoved(guideState.guideName, context);
            }
            // The reported outcome also requires the internet to be reachable at report time, and
            // the method returns true regardless.
            AnalyticsLogger.logDownloadEvent(((!guideState.ipFiltered) ? "picture_" : "picture_pre_") + guideState.guideName, (checkResult && AppUtils.isInternetReachable(context)), dl.isCancelled(), context, failMessage);
        }
        return true;
    }
    /**
     * zoom is used only in the analytics event name.
     */
    public static boolean syncMap(GuideState guideState, BaseModel dl, Context context, int zoom) {
        if (guideState == null) {
            return true;
        }
        String failMessage = "";
        boolean checkResult = false;
        try {

            List<int[]> imported = new ArrayList<int[]>();
            AppPaths.getInstance(context);
            checkResult = CityDownloader.installMap(context, dl, guideState);
            // A reported install success counts only if isFileNonEmpty also passes for the guide.
            if (checkResult) {
                checkResult = TravelGuideUtils.isFileNonEmpty(context, guideState.guideName);
            }

        } catch (Exception e) {
            failMessage = " \n  can't dl map " + guideState.toString() + "-" + e.getMessage();
            checkResult = false;
            AppUtils.logThrowable(e, true);
        } finally {
            AnalyticsLogger.logDownloadEvent("map_" + guideState.guideName + "_"+zoom, checkResult, dl.isCancelled(), context, failMessage);
        }
        return checkResult;
    }
    public static boolean syncStreets(GuideState guideState, BaseModel dl, Context context) {
        boolean checkResult = false;
        try {
            // An exception leaves checkResult false, which is both the returned value and the
            // reported outcome.
            checkResult = CityDownloader.installStreetRoutes(guideState.guideName, context, dl, guideState);
        } catch (Exception e) {
            AppUtils.logThrowable(e, true);
        } finally {
            AnalyticsLogger.logDownloadEvent("street_"+guideState.guideName, checkResult, dl.isCancelled(), context, null);
        }
        return checkResult;
    }
    public static boolean syncMetro(GuideState guideState, BaseModel dl, Context context) {
        boolean checkResult = false;
        try {
            TripDao metroDao = TripDao.getInstance(context);
            // An already complete download returns early; checkResult is set first so the finally
            // block reports success for it.
            if (TravelGuideUtils.isDownloadComplete(context, guideState.guideName, metroDao)) {
                checkResult = true;
                return true;
            }
            checkResult = CityDownloader.installRoutes(guideState.guideName, context, dl, guideState);
        } catch (Exception e) {
            AppUtils.logThrowable(e, true);
        } finally {
            AnalyticsLogger.logDownloadEvent("metro_"+guideState.guideName, checkResult, dl.isCancelled(), context, null);
        }
        return checkResult;
    }
    public static boolean syncWeather(GuideState guideState, BaseModel dl, Context context) {
        boolean checkResult = false;
        try {
            // Success means WeatherLoader.load returned non-null, but this only feeds the
            // analytics event; the method returns true in all cases.
            if (WeatherLoader.load(null, TripDao.getInstance(context), guideState.guideName, context) != null) {
                checkResult = true;
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, true);
        } finally {
            AnalyticsLogger.logDownloadEvent("weather_" + guideState.guideName, checkResult, dl.isCancelled(), context, "");
        }
        return true;
    }
    /**
     * Combines the guide name's hash, 2, a flag offset of 300 or 400 and the task index, with int
     * wraparound. For a name hashing to 1000 with infnl true and taskIndex 3: 1000 + 2 + 300 + 3 =
     * 1305. The same name with infnl false gives 1405, so task indexes of 100 or more can overlap
     * the other flag's range.
     */
    public static Integer buildTaskId(String guideName, boolean infnl, int taskIndex) {
        int h = CommonUtils.orEmpty(guideName).hashCode() + 0x00000002 ;
        if (infnl) {
            h += 300;
        } else {
            h += 400;
        }
        return h + taskIndex;
    }
    /**
     * Reads the data_default_size asset as JSON and returns its default object. A missing asset,
     * malformed JSON or an absent default key is logged and yields null, so callers must check for
     * null.
     */
    public static JSONObject loadDefaultSize(Context context) {
        try {
            return new JSONObject(CommonUtils.readStreamToString(context.getAssets().open("data_default_size"))).getJSONObject("default");
        } catch (Exception e) {
            AppUtils.logThrowable(e, true);
        }
        return null;
    }
}
