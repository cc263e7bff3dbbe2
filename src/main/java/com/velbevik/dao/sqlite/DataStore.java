/*
 * Storage operations over the trip database: batched entity inserts through cached statements,
 * transaction restarts, and queries about downloads, trip ids and regions for a sku.
 * CachingDataStore implements it.
 */
package com.velbevik.dao.sqlite;

import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.SqlEntity;
import com.velbevik.dao.guide.sync.DownloadEntry;
import com.velbevik.dao.guide.sync.Popularity;

import java.util.ArrayList;
import java.util.HashMap;

public interface DataStore {

    boolean isOpen() throws Exception;

    ArrayList<Integer> loadTripIds(String sku, boolean f);

    boolean syncRegion(String sku, boolean hasContent, boolean purchased);

    /*
    * insert entity with a cached statement
    * the statement cache is cleared after 10000 operations */
    boolean insertEntity(SqlEntity bindableEntity, int idmtrip, CatalogDao dataBase) throws Exception;

    boolean clearCache() throws Exception;

    void refreshServices(String sku, String code, boolean b);

    void prepareDatabase() throws Exception;

    String[] querySkus(String sku, boolean b) throws Exception;

    boolean insertEntitiesForSku(SqlEntity[] bindableEntities, String sku) throws Exception;

    String[] queryIds(String[] subjKeys, String lang) throws Exception;

    HashMap<String, DownloadEntry> loadDataDownloads(String sku) throws Exception;

    /**
     * Every entity in the array is bound to the statement compiled from the first one, so the
     * array must hold a single entity type.
     */
    boolean insertEntities(SqlEntity[] bindableEntities, int id, CatalogDao catalog) throws Exception;

    boolean deleteDownload(String sku);



    void ensureOpen() throws Exception;

    boolean clearSku(String locationSKU) throws Exception;

    void flushDatabase() throws Exception;

    ArrayList<Popularity> loadTripItems(String sku) throws Exception;

}
