/*
 * Loads the encrypted in-app guide configuration and turns its "Non-Consumables" object into Guide
 * lists and single-guide lookups. loadConfig prefers a decryptable local copy. Otherwise it
 * downloads the store's config file while retries remain, and finally falls back to the config
 * bundled in the assets. Every path derives the AES key by DES-decrypting three string resources
 * and keeps the local copy in its encrypted form. The public methods each call loadConfig with
 * retry 1 and update true.
 */
package com.velbevik.api;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.action.CityDownloader;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Guide;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.sort.NameComparator;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class GuideCatalog {

    /**
     * Reads the bundled asset, decrypts it and copies the still-encrypted text to the local config
     * path so later loadConfig calls find it; the copy is written after decryption succeeds but
     * before the JSON is parsed, and any exception gives null.
     */
    private static JSONObject loadDefaultConfig(Context context) {
        new EmptyHolder();
        try {
            String raw =
                    CommonUtils.readStreamToString(context.getAssets().open("data/mapping_file"));
            String decrypted =
                    CommonUtils.decryptAesHex(CommonUtils.decryptDesHex(
                            context.getString(R.string.PLWEFOJRGINGERA_sk),
                            context.getString(R.string.PLWEFOJRGINGERA_em),
                            context.getString(R.string.PLWEFOJRGINGERA_ss)), raw);

            // store the bundled config as the local copy
            String mappingFile = AppPaths.getInstance(context).getLogCamDir();
            File local = new File(mappingFile);
            local.getParentFile().mkdirs();
            local.createNewFile();
            CommonUtils.writeTextFile(mappingFile, raw);

            return new JSONObject(decrypted)
                    .getJSONObject("Non-Consumables");

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * @param image file name or file path
     * @param graphics full url, "graphics" or a store location
     */
    public static String resolveUrl(String image, String graphics, Context context) {
        // Checks run in order: a value starting with http is taken as a full URL, the word
        // graphics in any case puts image in the update host's graphics folder, and anything else
        // becomes a store path under the lowercased app name; a null graphics throws.
        if (graphics.startsWith("http"))   return graphics;
        if ("graphics".equalsIgnoreCase(graphics)) return "https://update.guideapp.example/graphics/" + image;

        return "https://iosdata.guideapp.example/" + context.getString(R.string.app_name).toLowerCase(Locale.getDefault()) + "/Store/" + image;
    }

    /**
     * Returns the "Non-Consumables" object or whatever loadDefaultConfig returns, possibly null. A
     * blank download recurses with retry plus one, so starting from 1 there are at most three
     * download attempts before retry 4 falls back to the bundled copy. With update false, an
     * online call with no usable local copy goes straight to the bundled copy.
     */
    private static JSONObject loadConfig(int retry, boolean update, String store, Context context) {

        while (true) try {
            // check and load the locally stored config first
            String localPath = AppPaths.getInstance(context).getLogCamDir();
            File local = new File(localPath);
            // A local copy that fails to read or decrypt is only logged; control drops to the
            // download or fallback steps below.
            if (local.exists() && local.isFile()) try {
                String encrypted = CommonUtils.readStreamToString(new FileInputStream(localPath));
                CommonUtils.writeTextFile(localPath, encrypted);
                String key = CommonUtils.decryptDesHex
                        (context.getString(R.string.PLWEFOJRGINGERA_sk),
                                context.getString(R.string.PLWEFOJRGINGERA_em),
                                context.getString(R.string.PLWEFOJRGINGERA_ss));

                return new JSONObject(CommonUtils.decryptAesHex(key, encrypted)).getJSONObject("Non-Consumables");
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }

            // otherwise download the latest version while retries remain
            if (retry <= 3 && AppUtils.isNetworkConnected(context)) {

                if (!update) return loadDefaultConfig(context);

                // Deletes the whole folder holding the local copy before downloading, so a broken
                // copy is not read again on the retry.
                CommonUtils.deleteRecursively(local.getParentFile());
                String url = "https://iosdata.guideapp.example/" + store + "/in_app/" + "inAppConfig" + ".dat";
                String lastGuideJSON = HttpHelper.downloadText(url, context);

                //try again
                if (CommonUtils.isBlank(lastGuideJSON)) {
                    retry++;
                    return loadConfig(retry, update, store, context);
                }

                local.getParentFile().mkdirs();
                local.createNewFile();
                CommonUtils.writeTextFile(localPath, lastGuideJSON);
                String key = CommonUtils.decryptDesHex
                        (context.getString(R.string.PLWEFOJRGINGERA_sk),
                                context.getString(R.string.PLWEFOJRGINGERA_em),
                                context.getString(R.string.PLWEFOJRGINGERA_ss));

                return new JSONObject(CommonUtils.decryptAesHex(key, lastGuideJSON)).getJSONObject("Non-Consumables");
            }

            // fall back to the bundled config
            return loadDefaultConfig(context);
        } catch (Exception e) {
            // Exceptions outside the local-file block land here; retry grows by one and the loop
            // restarts from the local-copy check.
            AppUtils.logThrowable(e, false);
            retry++;
        }
    }

    /**
     * Keeps only the text after the last dot of each key, so a.b.paris becomes paris and a key
     * without a dot stays whole; the list is empty on a null config or an exception.
     */
    public static ArrayList<String> getConfigKeys(String store, Context context) {
        ArrayList<String> keys = new ArrayList<>();

        try {
            JSONObject guidesJSON = loadConfig(1, true, store, context);
            if (guidesJSON != null) for (Iterator<?> iter = guidesJSON.keys(); iter.hasNext(); ) {
                String key = iter.next().toString();
                key = key.substring(key.lastIndexOf(".") + 1);
                keys.add(key);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return keys;
    }

    /**
     * fresh deletes the local config first, forcing loadConfig to download or use the bundled
     * copy. The owned and available header entries are each added only the first time a guide of
     * that kind appears, and hidden guides are kept only when owned. An exception midway returns
     * the guides gathered so far, unsorted.
     */
    public static ArrayList<Guide> loadGuides(boolean fresh, String store, Context context) {
        ArrayList<Guide> guides = new ArrayList<>();
        try {
            if (fresh) {
                new File(AppPaths.getInstance(context).getLogCamDir()).delete();
            }

            JSONObject guidesJSON = loadConfig(1, true, store, context);
            if (guidesJSON != null) {

                Guide categoryTitlePurchased = new Guide();
                categoryTitlePurchased.selected = true;
                categoryTitlePurchased.visible = false;
                categoryTitlePurchased.shortName = context.getString(R.string.Your_Guides);

                Guide categoryTitleAvailable = new Guide();
                categoryTitleAvailable.visible = true;
                categoryTitleAvailable.selected = false;
                categoryTitleAvailable.shortName = context.getString(R.string.Available_Guides);

                ArrayList<String> allGuides = new ArrayList<>();
                for (Iterator<?> iter = guidesJSON.keys(); iter.hasNext(); ) {
                    String key = iter.next().toString();
                    JSONObject guideJSON = guidesJSON.optJSONObject(key);
                    Guide guide = new Guide(key, guideJSON, -1, context);
                    guide.level = GuideQueries.getDownloadStatus(guide.shortName, TripDao.getInstance(context));

                    boolean hidden = guideJSON.optBoolean("hidden");
                    if (guide.free) {
                        guide.free = true;
                        AppPreferences.setCityAreaNameTranslated(guide.getName(), "3", context);
                    }

                    if (guide.owned && !guides.contains(categoryTitlePurchased)) {
                        guides.add(categoryTitlePurchased);
                    }

                    if (!guide.owned && !guides.contains(categoryTitleAvailable)) {
                        guides.add(categoryTitleAvailable);
                    }

                    if (!hidden || guide.owned) guides.add(guide);
                }
            }

            Collections.sort(guides, new NameComparator());

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return guides;
    }

    /**
     * Skips blank keys and keeps only guides CityDownloader reports as available, sorted by
     * NameComparator; returns an empty list on a null config or an error.
     */
    public static ArrayList<Guide> loadAvailableGuides(Context context, String store) {
        ArrayList<Guide> guides = new ArrayList<>();

        try {
            JSONObject guidesJSON = loadConfig(1, true, store, context);

            if (guidesJSON != null) for (Iterator<?> iter = guidesJSON.keys(); iter.hasNext(); ){
                String key = iter.next().toString();
                if (CommonUtils.isBlank(key)) continue;

                JSONObject guideJSON = guidesJSON.optJSONObject(key);
                Guide guide = new Guide(key, guideJSON, 10, context);
                if (CityDownloader.isCityAvailable(context, guide.shortName)) guides.add(guide);
            }

            Collections.sort(guides, new NameComparator());
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return guides;
    }

    /**
     * Matches name against the config keys exactly and builds the Guide with the two-argument
     * constructor; returns null when the key is absent or on error.
     */
    public static Guide findGuide(String name, String store, Context context) {

        try {
            JSONObject allGuides = loadConfig(1, true, store, context);
            if (allGuides != null && allGuides.has(name)) {
                return new Guide(name, allGuides.getJSONObject(name));
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }
}
