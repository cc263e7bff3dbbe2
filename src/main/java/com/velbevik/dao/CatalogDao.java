/*
 * Declares the storage operations a catalog backend offers on top of BaseCatalog. They cover
 * importing JSON arrays and SqlEntity records into tables and tracking downloaded files through
 * DownloadEntry index records. They also look up owned ids, names and flags, check whether an
 * update is needed, and fetch files and graphics for a Guide. Each implementation decides how
 * these work, and isCacheable tells callers whether a backend caches.
 */
package com.velbevik.dao;

import com.velbevik.BaseCatalog;
import com.velbevik.dao.entity.Guide;
import com.velbevik.dao.entity.SqlEntity;
import com.velbevik.dao.guide.sync.DownloadEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public interface CatalogDao extends BaseCatalog {
    void close() throws Exception;

    String[] listFiles(String subjectString, boolean ignored) throws Exception;

    boolean hasIndex(String indexKey) throws Exception;

    <T extends SqlEntity> void importJsonArray(JSONArray datosJsonList, Class<T> objectClass, String tableName, String tableNameV4, String columnDependencyName) throws Exception;

    void importItem(SqlEntity mobileModel, int cantidadElementos) throws Exception;

    void importItems(SqlEntity[] mobileModelArray, int cantidadElementos) throws Exception;

    void saveItems(SqlEntity[] mobileModelArray, String locale) throws Exception;

    <T extends SqlEntity> boolean hasRecord(String zidmtrip, Class<T> modelMobileClass) throws Exception;

    ArrayList<Integer> getOwnedIds(String tableName, boolean isReplacedByGuide);

    boolean isCacheable();

    HashMap<String, DownloadEntry> loadIndex(String tableName) throws Exception;

    void saveIndex(DownloadEntry guideIndexModel) throws Exception;

    Boolean findFlag(String columnName);

    String[] resolveNames(String[] scValuesParam, String tableName) throws Exception;

    boolean isUpdateNeeded(String indexFile, boolean useLocalFilter, boolean clearDataOnIncrementalImport);

    void processGraphics(Guide guide);

    void downloadFile(String sourceCode, String destinationLibrary, boolean isOverwriteExpansionFiles) throws Exception;

    void reset() throws Exception;
}
