/*
 * Downloads a guide's data files through Bolts tasks, records each download in the CatalogDao, and
 * builds the SQLite query that reports which files are already recorded. enqueueCatalogRequest
 * starts one chain per language and one for the guide's main URL. Each chain downloads only when
 * the entry is valid and judged newer, hands a successful result to a caller-supplied
 * continuation, and ends in a SaveEntryContinuation that records the entry and resets the dao. The
 * download tasks are already complete when returned, so HttpDownloader.download runs on the
 * calling thread. The same HashMap of DownloadEntry values feeds both the newer-than checks and
 * the save step.
 */
package com.velbevik.dao.guidesync;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.CityData;
import com.velbevik.dao.guide.sync.DownloadEntry;
import com.velbevik.dao.guide.sync.UrlEntry;
import com.velbevik.download.HttpDownloader;

import java.util.HashMap;

/**
 * Holds only static helpers; no state is kept between calls.
 */
public final class GuideSyncTasks {
    /**
     * Returns a task that is already finished. It holds the downloaded value when urlEntry is
     * valid and DownloadEntry.isNewerThanStored accepts its timestamp against id and the map, an
     * empty string when the entry is valid but not newer, and an error when urlEntry is null or
     * invalid. Any exception from the check or the download becomes the task's error instead of
     * being thrown.
     */
    public static Task<String> createEntrySequence_Task(UrlEntry urlEntry, String filePath, HashMap<String, DownloadEntry> dao_Method, DownloadEntry id, CatalogDao listener) {
        TaskCompletionSource taskSource = new TaskCompletionSource();
        try {
            if (urlEntry != null && urlEntry.isValid() && DownloadEntry.isNewerThanStored(id, urlEntry.timestamp, dao_Method)) {
                taskSource.setResult(HttpDownloader.download(urlEntry.url, filePath, listener));
            } else if (urlEntry != null && urlEntry.isValid()) {
                // An empty result still counts as success, so onSuccessTask continuations run even
                // though nothing was downloaded.
                taskSource.setResult("");
            } else {
                // A null urlEntry is concatenated as the text null, so building the message cannot
                // throw.
                taskSource.setError(new Exception("entry " + urlEntry + " for : " + dao_Method));
            }
        } catch (Exception e) {
            taskSource.setError(e);
        }
        return taskSource.getTask();
    }

    /**
     * Starts one chain per language in identifierSet, then one for the main URL, all writing to
     * localCatalogBase. A null identifierSet throws NullPointerException at the loop, and an empty
     * one leaves only the main chain. A null urlBuilder gives null URLs, so every download task
     * fails and the saves use id -1. The chains are not joined or returned; the method ends once
     * each has been started.
     */
    public static void enqueueCatalogRequest(HashMap<String, DownloadEntry> dao_Methods, CityData urlBuilder, String networkMode, String managerID, String[] identifierSet, Continuation<String, Task<String>> catalogNoCallback, Continuation<String, Task<String>> catalogYesCallback, String localCatalogBase, CatalogDao listener) {
        String[] identifiers = identifierSet;
        int i = -1;
        for (String language : identifiers) {
            // The language string picks the URL here and later becomes both the sort-order
            // argument of the newer check and the language field of the saved entry.
            UrlEntry urlEntry = urlBuilder != null ? urlBuilder.getUrlForLanguage(language) : null;
            int id = urlBuilder != null ? urlBuilder.id : -1;
            // Chain: download, then catalogNoCallback only on success, then SaveEntryContinuation
            // on success or failure. networkMode is the constraint of the newer check and becomes
            // the saved entry's file; managerID is the mapping argument and becomes the entry's
            // sku; city and subject are -1 and isMain is false. i stays -1, so a null urlBuilder
            // gives guideId -1, matching id above.
            startDownloadTask(urlEntry, localCatalogBase, dao_Methods, id, networkMode, language, -1, -1, false, managerID, listener).onSuccessTask(catalogNoCallback).continueWithTask(createEntrySequence(urlEntry, Integer.valueOf(urlBuilder != null ? urlBuilder.id : i), networkMode, language, -1, -1, false, managerID, listener, dao_Methods));
        }
        String catalogBase = localCatalogBase;
        int fallbackId = -1;
        // Unlike the per-language chains, this one uses urlBuilder.urlMain with no language, runs
        // catalogYesCallback on success, and passes through makeErrorPropagating, so the dao is
        // closed on failure or reset on success before the save step runs.
        fetchMainUrl(urlBuilder, catalogBase, dao_Methods, urlBuilder != null ? urlBuilder.id : -1, networkMode, false, managerID, listener).onSuccessTask(catalogYesCallback).continueWithTask(makeErrorPropagating(listener)).continueWithTask(createMainEntrySequence(urlBuilder, Integer.valueOf(urlBuilder != null ? urlBuilder.id : fallbackId), networkMode, -1, -1, false, managerID, listener, dao_Methods));
    }

    /**
     * Same three-way outcome as createEntrySequence_Task, but the newer-than decision comes from
     * DownloadEntry.isNewer, given the map, the URL's timestamp and the entry's identifying fields
     * rather than a DownloadEntry. fetchMainUrl calls it with a null sortOrder and -1 for both
     * appContext and column.
     */
    public static Task<String> startDownloadTask(UrlEntry urlEntry, String filePath, HashMap<String, DownloadEntry> dao_Method, int id, String constraint, String sortOrder, int appContext, int column, boolean entity, String mapping, CatalogDao listener) {
        TaskCompletionSource taskSource = new TaskCompletionSource();
        try {
            if (urlEntry != null && urlEntry.isValid() && DownloadEntry.isNewer(dao_Method, urlEntry.timestamp, id, constraint, sortOrder, appContext, column, entity, mapping)) {
                taskSource.setResult(HttpDownloader.download(urlEntry.url, filePath, listener));
            } else if (urlEntry != null && urlEntry.isValid()) {
                taskSource.setResult("");
            } else {
                // The error text labels constraint and sortOrder first, then id, mapping as sku,
                // appContext as city and column as subject.
                taskSource.setError(new Exception("entry " + urlEntry + " for : " + constraint + "|" + sortOrder + "|id:" + id + " sku: " + mapping + " city: " + appContext + " subject: " + column));
            }
        } catch (Exception e) {
            taskSource.setError(e);
        }
        return taskSource.getTask();
    }

    /**
     * Only reorders arguments for SaveEntryContinuation: mapping becomes the saved entry's
     * language, entity its isMain, appContext and column its city and subject, sql its file field
     * and zSourceConf its sku.
     */
    public static Continuation<String, Task<String>> createEntrySequence(UrlEntry urlEntry, Integer guideId, String sql, String mapping, int appContext, int column, boolean entity, String zSourceConf, CatalogDao dao, HashMap<String, DownloadEntry> dao_Method) {
        return new SaveEntryContinuation(urlEntry, guideId, mapping, entity, appContext, column, sql, zSourceConf, dao_Method, dao);
    }

    /**
     * A null urlBuilder yields a null entry and therefore a failed task.
     */
    public static Task<String> fetchMainUrl(CityData urlBuilder, String filePath, HashMap<String, DownloadEntry> dao_Methods, int guideId, String zSourceConf, boolean entity, String mapping, CatalogDao listener) {
        return startDownloadTask(urlBuilder != null ? urlBuilder.urlMain : null, filePath, dao_Methods, guideId, zSourceConf, null, -1, -1, entity, mapping, listener);
    }

    /**
     * Closes the dao and passes the failed task on when the chain failed, otherwise resets the dao.
     */
    public static Continuation<String, Task<String>> makeErrorPropagating(CatalogDao appExecutors) {
        return new Continuation() {
            @Override
            public final Object then(Task task) throws Exception {
                // Returning the faulted task makes the task from continueWithTask fail with the
                // same error, so the following save step sees isFaulted and builds its entry with
                // timestamp -1.
                if (task.isFaulted()) {
                    appExecutors.close();
                    return task;
                }
                appExecutors.reset();
                // A null return completes the next task successfully with a null result.
                return null;
            }
        };
    }

    /**
     * Builds the save step for the main file: it passes urlBuilder.urlMain (null when urlBuilder
     * is null) and a null mapping, so the saved entry's language is CommonUtils.orEmpty applied to
     * null.
     */
    public static Continuation<String, Task<String>> createMainEntrySequence(CityData urlBuilder, Integer guideId, String sql, int appContext, int column, boolean entity, String zSourceConf, CatalogDao dao, HashMap<String, DownloadEntry> dao_Method) {
        return createEntrySequence(urlBuilder != null ? urlBuilder.urlMain : null, guideId, sql, null, appContext, column, entity, zSourceConf, dao, dao_Method);
    }

    /**
     * @param sku sku of the guide
     * @return query telling which data files of the guide are downloaded
     */
    public static String loadGuideWithStats(String sku, boolean canViewAllPois, boolean check, boolean developementBuild) {
        // Selects two sets of download flags for the guide with this sku: suffix 1 for the
        // LANGUAGE join, suffix 2 for LANGUAGEDEFAULT, plus HAS_SOURCE_CONF and, in development
        // builds, two legal flags that are 1 when exactly one matching row exists. LANGUAGE is the
        // row with ZUSERLANGUAGE=1 when any exists, otherwise the default language. Flags are
        // SQLite comparisons, so they read 1 or 0. Single quotes in sku are doubled, so o'hare
        // becomes 'o''hare'; a null sku becomes the text null. zcity is left-joined, so several
        // city rows give several result rows.
        return "select " + buildDownloadCheckSql("LANGUAGE.ZCODE", canViewAllPois, 1, check) + "," + buildDownloadCheckSql("LANGUAGEDEFAULT.ZCODE", canViewAllPois, 2, check) + (developementBuild ? " ," +
                "( select count(z_pk) from ZLEGAL  where ZLEGAL.ZMODELTYPE='privacy_policy' " +
                "and ZLEGAL.zmodelid=zguide.zidmtrip   " +
                "AND (    ZLEGAL.zlanguage = LANGUAGE.ZCODE or  ZLEGAL.zlanguage = LANGUAGEDEFAULT.ZCODE or  " +
                "ZLEGAL.zlanguage ='en') ) == 1  as HAS_LEGAL_PRIV_PO" : "")
                + (developementBuild ? " ," +
                "( select count(z_pk) from ZLEGAL  where ZLEGAL.ZMODELTYPE='terms_conditions' " +
                "and ZLEGAL.zmodelid=zguide.zidmtrip   " +
                "AND (    ZLEGAL.zlanguage = LANGUAGE.ZCODE or  ZLEGAL.zlanguage = LANGUAGEDEFAULT.ZCODE or  " +
                "ZLEGAL.zlanguage ='en') ) == 1  as HAS_LEGAL_TERMS_COND" : "") +
                ",(select count(zfile) from ZDATADOWNLOAD where ZDATADOWNLOAD.ZFILE='source_conf' and ZDATADOWNLOAD.zidmtrip=zguide.zsourceconf ) ==1 as HAS_SOURCE_CONF " +
                " from zguide  left join zcity on " +
                "zcity.zguide=zguide.zidmtrip  " +
                "left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF " +
                "and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  " +
                "left join ZLANGUAGE LANGUAGEDEFAULT on " +
                "LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE  " +
                "left join ZLANGUAGE LANGUAGE on case when (select " +
                "ZUSERLANGUAGE from zlanguage where ZUSERLANGUAGE=1 limit 1)==1 then " +
                "LANGUAGE.ZUSERLANGUAGE =1 else LANGUAGE.zidmtrip= " +
                "LANGUAGEDEFAULT.ZIDMTRIP end  where zguide.zsku='" + String.valueOf(sku).replace("'", "''") + "' ";

    }

    /**
     * Returns a comma-separated list of flag columns, each suffixed with requestCode, comparing
     * counts of ZDATADOWNLOAD rows against expected totals. languageCode is a column expression
     * pasted into the SQL. loadGuideWithStats passes canViewAllPois as wasPrompted and check as
     * showBeaconData. HAS_MAIN, HAS_SUBJECT_CONF and HAS_LANGUAGES always appear; showBeaconData
     * true drops most others, and wasPrompted true drops screen_item_conf, guide_pois,
     * poi_popularities and cities. Example: both true with requestCode 1 leaves only HAS_MAIN_1,
     * HAS_SUBJECT_CONF_1 and HAS_LANGUAGES_1.
     */
    private static String buildDownloadCheckSql(String languageCode, boolean wasPrompted,
                                                int requestCode, boolean showBeaconData) {
        // Rows with a null or empty language, and for most files a null or empty sku, match any
        // value; HAS_LANGUAGES alone needs an exact language. Price category, tag, sort key,
        // period type, article category, subject conf and guide POIs need a count of 2, the rest
        // exactly 1. Price category, tag and period type also pass when the guide's conf id is
        // below 1, since == binds tighter than or. HAS_POI_POPULARITIES holds when popularity rows
        // for the city's active subjects equal the active subjects in the guide's subject conf;
        // HAS_CITIES needs twice that number.
        return " (select count(zfile) from ZDATADOWNLOAD where " +
                "ZDATADOWNLOAD.ZFILE='main' and" +
                " ZDATADOWNLOAD.ZSKU=zguide.zsku  and ((ZDATADOWNLOAD.zlanguage=" +
                languageCode + ") or ifnull( " +
                "ZDATADOWNLOAD.ZLANGUAGE , '') = '')  )==1 as HAS_MAIN_" +
                requestCode + (!showBeaconData ?
                " , ( select count(zfile) from ZDATADOWNLOAD " +
                        "where ZDATADOWNLOAD.ZFILE='language_conf' " +
                        " and ZDATADOWNLOAD.zidmtrip=zguide.zlanguageconf " +
                        " and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        "  )==1 as HAS_LANGUAGE_CONF_" + requestCode : "") + (!showBeaconData ?
                ",zguide.ZPRICECATEGORYCONF<1 or (select count(zfile) from ZDATADOWNLOAD where " +
                        "ZDATADOWNLOAD.ZFILE='price_category_conf' " +
                        " and zguide.ZPRICECATEGORYCONF=ZDATADOWNLOAD.zidmtrip" +
                        " and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '') )==2 as" +
                        " HAS_PRICE_CATEGORY_CONF_" + requestCode : "") + (!wasPrompted &&
                !showBeaconData ?
                ",(select count(zfile) from ZDATADOWNLOAD where " +
                        "ZDATADOWNLOAD.ZFILE='screen_item_conf' and zguide.ZSCREENITEMCONF=ZDATADOWNLOAD.zidmtrip " +
                        " and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '') )" +
                        "==1 as HAS_SCREEN_ITEM_CONF_" + requestCode : "") + (!showBeaconData ?
                ",zguide.ztagconf<1 or (select count(zfile) from ZDATADOWNLOAD where " +
                        "ZDATADOWNLOAD.ZFILE='tag_conf' and zguide.ztagconf=ZDATADOWNLOAD.zidmtrip " +
                        " and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '') )==2 as HAS_TAG_CONF_" +
                        requestCode : "") + (!showBeaconData ?
                ",(select count(zfile) from ZDATADOWNLOAD where " +
                        "ZDATADOWNLOAD.ZFILE='sort_key_conf' and zguide.zsortkeyconf=ZDATADOWNLOAD.zidmtrip" +
                        " and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or ifnull( " +
                        "ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        ") ==2 as HAS_SORT_KEY_CONF_" + requestCode : "") + (!showBeaconData ?
                ", zguide.zperiodtypeconf<1 or (select count(zfile) from ZDATADOWNLOAD where " +
                        "ZDATADOWNLOAD.ZFILE='period_type_conf' and zguide.zperiodtypeconf=ZDATADOWNLOAD.zidmtrip " +
                        " and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        ")" +
                        "==2 as HAS_PERIOD_TYPE_CONF_" + requestCode : "") + (!showBeaconData ?
                ",(select count(zfile) from ZDATADOWNLOAD where " +
                        "ZDATADOWNLOAD.ZFILE='article_category_conf' " +
                        "and zguide.zarticlecategoryconf=ZDATADOWNLOAD.zidmtrip and " +
                        "( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '')" +
                        " = '') and " +
                        "((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        " )" +
                        "==2 as HAS_ARTICLE_CATEGORY_CONF_" + requestCode : "") +
                ",(select count(zfile) from ZDATADOWNLOAD where" +
                        " ZDATADOWNLOAD.ZFILE='subject_conf' " +
                        "and zguide.zsubjectconf=ZDATADOWNLOAD.zidmtrip " +
                        " and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        ")" +
                        "==2 as HAS_SUBJECT_CONF_" + requestCode + (!showBeaconData ?
                ",(select count(zfile) from ZDATADOWNLOAD where" +
                        " ZDATADOWNLOAD.ZFILE='preview_pois' and ZDATADOWNLOAD.ZSKU=zguide.zsku" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or ifnull( " +
                        "ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        " )==1 as HAS_PREVIEW_POIS_" + requestCode : "") +
                ",(select count(zfile) from ZDATADOWNLOAD where" +
                        " ZDATADOWNLOAD.ZFILE='languages' and ZDATADOWNLOAD.ZSKU=zguide.zsku" +
                        " and (ZDATADOWNLOAD.zlanguage=" + languageCode + ")" +
                        " )==1 as HAS_LANGUAGES_" + requestCode + (!showBeaconData ?
                ",(select count(zfile) from ZDATADOWNLOAD where ZDATADOWNLOAD.ZFILE='currency' " +
                        "and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        " )==1 as HAS_CURRENCY_" + requestCode : "") + (!showBeaconData && !wasPrompted ?
                ",(select count(zfile) from ZDATADOWNLOAD where ZDATADOWNLOAD.ZFILE='guide_pois' " +
                        "and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        " )==2 as HAS_GUIDE_POIS_" + requestCode : "") + (!showBeaconData ?
                ",(select count(zfile) from ZDATADOWNLOAD where ZDATADOWNLOAD.ZFILE='poi_relations' " +
                        "and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        " )==1 as HAS_POI_RELATIONS_" + requestCode : "") + (!showBeaconData ?
                ",(select count(zfile) from ZDATADOWNLOAD where ZDATADOWNLOAD.ZFILE='street_names' " +
                        "and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        " )==1 as HAS_STREET_NAMES_" + requestCode : "") + (!showBeaconData ?
                ",(select count(zfile) from ZDATADOWNLOAD where ZDATADOWNLOAD.ZFILE='station_names' " +
                        "and ( ZDATADOWNLOAD.ZSKU=zguide.zsku or ifnull( ZDATADOWNLOAD.ZSKU , '') = '')" +
                        " and ((ZDATADOWNLOAD.zlanguage=" + languageCode + ") or " +
                        "ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '')" +
                        " )==1 as HAS_STATION_NAMES_" + requestCode : "") + (!wasPrompted ?
                "" + " ,(select count(zfile) from ZDATADOWNLOAD left join " +
                        "zsubject on zsubject.zidmtrip=ZDATADOWNLOAD.zsubject " +
                        " where ZDATADOWNLOAD.ZFILE='poi_popularities' and " +
                        "ZDATADOWNLOAD.zcityid=zcity.zidmtrip" +
                        "  and zsubject.zisactive=1 ) == " +
                        "(select count(ZSUBJECTCONFITEM.zsubject) from ZSUBJECTCONFITEM" +
                        " left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " +
                        " where ZSUBJECTCONFITEM.zsubjectconf=zguide.zsubjectconf and " +
                        "zsubject.zisactive=1 ) " +
                        "as HAS_POI_POPULARITIES_" + requestCode : "") +
                (!wasPrompted ?
                        " ,(select count(zfile) from ZDATADOWNLOAD  left join " +
                                "zsubject on zsubject.zidmtrip=ZDATADOWNLOAD.zsubject " +
                                " where ZDATADOWNLOAD.ZFILE='cities' and ZDATADOWNLOAD.zcityid=zcity.zidmtrip" +
                                "  and zsubject.zisactive=1 " +
                                " and (ZDATADOWNLOAD.zlanguage=" + languageCode +
                                " or ifnull( ZDATADOWNLOAD.ZLANGUAGE , '') = '' ) " +
                                " ) == " +
                                "( (select count(ZSUBJECTCONFITEM.zsubject) " +
                                "from ZSUBJECTCONFITEM" +
                                "  left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " +
                                " where ZSUBJECTCONFITEM.zsubjectconf=zguide.zsubjectconf" +
                                " and zsubject.zisactive=1 )*2)" +
                                " as HAS_CITIES_" + requestCode : ""
                );
    }



}
