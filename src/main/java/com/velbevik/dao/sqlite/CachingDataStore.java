/*
 * Writes entities into the trip database through TripDao, compiling each entity type's SQL once
 * and reusing the statement for every later insert of that type. One counter, shared by the three
 * insert paths, drives a transaction cycle. When it is 0, the next insert restarts the transaction
 * and opens the database; once it passes 10000, the transaction is restarted again and the
 * statement cache is dropped. The other methods are thin wrappers over TripDao queries and helper
 * classes; some catch and log exceptions, others pass them on.
 */
package com.velbevik.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.SqlEntity;
import com.velbevik.dao.guide.sync.DownloadEntry;
import com.velbevik.dao.guide.sync.Popularity;
import com.velbevik.dao.services.download.ContentSync;
import com.velbevik.model.ActiveItemStore;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.LanguageQueries;
import com.velbevik.model.Picture;
import com.velbevik.model.StreetNames;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class CachingDataStore implements DataStore {

    private final Context context;
    // compiled statements, keyed by the hash of the entity name
    private final SparseArray<BindableStatement> statementCache = new SparseArray<>();
    /**
     * Counts statements executed since the last reset; 0 means the next insert must first call
     * prepareDatabase and open TripDao. clearCache and flushDatabase reset it.
     */
    private int operationCount = 0;

    public CachingDataStore(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isOpen() throws Exception {
        return true;
    }

    @Override
    public final boolean insertEntity(SqlEntity entity, int idmtrip, CatalogDao catalog) throws Exception {
        if (operationCount == 0) {
            prepareDatabase();
            TripDao.getInstance(context).open();

        }

        final String entityName = entity.getEntityName();
        // The cache lookup uses the hash of getEntityName, so each entity type gets one compiled
        // statement. A blank SQL string returns false without executing anything.
        BindableStatement bindableStatement = statementCache.get(entityName.hashCode());
        if (bindableStatement == null) {
            final String sql = entity.getSql();
            if (CommonUtils.isBlank(sql)) {
                return false;
            }
            bindableStatement = new StatementWrapper(TripDao.getInstance(context).compileStatement(sql));
            statementCache.put(entityName.hashCode(), bindableStatement);
        }


        // Nothing clears bindings between rows, so each entity's bind has to set every placeholder
        // of its SQL, as the shown entities do.
        entity.bind(bindableStatement, idmtrip, catalog);
        bindableStatement.execute();


        //if the maximum of cached operations amount is reached - clear cache and reinitialize counter
        if (operationCount > 10000) {
            // The check runs before the increment. From a fresh counter the reset fires on the
            // 10002nd insert, and the counter then ends at 1, so the next insert does not restart
            // the transaction again.
            clearCache();
            operationCount = 0;
        }

        operationCount++;

        return true;
    }


    @Override
    public final boolean insertEntities(SqlEntity[] bindableEntities, int mtripId, CatalogDao catalog) throws Exception {

        // A null or empty array counts as success, and nothing is opened or prepared.
        if (bindableEntities == null || bindableEntities.length <= 0) {
            return true;
        }

        if (operationCount == 0) {
            prepareDatabase();
            TripDao.getInstance(context).open();
        }

        // Only the first element picks the statement. A null first element returns false, while a
        // null later element fails with an exception in insertAtIndex.
        final SqlEntity firstEntity = bindableEntities[0];
        if (firstEntity == null) {
            return false;
        }

        final String entityName = firstEntity.getEntityName();
        BindableStatement bindableStatement = statementCache.get(entityName.hashCode());
        if (bindableStatement == null) {
            final String sql = firstEntity.getSql();
            if (CommonUtils.isBlank(sql)) {
                return false;
            }

            bindableStatement = new StatementWrapper(TripDao.getInstance(context).compileStatement(sql));
            statementCache.put(entityName.hashCode(), bindableStatement);
        }


        // Every element, including the first, goes through insertAtIndex with the same statement,
        // so the array must hold one entity type whose SQL matches the first.
        insertAtIndex(mtripId, catalog, firstEntity, bindableStatement);
        for (int i = 1; i < bindableEntities.length; i++) {
            final SqlEntity entity = bindableEntities[i];
            insertAtIndex(mtripId, catalog, entity, bindableStatement);
        }

        return true;
    }


    @Override
    public final boolean insertEntitiesForSku(SqlEntity[] entities, String sku) throws Exception {

        // Same flow as insertEntities, but each entity is tagged with the sku and bound through
        // bindWithSku instead of bind.
        if (entities == null || entities.length <= 0) {
            return true;
        }

        if (operationCount == 0) {
            prepareDatabase();
            TripDao.getInstance(context).open();

        }

        final SqlEntity firstEntity = entities[0];
        if (firstEntity == null) {
            return false;
        }

        final String entityName = firstEntity.getEntityName();
        BindableStatement bindableStatement = statementCache.get(entityName.hashCode());
        if (bindableStatement == null) {
            final String sql = firstEntity.getSql();
            if (CommonUtils.isBlank(sql)) {
                return false;
            }

            bindableStatement = new StatementWrapper(TripDao.getInstance(context).compileStatement(sql));
            statementCache.put(entityName.hashCode(), bindableStatement);
        }


        insertWithSku(sku, firstEntity, bindableStatement);
        for (int i = 1; i < entities.length; i++) {
            final SqlEntity entity = entities[i];
            insertWithSku(sku, entity, bindableStatement);
        }

        return true;
    }


    @Override
    public final HashMap<String, DownloadEntry> loadDataDownloads(String sku) {

        final HashMap<String, DownloadEntry> downloadEntries = new HashMap<>();

        Cursor cursor = null;
        try {
            Class.forName("org.sqlite.JDBC");
            // Returns rows matching the sku whose guide has a positive ZIDMTRIP, plus rows with a
            // null or empty ZSKU; the sku is passed as a bound argument.
            cursor = TripDao.getInstance(context).rawQuery("SELECT ZTIMESTAMP, " +
                    "ZIDMTRIP , " +
                    "ZLANGUAGE , " +
                    "ZISMAIN  , " +
                    "ZCITYID, " +
                    "ZSUBJECT , ZFILE, ZSKU FROM ZDATADOWNLOAD  where  ZDATADOWNLOAD.ZSKU=?  " +
                    "and (select zidmtrip from zguide where ZDATADOWNLOAD.ZSKU=zguide.zsku )>0 " +
                    "  or ZDATADOWNLOAD.ZSKU is null or ZDATADOWNLOAD.ZSKU ='' ", new String[]{String.valueOf(sku)});
            while (cursor != null && cursor.moveToNext()) {
                final DownloadEntry downloadEntry = new DownloadEntry();
                downloadEntry.timestamp = cursor.getLong(cursor.getColumnIndex("ZTIMESTAMP"));
                downloadEntry.id = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                downloadEntry.language = cursor.getString(cursor.getColumnIndex("ZLANGUAGE"));
                downloadEntry.isMain = cursor.getInt(cursor.getColumnIndex("ZISMAIN")) == 1;
                downloadEntry.cityId = cursor.getInt(cursor.getColumnIndex("ZCITYID"));
                downloadEntry.subject = cursor.getInt(cursor.getColumnIndex("ZSUBJECT"));
                downloadEntry.file = cursor.getString(cursor.getColumnIndex("ZFILE"));
                downloadEntry.sku = cursor.getString(cursor.getColumnIndex("ZSKU"));
                // Entries are keyed by DownloadEntry.key(); when two rows share a key, the later
                // row replaces the earlier one.
                String key = downloadEntry.key();
                if (!downloadEntries.containsKey(key)) {
                    downloadEntries.put(key, downloadEntry);
                } else {
                    downloadEntries.put(key, downloadEntry);
                }
            }
        } catch (Exception e) {
            // On any failure the exception is logged, and the entries read so far are returned,
            // possibly an empty map.
            AppUtils.logThrowable(e, true);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return downloadEntries;
    }


    @Override
    public final boolean clearCache() throws Exception {
        // With no inserts since the last reset, the transaction and cached statements are left as
        // they are.
        if (operationCount == 0) {
            //nothing to do
            return true;
        }

        operationCount = 0;
        // The transaction is restarted, then every cached statement is forgotten, so each entity
        // type compiles its SQL again on its next insert.
        prepareDatabase();

        //clear cache
        statementCache.clear();
        return true;
    }


    @Override
    public final void refreshServices(String sku, String language, boolean subscribed) {
        try {
            TripDao.getInstance(context);
            ContentSync.isSyncAllowed();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Adapts an Android SQLiteStatement to BindableStatement; doubles and longs are bound
     * unchanged.
     */
    private final class StatementWrapper implements BindableStatement {
        private final SQLiteStatement statement;

        public StatementWrapper(SQLiteStatement statement) {
            this.statement = statement;
        }

        @Override
        public final void bindInt(int index, int item) throws Exception {
            // Ints are bound as decimal text, not as integers: 42 is bound as the string 42, and
            // column affinity in SQLite decides how it is stored.
            statement.bindString(index, String.valueOf(item));
        }

        @Override
        public final void bindDouble(int index, double item) throws Exception {
            statement.bindDouble(index, item);
        }

        @Override
        public final void bindString(int index, String item) throws Exception {
            // Passes the value through CommonUtils.orEmpty before binding;
            // SQLiteStatement.bindString throws on a null argument.
            statement.bindString(index, CommonUtils.orEmpty(item));
        }

        @Override
        public final void execute() throws Exception {
            statement.execute();
        }

        @Override
        public final void executeInsert() throws Exception {
            statement.executeInsert();
        }

        @Override
        public final void clearBindings() throws Exception {
            statement.clearBindings();
        }

        @Override
        public final void bindLong(int index, long item) {
            statement.bindLong(index, item);
        }
    }

    @Override
    public final void prepareDatabase() throws Exception {
        // Ends the current transaction and begins a new one, so the inserts between two calls run
        // inside one transaction.
        TripDao.getInstance(context).endTransaction();
        TripDao.getInstance(context).beginTransaction();
    }

    @Override
    public final void ensureOpen() throws Exception {
        TripDao.getInstance(context).open();
    }

    @Override
    public final boolean syncRegion(String sku, boolean hasTrip, boolean subscribed) {
        try {
            // The final flag is true only when the sku equals buenos_aires_buenos_aires, ignoring
            // case. Any exception is logged and gives false.
            return GuideQueries.queryAllFlagsSet(TripDao.getInstance(context), sku, hasTrip, subscribed, "buenos_aires_buenos_aires".equalsIgnoreCase(sku));
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return false;
    }

    @Override
    public final ArrayList<Integer> loadTripIds(String sku, boolean cached) {
        try {
            return ActiveItemStore.getSubjectIds(TripDao.getInstance(context), sku, cached);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        // Reached only after an exception, so callers get null rather than an empty list.
        return null;
    }

    @Override
    public final boolean deleteDownload(String sku) {
        try {
            //if sku not exist in zguide delete its main download entry
            TripDao.getInstance(context).execSqlWithArgs(" delete from ZDATADOWNLOAD " +
                    "where zsku = ? and zfile='main' and zsku not in ( select zsku from zguide  where zsku=?) ", new String[]{sku, sku});
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        // Returns true even when the delete throws; the exception is only logged.
        return true;
    }

    @Override
    public final void flushDatabase() throws Exception {
        // Zeroing the counter makes the next insert call prepareDatabase and open TripDao again;
        // the statement cache is kept.
        operationCount = 0;
        TripDao.getInstance(context).open();
    }

    @Override
    public final ArrayList<Popularity> loadTripItems(String sku) throws Exception {
        return Picture.getDownloadItems(TripDao.getInstance(context), sku);
    }


    @Override
    public final String[] querySkus(String dbPath, boolean oldVersion) throws Exception {
        // The oldVersion flag is not used; only dbPath is passed on.
        return StreetNames.getTransportUrls(TripDao.getInstance(context), dbPath);
    }


    @Override
    public final String[] queryIds(String[] urls, String type) throws Exception {
        return LanguageQueries.queryLanguageCodes(TripDao.getInstance(context), urls, type);
    }

    private void insertWithSku(String sku, SqlEntity firstEntity, BindableStatement bindableStatement) throws Exception {
        // The sku is set on the entity and also passed to bindWithSku. Counting and the reset past
        // 10000 work as in insertEntity.
        firstEntity.setSku(sku);
        firstEntity.bindWithSku(bindableStatement, sku);
        bindableStatement.execute();

        //if the maximum of cached operations amount is reached - clear cache and reinitialize counter
        if (operationCount > 10000) {
            clearCache();
            operationCount = 0;
        }
        operationCount++;
    }

    @Override
    public final boolean clearSku(String sku) throws Exception {
        TripDao.getInstance(context).execSql(sku);
        return true;
    }

    private void insertAtIndex(int mtripId, CatalogDao catalog, SqlEntity entity, BindableStatement bindableStatement) throws Exception {
        // For NearbyPoi and Source, this replaces the poi read from JSON with mtripId before bind
        // reads it.
        entity.setPoi(mtripId);
        entity.bind(bindableStatement, mtripId, catalog);
        bindableStatement.execute();

        //if the maximum of cached operations amount is reached - clear cache and reinitialize counter
        if (operationCount > 10000) {
            clearCache();
            operationCount = 0;
        }
        operationCount++;
    }

    public final Context getContext() {
        return context;
    }
}
