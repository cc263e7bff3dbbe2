/*
 * Downloads a guide's index JSON, parses it into a GuideConfig and lets that config import each
 * requested language through this repository. It then records the finished import as an index
 * DownloadEntry. One shared instance, created on the first getInstance call, wraps a
 * CachingDataStore built from that call's Context. prepareDatabase runs on the manager after every
 * import attempt, whether it succeeded or failed. processGraphics deletes cached graphic files
 * that the server marks as updated after their local modification time.
 */
package com.velbevik.dao;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.entity.City;
import com.velbevik.dao.entity.Graphic;
import com.velbevik.dao.entity.Guide;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.guide.sync.DownloadEntry;
import com.velbevik.dao.guide.sync.GuideConfig;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.dao.sqlite.CachingDataStore;
import com.velbevik.download.HttpDownloader;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.LongLogger;

import java.io.File;

public final class DownloadDao extends DataRepository {
    /**
     * Shared instance; once it exists, later getInstance calls ignore their Context argument.
     */
    private static DownloadDao instance;

    private DownloadDao(Context context) {
        manager = new CachingDataStore(context);
    }

    public static DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    /**
     * Left empty because the constructor already assigns the manager.
     */
    @Override
    public final void initManager() {
    }

    /**
     * Returns true only when the index downloads, parses and imports without an exception.
     * fileLocation is the working folder for the downloader and the language sync, and it is
     * removed only on success. An exception skips the deletion, so the folder stays after a
     * failure.
     */
    public final boolean downloadIndex(String[] languages, String guideSku, String fileLocation, boolean isSyncActive, boolean localFilterByActivation, boolean isUsedTimestamp, boolean isOverwriteExpansionFiles, ProgressCallback progressCallback, GuideState guideSyncState, double[] progressShare) throws Exception {
        try {
            String message = ((CachingDataStore) getManager()).getContext().getString(R.string.Update_Content);
            String urlIndex = String.format("https://data.example/export/v2/download_index/%s.json", guideSku);
            new StringBuilder("Donwload index ").append(urlIndex).append("|").append(CommonUtils.joinObjectsWithSpaces((Object[]) languages));
            new EmptyHolder('\0');
            String downloadedJson = HttpDownloader.download(urlIndex, fileLocation, this);
            if (CommonUtils.isBlank(downloadedJson)) {
                LongLogger.logLong("Can't download: " + urlIndex);
                // false is returned when the download is blank; a later failure also ends in
                // false.
                return false;
            }
            new StringBuilder("\n\nParsing Main====>").append(urlIndex).append("|").append(CommonUtils.joinObjectsWithSpaces((Object[]) languages));
            GuideConfig index = new ObjectMapper().readValue(downloadedJson, GuideConfig.class);
            new StringBuilder("\n\nStart importing ====>").append(urlIndex).append("|").append(CommonUtils.joinObjectsWithSpaces((Object[]) languages));
            index.syncLanguageConf(languages, guideSku, fileLocation, this, isSyncActive, localFilterByActivation, isUsedTimestamp, isOverwriteExpansionFiles, progressCallback, guideSyncState, message, progressShare);
            // Progress is reported as 20 for both entries of the array once the language sync
            // returns, using the Update_Content message.
            progressCallback.onProgress(new double[]{20.0d, 20.0d}, message, guideSyncState);
            DownloadEntry mainjson = new DownloadEntry();
            // The index timestamp is stored only when isUpdateNeeded says so; otherwise -1 is
            // saved. The fixed values below (file "index", empty language, city and subject -1)
            // mark this entry as the guide-level index for guideSku.
            mainjson.timestamp = isUpdateNeeded(guideSku, false, isUsedTimestamp) ? index.timestamp : -1L;
            mainjson.language = "";
            mainjson.isMain = false;
            mainjson.cityId = -1;
            mainjson.subject = -1;
            mainjson.file = "index";
            mainjson.sku = guideSku;
            saveIndex(mainjson);
            flushDatabase();
            // Closing and then deleting the working folder must come after saveIndex and
            // flushDatabase, which still use them.
            close();
            CommonUtils.deleteRecursively(new File(fileLocation));
        } catch (Exception e) {
            // Import failures are logged and reported as an unsuccessful import
            AppUtils.logThrowable(e, false);
            return false;
        } finally {
            // Runs after success, after a blank download and after an exception alike, so the
            // database is prepared again on every exit.
            getManager().prepareDatabase();
        }
        return true;
    }

    @Override
    public final void processGraphics(Guide guide) {
        String androidSku;
        try {
            if ((this.manager instanceof CachingDataStore) && (androidSku = AppPaths.getInstance(((CachingDataStore) this.manager).getContext()).getGraphicsDir() + "/") != null) {
                if (guide.cities != null) {
                    for (City city : guide.cities) {
                        deleteStaleFiles(city.graphic, androidSku);
                    }
                }
                deleteStaleFiles(guide.graphics, androidSku);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    // Deletes local graphic files that are older than their last update on the server
    private static void deleteStaleFiles(Graphic[] graphicArray, String androidSku) {
        if (graphicArray == null) {
            return;
        }
        for (Graphic item : graphicArray) {
            if (item != null) {
                File file = new File(androidSku + item.realPath);
                // lastModified is in milliseconds, so it is divided by 1000 to compare with the
                // seconds-based updatedTimestamp. Example: updatedTimestamp 5000 against a file
                // modified at 4,000,000 ms (4000 s) deletes the file. A missing file reports 0, so
                // any positive timestamp leads to a delete call that finds nothing.
                if (item.updatedTimestamp > file.lastModified() / 1000L) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public final boolean isCacheable() {
        return true;
    }
}
