/*
 * Maps a guide's sync configuration from JSON with Jackson and uses it to download each part of
 * the guide and import it into CatalogDao through chained Bolts tasks. syncLanguageConf starts the
 * work: it loads the download index, fetches language_conf and resolves the language list. Its
 * chain then hands off through continuation objects named after syncConfigs, completeSync and
 * syncMain, and syncMain's main-file chain ends in continuations named after updateActiveFlags and
 * syncAll. Every step shares the index map of DownloadEntry records and a two-slot progress array,
 * with slot 0 holding the planned step total and slot 1 the steps done. The static import helpers
 * turn one downloaded string payload into entity imports, and the SQL helpers set the active and
 * hidden flags that belong to the guide's sku.
 */
package com.velbevik.dao.guide.sync;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.ActiveItem;
import com.velbevik.dao.entity.Article;
import com.velbevik.dao.entity.ArticleCategory;
import com.velbevik.dao.entity.Guide;
import com.velbevik.dao.entity.ArticleCategoryTranslation;
import com.velbevik.dao.entity.CityTranslation;
import com.velbevik.dao.entity.Currency;
import com.velbevik.dao.entity.Description;
import com.velbevik.dao.entity.GuideScreenItem;
import com.velbevik.dao.entity.Language;
import com.velbevik.dao.entity.PoiTranslation;
import com.velbevik.dao.entity.SourceType;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.entity.PeriodType;
import com.velbevik.dao.entity.Filters;
import com.velbevik.dao.entity.PoiRelation;
import com.velbevik.dao.entity.PriceCategory;
import com.velbevik.dao.entity.RegionType;
import com.velbevik.dao.entity.SortKey;
import com.velbevik.dao.entity.StationName;
import com.velbevik.dao.entity.StreetName;
import com.velbevik.dao.entity.Subject;
import com.velbevik.dao.entity.Tag;
import com.velbevik.dao.guidesync.GuideSyncTasks;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * With ignoreUnknown, JSON keys that match no field are skipped during deserialization instead of
 * failing it, so the payload may carry extra sections.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class GuideConfig {
    /**
     * Config version stamp; syncLanguageConf passes it to DownloadEntry.isNewer against the stored
     * "index" entry.
     */
    @JsonProperty("timestamp")
    public long timestamp;
    @JsonProperty("main")
    public UrlEntry main;
    @JsonProperty("currency")
    public UrlEntry currency;
    @JsonProperty("poi_relations")
    public UrlEntry poi_relations;
    /**
     * Keyed by city id as a string; syncAll parses each key with Integer.valueOf, and each
     * SubjectsRoot maps category id strings to CityData.
     */
    @JsonProperty("cities")
    public HashMap<String, SubjectsRoot> cities;
    /**
     * Keyed by language code; syncAll looks up one UrlEntry for each requested language and passes
     * null when the code is absent or the map itself is null.
     */
    @JsonProperty("languages")
    public HashMap<String, UrlEntry> languages;
    @JsonProperty("guide_pois")
    public CityData guide_pois;
    @JsonProperty("articles")
    public CityData articles;
    @JsonProperty("preview_pois")
    public UrlEntry preview_pois;
    /**
     * The Java name differs from the JSON key "language_conf"; the annotation alone binds them.
     */
    @JsonProperty("language_conf")
    public CityData languageConf;
    @JsonProperty("subject_conf")
    public CityData subject_conf;
    @JsonProperty("screen_item_conf")
    public CityData screen_item_conf;
    @JsonProperty("tag_conf")
    public CityData tag_conf;
    @JsonProperty("article_category_conf")
    public CityData articleCategoryConf;
    @JsonProperty("period_type_conf")
    public CityData period_type_conf;
    @JsonProperty("source_conf")
    public CityData source_conf;
    @JsonProperty("price_category_conf")
    public CityData price_category_conf;
    /**
     * An array, unlike the other conf sections: syncConfigs enqueues one catalog request per
     * element, and a null array enqueues nothing.
     */
    @JsonProperty("sort_key_conf")
    public CityData[] sort_key_conf;

    /**
     * Jackson creates the object through this no-argument constructor and then fills the public
     * fields.
     */
    public GuideConfig() {
    }

    /**
     * Entry point of a guide sync. It loads the index of DownloadEntry records for the sku and,
     * unless the check below marks the guide up to date, starts the language_conf download and
     * import. It then takes the resolved language list through the config, completion and
     * main-file stages. progressIndicator must be non-null whenever both callback and state are
     * given, because later stages index it without a null check.
     */
    public final void syncLanguageConf(String[] languages, String guideSku, String guideKey, CatalogDao catalogDao, boolean preview, boolean forcePreview, boolean skipMediaUpdate, boolean ignoreTimestamp, ProgressCallback callback, GuideState state, String baseName, double[] progressIndicator) throws Exception {
        HashMap<String, DownloadEntry> entries = catalogDao.loadIndex(guideSku);
        // When ignoreTimestamp is true, upToDate is false and the sync below runs; otherwise the
        // outcome depends on isUpdateNeeded and on how this.timestamp compares with the stored
        // index entry.
        boolean upToDate = !ignoreTimestamp && catalogDao.isUpdateNeeded(guideSku, false, skipMediaUpdate) && !DownloadEntry.isNewer(entries, this.timestamp, -1, "index", "", -1, -1, false, guideSku);
        if (!upToDate) {
            CityData languageConf = this.languageConf;
            // A null languageConf still goes through the chain, with -1 in place of its id. A
            // failure in the import step is passed on by the error-propagating continuation
            // instead of being dropped.
            Task mainPage = GuideSyncTasks.fetchMainUrl(languageConf, guideKey, entries, languageConf != null ? languageConf.id : -1, "language_conf", false, "", catalogDao)
                    .onSuccessTask(new ImportLanguageConfContinuation(catalogDao))
                    .continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao));
            // The main-entry sequence for language_conf is attached after the import, so it sees
            // the import task's outcome.
            mainPage.continueWithTask(GuideSyncTasks.createMainEntrySequence(languageConf, languageConf != null ? languageConf.id : -1, "language_conf", -1, -1, false, "", catalogDao, entries));
            // The language list is handed on through this completion source. Because setResult
            // runs synchronously, the chain attached to its task runs on an already completed
            // task, which Bolts allows.
            TaskCompletionSource storeTask = new TaskCompletionSource<>();

            try {
                // The String[] set here is what syncConfigs later reads back through
                // task.getResult().
                storeTask.setResult(catalogDao.resolveNames(languages, guideSku));

                storeTask.getTask()
                        .onSuccessTask(new SyncConfigsContinuation(this, entries, guideKey, catalogDao, callback, state, baseName, progressIndicator))
                        .continueWith(new CompleteSyncContinuation(catalogDao, guideSku))
                        .continueWith(new SyncMainContinuation(this, callback, entries, guideSku, guideKey, catalogDao, preview, false, skipMediaUpdate, forcePreview, false, false, state, baseName, progressIndicator));
            } catch (Exception e) {
                // A failure in resolveNames lands here before any result is set, so the task ends
                // faulted and no follow-up chain has been attached to it.
                storeTask.setError(e);
            }

        }
    }

    /**
     * Imports a city-area RegionType and ignores any failure, then passes the downloaded payload
     * to hasRecord for Guide. Exceptions from that second call reach the caller. On success it
     * returns null, so a chain that uses it carries a null result onward.
     */
    static Task storeResult(CatalogDao dao, Task task) throws Exception {
        try {
            dao.importItem(RegionType.createCityArea(), -1);
        } catch (Exception e) {
        }

        try {
            dao.hasRecord((String) task.getResult(), Guide.class);
            return null;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Queues every per-guide download after the config stages. These cover per-city category POIs
     * and popularities, guide_pois, preview_pois, language files, currency, articles, POI
     * relations and the street and station name files. Each queued chain downloads, imports
     * through its continuation, and then runs the entry sequence that records the result in the
     * entries index. Progress slot 1 goes up by one after each stage. The method returns null.
     */
    final Task syncAll(HashMap<String, DownloadEntry> entries, String[] languages, String guideSku, String guideKey, CatalogDao catalogDao, boolean update, boolean updateAll, boolean skipMainUpdate, boolean skipPhotos, boolean postAnalytics, ProgressCallback callback, GuideState state, String baseName, double[] progressIndicator) throws Exception {
        if (callback != null && state != null) {
            callback.onProgress(progressIndicator, baseName, state);
        }

        // The city block runs unless skipPhotos and postAnalytics are both true; for example
        // skipPhotos=true with postAnalytics=false still runs it.
        if (this.cities != null && (!skipPhotos || !postAnalytics)) {
            ArrayList<Integer> categoryIds = catalogDao.getOwnedIds(guideSku, skipMainUpdate);
            if (progressIndicator != null) {
                // Adds one planned step per city and owned id pair: 3 cities with 4 owned ids add
                // 12 to slot 0, matching the per-category increment on slot 1 below.
                progressIndicator[0] += (double) (this.cities.entrySet().size() * categoryIds.size());
            }

            for (Map.Entry<String, SubjectsRoot> cityEntry : this.cities.entrySet()) {
                if (callback != null && !callback.isCancelled()) {
                    return null;
                }

                SubjectsRoot city = cityEntry.getValue();
                String cityId = cityEntry.getKey();
                if (categoryIds != null && !categoryIds.isEmpty()) {
                    // A city key that is not a decimal integer makes Integer.valueOf throw
                    // NumberFormatException, which leaves syncAll through its throws clause; the
                    // parse happens only when there are owned ids.
                    Integer cityIdInt = Integer.valueOf(cityId);
                    // One holder per city is shared by the language, main-stream and popularity
                    // continuations of all that city's categories.
                    EmptyHolder holder = new EmptyHolder();

                    for (Integer categoryId : categoryIds) {
                        if (categoryId != null) {
                            if (callback != null && !callback.isCancelled()) {
                                break;
                            }

                            if (callback != null && state != null) {
                                progressIndicator[1] += 1.0D;
                                callback.onProgress(progressIndicator, baseName, state);
                            }

                            // A category id with no subject for this city gives null; every use
                            // below then falls back to a null URL and -1 as the id.
                            CityData subject = city.subjects.get(categoryId.toString());

                            for (String language : languages) {
                                if (callback != null && !callback.isCancelled()) {
                                    break;
                                }

                                UrlEntry entry = subject != null ? subject.getUrlForLanguage(language) : null;
                                // One download per language under the "cities" file name, marked
                                // non-main and carrying the language, city and category so each
                                // gets its own index entry.
                                GuideSyncTasks.startDownloadTask(entry, guideKey, entries, subject != null ? subject.id : -1, "cities", language, cityIdInt, categoryId, false, guideSku, catalogDao)
                                        .onSuccessTask(new ImportCategoryPoisContinuation(holder, cityId, cityIdInt, categoryId, language, catalogDao))
                                        .continueWithTask(GuideSyncTasks.createEntrySequence(entry, subject != null ? subject.id : -1, "cities", language, cityIdInt, categoryId, false, guideSku, catalogDao, entries));
                            }

                            if (callback != null && !callback.isCancelled()) {
                                break;
                            }

                            // Index key for the category's main stream: null language and isMain
                            // true, which keeps it apart from the per-language entries above.
                            DownloadEntry streamDownloadEntry = DownloadEntry.create(subject != null ? subject.id : -1, "cities", null, cityIdInt, categoryId, true, guideSku);
                            // The stored POI data for this city and category is deleted only when
                            // the index already records this stream but the subject no longer has
                            // a valid main URL. A failed delete is ignored so the downloads below
                            // still run.
                            if (entries.containsKey(streamDownloadEntry.key()) && (subject == null || subject.urlMain == null || !subject.urlMain.isValid())) {
                                try {
                                    Filters.deletePoiData(!CommonUtils.isBlank(cityId) ? cityIdInt : -1, categoryId, catalogDao);
                                } catch (Exception ignored) {
                                }
                            }

                            // The main download is keyed by the entry built above, and its import
                            // continuation also receives the callback.
                            GuideSyncTasks.createEntrySequence_Task(subject != null ? subject.urlMain : null, guideKey, entries, streamDownloadEntry, catalogDao)
                                    .onSuccessTask(new ImportPoiDataContinuation(holder, cityId, cityIdInt, categoryId, catalogDao, callback))
                                    .continueWithTask(GuideSyncTasks.createMainEntrySequence(subject, subject != null ? subject.id : -1, "cities", cityIdInt, categoryId, true, guideSku, catalogDao, entries));
                            // Popularities use their own "poi_popularities" file name with isMain
                            // true and share the city's holder.
                            GuideSyncTasks.startDownloadTask(subject != null ? subject.poiPopularities : null, guideKey, entries, subject != null ? subject.id : -1, "poi_popularities", null, cityIdInt, categoryId, true, guideSku, catalogDao)
                                    .onSuccessTask(new UpdatePopularitiesContinuation(holder, catalogDao))
                                    .continueWithTask(GuideSyncTasks.createEntrySequence(subject != null ? subject.poiPopularities : null, subject != null ? subject.id : -1, "poi_popularities", null, cityIdInt, categoryId, true, guideSku, catalogDao, entries));
                        }
                    }
                }
            }
        }

        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        // Both continuations are created once here and shared by every guide_pois sku that
        // enqueueCatalogRequest handles.
        ImportGuidePoisContinuation importGuidePoisContinuation = new ImportGuidePoisContinuation(catalogDao);
        ImportPoisContinuation importPoisContinuation = new ImportPoisContinuation(catalogDao);
        GuideSyncTasks.enqueueCatalogRequest(entries, this.guide_pois, "guide_pois", "", languages, importGuidePoisContinuation, importPoisContinuation, guideKey, catalogDao);
        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        // With update set, preview_pois.timestamp is cleared on this shared config object before
        // the download chain starts, so any later reader of the field sees null.
        if (update) {
            if (this.preview_pois != null) {
                this.preview_pois.timestamp = null;
            }

            GuideSyncTasks.startDownloadTask(this.preview_pois, guideKey, entries, -1, "preview_pois", null, -1, -1, false, guideSku, catalogDao).onSuccessTask(new ImportPreviewPoisContinuation(guideSku, catalogDao, update)).continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao)).continueWithTask(GuideSyncTasks.createEntrySequence(this.preview_pois, -1, "preview_pois", null, -1, -1, false, guideSku, catalogDao, entries));
        } else {
            // Without update, nothing is downloaded: an index row for preview_pois is saved with
            // the current Unix time, an empty language, -1 city and subject and isMain false. Any
            // failure is dropped.
            try {
                DownloadEntry entry = new DownloadEntry();
                entry.timestamp = CommonUtils.nowUnixSeconds();
                entry.language = "";
                entry.isMain = false;
                entry.cityId = -1;
                entry.subject = -1;
                entry.file = "preview_pois";
                entry.sku = guideSku;
                catalogDao.saveIndex(entry);
                catalogDao.reset();
            } catch (Exception e) {
            }
        }

        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        // One download per requested language, each marked isMain true in its index entry.
        for (String lang : languages) {
            if (callback != null && !callback.isCancelled()) {
                return null;
            }

            UrlEntry languageUrl = this.languages != null ? this.languages.get(lang) : null;
            GuideSyncTasks.startDownloadTask(languageUrl, guideKey, entries, -1, "languages", lang, -1, -1, true, guideSku, catalogDao).onSuccessTask(new ImportLanguageContinuation(catalogDao, callback)).continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao)).continueWithTask(GuideSyncTasks.createEntrySequence(languageUrl, -1, "languages", lang, -1, -1, true, guideSku, catalogDao, entries));
        }

        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        // This stage and the two after it run when no callback is given or the callback reports it
        // is not cancelled.
        if (callback == null || !callback.isCancelled()) {
            GuideSyncTasks.startDownloadTask(this.currency, guideKey, entries, -1, "currency", null, -1, -1, false, guideSku, catalogDao).onSuccessTask(new ImportCurrencyContinuation(catalogDao)).continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao)).continueWithTask(GuideSyncTasks.createEntrySequence(this.currency, -1, "currency", null, -1, -1, false, guideSku, catalogDao, entries));
        }

        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        if (callback == null || !callback.isCancelled()) {
            ImportArticleTextsContinuation importArticleTextsContinuation = new ImportArticleTextsContinuation(catalogDao);
            ImportArticlesContinuation importArticlesContinuation = new ImportArticlesContinuation(guideSku, catalogDao);
            // Unlike guide_pois, the articles request carries the guide sku, and the articles
            // continuation is built with it as well.
            GuideSyncTasks.enqueueCatalogRequest(entries, this.articles, "articles", guideSku, languages, importArticleTextsContinuation, importArticlesContinuation, guideKey, catalogDao);
        }

        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        if (callback == null || !callback.isCancelled()) {
            GuideSyncTasks.startDownloadTask(this.poi_relations, guideKey, entries, -1, "poi_relations", null, -1, -1, false, guideSku, catalogDao).onSuccessTask(new ImportPoiRelationsContinuation(catalogDao)).continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao)).continueWithTask(GuideSyncTasks.createEntrySequence(this.poi_relations, -1, "poi_relations", null, -1, -1, false, guideSku, catalogDao, entries));
        }

        if (callback != null && !callback.isCancelled()) {
            return null;
        }

        try {
            // Any exception from here to the end, including one from listFiles, is swallowed and
            // the method still returns null.
            String[] fileNames = catalogDao.listFiles(guideSku, updateAll);
            if (callback != null && !callback.isCancelled()) {
                return null;
            }

            if (callback != null && state != null) {
                // the callback gets the count from before this step, the shared counter still advances
                double[] progressSnapshot = new double[2];
                progressSnapshot[0] = progressIndicator[0];
                double done = progressIndicator[1];
                progressIndicator[1] = done + 1.0D;
                progressSnapshot[1] = done;
                callback.onProgress(progressSnapshot, baseName, state);
            }

            // A fresh UrlEntry is built here rather than taken from the config; its import
            // continuation stamps this object's timestamp after a non-blank payload is imported.
            UrlEntry streetNames = new UrlEntry();
            // A URL is set only when at least two names are listed and skipMainUpdate is false.
            // For example, a one-name listing leaves both the street and station URLs null.
            streetNames.url = fileNames != null && fileNames.length > 1 && !skipMainUpdate ? fileNames[0] : null;
            GuideSyncTasks.startDownloadTask(streetNames, guideKey, entries, -1, "street_names", null, -1, -1, false, guideSku, catalogDao).onSuccessTask(new ImportStreetNamesContinuation(guideSku, catalogDao, streetNames)).continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao)).continueWithTask(GuideSyncTasks.createEntrySequence(streetNames, -1, "street_names", null, -1, -1, false, guideSku, catalogDao, entries));
            if (callback != null && !callback.isCancelled()) {
                return null;
            }

            if (callback != null && state != null) {
                double[] progressSnapshot = new double[2];
                progressSnapshot[0] = progressIndicator[0];
                double done = progressIndicator[1];
                progressIndicator[1] = done + 1.0D;
                progressSnapshot[1] = done;
                callback.onProgress(progressSnapshot, baseName, state);
            }

            UrlEntry stationNames = new UrlEntry();
            // Station names take the second listed name under the same length and skipMainUpdate
            // rule as street names.
            stationNames.url = fileNames != null && fileNames.length > 1 && !skipMainUpdate ? fileNames[1] : null;
            GuideSyncTasks.startDownloadTask(stationNames, guideKey, entries, -1, "station_names", null, -1, -1, false, guideSku, catalogDao).onSuccessTask(new ImportStationNamesContinuation(guideSku, catalogDao, stationNames)).continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao)).continueWithTask(GuideSyncTasks.createEntrySequence(stationNames, -1, "station_names", null, -1, -1, false, guideSku, catalogDao, entries));
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Sets zisactive to 1 on every subject not already active, but only when zvoyage has no row
     * with zismain=1. In that case the subquery yields NULL, ifnull turns it into -1, and the
     * condition holds. The statement goes to catalog.hasIndex, and any exception is ignored.
     */
    public static void deactivateSubjects(CatalogDao catalog) {
        try {
            String SQL_ACTIVATE_SUBJECTS_WITHOUT_MAIN_VOYAGE = " update zsubject set zisactive=1 where zisactive!=1  and ifnull( ( select zvoyage.zidmtrip FROM zvoyage WHERE zvoyage.zismain=1 LIMIT 1),-1)==-1 ";
            catalog.hasIndex(SQL_ACTIVATE_SUBJECTS_WITHOUT_MAIN_VOYAGE);
        } catch (Exception e) {
        }

    }

    /**
     * Sets subject and ancillary activity for the guide in one of three ways, then shows or hides
     * the guide's POIs by category. The first branch needs active true and set false; the second
     * needs set true; the third handles the rest and activates every subject. One try block covers
     * every statement, so a failure skips all statements after it, POI visibility included. The
     * method returns null.
     */
    static Task updateActiveFlags(CatalogDao target, boolean active, boolean set, String guideSku) throws Exception {
        try {
            if (active && !set) {
                // Matches only the subjects listed in this guide's subject conf, and only when a
                // main voyage with a positive id exists. The sku is escaped with sqlLiteral before
                // it is embedded.
                String SQL_UPDATE_SUBJECT_ISACTIVE_TO_0 = "update zsubject set zisactive=0  where  zisactive=1  and zsubject.zidmtrip in ( select distinct ZSUBJECTCONFITEM.zsubject from zguide  left join ZSUBJECTCONFITEM on ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF  left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject  where ZGUIDE.zsku='" + sqlLiteral(guideSku) + "' ) and ifnull( ( select zvoyage.zidmtrip FROM zvoyage WHERE zvoyage.zismain=1 LIMIT 1),-1)>0 ";
                // Runs first: when no main voyage exists every subject is turned on, and the
                // guide-specific deactivation above then leaves them as they are.
                deactivateSubjects(target);
                target.hasIndex(SQL_UPDATE_SUBJECT_ISACTIVE_TO_0);
                // Turns every ancillary off so that only those listed for the main voyage are
                // turned back on below.
                String SQL_SET_ANCILLARY_ACTIVE = "update zAncillary set zisactive=0 where zisactive=1 ";
                target.hasIndex(SQL_SET_ANCILLARY_ACTIVE);
                target.reset();
                // Re-activates ancillaries recorded as active items of the main voyage with type
                // ActiveItem.ancillaryKey.
                String SQL_FIND_THE_ACTIVE_ANCILLARY_IDS = " update ZANCILLARY set ZISACTIVE=1 WHERE ZIDMTRIP IN ( select ZACTIVEITEM.ZIDMTRIP FROM ZACTIVEITEM WHERE ZVOYAGEID IN ( select zvoyage.zidmtrip FROM zvoyage WHERE zvoyage.zismain=1 LIMIT 1) AND ZISACTIVE=1 AND ZACTIVEITEMTYPE='" + ActiveItem.ancillaryKey + "' )";
                target.hasIndex(SQL_FIND_THE_ACTIVE_ANCILLARY_IDS);
                // Does the same for subjects, using ActiveItem.subjectKey.
                String SQL_FIND_THE_ACTIVE_SUBJECT_IDS = " update ZSUBJECT set ZISACTIVE=1 WHERE ZIDMTRIP IN ( select ZACTIVEITEM.ZIDMTRIP FROM ZACTIVEITEM WHERE ZVOYAGEID IN ( select zvoyage.zidmtrip FROM zvoyage WHERE zvoyage.zismain=1 LIMIT 1) AND ZISACTIVE=1 AND ZACTIVEITEMTYPE='" + ActiveItem.subjectKey + "')";
                target.hasIndex(SQL_FIND_THE_ACTIVE_SUBJECT_IDS);
                target.reset();
                // Must follow the ancillary re-activation: it turns off the guide's subjects whose
                // linked ancillary id is above 0 but not active. Run earlier, it would turn off
                // every subject linked to an ancillary.
                String disableLowPriority = "update ZSUBJECT set ZISACTIVE=0 WHERE ZISACTIVE=1 and ZANCILLARY>0  AND ZANCILLARY NOT IN ( SELECT ZIDMTRIP FROM ZANCILLARY where ZISACTIVE=1) and zsubject.zidmtrip in  ( select distinct ZSUBJECTCONFITEM.zsubject from zguide  left join ZSUBJECTCONFITEM on ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF  left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject  where ZGUIDE.zsku='" + sqlLiteral(guideSku) + "' )";
                target.hasIndex(disableLowPriority);
                target.reset();
                // Copies the affiliate id and sub id from the main voyage's active item onto each
                // ancillary. Ancillaries with no matching item get NULL, because a correlated
                // subquery with no rows yields NULL.
                String SQL_UPDATE_ANCILLARY_PARTNER_SQL = "update zancillary set ZAFFILIATE_ID=(select ZAFFILIATEID from zactiveitem where zvoyageid=( select zvoyage.zidmtrip from zvoyage where zvoyage.zismain=1 limit 1) and zactiveitemtype='" + ActiveItem.ancillaryKey + "' and zancillary.zidmtrip=zactiveitem.zidmtrip ), ZAFFILIATE_SUB_ID=(select ZAFFILIATESUBID from zactiveitem where zvoyageid=( select zvoyage.zidmtrip from zvoyage where zvoyage.zismain=1 limit 1) and zactiveitemtype='" + ActiveItem.ancillaryKey + "' and zancillary.zidmtrip=zactiveitem.zidmtrip  )";
                target.hasIndex(SQL_UPDATE_ANCILLARY_PARTNER_SQL);
            } else if (set) {
                String SQL_UPDATE_SUBJECT_ISACTIVE_TO_1 = "update zsubject set zisactive=1 where  ZISACTIVE!=1  and zsubject.zidmtrip in ( select distinct ZSUBJECTCONFITEM.zsubject from zguide  left join ZSUBJECTCONFITEM on ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF  left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject where ZGUIDE.zsku='" + sqlLiteral(guideSku) + "' )";
                target.hasIndex(SQL_UPDATE_SUBJECT_ISACTIVE_TO_1);
            } else {
                String UPDATE_SUBJECT_ISACTIVE_TO_1 = "update zsubject set zisactive=1 where zisactive!=1 ";
                target.hasIndex(UPDATE_SUBJECT_ISACTIVE_TO_1);
            }

            // Unhides active POIs with a positive id in this guide's cities when their category is
            // in the guide's subject conf category items.
            String SQL_UNHIDE_POIS = "update zpoi set zhidden=0 where  zpoi.zidmtrip>0  and zpoi.z_pk in ( SELECT zpoi.z_pk       FROM ZGUIDE            LEFT JOIN            ZCITY CITY ON CITY.zguide = zguide.zidmtrip            LEFT JOIN            ZPOI ON ZPOI.ZCITY = CITY.zidmtrip      WHERE ZGUIDE.zsku ='" + sqlLiteral(guideSku) + "'  AND zpoi.zidmtrip > 0     AND         ZPOI.ZISACTIVE = 1 AND             zpoi.ZHIDDEN  = 1 AND             zpoi.zcategory   IN (                SELECT zsubjectconfcategoryitem.ZCATEGORY                  FROM ZGUIDE                       LEFT JOIN                       zsubjectconfcategoryitem ON zsubjectconfcategoryitem.zsubjectconf = zguide.zsubjectconf                 WHERE ZGUIDE.zsku ='" + sqlLiteral(guideSku) + "'            ) )";
            target.hasIndex(SQL_UNHIDE_POIS);
            // The reverse rule: active POIs with a positive id that are not hidden, where NULL
            // counts as not hidden, become hidden when their category is outside that list.
            String SQL_HIDE_POIS = "update zpoi set zhidden=1 where  zpoi.zidmtrip>0  and zpoi.z_pk in ( SELECT zpoi.z_pk  FROM ZGUIDE LEFT JOIN ZCITY CITY ON CITY.zguide = zguide.zidmtrip LEFT JOIN ZPOI ON ZPOI.ZCITY = CITY.zidmtrip WHERE  ZGUIDE.zsku='" + sqlLiteral(guideSku) + "'  and zpoi.zidmtrip>0  AND ZPOI.ZISACTIVE = 1  AND ifnull(zpoi.ZHIDDEN, 0) != 1  and zpoi.zcategory not in  ( SELECT zsubjectconfcategoryitem.ZCATEGORY  FROM ZGUIDE  left join zsubjectconfcategoryitem on zsubjectconfcategoryitem.zsubjectconf=zguide.zsubjectconf  WHERE  ZGUIDE.zsku='" + sqlLiteral(guideSku) + "' ))";
            target.hasIndex(SQL_HIDE_POIS);
            target.reset();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Imports the whole language_conf payload through Language.importFromJson. Any throwable,
     * checked or not, is rethrown unchanged, so the task running this step ends faulted.
     */
    static Task importLanguageConf(CatalogDao catalogDao, Task task) {
        try {
            Language.importFromJson((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Queues the catalog config downloads in a fixed order: price categories, screen items, tags,
     * sort keys, sources, period types, article categories and subjects. Progress slot 1 goes up
     * by one between stages. It returns the incoming task, whose result is the String[] of
     * languages, so the next continuation still reaches that list.
     */
    static Task syncConfigs(GuideConfig config, HashMap<String, DownloadEntry> entries, String guideKey, CatalogDao catalogDao, ProgressCallback callback, GuideState state, String baseName, double[] progressIndicator, Task task) {
        String[] languages = (String[]) task.getResult();
        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        // Both the conf importer and the item importer are passed to enqueueCatalogRequest,
        // together with the language list and an empty sku.
        GuideSyncTasks.enqueueCatalogRequest(entries, config.price_category_conf, "price_category_conf", "", languages, new ImportPriceCategoryConfContinuation(catalogDao), new ImportPriceCategoriesContinuation(catalogDao), guideKey, catalogDao);
        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        CityData screenItemConf = config.screen_item_conf;
        // Screen items use a single main URL and one import step instead of a per-language catalog
        // request.
        Task screenItemTask = GuideSyncTasks.fetchMainUrl(screenItemConf, guideKey, entries, screenItemConf != null ? screenItemConf.id : -1, "screen_item_conf", false, "", catalogDao)
                .onSuccessTask(new ImportScreenItemsContinuation(catalogDao)).continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao));
        CityData currentScreenItemConf = config.screen_item_conf;
        screenItemTask.continueWithTask(GuideSyncTasks.createMainEntrySequence(currentScreenItemConf, currentScreenItemConf != null ? currentScreenItemConf.id : -1, "screen_item_conf", -1, -1, false, "", catalogDao, entries));
        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        GuideSyncTasks.enqueueCatalogRequest(entries, config.tag_conf, "tag_conf", "", languages, new ImportTagConfContinuation(catalogDao), new ImportTagsContinuation(catalogDao), guideKey, catalogDao);
        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        // The null check sits in the loop condition, so a null array skips the loop. Each element
        // gets fresh continuation objects.
        for (int index = 0; config.sort_key_conf != null && index < config.sort_key_conf.length; index++) {
            GuideSyncTasks.enqueueCatalogRequest(entries, config.sort_key_conf[index], "sort_key_conf", "", languages, new ImportSortKeyConfContinuation(catalogDao), new ImportSortKeysContinuation(catalogDao), guideKey, catalogDao);
        }

        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        CityData sourceConf = config.source_conf;
        // Unlike screen_item_conf, the source_conf fetch and its entry sequence pass true for the
        // boolean flag.
        Task sourceTask = GuideSyncTasks.fetchMainUrl(sourceConf, guideKey, entries, sourceConf != null ? sourceConf.id : -1, "source_conf", true, "", catalogDao)
                .onSuccessTask(new ImportSourcesContinuation(catalogDao)).continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao));
        CityData currentSourceConf = config.source_conf;
        sourceTask.continueWithTask(GuideSyncTasks.createMainEntrySequence(currentSourceConf, currentSourceConf != null ? currentSourceConf.id : -1, "source_conf", -1, -1, true, "", catalogDao, entries));
        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        GuideSyncTasks.enqueueCatalogRequest(entries, config.period_type_conf, "period_type_conf", "", languages, new ImportPeriodTypeConfContinuation(catalogDao), new ImportPeriodTypesContinuation(catalogDao), guideKey, catalogDao);
        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        GuideSyncTasks.enqueueCatalogRequest(entries, config.articleCategoryConf, "article_category_conf", "", languages, new ImportArticleCategoryConfContinuation(catalogDao), new ImportArticleCategoriesContinuation(catalogDao), guideKey, catalogDao);
        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        GuideSyncTasks.enqueueCatalogRequest(entries, config.subject_conf, "subject_conf", "", languages, new ImportSubjectConfContinuation(catalogDao), new ImportSubjectsContinuation(catalogDao), guideKey, catalogDao);
        return task;
    }

    /**
     * Calls findFlag for the sku, ignores its result and returns the incoming task unchanged as
     * the next step's value.
     */
    static Task completeSync(CatalogDao catalogDao, String guideSku, Task task) {
        catalogDao.findFlag(guideSku);
        return task;
    }

    /**
     * Downloads the guide's main file and queues the rest of the sync behind it. The payload goes
     * through the store step, then the default-language update, then the entry sequence. Each of
     * the first two is followed by an error-propagating continuation. The two final steps use
     * onSuccessTask, so the active-flag update and syncAll are skipped when an earlier step
     * faults.
     */
    static Object syncMain(GuideConfig config, ProgressCallback callback, HashMap<String, DownloadEntry> entries, String guideSku, String guideKey, CatalogDao catalogDao, boolean preview, boolean updateAll, boolean skipMediaUpdate, boolean forcePreview, boolean skipPhotos, boolean postAnalytics, GuideState state, String baseName, double[] progressIndicator, Task task) {
        if (callback != null && !callback.isCancelled()) {
            return null;
        }

        // the previous step hands over the task that carries the language list
        String[] languages = (String[]) ((Task) task.getResult()).getResult();
        if (callback != null && state != null) {
            progressIndicator[1] += 1.0D;
            callback.onProgress(progressIndicator, baseName, state);
        }

        GuideSyncTasks.startDownloadTask(config.main, guideKey, entries, -1, "main", null, -1, -1, false, guideSku, catalogDao)
                .onSuccessTask(new StoreResultContinuation(catalogDao))
                .continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao))
                .continueWithTask(new SetDefaultLanguageContinuation(catalogDao, guideSku))
                .continueWithTask(GuideSyncTasks.makeErrorPropagating(catalogDao))
                .continueWithTask(GuideSyncTasks.createEntrySequence(config.main, -1, "main", null, -1, -1, false, guideSku, catalogDao, entries))
                .onSuccessTask(new UpdateActiveFlagsContinuation(catalogDao, forcePreview, skipMediaUpdate, guideSku))
                .onSuccessTask(new SyncAllContinuation(config, entries, languages, guideSku, guideKey, catalogDao, preview, updateAll, skipMediaUpdate, skipPhotos, postAnalytics, callback, state, baseName, progressIndicator));
        return null;
    }

    /**
     * A blank or null payload is skipped; otherwise it is parsed as one JSON object whose price
     * category labels are queued. Malformed JSON throws JSONException, which is rethrown
     * unchanged.
     */
    static Task importPriceCategoryConf(CatalogDao catalogDao, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                PriceCategory.queuePriceCategoryLabels(new JSONObject(result), catalogDao);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * No blank check here: the raw payload, possibly null, goes straight to
     * processPriceCategories.
     */
    static Task importPriceCategories(CatalogDao catalogDao, Task task) {
        try {
            PriceCategory.processPriceCategories((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Passes the raw payload to GuideScreenItem.importScreenItems; any failure is rethrown so the
     * chain's error step sees it.
     */
    static Task importScreenItems(CatalogDao catalogDao, Task task) {
        try {
            GuideScreenItem.importScreenItems((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Tag translations go through PoiTranslation.importTranslations with the type name "Tag".
     */
    static Task importTagConf(CatalogDao catalogDao, Task task) {
        try {
            PoiTranslation.importTranslations((String) task.getResult(), "Tag", catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Imports the tag items themselves from the raw payload.
     */
    static Task importTags(CatalogDao catalogDao, Task task) {
        try {
            Tag.importTags((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sort key translations use the importTranslationsQuietly variant with the type name
     * "SortKey".
     */
    static Task importSortKeyConf(CatalogDao catalogDao, Task task) {
        try {
            PoiTranslation.importTranslationsQuietly((String) task.getResult(), "SortKey", catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Hands the sort key payload to SortKey.loadSortKeys without a blank check.
     */
    static Task importSortKeys(CatalogDao catalogDao, Task task) {
        try {
            SortKey.loadSortKeys((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Source types are imported from the raw payload fetched in syncConfigs.
     */
    static Task importSources(CatalogDao catalogDao, Task task) {
        try {
            SourceType.importSources((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Period type translations use the importTranslationsChecked variant with the type name
     * "PeriodType".
     */
    static Task importPeriodTypeConf(CatalogDao catalogDao, Task task) {
        try {
            PoiTranslation.importTranslationsChecked((String) task.getResult(), "PeriodType", catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Saves period types from the raw payload; failures are rethrown unchanged.
     */
    static Task importPeriodTypes(CatalogDao catalogDao, Task task) {
        try {
            PeriodType.saveFromJson((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Skips a blank payload; otherwise article category translations are saved from the parsed
     * JSON object.
     */
    static Task importArticleCategoryConf(CatalogDao catalogDao, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                ArticleCategoryTranslation.saveTranslations(new JSONObject(result), catalogDao);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Saves article categories from the raw payload without a blank check.
     */
    static Task importArticleCategories(CatalogDao catalogDao, Task task) {
        try {
            ArticleCategory.saveArticleCategories((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Skips a blank payload; otherwise subject details are imported from the parsed JSON object.
     */
    static Task importSubjectConf(CatalogDao catalogDao, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                Subject.importSubjectDetails(new JSONObject(result), catalogDao);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Imports subjects from the raw payload.
     */
    static Task importSubjects(CatalogDao catalogDao, Task task) {
        try {
            Subject.importSubjects((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The sku is escaped with sqlLiteral. Both subqueries use LIMIT 1 without ORDER BY, so the
     * fallback row is whichever one the database returns first. Example: with items 7 and 9 and
     * neither marked default, the first returned, say 7, gets zdefaultlanguage=1. If 9 is already
     * marked, the first subquery is not null and nothing changes.
     */
    static Task setDefaultLanguage(CatalogDao catalogDao, String guideSku) {
        try {
            // falls back to the guide's first configured language when none is marked as default
            catalogDao.hasIndex("update ZLANGUAGECONFITEM set zdefaultlanguage=1 where  ( select ZLANGUAGECONFITEM.zidmtrip from zguide  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=zguide.ZLANGUAGECONF  where zguide.zsku='"
                    + sqlLiteral(guideSku)
                    + "' and  ZLANGUAGECONFITEM.zdefaultlanguage=1  limit 1 ) is null  and zidmtrip=( select ZLANGUAGECONFITEM.zidmtrip from zguide  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=zguide.ZLANGUAGECONF  where zguide.zsku='"
                    + sqlLiteral(guideSku) + "'  limit 1)");
            // Returns null, so the next step in syncMain's chain receives a null result.
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static Task importGuidePois(CatalogDao catalogDao, Task task) {
        try {
            // Only the Poi array of the payload is imported. A missing key gives null to
            // importPoiChildren.
            if (!CommonUtils.isBlank((String) task.getResult())) {
                Filters.importPoiChildren(new JSONObject((String) task.getResult()).optJSONArray("Poi"), catalogDao, null);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Despite the names, this method calls Filters.importGuidePois, while importGuidePois above
     * calls importPoiChildren. A blank payload is skipped.
     */
    static Task importPois(CatalogDao catalogDao, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                Filters.importGuidePois(result, catalogDao);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Has no blank check and no catch: the raw payload and the preview flag go straight to
     * Filters.importPreviewPois, and any exception it throws propagates as is.
     */
    static Task importPreviewPois(String guideSku, CatalogDao catalogDao, boolean preview, Task task) {
        Filters.importPreviewPois((String) task.getResult(), guideSku, catalogDao, preview);
        return null;
    }

    /**
     * Parses the payload once, then feeds the same JSON object to three importers in order:
     * descriptions, city translations (which also receive the callback) and ancillary
     * translations. A blank payload imports nothing.
     */
    static Task importLanguage(CatalogDao catalogDao, ProgressCallback callback, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                JSONObject object = new JSONObject(result);
                new EmptyHolder('\0');
                Description.importDescriptions(object, catalogDao);
                CityTranslation.importCities(object, catalogDao, callback);
                PoiTranslation.importAncillaryTranslations(object, catalogDao);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Imports currencies from the raw payload with no blank check.
     */
    static Task importCurrency(CatalogDao catalogDao, Task task) {
        try {
            Currency.importCurrencies((String) task.getResult(), catalogDao);
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Article texts share Description.importDescriptions with the language import; a blank payload
     * is skipped.
     */
    static Task importArticleTexts(CatalogDao catalogDao, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                Description.importDescriptions(new JSONObject(result), catalogDao);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Articles are saved against the guide sku passed in from syncAll; a blank payload is skipped.
     */
    static Task importArticles(String guideSku, CatalogDao catalogDao, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                Article.saveArticles(new JSONObject(result), guideSku, catalogDao);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Loads POI relations from the parsed JSON object; a blank payload is skipped.
     */
    static Task importPoiRelations(CatalogDao catalogDao, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                PoiRelation.loadRelations(new JSONObject(result), catalogDao);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Imports street names for the sku, then stamps entry.timestamp with the current Unix time. A
     * blank payload leaves the timestamp as it was. The entry is the local UrlEntry that syncAll
     * built for the download.
     */
    static Task importStreetNames(String guideSku, CatalogDao catalogDao, UrlEntry entry, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                StreetName.importStreetNames(new JSONObject(result), guideSku, catalogDao);
                entry.timestamp = CommonUtils.nowUnixSeconds();
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same flow for station names: the timestamp is set only after a non-blank payload has been
     * imported.
     */
    static Task importStationNames(String guideSku, CatalogDao catalogDao, UrlEntry entry, Task task) {
        try {
            String result = (String) task.getResult();
            if (!CommonUtils.isBlank(result)) {
                StationName.importStationNames(new JSONObject(result), guideSku, catalogDao);
                entry.timestamp = CommonUtils.nowUnixSeconds();
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    private static String sqlLiteral(String value) {
        // Example: "o'hare" becomes "o''hare". A null stays null, and concatenating it writes the
        // text null inside the quotes, so a statement would compare against 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so this throws the original throwable object. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) and need no
        // return after it.
        throw (T) thrown;
    }
}
