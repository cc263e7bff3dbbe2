/*
 * Implements CatalogDao by forwarding most calls to a DataStore, a SqliteDao created in the
 * constructor and re-created on demand by getManager. Entities are written through insertEntity or
 * insertEntities with this repository passed along. JSON input is parsed into SqlEntity subclasses
 * with one shared Jackson ObjectMapper and then imported with mode -1. importJsonArray brackets a
 * batch with ensureOpen and prepareDatabase, and reset and close both clear the store's cache.
 * Graphic processing does nothing, and the repository reports itself as not cacheable.
 */
package com.velbevik.dao;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velbevik.dao.entity.Guide;
import com.velbevik.dao.entity.SqlEntity;
import com.velbevik.dao.guide.sync.DownloadEntry;
import com.velbevik.dao.sqlite.DataStore;
import com.velbevik.dao.sqlite.SqliteDao;
import com.velbevik.tools.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores and retrieves catalog and download information
 * through a data manager.
 *
 */
public class DataRepository implements CatalogDao {
	/**
	 * One static mapper for every instance; hasRecord parses with it and getMapper hands out the
	 * same object.
	 */
	private final static ObjectMapper mapper = new ObjectMapper();

	public static ObjectMapper getMapper() {
		return mapper;
	}
	
	@Override
	public final HashMap<String, DownloadEntry> loadIndex(String catalog) throws Exception {
		return getManager().loadDataDownloads(catalog);
	}
	
	@Override
	public final void saveIndex(DownloadEntry download) throws Exception {
		// Uses the same mode -1 as hasRecord and save.
		getManager().insertEntity(download, -1, this);
	}
	
	@Override
	public final void reset() throws Exception {
		getManager().clearCache();
	}
	
	@Override
	public final void importItem(SqlEntity item, int curMode) throws Exception {
		getManager().insertEntity(item, curMode, this);
	}

	/**
	 * Initializes the data manager.
	 */
	public void initManager() {
		// Replaces any existing manager; getManager calls this only when the field is null.
		manager = new SqliteDao();
	}
	/**
	 * Gets a handle to the catalog data manager.
	 * @return A reference to the data manager.
	 */
	public final DataStore getManager() {
		if (this.manager == null) {
			initManager();
		}
		return manager;
	}
	/**
	 * Manager implementation instance.
	 */
	protected DataStore manager;
	
	@Override
	public void processGraphics(Guide guide) {
	}

	@Override
	public boolean isCacheable() {
		return false;
	}
	
	@Override
	public final void importItems(SqlEntity[] items, int curMode) throws Exception {
		getManager().insertEntities(items, curMode, this);
	}
	@Override
	public final void saveItems(SqlEntity[] items, String sku) throws Exception {
		getManager().insertEntitiesForSku(items, sku);
	}
	
	@Override
	public final void downloadFile(String filename, String targetFolder, boolean download) throws Exception {
		getManager().refreshServices(filename, targetFolder, download);
	}
	
	/**
	 * Default constructor.
	 */
	protected DataRepository() {
		// The manager is created at construction, so getManager normally returns this instance
		// without creating one.
		initManager();
	}
	
	@Override
	public final ArrayList<Integer> getOwnedIds(String regionHash, boolean removeCacheEntries) {
		return getManager().loadTripIds(regionHash, removeCacheEntries);
	}
	
	@Override
	public final <T extends SqlEntity> void importJsonArray(JSONArray array, Class<T> itemClass, String subSetItem, String itemAttribute, String itemValue) throws Exception {
		// The store is opened before the loop, and prepareDatabase runs only after every entry is
		// processed; an exception from parsing or importing propagates and skips it.
		getManager().ensureOpen();
		
		JSONObject rootObject = null, itemInfo;
		// A null array skips the loop, but the open and prepare calls still run.
		for (int h=0; array != null && h<array.length(); h++) { 
			rootObject = array.optJSONObject(h);
			// Entries that are not objects, or that lack the subSetItem object, are skipped.
			if (rootObject == null) continue;
			itemInfo = rootObject.optJSONObject(subSetItem);
			if (itemInfo == null) continue;
		
			// Example: root {"id":5,"info":{...}} with subSetItem "info", itemAttribute "parentId"
			// and itemValue "id" gives info a parentId of 5; a missing or non-numeric id gives 0
			// through optInt.
			itemInfo.put(itemAttribute, rootObject.optInt(itemValue));
			
			// Each entry is parsed and imported on its own; the boolean result is ignored.
			hasRecord(itemInfo.toString(), itemClass);
		}
		getManager().prepareDatabase();
	}

	@Override
	public final <T extends SqlEntity> boolean hasRecord(String json, Class<T> type) throws Exception {
		// Blank JSON returns false without touching the store; malformed JSON makes readValue
		// throw.
		if (CommonUtils.isBlank(json)) return false;
		T about = mapper.readValue(json, type);
		importItem(about, -1);
		return true;
	}

	public final void flushDatabase() throws Exception {
		getManager().flushDatabase();
	}

	public final <T extends SqlEntity> boolean save(SqlEntity item, boolean retire) throws Exception {
		// A null item still resets the cache when retire is true, then reports false.
		if (item == null) {
			if (retire) reset();
			return false;
		}
		
		boolean loaded = true;
		try {
			importItem(item, -1);
		} catch (Exception e) {
			// An import failure is swallowed and reported as false; the finally block resets the
			// cache whether or not the import worked.
			loaded = false;
		} finally {
			if (retire) reset();
		}
		
		return loaded;
	}

	@Override
	public final void close() throws Exception {
		// Closing drops the store's cached statements.
		getManager().clearCache();
	}
	@Override
	public final Boolean findFlag(String flag) {
		return getManager().deleteDownload(flag);
	}
	@Override
	public final boolean isUpdateNeeded(String region, boolean walk, boolean force) {
		// The walk flag is not passed on; the manager always receives false in its place.
		return getManager().syncRegion(region, false, force);
	}
	@Override
	public final String[] resolveNames(String[] identifiers, String flag) throws Exception {
		return getManager().queryIds(identifiers, flag);
	}

	@Override
	public final String[] listFiles(String query, boolean includerow) throws Exception {
		return getManager().querySkus(query, includerow);
	}
	@Override
	public final boolean hasIndex(String file) throws Exception {
		return getManager().clearSku(file);
	}
}
