/*
 * Stores guide and trip data in a local SQLite database over JDBC through one connection that
 * openConnection opens lazily, creating every table on first open. Inserts run through
 * PreparedStatements cached per entity name and wrapped in PreparedBatch, so binding a row and
 * calling execute only queues it with addBatch; clearCache then sends every queued batch in one
 * transaction. The insert methods call clearCache once more than 1000 rows are counted, and rows
 * queued after that wait for the next clearCache. isOpen adds indexes, refreshServices and
 * clearSku change rows directly, and the read methods share the connection and mostly return empty
 * or partial results on errors.
 */
package com.velbevik.dao.sqlite;

import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.SqlEntity;
import com.velbevik.dao.guidesync.GuideSyncTasks;
import com.velbevik.dao.guide.sync.DownloadEntry;
import com.velbevik.dao.guide.sync.Popularity;
import com.velbevik.tools.CommonUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Every method reaches the database through the one connection held in the connection field. The
 * insert methods, clearCache and flushDatabase also share the statement cache, the batch counter
 * and the auto-commit setting, so the order in which callers invoke them decides when queued rows
 * are written or discarded.
 */
public final class SqliteDao implements DataStore {

    /**
     * Maps the hashCode of an entity name to the statement prepared from that entity's SQL. An
     * entry is added on the first insert of that name and is never removed, so the statement and
     * its pending batch are reused across inserts and across clearCache calls. Every later entity
     * whose name hashes to the same key is bound against the SQL prepared for the first one.
     */
    private final HashMap<Integer, BindableStatement> statementCache = new HashMap<Integer, BindableStatement>();

    /**
     * Null until openConnection first runs; from then on it holds the single connection used by
     * all queries, updates and batches. clearCache and flushDatabase read it directly, so
     * openConnection must have run before they reach it; clearCache calls openConnection itself
     * before touching this field.
     */
    private Connection connection;

    /**
     * Counts rows queued since the last automatic flush. Both insert paths read it before
     * incrementing and reset it to 0 when it exceeds 1000, calling clearCache at that moment; a
     * clearCache called directly by a caller does not reset it.
     */
    private int batchCount = 0;


    /**
     * Adapts a JDBC PreparedStatement to the BindableStatement interface that entities bind into.
     * Its execute only adds the current parameters to the statement's batch and executeInsert
     * sends the whole batch, so nothing reaches the database between the two calls; clearCache is
     * the only place in this class that calls executeInsert and clearBindings.
     */
    private final class PreparedBatch implements BindableStatement {

        private final PreparedStatement statement;

        /**
         * Takes a statement prepared on the shared connection; the wrapper is created once per
         * cache key in insertEntity or insertEntitiesForSku and lives as long as its
         * statementCache entry.
         */
        public PreparedBatch(final PreparedStatement preparedStatement) {
            this.statement = preparedStatement;

        }

        /**
         * Parameter indexes follow JDBC and start at 1. A value bound here stays in place for the
         * next row until it is overwritten or clearBindings runs, so an entity that skips a
         * parameter inherits the previous row's value.
         */
        @Override
        public final void bindInt(final int index,
                                    final int value) throws Exception {
            statement.setInt(index, value);
        }

        /**
         * Sets a floating-point parameter at the 1-based index through setDouble on the wrapped
         * statement.
         */
        @Override
        public final void bindDouble(final int index,
                                     final double value) throws Exception {
            statement.setDouble(index, value);
        }


        /**
         * Binds text at the 1-based index; like the other bind methods it only sets the value for
         * the row being built, which execute later copies into the batch.
         */
        @Override
        public final void bindString(final int index,
                                     final String value) throws Exception {
            statement.setString(index, value);
        }

        /**
         * Copies the currently bound parameters into the statement's batch with addBatch. No SQL
         * runs yet, so constraint errors for this row only surface when clearCache calls
         * executeInsert.
         */
        @Override
        public final void execute() throws Exception {
            statement.addBatch();
        }

        /**
         * Sends every row queued since the last call with executeBatch; JDBC empties the batch
         * afterwards, so each queued row is sent once. clearCache calls it while auto-commit is
         * off, so the rows join that method's transaction.
         */
        @Override
        public final void executeInsert() throws Exception {
            statement.executeBatch();
        }

        /**
         * Resets the bound parameter values with clearParameters. It does not touch the batch,
         * which executeInsert has already emptied when clearCache calls this right after it.
         */
        @Override
        public final void clearBindings() throws Exception {
            statement.clearParameters();

        }

        /**
         * Binds a 64-bit integer at the 1-based index, for values outside the int range that
         * bindInt accepts.
         */
        @Override
        public final void bindLong(final int index,
                                     final long value) throws Exception {
            statement.setLong(index, value);
        }

    }

    /**
     * Queues one entity row and returns true, or returns false without touching the database when
     * the entity provides no SQL. The statement comes from statementCache or is prepared and
     * cached on first use, the entity binds its own values using type and fields, and execute adds
     * the row to the batch. The write itself happens in clearCache, either when the counter passes
     * 1000 here or when a caller flushes.
     */
    @Override
    public final boolean insertEntity(final SqlEntity entity, final int type, final CatalogDao fields)
            throws Exception {

        final String sql = entity.getSql();

        // A null or blank SQL text means the entity has nothing to store; returning before the
        // counter update keeps skipped entities out of the flush count.
        if (CommonUtils.isBlank(sql)) {
            return false;
        }

        final String key = entity.getEntityName();

        // The lookup uses only the hash of the entity name, not the SQL text, so the first SQL
        // prepared under a name is the one used for every later entity with that name.
        BindableStatement statement = statementCache
                .get(key.hashCode());

        // Preparing goes through openConnection, so the very first insert also opens the database
        // file and creates the schema before the statement is compiled against it.
        if (statement == null) {
            statement = new PreparedBatch(openConnection()
                    .prepareStatement(
                            sql));
            statementCache.put(key.hashCode(), statement);
        }

        // The entity writes its column values into the statement through the BindableStatement
        // bind methods; an exception from binding propagates and the row is not queued.
        entity.bind(statement, type, fields);

        // Only queues the bound row through addBatch in PreparedBatch.
        statement.execute();

        // flush the queued batches every 1000 rows
        if (batchCount > 1000) {
            batchCount = 0;
            clearCache();
        }

        // The check above reads the counter before this increment, so the first flush runs right
        // after the 1002nd row is queued and writes all 1002. The counter then restarts at 1, and
        // each later flush writes the next 1001 rows. A flush sends the batches of every cached
        // statement, not only the one just used.
        batchCount++;

        return true;
    }

    /**
     * Queues each entity of the array through insertEntity after stamping it with the type through
     * setPoi; a null array is accepted and yields true. Per-entity results are ignored, so
     * entities without SQL are skipped silently and the method returns true whenever no exception
     * is thrown.
     */
    @Override
    public final boolean insertEntities(final SqlEntity[] entities,
                                          final int type, final CatalogDao fields)
            throws Exception {

        if (entities == null) {
            return true;
        }

        for (SqlEntity entity : entities) {
            // The type is stored on the entity before insertEntity calls getSql, getEntityName and
            // bind, so all three see it.
            entity.setPoi(type);
            insertEntity(entity, type, fields);
        }

        return true;
    }

    /**
     * Follows the same queuing path as insertEntity, written out per entity but tagged with a sku:
     * each entity gets setSku first, blank SQL entries are skipped with continue, and binding goes
     * through bindWithSku instead of bind. A null array returns true; otherwise true comes back
     * once every entity has been queued or skipped.
     */
    @Override
    public final boolean insertEntitiesForSku(final SqlEntity[] entities,
                                                final String sku) throws Exception {

        if (entities == null) {
            return true;
        }

        for (SqlEntity entity : entities) {

            // setSku comes before getSql and getEntityName, so both are read after the sku is set
            // on the entity.
            entity.setSku(sku);

            final String sql = entity.getSql();

            if (CommonUtils.isBlank(sql)) {
                continue;
            }

            final String key = entity.getEntityName();

            // Shares statementCache with insertEntity, so an entity name already prepared by
            // either method reuses the same statement and its pending batch.
            BindableStatement statement = statementCache
                    .get(key.hashCode());

            if (statement == null) {
                statement = new PreparedBatch(openConnection()
                        .prepareStatement(
                                sql));
                statementCache.put(key.hashCode(), statement);
            }

            entity.bindWithSku(statement, sku);

            statement.execute();

            // Uses the shared counter, so rows queued by insertEntity and by this method count
            // toward the same flush threshold and the same first flush after 1002 rows.
            if (batchCount > 1000) {
                batchCount = 0;
                clearCache();
            }

            batchCount++;
        }

        return true;
    }

    /**
     * Collects ZDATADOWNLOAD rows that belong to skuId or carry no sku at all, keyed by
     * DownloadEntry.key(). An exception, including a missing driver or table, ends the read and
     * returns whatever was gathered so far, possibly an empty map; the result is never null.
     */
    @Override
    public final HashMap<String, DownloadEntry> loadDataDownloads(
            final String skuId) {

        final HashMap<String, DownloadEntry> entries = new HashMap<String, DownloadEntry>();

        try {

            // Loads the SQLite JDBC driver class by name; a ClassNotFoundException here lands in
            // the catch below and yields an empty map.
            Class.forName("org.sqlite.JDBC");

            // The second condition turns a NULL ZSKU into an empty string with ifnull, so rows
            // with a NULL or empty sku match every skuId; for skuId "x" the result holds rows
            // whose ZSKU is "x", NULL or empty.
            final String query = "SELECT ZTIMESTAMP, ZIDMTRIP, ZLANGUAGE, ZISMAIN  , ZCITYID, ZSUBJECT ,ZFILE,ZSKU FROM ZDATADOWNLOAD where ZDATADOWNLOAD.ZSKU=? or ifnull( ZDATADOWNLOAD.ZSKU , '') = '' ";

            final PreparedStatement statement = openConnection().prepareStatement(query);
            // skuId is bound to the only placeholder, the ZSKU equality; the ifnull test needs no
            // parameter.
            statement.setString(1, skuId);

            final ResultSet rs = statement.executeQuery();

            while (rs.next()) {
                final DownloadEntry entry = new DownloadEntry();
                entry.timestamp = rs.getLong("ZTIMESTAMP");
                entry.id = rs.getInt("ZIDMTRIP");
                entry.language = rs.getString("ZLANGUAGE");
                // Only a stored value of exactly 1 maps to true; 0, 2 or any other number gives
                // false, and getInt reads SQL NULL as 0, so NULL also gives false.
                entry.isMain = rs.getInt("ZISMAIN") == 1;
                entry.cityId = rs.getInt("ZCITYID");
                entry.subject = rs.getInt("ZSUBJECT");
                entry.file = rs.getString("ZFILE");
                entry.sku = rs.getString("ZSKU");
                final String key = entry.key();
                entries.containsKey(key);
                // Rows that produce the same key replace earlier ones, so when a sku-specific row
                // and a sku-less row share a key, the one returned later by the query wins; the
                // query has no ORDER BY, so that order is whatever SQLite yields.
                entries.put(key, entry);

            }

        } catch (Exception e) {

        }

        return entries;
    }


    /**
     * Despite its name this ensures the secondary indexes exist: it gets a Statement on the shared
     * connection, creating the tables on a first open, and runs one runScript call per table
     * group. It returns the last runScript result, which is true whenever runScript returns, so
     * the method either returns true or throws at the first SQL error, leaving later indexes
     * uncreated.
     */
    @Override
    public final boolean isOpen() throws Exception {

        // One Statement is reused for every script below; runScript executes each piece on it in
        // turn.
        final Statement statement = openConnection().createStatement();

        // Every entry uses CREATE INDEX IF NOT EXISTS, so a later call skips indexes that already
        // exist and only builds missing ones; building an index on a populated ZPOI scans the
        // table once. SQLite can use a composite index through its leftmost columns, so
        // (ZCITY,ZSUBJECT,ZIDMTRIP) also serves lookups on ZCITY alone or on ZCITY with ZSUBJECT.
        runScript(statement, "CREATE INDEX IF NOT EXISTS index_poi_subject_active_hidden_featured  ON ZPOI (zsubject,ZISACTIVE,ZHIDDEN,ZFEATURED,ZNAME,ZCATEGORY); CREATE INDEX IF NOT EXISTS  ZPOI_ZCATEGORY_INDEX ON ZPOI (ZCATEGORY); CREATE INDEX IF NOT EXISTS  ZPOI_ZBOOKINGID_INDEX ON ZPOI (ZBOOKINGID); CREATE INDEX IF NOT EXISTS  ZPOI_ZCITY_INDEX ON ZPOI (ZCITY); CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_INDEX ON ZPOI (ZSUBJECT); CREATE INDEX IF NOT EXISTS  ZPOI_ZFEATURED_INDEX ON ZPOI (ZFEATURED); CREATE INDEX IF NOT EXISTS  ZPOI_ZPICTURE_INDEX ON ZPOI (ZPICTURE); CREATE INDEX IF NOT EXISTS  ZPOI_ZFAVORITE_INDEX ON ZPOI (ZFAVORITE); CREATE INDEX IF NOT EXISTS  ZPOI_ZCITYAREA_INDEX ON ZPOI (ZCITYAREA); CREATE INDEX IF NOT EXISTS  ZPOI_ZGEOFENCE_POSITION_INDEX ON ZPOI (ZGEOFENCE_POSITION); CREATE INDEX IF NOT EXISTS  ZPOI_ZISACTIVE_INDEX ON ZPOI (ZISACTIVE); CREATE INDEX IF NOT EXISTS  ZPOI_ZISACTIVE_ZHIDDEN_ZIDMTRIP_ZIDSHARE_ZIDLOCAL_INDEX ON ZPOI ( ZISACTIVE,ZHIDDEN,zidmtrip,zidshare,zidlocal);CREATE INDEX IF NOT EXISTS  ZPOI_ZHIDDEN_INDEX ON ZPOI (ZHIDDEN); CREATE INDEX IF NOT EXISTS  ZPOI_ZIDSHARE_INDEX ON ZPOI (ZIDSHARE);CREATE INDEX IF NOT EXISTS  ZPOI_ZIDLOCAL_INDEX ON ZPOI (ZIDLOCAL);CREATE INDEX IF NOT EXISTS  ZPOI_ZIDMTRIP_INDEX ON ZPOI (ZIDMTRIP);CREATE INDEX IF NOT EXISTS  ZPOI_ZNAME_NFD_INDEX ON ZPOI (ZNAME_NFD);CREATE INDEX IF NOT EXISTS  ZPOI_ZNAME_INDEX ON ZPOI (ZNAME);CREATE INDEX IF NOT EXISTS  ZPOI_zcity_zsubject_ZGEOFENCE_POSITION_zisactive_ZHIDDEN_INDEX ON ZPOI (zcity,zsubject,ZGEOFENCE_POSITION,zisactive,ZHIDDEN); CREATE INDEX IF NOT EXISTS  ZPOI_ZPOPULARITYRANK_INDEX ON ZPOI (ZPOPULARITYRANK); CREATE INDEX IF NOT EXISTS  ZPOI_ZCITY_ZSUBJECT_ZIDMTRIP_INDEX ON ZPOI (ZCITY,ZSUBJECT,ZIDMTRIP); CREATE INDEX IF NOT EXISTS  ZPOI_ZCITY_ZSUBJECT_INDEX ON ZPOI (ZCITY,ZSUBJECT); CREATE INDEX IF NOT EXISTS  ZPOI_zsubject_ZISACTIVE_ZHIDDEN_ZFEATURED_ZPOPULARITYRANK_INDEX ON ZPOI ( zsubject,ZISACTIVE,ZHIDDEN,ZFEATURED,ZPOPULARITYRANK ); CREATE INDEX IF NOT EXISTS  ZPOI_ZFAVORITE_ZSUBJECT_ISACTIVE_ZHIDDEN_INDEX ON ZPOI (zfavorite,zsubject,ZISACTIVE,ZHIDDEN );   CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_ZISACTIVE_ZCITY_INDEX ON ZPOI ( zsubject,ZISACTIVE,zcity ); CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_ZISACTIVE_ZCITY_INDEX11 ON ZPOI ( zcity,ZISACTIVE,ZHIDDEN ,zidmtrip); CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_ZISACTIVE_ZCITY_INDEX21 ON ZPOI ( zcity,ZISACTIVE,ZHIDDEN ,zidshare); CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_ZISACTIVE_ZCITY_INDEX31 ON ZPOI ( zcity,ZISACTIVE,ZHIDDEN ,zidlocal); CREATE INDEX IF NOT EXISTS  ZPOI_ZIDMTRIP_ZISACTIVE_ZIDLOCAL ON ZPOI ( ZIDMTRIP,ZISACTIVE ,zidlocal); CREATE INDEX IF NOT EXISTS  ZPOI_ZREVIEWABLE ON ZPOI ( ZREVIEWABLE); ");

        // Each call from here on covers one table or a small group; scripts with several
        // statements are split on ';' by runScript, while a statement without ';' runs as one
        // piece.
        runScript(statement, " CREATE INDEX IF NOT EXISTS index_nearbypoi ON ZNEARBYPOI (ZPOI) ");
        runScript(statement, " CREATE INDEX IF NOT EXISTS ZSTATIONNAME_ZCITY_ZKEY_INDEX   ON ZSTATIONNAME (ZCITY,ZKEY) ");
        runScript(statement, " CREATE INDEX IF NOT EXISTS ZSTREETNAME_ZCITY_ZKEY_INDEX ON ZSTREETNAME (ZCITY,ZKEY) ");
        // The trailing ';' and spaces are trimmed and the empty last piece is dropped by split, so
        // this script runs as exactly four CREATE INDEX statements.
        runScript(statement, " CREATE INDEX IF NOT EXISTS index_airline_companies ON ZAIRLINECOMPANIES (ZIATA,ZICAO,ZAIRLINE_NAME);CREATE INDEX IF NOT EXISTS ZAIRLINECOMPANIES_ZIATA_INDEX ON ZAIRLINECOMPANIES (ZIATA);  CREATE INDEX IF NOT EXISTS ZAIRLINECOMPANIES_ZICAO_INDEX ON ZAIRLINECOMPANIES (ZICAO);  CREATE INDEX IF NOT EXISTS ZAIRLINECOMPANIES_ZAIRLINE_NAME_INDEX ON ZAIRLINECOMPANIES (ZAIRLINE_NAME);  ");
        runScript(statement, " CREATE INDEX IF NOT EXISTS index_airline_company ON ZAIRLINECOMPANY (ZDESTINATIONS,ZLANGUAGE) ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS ZGROUPINFO_ZHAS_REVIEW_ACTIVITIES_INDEX ON ZGROUPINFO (ZHAS_REVIEW_ACTIVITIES); ");

        // The ZPMCRELATION index follows the voyage, payment mode and expense category columns
        // that the table's unique tuple also covers, led by the voyage id.
        runScript(statement, " CREATE INDEX IF NOT EXISTS index_pmc_relation ON ZPMCRELATION (ZVOYAGEID,ZPAYMENTMODES,ZEXPENSECATEGORY) ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS index_paymentmodes ON ZPAYMENTMODES (zname) ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS index_expense_category ON ZEXPENSECATEGORIES (zname) ");

        // ZMODELTRAVELTAG gets single-column indexes plus two three-column ones led by
        // ZDESTINATIONID, so lookups filtered by destination and then by model id or share id can
        // use an index.
        runScript(statement, " CREATE INDEX IF NOT EXISTS  ZMODELTRAVELTAG_ZMODELTYPE_INDEX ON ZMODELTRAVELTAG (ZMODELTYPE);CREATE INDEX IF NOT EXISTS  ZMODELTRAVELTAG_ZDESTINATIONID_INDEX ON ZMODELTRAVELTAG (ZDESTINATIONID);CREATE INDEX IF NOT EXISTS  ZMODELTRAVELTAG_ZMODELID_INDEX ON ZMODELTRAVELTAG (ZMODELID);CREATE INDEX IF NOT EXISTS  ZMODELTRAVELTAG_ZTAG_INDEX ON ZMODELTRAVELTAG (ZTAG);CREATE INDEX IF NOT EXISTS  ZMODELTRAVELTAG_ZMODELIDSHARE_INDEX ON ZMODELTRAVELTAG (ZMODELIDSHARE); CREATE INDEX IF NOT EXISTS  ZMODELTRAVELTAG_ZDESTINATIONID_ZMODELTYPE_ZMODELIDSHARE_INDEX ON ZMODELTRAVELTAG (ZDESTINATIONID,ZMODELIDSHARE,ZMODELTYPE);CREATE INDEX IF NOT EXISTS  ZMODELTRAVELTAG_ZDESTINATIONID_ZMODELTYPE_zmodelid_INDEX ON ZMODELTRAVELTAG (ZDESTINATIONID,zmodelid,ZMODELTYPE);");
        runScript(statement, " CREATE INDEX IF NOT EXISTS  ZMODELTAG_ZMODELTYPE_INDEX ON ZMODELTAG (ZMODELTYPE);CREATE INDEX IF NOT EXISTS  ZMODELTAG_ZMODELID_INDEX ON ZMODELTAG (ZMODELID);CREATE INDEX IF NOT EXISTS  ZMODELTAG_ZTAG_INDEX ON ZMODELTAG (ZTAG);CREATE INDEX IF NOT EXISTS  ZMODELTAG_ZMODELIDSHARE_INDEX ON ZMODELTAG (ZMODELIDSHARE); CREATE INDEX IF NOT EXISTS  ZMODELTAG_ZMODELTYPE_ZMODELIDSHARE_ZTAG_INDEX ON ZMODELTAG (ZMODELIDSHARE,ZMODELTYPE,ZTAG);CREATE INDEX IF NOT EXISTS  ZMODELTAG_ZMODELTYPE_ZMODELID_ZTAG_INDEX ON ZMODELTAG (ZMODELID,ZMODELTYPE,ZTAG);CREATE INDEX IF NOT EXISTS   ZMODELTAG_ZMODELTYPE_ZTAG_ZMODELID_INDEX ON ZMODELTAG (ZMODELTYPE ,ZTAG,ZMODELID);CREATE INDEX IF NOT EXISTS   ZMODELTAG_ZMODELTYPE_ZMODELID_INDEX ON ZMODELTAG (ZMODELTYPE  ,ZMODELID);");

        runScript(statement, " CREATE INDEX IF NOT EXISTS  ZSOURCE_ZMODELTYPE_INDEX ON ZSOURCE (ZMODELTYPE); CREATE INDEX IF NOT EXISTS  ZSOURCE_ZMODELID_INDEX ON ZSOURCE (ZMODELID); CREATE INDEX IF NOT EXISTS  ZSOURCE_ZMODELID_ZSOURCETYPE_ZMODELTYPE_INDEX ON ZSOURCE (ZMODELID,ZSOURCETYPE,ZMODELTYPE); ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS  ZACTIVEITEM_ZVOYAGEID_INDEX ON ZACTIVEITEM (ZVOYAGEID); CREATE INDEX IF NOT EXISTS  ZACTIVEITEM_ZIDMTRIP_INDEX ON ZACTIVEITEM (ZIDMTRIP); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZPOIPRICECATEGORY_ZPOI_INDEX ON ZPOIPRICECATEGORY (ZPOI); CREATE INDEX IF NOT EXISTS  ZPOIPRICECATEGORY_ZPRICE_INDEX ON ZPOIPRICECATEGORY (ZPRICE); CREATE INDEX IF NOT EXISTS  ZPOIPRICECATEGORY_ZPRICECATEGORY_INDEX ON ZPOIPRICECATEGORY (ZPRICECATEGORY); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZPOIRELATION_ZTOPOI_INDEX ON ZPOIRELATION (ZTOPOI); CREATE INDEX IF NOT EXISTS  ZPOIRELATION_ZFROMPOI_INDEX ON ZPOIRELATION (ZFROMPOI);  ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZSOURCETYPE_ZNAME_INDEX ON ZSOURCETYPE (ZNAME); CREATE INDEX IF NOT EXISTS  ZSOURCETYPE_ZVISIBLE_INDEX ON ZSOURCETYPE (ZVISIBLE); CREATE INDEX IF NOT EXISTS  ZSOURCETYPE_ZNAME_ZVISIBLE_ZSOURCETYPE_INDEX ON ZSOURCETYPE (ZNAME,ZVISIBLE); ");

        // ZSUBJECTCONFITEM is indexed on zsubject and ZSUBJECTCONF, the columns loadTripIds uses
        // to join guides to subjects.
        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZSUBJECTCONFITEM_ZSUBJECT_INDEX ON ZSUBJECTCONFITEM (zsubject);CREATE INDEX IF NOT EXISTS  ZSUBJECTCONFITEM_ZSUBJECTCONF_INDEX ON ZSUBJECTCONFITEM (ZSUBJECTCONF);CREATE INDEX IF NOT EXISTS  ZSUBJECTCONFITEM_ZPOSITION_INDEX ON ZSUBJECTCONFITEM (ZPOSITION);");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZLANGUAGECONFITEM_ZLANGUAGE_INDEX ON ZLANGUAGECONFITEM (ZLANGUAGE);");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZLANGUAGE_ZUSERLANGUAGE_INDEX  ON ZLANGUAGE (ZUSERLANGUAGE);");

        runScript(statement, " CREATE INDEX IF NOT EXISTS  ZGUIDE_ZISSELECTED_INDEX  ON ZGUIDE (ZISSELECTED);  CREATE INDEX IF NOT EXISTS  ZGUIDE_ZGUIDETYPE_INDEX  ON ZGUIDE (ZGUIDETYPE);  CREATE INDEX IF NOT EXISTS  ZGUIDE_ZGUIDETYPE_ZIDMTRIP_INDEX  ON ZGUIDE (ZGUIDETYPE,ZIDMTRIP); ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS index_modeltype_languages ON ZLEGAL (ZMODELTYPE,ZLANGUAGE,ZMODELID);");

        // Most ZDESTINATIONS indexes lead with ZVOYAGEID, so queries scoped to one voyage and
        // narrowed further by day, cruise, transport type or accommodation flags can use them
        // through their leftmost columns.
        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_INDEX  ON ZDESTINATIONS (ZVOYAGEID);CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZGUIDENAME_INDEX  ON ZDESTINATIONS (ZGUIDENAME);CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_zguidesku_INDEX  ON ZDESTINATIONS (zguidesku);CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_zZMAINTRIP_INDEX  ON ZDESTINATIONS (ZMAINTRIP);CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZDAY_INDEX  ON ZDESTINATIONS (ZVOYAGEID,ZDAY); CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZDAYDESTINATION_INDEX  ON ZDESTINATIONS (ZVOYAGEID,ZDAYDESTINATION); CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZCRUISEID_ZTRANSPORT_TYPE_INDEX  ON ZDESTINATIONS (ZVOYAGEID,ZCRUISEID,Ztransport_type);CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZSHOWINDESTINATION_ZISACCOMMODATION_ZSTARTDATE_INDEX  ON ZDESTINATIONS (ZVOYAGEID,ZSHOWINDESTINATION,ZISACCOMMODATION,zstartdate ); CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZSHOWINDESTINATION_ZISACCOMMODATION_TYPE_ZIDMTRIP_INDEX  ON ZDESTINATIONS (ZVOYAGEID,ZSHOWINDESTINATION,ZISACCOMMODATION,ZIDMTRIP ); ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOI_INDEX  ON ZDESCRIPTION (ZPOI);  CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOIIDLOCAL_INDEX  ON ZDESCRIPTION (ZPOIIDLOCAL);  CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZLANGUAGE_INDEX  ON ZDESCRIPTION (ZLANGUAGE);  CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZIDSHARE_INDEX  ON ZDESCRIPTION (ZIDSHARE); CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZARTICLE_INDEX ON ZDESCRIPTION (ZARTICLE); CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZARTICLE_ZTEXTHTML_INDEX ON ZDESCRIPTION (ZARTICLE,ZTEXTHTML); CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOI_ZLANGUAGE_INDEX ON ZDESCRIPTION (ZPOI,ZLANGUAGE);  CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOIIDLOCAL_ZLANGUAGE_INDEX ON ZDESCRIPTION (ZPOIIDLOCAL,ZLANGUAGE);  CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOIIDSHARE_ZLANGUAGE_INDEX ON ZDESCRIPTION (ZPOIIDSHARE,ZLANGUAGE); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZPICTURE_ZIDSHARE_INDEX  ON ZPICTURE (ZIDSHARE);  CREATE INDEX IF NOT EXISTS  ZPICTURE_ZPOI_INDEX  ON ZPICTURE (ZPOI);  CREATE INDEX IF NOT EXISTS  ZPICTURE_ZPOI_ZIMAGEFILENAME_INDEX  ON ZPICTURE (ZPOI,ZIMAGEFILENAME);  CREATE INDEX IF NOT EXISTS  ZPICTURE_ZPOIIDSHARE_INDEX  ON ZPICTURE (ZPOIIDSHARE);  CREATE INDEX IF NOT EXISTS  ZPICTURE_ZPOIIDSHARE_ZIMAGEFILENAME_INDEX  ON ZPICTURE (ZPOIIDSHARE,ZIMAGEFILENAME);  CREATE INDEX IF NOT EXISTS  ZPICTURE_ZPOIIDLOCAL_INDEX  ON ZPICTURE (ZPOIIDLOCAL);  CREATE INDEX IF NOT EXISTS  ZPICTURE_ZPOIIDLOCAL_ZIMAGEFILENAME_INDEX  ON ZPICTURE (ZPOIIDLOCAL,ZIMAGEFILENAME); ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS  ZREVIEW_ZIDSHARE_INDEX  ON ZREVIEW (ZIDSHARE);  CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOI_INDEX  ON ZREVIEW (ZPOI);  CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOIIDSHARE_INDEX  ON ZREVIEW (ZPOIIDSHARE);  CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOIIDLOCAL_INDEX  ON ZREVIEW (ZPOIIDLOCAL);  CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOI_ZLANGUAGE_INDEX  ON ZREVIEW (ZLANGUAGE);  CREATE INDEX IF NOT EXISTS  ZREVIEW_ZNAME_ZLANGUAGE_INDEX  ON ZREVIEW (ZNAME);  CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOI_ZNAME_ZLANGUAGE_INDEX  ON ZREVIEW (ZPOI,ZNAME); ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZUSERID_ZVOYAGEID_ZPOIIDSHARE_INDEX  ON  ZUSERREVIEW (ZUSERID,ZVOYAGEID,ZPOIIDSHARE);  CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZUSERID_INDEX  ON  ZUSERREVIEW (ZUSERID);  CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZPOIIDSHARE_INDEX  ON  ZUSERREVIEW (ZPOIIDSHARE);  CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZPOIIDLOCAL_INDEX  ON  ZUSERREVIEW (ZPOIIDLOCAL);  CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZPOI_ZLANGUAGE_INDEX  ON ZUSERREVIEW (ZLANGUAGE);  CREATE INDEX IF NOT EXISTS  ZUSERREVIEW_ZNAME_ZLANGUAGE_INDEX  ON ZUSERREVIEW (ZLANGUAGE,ZNAME);  CREATE INDEX IF NOT EXISTS  ZUSERREVIEW_ZPOI_ZNAME_ZLANGUAGE_INDEX  ON ZUSERREVIEW (ZPOI,ZNAME,ZLANGUAGE); ");

        // ZDATADOWNLOAD_ZSKU_INDEX covers the ZSKU equality used by loadDataDownloads, and the
        // ZFILE-led composites cover lookups by file combined with sku, language, trip id or city.
        runScript(statement, " CREATE INDEX IF NOT EXISTS ZDATADOWNLOAD_ZFILE_ZSKU_ZLANGUAGE_INDEX ON ZDATADOWNLOAD (ZFILE, ZSKU,ZLANGUAGE);  CREATE INDEX IF NOT EXISTS ZDATADOWNLOAD_ZFILE_ZSKU_ZLANGUAGE_ZIDMTRIP_INDEX ON ZDATADOWNLOAD (ZFILE, ZSKU,ZLANGUAGE,ZIDMTRIP);  CREATE INDEX IF NOT EXISTS ZDATADOWNLOAD_ZFILE_ZSKU_ZLANGUAGE_INDEX ON ZDATADOWNLOAD (ZFILE, ZSKU,ZLANGUAGE);  CREATE INDEX IF NOT EXISTS ZDATADOWNLOAD_ZFILE_ZCITYID_INDEX ON ZDATADOWNLOAD (ZFILE,ZCITYID);  CREATE INDEX IF NOT EXISTS ZDATADOWNLOAD_ZFILE_ZIDMTRIP_INDEX ON ZDATADOWNLOAD (ZFILE);  CREATE INDEX IF NOT EXISTS ZDATADOWNLOAD_ZSKU_INDEX ON ZDATADOWNLOAD (ZSKU); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZARTICLE_ZIDMTRIP_INDEX ON ZARTICLE (ZIDMTRIP);CREATE INDEX IF NOT EXISTS  ZARTICLE_ZCITY_INDEX ON ZARTICLE (ZCITY);CREATE INDEX IF NOT EXISTS  ZARTICLE_ZGUIDE_INDEX ON ZARTICLE (ZGUIDE);CREATE INDEX IF NOT EXISTS  ZARTICLE_ZSUBJECT_INDEX ON ZARTICLE (ZSUBJECT);CREATE INDEX IF NOT EXISTS  ZARTICLE_ZCITY_ZSUBJECT_INDEX ON ZARTICLE (ZCITY,ZSUBJECT); CREATE INDEX IF NOT EXISTS  ZARTICLE_ZCITY_ZARTICLECATEGORY_INDEX ON ZARTICLE (ZARTICLECATEGORY,ZCITY); CREATE INDEX IF NOT EXISTS  ZARTICLE_ZGUIDE_ZSUBJECT_INDEX ON ZARTICLE (ZGUIDE,ZSUBJECT); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZBOOKINGINFO_ZPOI_INDEX ON ZBOOKINGINFO (ZPOI);");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZOPERATIONHOURS_ZRANGETYPE_INDEX ON ZOPERATIONHOURS (ZRANGETYPE);CREATE INDEX IF NOT EXISTS  ZOPERATIONHOURS_ZPOI_INDEX ON ZOPERATIONHOURS (ZPOI,ZRANGETYPE);");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZSORTKEY_ZSORTKEY_INDEX ON ZSORTKEY (ZSORTKEY); CREATE INDEX IF NOT EXISTS  ZSORTKEY_ZIDMTRIP_ZSORTKEY_INDEX ON ZSORTKEY (ZIDMTRIP,ZSORTKEY); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZVOYAGE_ZISMAIN_INDEX ON ZVOYAGE (ZISMAIN);CREATE INDEX IF NOT EXISTS  ZVOYAGE_ZHAS_ACCO_CHECKIN_INDEX ON ZVOYAGE (ZHAS_ACCO_CHECKIN);CREATE INDEX IF NOT EXISTS  ZVOYAGE_ZHAS_UBER_INDEX ON ZVOYAGE (ZHAS_UBER);CREATE INDEX IF NOT EXISTS  ZVOYAGE_ZMAINTRIP_INDEX ON ZVOYAGE (ZMAINTRIP);");

        // ZCITY is indexed on ZGUIDE, the column refreshServices and querySkus join on, and on
        // ZSKU, which querySkus reads.
        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZCITY_ZISMAIN_INDEX ON ZCITY (ZISMAIN);CREATE INDEX IF NOT EXISTS  ZCITY_ZCURRENCY_INDEX ON ZCITY (ZCURRENCY);CREATE INDEX IF NOT EXISTS  ZCITY_ZPOSITION_INDEX ON ZCITY (ZPOSITION);CREATE INDEX IF NOT EXISTS  ZCITY_ZGUIDE_INDEX ON ZCITY (ZGUIDE); CREATE INDEX IF NOT EXISTS  ZCITY_ZREGIONTYPE_INDEX ON ZCITY (ZREGIONTYPE); CREATE INDEX IF NOT EXISTS  ZCITY_ZSKU_INDEX ON ZCITY (ZSKU); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZSORTKEYCONFITEM_ZDEFAULTKEY_INDEX ON ZSORTKEYCONFITEM (ZDEFAULTKEY);CREATE INDEX IF NOT EXISTS  ZSORTKEYCONFITEM_ZSORTKEYCONF_INDEX ON ZSORTKEYCONFITEM (ZSORTKEYCONF); CREATE INDEX IF NOT EXISTS  ZSORTKEYCONFITEM_ZSORTKEYCONF_ZDEFAULTKEY_INDEX ON ZSORTKEYCONFITEM (ZSORTKEYCONF,ZDEFAULTKEY);");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZGUIDESCREENITEM_ZIDMTRIP_INDEX ON ZGUIDESCREENITEM (ZPOSITION);CREATE INDEX IF NOT EXISTS  ZGUIDESCREENITEM_ZSCREENITEMCONF_INDEX ON ZGUIDESCREENITEM (ZSCREENITEMCONF);CREATE INDEX IF NOT EXISTS  ZGUIDESCREENITEM_ZANCILLARY_INDEX ON ZGUIDESCREENITEM (ZANCILLARY);CREATE INDEX IF NOT EXISTS  ZGUIDESCREENITEM_ZARTICLECATEGORY_INDEX ON ZGUIDESCREENITEM (ZARTICLECATEGORY); CREATE INDEX IF NOT EXISTS  ZGUIDESCREENITEM_ZGUIDE_INDEX ON ZGUIDESCREENITEM (ZGUIDE); CREATE INDEX IF NOT EXISTS  ZGUIDESCREENITEM_ZSUBJECT_INDEX ON ZGUIDESCREENITEM (ZSUBJECT); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZSUBJECT_ZSORTKEYCONF_INDEX ON ZSUBJECT (ZSORTKEYCONF);CREATE INDEX IF NOT EXISTS  ZSUBJECT_ZANCILLARY_INDEX ON ZSUBJECT (ZANCILLARY);CREATE INDEX IF NOT EXISTS  ZSUBJECT_ZISSELECTEDBYUSER_INDEX ON ZSUBJECT (ZISSELECTEDBYUSER);CREATE INDEX IF NOT EXISTS  ZSUBJECT_ZAGEOFENCEACTIVE_INDEX ON ZSUBJECT (ZAGEOFENCEACTIVE); CREATE INDEX IF NOT EXISTS  ZSUBJECT_ZISACTIVE_INDEX ON ZSUBJECT (ZISACTIVE); CREATE INDEX IF NOT EXISTS  ZSUBJECT_ZTYPE_INDEX ON ZSUBJECT (ZTYPE); CREATE INDEX IF NOT EXISTS  ZSUBJECT_ZTYPE_ZISACTIVE_INDEX ON ZSUBJECT (ZTYPE,ZISACTIVE); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS ZPOIVISIT_ZPOI_INDEX ON ZPOIVISIT (ZPOI); CREATE INDEX IF NOT EXISTS ZPOIVISIT_ZTRIP_INDEX ON ZPOIVISIT (ZTRIP);  CREATE INDEX IF NOT EXISTS ZPOIVISIT_ZPOI_ZTRIP_INDEX ON ZPOIVISIT (ZPOI,ZTRIP);  ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS  ZTRIPINFO_ZIDSHARE_ZLANGUAGE_INDEX ON ZTRIPINFO (ZIDSHARE,ZLANGUAGE);  CREATE INDEX IF NOT EXISTS  ZTRIPINFO_ZTRIP_INDEX ON ZTRIPINFO (ZTRIPIDSHARE); ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS ZGROUPANCILLARY_ZGROUPID_INDEX ON ZGROUPINFO (ZGROUPID); ");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZACCOMMODATION_ZVOYAGEID_ZTRIP_INDEX ON ZACCOMMODATION (ZVOYAGEID,ZTRIP);");

        runScript(statement, "CREATE INDEX IF NOT EXISTS  ZTRANSPORTOPTION_ZACCOMMODATIONID_INDEX ON ZTRANSPORTOPTION (ZACCOMMODATIONID);");

        runScript(statement, " CREATE INDEX IF NOT EXISTS   ZJOURNAL_ZUSERID_INDEX  ON  ZJOURNAL (ZUSERID); ");

        runScript(statement, " CREATE INDEX IF NOT EXISTS   ZJOURNALENTRY_ZJOURNALIDLOCAL_INDEX  ON  ZJOURNALENTRY (ZJOURNALIDLOCAL); ");

        // The final script is a single statement; its true result becomes the return value of
        // isOpen.
        return runScript(statement, " CREATE INDEX IF NOT EXISTS ZEXPENSE_ZUSERID_ZVOYAGEID_INDEX ON ZEXPENSE (ZUSERID,ZVOYAGEID) ");
    }

    /**
     * Creates every table with CREATE TABLE IF NOT EXISTS on one Statement, so on an existing file
     * only missing tables are added and existing tables keep their columns and rows; a table whose
     * definition differs from the text here is not altered. Called only from openConnection, right
     * after the connection is stored. The first failing statement throws and the remaining tables
     * are not created.
     */
    private boolean createTables() throws Exception {

        final Statement statement = openConnection().createStatement();

        // Download records. The UNIQUE clause with ON CONFLICT REPLACE makes an insert that
        // matches an existing row on all seven listed columns delete the old row and store the new
        // one with a fresh Z_PK. SQLite treats NULLs as distinct in UNIQUE, so rows with a NULL
        // ZSKU or ZCITYID never collide and can accumulate, and loadDataDownloads returns such
        // NULL-sku rows for every sku.
        statement
                .execute(
                        " CREATE TABLE IF NOT EXISTS ZDATADOWNLOAD (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , " +
                                "ZTIMESTAMP FLOAT," +
                                " ZIDMTRIP INTEGER," +
                                " ZLANGUAGE VARCHAR," +
                                " ZISMAIN INTEGER NOT NULL ," +
                                " ZCITYID INTEGER," +
                                " ZSUBJECT INTEGER," +
                                " ZFILE VARCHAR," +
                                "ZSKU VARCHAR " +
                                ", UNIQUE(ZIDMTRIP, ZLANGUAGE, ZISMAIN , ZCITYID , ZSUBJECT , ZFILE ,ZSKU " +
                                ") on conflict replace " +
                                ") ");

        // ZANCILLARY keeps one row per (ZIDMTRIP, ZISCUSTOM) pair: a second insert with the same
        // pair replaces the first, so a custom and a non-custom entry can coexist under one
        // ZIDMTRIP.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZANCILLARY (  " +
                                "Z_PK INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL , " +
                                "ZURLISTEMPLATE INTEGER , " +
                                "ZSOURCETYPE INTEGER , " +
                                "ZSUBJECT INTEGER , " +
                                "ZIDMTRIP INTEGER , " +
                                "ZAFFILIATE_ID VARCHAR , " +
                                "ZAFFILIATE_SUB_ID VARCHAR , " +
                                "ZCOLOR VARCHAR , " +
                                "ZNAME VARCHAR , " +
                                "ZPRODUCT_SKU VARCHAR , " +
                                "ZSYMBOL VARCHAR , " +
                                "ZURL VARCHAR , " +
                                "ZISCUSTOM INTEGER , " +
                                "ZTYPE VARCHAR , " +
                                "ZURLTRANSLATIONS VARCHAR , " +
                                "ZTRANSLATIONS VARCHAR , " +
                                "ZAFFILIATEFIELDLABEL VARCHAR, " +
                                "ZISACTIVE INTEGER  " +
                                ", UNIQUE(ZIDMTRIP,ZISCUSTOM) ON CONFLICT REPLACE  )  ");


        // ZGUIDEARTICLEID INTEGER PRIMARY KEY makes that column the rowid; with no conflict
        // clause, an insert reusing an existing id fails with the default ABORT unless the
        // inserting SQL itself asks for replacement.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZARTICLE ( " +
                                "ZGUIDEARTICLEID INTEGER PRIMARY KEY, " +
                                "ZIDMTRIP INTEGER , " +
                                "ZPOSITION INTEGER, " +
                                "ZARTICLECATEGORY INTEGER, " +
                                "ZCATEGORY INTEGER, " +
                                "ZCITY INTEGER, " +
                                "ZGUIDE INTEGER, " +
                                "ZSUBJECT INTEGER, " +
                                "ZSUPERARTICLE INTEGER, " +
                                "ZTITLE VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZARTICLECATEGORY ( " +
                                "Z_PK INTEGER PRIMARY KEY, " +
                                "ZISACTIVE INTEGER, " +
                                "ZIDMTRIP INTEGER UNIQUE, " +
                                "ZGUIDE INTEGER, " +
                                "ZCOLOR VARCHAR, " +
                                "ZNAME VARCHAR, " +
                                "ZSYMBOL VARCHAR " +
                                ")");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZARTICLECATEGORYCONFITEM ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZARTICLECATEGORYCONF INTEGER , " +
                                "ZARTICLECATEGORY INTEGER " +
                                ")  ");

        // Translations use a composite primary key and a separate UNIQUE tuple, both ON CONFLICT
        // REPLACE, so a second name for the same model, language and share id overwrites the
        // first. Because the primary key is not a single INTEGER column, SQLite accepts NULL in
        // ZIDMTRIP, and such rows only collide through the UNIQUE tuple.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRANSLATION ( " +
                                "ZIDMTRIP INTEGER , " +
                                "ZMODELTYPE VARCHAR NOT NULL, " +
                                "ZMODELID INTEGER," +
                                "ZMODELIDSHARE INTEGER, " +
                                "ZLANGUAGE VARCHAR, " +
                                "ZNAME VARCHAR," +
                                "ZNAME_NFD VARCHAR, " +
                                "UNIQUE(ZMODELTYPE, ZMODELID,ZLANGUAGE,ZMODELIDSHARE) ON CONFLICT REPLACE ," +
                                "PRIMARY KEY (ZIDMTRIP, ZMODELTYPE, ZLANGUAGE  " +
                                ") ON CONFLICT REPLACE " +
                                ")  ");


        // ZPOI holds the points of interest, with Z_PK as the rowid. ZHIDDEN defaults to 0 and is
        // the flag refreshServices switches between 0 and 1, ZISACTIVE defaults to 1 and
        // ZPOPULARITYRANK to -1. ZIDMTRIP, ZIDSHARE and ZIDLOCAL are each declared UNIQUE, and the
        // table-level UNIQUE over the three together carries ON CONFLICT REPLACE.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPOI (  Z_PK INTEGER PRIMARY KEY, " +
                                "ZIDMTRIP INTEGER UNIQUE , " +
                                "  ZALREADYSUGGESTED INTEGER, " +
                                "ZFAVORITE INTEGER, " +
                                "ZFEATURED INTEGER default 0, " +
                                "ZHIDDEN INTEGER  not null default 0, " +
                                "ZIDSHARE INTEGER UNIQUE, " +
                                "ZISACTIVE INTEGER not null default 1, " +
                                "ZISPRIVATE INTEGER, " +
                                "ZMANUALLYDELETEDFROMTRIP INTEGER default 0, " +
                                "ZNUMBEROFROOMS INTEGER, " +
                                "ZNUMBEROFVOTES INTEGER, " +
                                "ZPOPULARITYRANK INTEGER  not null default -1 , " +
                                "ZPRICERANGE INTEGER, " +
                                "ZUSEDINTRIP INTEGER, " +
                                "ZUSERID INTEGER, " +
                                "ZBOOKINGINFO INTEGER, " +
                                "ZCATEGORY INTEGER, " +
                                "ZCITY INTEGER, " +
                                "ZCITYAREA INTEGER, " +
                                "ZSUBJECT INTEGER, " +
                                "ZUSERRATING INTEGER, " +
                                "ZVISITED INTEGER, " +
                                "ZCREATEDAT TIMESTAMP, " +
                                "ZDURATION FLOAT not null default 30 , " +
                                "ZLATITUDE FLOAT, " +
                                "ZLONGITUDE FLOAT, " +
                                "ZRATING FLOAT, " +
                                "ZSHAREDAT TIMESTAMP, " +
                                "ZUPDATEDAT TIMESTAMP, " +
                                "ZADDRESS VARCHAR, " +
                                "ZBOOKINGID VARCHAR, " +
                                "ZEMAIL VARCHAR, " +
                                "ZFAX VARCHAR, " +
                                "ZHOMEPAGE VARCHAR, " +
                                "ZHOUSENO VARCHAR, " +
                                "ZIDLOCAL VARCHAR UNIQUE, " +
                                "ZMUNICIPALITY VARCHAR, " +
                                "ZNAME VARCHAR," +
                                "ZNAME_NFD VARCHAR, " +
                                "ZPHONE VARCHAR, " +
                                "ZSTREET VARCHAR, " +
                                "ZZIP VARCHAR " +
                                ", ZPICTURE INTEGER," +
                                "ZGEOFENCE_NOTIFIED INTEGER, " +
                                "ZSINLAT FLOAT  not null DEFAULT 0, " +
                                " ZSINLON FLOAT  not null DEFAULT 0, " +
                                "ZCOSLAT FLOAT  not null DEFAULT 0, " +
                                "ZCOSLON FLOAT  not null DEFAULT 0, " +
                                "ZISCRUISE INTEGER  not null DEFAULT 0, " +
                                "ZGEOFENCE_POSITION INTEGER , " +
                                "ZREVIEWABLE INTEGER, " +
                                " ZISTRACKING INTEGER," +
                                "ZSQUAREFOOTAGE INTEGER not null DEFAULT 0, " +
                                " UNIQUE(ZIDMTRIP, ZIDSHARE,ZIDLOCAL) ON CONFLICT REPLACE " +
                                " )  ");

        statement
                .execute(
                        "CREATE TABLE  IF NOT EXISTS  ZDELETEDOBJECTS ( " +
                                "  ZOBJECTSHAREID INTEGER PRIMARY KEY, ZCREATEDAT TIMESTAMP, ZOBJECTCLASS VARCHAR )");


        // ZBOUNDINGBOX requires ZMODELTYPE and ZMODELID and replaces a row that repeats the
        // (ZIDMTRIP, ZMODELTYPE, ZMODELID) triple.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZBOUNDINGBOX ( " +
                                "Z_PK INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZIDMTRIP INTEGER UNIQUE , " +
                                "ZMODELTYPE VARCHAR NOT NULL, " +
                                "ZMODELID INTEGER  NOT NULL , " +
                                "    ZCENTERLATITUDE FLOAT, " +
                                "ZCENTERLONGITUDE FLOAT, " +
                                "ZMAXLATITUDE FLOAT, ZMAXLONGITUDE FLOAT, ZMAXZOOM FLOAT, " +
                                "ZMINLATITUDE FLOAT, ZMINLONGITUDE FLOAT, ZMINZOOM FLOAT, " +
                                "ZMAPPACKAGE VARCHAR," +
                                "ZISTOPTEN INTEGER, " +
                                " UNIQUE(ZIDMTRIP,ZMODELTYPE, ZMODELID) ON CONFLICT REPLACE)  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZCATEGORY ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZSUBJECT INTEGER, " +
                                " ZNAME VARCHAR, ZSYMBOL VARCHAR, ZISSELECTED INTEGER  not null default 1  " +
                                " )  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRANSLATION ( " +
                                "ZIDMTRIP INTEGER , " +
                                "ZMODELTYPE VARCHAR NOT NULL, " +
                                "ZMODELID INTEGER," +
                                "ZMODELIDSHARE INTEGER, " +
                                "ZLANGUAGE VARCHAR, " +
                                "ZNAME VARCHAR," +
                                "ZNAME_NFD VARCHAR, " +
                                "UNIQUE(ZMODELTYPE, ZMODELID,ZLANGUAGE,ZMODELIDSHARE) ON CONFLICT REPLACE ," +
                                "PRIMARY KEY (ZIDMTRIP, ZMODELTYPE, ZLANGUAGE  " +
                                ") ON CONFLICT REPLACE " +
                                ")  ");

        // ZCITY uses ZIDMTRIP as its rowid; refreshServices and querySkus join it to ZGUIDE
        // through ZCITY.ZGUIDE, and its ZSKU supplies the per-city value that querySkus builds its
        // strings from.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZCITY ( ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE ,   " +
                                " ZISMAIN INTEGER, " +
                                "ZPOSITION INTEGER, " +
                                "ZCURRENCY INTEGER, " +
                                "ZGUIDE INTEGER, " +
                                "ZPARENTREGION INTEGER, " +
                                "ZREGIONTYPE INTEGER, " +
                                "ZUPDATETIMESTAMP TIMESTAMP, " +
                                "ZNAME VARCHAR, " +
                                "ZSKU VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZCITY ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "   ZISMAIN INTEGER, " +
                                "ZPOSITION INTEGER, " +
                                "ZCURRENCY INTEGER, " +
                                "ZGUIDE INTEGER, " +
                                "ZPARENTREGION INTEGER, " +
                                "ZREGIONTYPE INTEGER, " +
                                "ZUPDATETIMESTAMP TIMESTAMP, " +
                                "ZNAME VARCHAR, " +
                                "ZSKU VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRANSLATION ( " +
                                "ZIDMTRIP INTEGER , ZMODELTYPE VARCHAR NOT NULL" +
                                ", ZMODELID INTEGER,ZMODELIDSHARE INTEGER, ZLANGUAGE VARCHAR," +
                                " ZNAME VARCHAR,ZNAME_NFD VARCHAR, UNIQUE(ZMODELTYPE," +
                                " ZMODELID,ZLANGUAGE,ZMODELIDSHARE) ON CONFLICT REPLACE ," +
                                "PRIMARY KEY (ZIDMTRIP, ZMODELTYPE, ZLANGUAGE  ) ON CONFLICT REPLACE )  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZREGIONTYPE ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE, " +
                                "ZIMPORTANCE INTEGER, " +
                                "ZNAME VARCHAR, " +
                                "ZSKU VARCHAR " +
                                ")");


        // ZDESCRIPTION carries four UNIQUE constraints with ON CONFLICT REPLACE, so a new row that
        // collides with existing rows on any of them removes those rows first. The last constraint
        // keeps at most one description per non-NULL ZPOIIDLOCAL and language; the other three
        // also include ZIDMTRIP, ZIDSHARE and ZARTICLE, so a NULL in any of those exempts a row
        // from them. ZLANGUAGE is NOT NULL.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZDESCRIPTION ( Z_PK INTEGER PRIMARY KEY AUTOINCREMENT" +
                                "  NOT NULL, ZIDMTRIP INTEGER UNIQUE , ZIDSHARE INTEGER , ZARTICLE INTEGER , " +
                                "ZPOI INTEGER, ZPOIIDSHARE INTEGER ,ZPOIIDLOCAL VARCHAR , " +
                                " ZCREATEDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZEXTERNALLINK VARCHAR, " +
                                "ZLANGUAGE VARCHAR NOT NULL, ZSUBJECT VARCHAR, ZTEXTHTML VARCHAR, " +
                                "UNIQUE(ZIDMTRIP,ZIDSHARE,ZARTICLE,ZPOI ,ZLANGUAGE) ON CONFLICT REPLACE," +
                                " UNIQUE(ZIDMTRIP,ZIDSHARE,ZARTICLE, ZPOIIDSHARE ,ZLANGUAGE) ON CONFLICT REPLACE," +
                                " UNIQUE(ZIDMTRIP,ZIDSHARE,ZARTICLE, ZPOIIDLOCAL,ZLANGUAGE) ON CONFLICT REPLACE," +
                                " UNIQUE( ZPOIIDLOCAL,ZLANGUAGE) ON CONFLICT REPLACE " +
                                ")  ");


        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZGRAPHIC ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZTIMESTAMP INTEGER, " +
                                "ZCOPYRIGHT VARCHAR, " +
                                "ZCOPYRIGHTOWNER VARCHAR, " +
                                "ZIMAGEFILENAME VARCHAR, " +
                                "ZPERMALINK VARCHAR, " +
                                "ZURI VARCHAR " +
                                ", ZISSYNC INTEGER not null default 0)  ");

        // ZGUIDE rows are matched by ZSKU in refreshServices, loadTripIds and querySkus;
        // ZDOWNLOADSTATUS is NOT NULL and takes 2 when an insert omits it.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZGUIDE ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE  , " +
                                "ZARTICLECATEGORYCONF INTEGER, " +
                                "ZHASCITYAREAFILTER INTEGER  , " +
                                "ZHASCITYFILTER INTEGER, " +
                                "ZHASGENIUS INTEGER , " +
                                "ZISMAIN INTEGER  , " +
                                "ZLANGUAGECONF INTEGER, " +
                                "ZPERIODTYPECONF INTEGER, " +
                                "ZPRICECATEGORYCONF INTEGER  , " +
                                "ZSCREENITEMCONF INTEGER, " +
                                "ZSORTKEYCONF INTEGER  , " +
                                "ZSOURCECONF INTEGER, " +
                                "ZSUBJECTCONF INTEGER, " +
                                "ZTAGCONF INTEGER  , " +
                                "ZBOUNDINGBOX INTEGER, " +
                                "ZAR_MAX_DISTANCE FLOAT, " +
                                "ZUPDATETIMESTAMP TIMESTAMP  , " +
                                "ZGUIDETYPE VARCHAR, " +
                                "ZNAME VARCHAR , " +
                                "ZSKU VARCHAR, " +
                                "ZISSELECTED INTEGER  , " +
                                "ZUSERUPDATE TIMESTAMP , " +
                                "ZDOWNLOADSTATUS INTEGER not null DEFAULT 2 , " +
                                "ZTRAVELUPDATE TIMESTAMP " +
                                ")  ");

        // ZLEGAL keeps one row per model type, model id and language, replacing on repeat; ZLINK
        // is NOT NULL, so a row without a link is rejected.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZLEGAL (z_pk INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ," +
                                " ZLANGUAGE VARCHAR NOT NULL , ZMODELTYPE VARCHAR NOT NULL, ZMODELID INTEGER NOT NULL ," +
                                " ZLINK VARCHAR   NOT NULL  , ZDATA VARCHAR, " +
                                "UNIQUE(ZMODELTYPE, ZMODELID,ZLANGUAGE ) " +
                                "ON CONFLICT REPLACE )");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRANSLATION ( ZIDMTRIP INTEGER , ZMODELTYPE VARCHAR NOT NULL," +
                                " ZMODELID INTEGER,ZMODELIDSHARE INTEGER, ZLANGUAGE VARCHAR, ZNAME VARCHAR,ZNAME_NFD " +
                                "VARCHAR, UNIQUE(ZMODELTYPE, ZMODELID,ZLANGUAGE,ZMODELIDSHARE) ON CONFLICT REPLACE ," +
                                "PRIMARY KEY (ZIDMTRIP, ZMODELTYPE, ZLANGUAGE  ) ON CONFLICT REPLACE )  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZHOTELDESCRIPTION ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZPOI INTEGER, " +
                                "ZTYPE INTEGER, " +
                                "ZBODY VARCHAR, " +
                                "ZLANGUAGE VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZHOTELFACILITY ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZFACILITYTYPE INTEGER " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZLANGUAGE ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZUSERLANGUAGE INTEGER , " +
                                "ZPOSITION INTEGER, " +
                                "ZCODE VARCHAR, " +
                                "ZNAME VARCHAR " +
                                ")  ");

        statement
                .execute(
                        " CREATE TABLE IF NOT EXISTS ZCURRENCY ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE," +
                                " ZISACTIVE INTEGER,  ZRATE FLOAT," +
                                " ZLONGNAME VARCHAR, ZNAME VARCHAR, ZSYMBOL VARCHAR ) ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZLANGUAGECONFITEM ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "  ZDEFAULTLANGUAGE INTEGER , " +
                                "ZLANGUAGECONF INTEGER, " +
                                "ZLANGUAGE INTEGER " +
                                ")  ");

        // ZSOURCE keeps one URL per model and source type; re-inserting the same triple replaces
        // the row together with its ZIDMTRIP.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSOURCE " +
                                "( ZIDMTRIP INTEGER PRIMARY KEY, " +
                                "ZMODELTYPE VARCHAR NOT NULL, " +
                                "ZMODELID INTEGER not null,  " +
                                "ZSOURCETYPE INTEGER not null, " +
                                "ZURL VARCHAR, UNIQUE(ZMODELTYPE, ZMODELID,ZSOURCETYPE) ON CONFLICT REPLACE )");


        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZACTIVEITEM ( Z_PK INTEGER PRIMARY KEY UNIQUE , " +
                                "ZIDMTRIP INTEGER , ZVOYAGEID INTEGER , ZACTIVEITEMNAME VARCHAR ,  " +
                                "ZACTIVEITEMTYPE VARCHAR , ZAFFILIATEID VARCHAR, ZAFFILIATESUBID VARCHAR,  " +
                                "ZANCILLARYTYPE VARCHAR , ZISACTIVE INTEGER , ZPROVIDERNAME VARCHAR ,ZDATA VARCHAR" +
                                " , UNIQUE(ZIDMTRIP, ZVOYAGEID,ZACTIVEITEMTYPE) ON CONFLICT REPLACE )");


        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZNEARBYPOI ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZNEARBYZPOI INTEGER, " +
                                "ZPOI INTEGER, " +
                                "ZTYPE VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZOPERATIONHOURS ( " +
                                "zidmtrip INTEGER PRIMARY KEY unique, " +
                                "ZENDTIMEHOUR INTEGER, " +
                                "ZENDTIMEMIN INTEGER, " +
                                "ZFRIDAY INTEGER, " +
                                "ZHIDDEN INTEGER, " +
                                "  " +
                                "ZMONDAY INTEGER, " +
                                "ZSATURDAY INTEGER, " +
                                "ZSTARTTIMEHOUR INTEGER, " +
                                "ZSTARTTIMEMIN INTEGER, " +
                                "ZSUNDAY INTEGER, " +
                                "ZTHURSDAY INTEGER, " +
                                "ZTUESDAY INTEGER, " +
                                "ZWEDNESDAY INTEGER, " +
                                "ZPOI INTEGER, " +
                                "ZENDDATE TIMESTAMP, " +
                                "ZONDATE TIMESTAMP, " +
                                "ZSTARTDATE TIMESTAMP, " +
                                "ZRANGETYPE VARCHAR, " +
                                "ZSTATE VARCHAR, " +
                                "ZTEXT VARCHAR " +
                                ")");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPERIODTYPE ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZISACCOMMODATION INTEGER , " +
                                "ZNAME VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPERIODTYPECONFITEM ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                " ZCLOSEADDAFTERSELECTION INTEGER , " +
                                "ZPERIODTYPECONF INTEGER, " +
                                "ZPOSITION INTEGER, " +
                                "ZPERIODTYPE INTEGER " +
                                ")  ");

        // ZPICTURE requires ZIMAGEFILENAME and declares it UNIQUE on its own, while the
        // table-level triple (ZIDMTRIP, ZIDSHARE, ZIMAGEFILENAME) carries ON CONFLICT REPLACE.
        // ZISSYNC defaults to 0 for rows inserted without it.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPICTURE ( Z_PK INTEGER PRIMARY KEY, " +
                                "ZIDMTRIP INTEGER UNIQUE , " +
                                "  ZALREADYSUGGESTED INTEGER, ZALREADYUPLOADED INTEGER , " +
                                "ZIDSHARE INTEGER UNIQUE, " +
                                "ZISSUGGEST INTEGER, " +
                                "ZPOSITION INTEGER, " +
                                "ZUPDATEDPIC INTEGER, " +
                                "ZUSERID INTEGER, " +
                                "ZPOI INTEGER, " +
                                "ZPOIIDSHARE INTEGER, " +
                                "ZPOIIDLOCAL VARCHAR, " +
                                "ZDATE TIMESTAMP, " +
                                "ZLATITUDE FLOAT, " +
                                "ZLONGITUDE FLOAT, " +
                                "ZSHAREDAT TIMESTAMP, " +
                                "ZUPDATEDAT TIMESTAMP, " +
                                "ZCAPTION VARCHAR, " +
                                "ZCOPYRIGHT VARCHAR, " +
                                "ZCOPYRIGHTOWNER VARCHAR, " +
                                "ZIMAGEFILENAME VARCHAR not null UNIQUE, " +
                                "ZLANGUAGE VARCHAR, " +
                                "ZURI VARCHAR, " +
                                "ZGUIDE INTEGER, " +
                                "ZISSYNC INTEGER not null default 0, " +
                                "UNIQUE (ZIDMTRIP,ZIDSHARE,ZIMAGEFILENAME) ON CONFLICT REPLACE " +
                                ")  ");


        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZBOOKINGINFO ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE, " +
                                "ZPOI INTEGER, " +
                                "ZEMAIL VARCHAR, " +
                                "ZPHONE VARCHAR, " +
                                "ZWEBSITE VARCHAR " +
                                ")");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPOIHOTELFACILITY ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZPOI INTEGER, " +
                                "ZHOTELFACILITY INTEGER " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPOIPRICECATEGORY ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "   ZPOI INTEGER, " +
                                "ZPRICECATEGORY INTEGER, " +
                                "ZPRICE FLOAT, " +
                                "ZPRICESENTENCE VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPOIRELATION ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "   ZFROMPOI INTEGER, " +
                                "ZTOPOI INTEGER, " +
                                "ZTYPE VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPRICECATEGORY ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                " ZNAME VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPRICECATEGORYCONFITEM ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "   ZPRICECATEGORYCONF INTEGER, " +
                                "ZPRICECATEGORY INTEGER " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRANSLATION ( " +
                                "ZIDMTRIP INTEGER , ZMODELTYPE VARCHAR NOT NULL, " +
                                "ZMODELID INTEGER,ZMODELIDSHARE INTEGER, ZLANGUAGE VARCHAR, " +
                                "ZNAME VARCHAR,ZNAME_NFD VARCHAR, UNIQUE(ZMODELTYPE, ZMODELID,ZLANGUAGE,ZMODELIDSHARE) " +
                                "ON CONFLICT REPLACE ," +
                                "PRIMARY KEY (ZIDMTRIP, ZMODELTYPE, ZLANGUAGE  ) ON CONFLICT REPLACE )  ");


        // ZREVIEW has no uniqueness on ZIDMTRIP alone; the five-column UNIQUE with REPLACE keys a
        // review by trip id, point references and language, so a NULL in any of those five exempts
        // a row from it.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZREVIEW ( Z_PK INTEGER PRIMARY KEY," +
                                " ZIDMTRIP INTEGER   ,   ZALREADYSUGGESTED INTEGER not null default 0," +
                                " ZIDSHARE INTEGER, " +
                                "ZUSERID INTEGER, " +
                                "ZPOI INTEGER," +
                                " ZPOIIDSHARE INTEGER,ZPOIIDLOCAL INTEGER, ZCREATEDAT TIMESTAMP," +
                                " ZPOSTONFACEBOOKAT TIMESTAMP, ZRATING FLOAT, ZSHAREDAT TIMESTAMP," +
                                " ZUPDATEDAT TIMESTAMP, ZIDLOCAL VARCHAR, ZLANGUAGE VARCHAR, " +
                                "ZNAME VARCHAR, ZTEXT VARCHAR " +
                                ", ZUSERASKTOPOSTONFACEBOOK INTEGER, " +
                                "UNIQUE(ZIDMTRIP,ZPOI,ZPOIIDSHARE,ZPOIIDLOCAL,ZLANGUAGE) ON CONFLICT REPLACE )  ");

        // ZUSERREVIEW has three UNIQUE sets, all with REPLACE, that each pair user, voyage and
        // trip id with one way of referring to the point: ZPOI, ZPOIIDSHARE or ZPOIIDLOCAL.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZUSERREVIEW ( Z_PK INTEGER PRIMARY KEY, " +
                                "ZIDMTRIP INTEGER UNIQUE , " +
                                "  ZALREADYSUGGESTED INTEGER not null default 0, " +
                                "ZIDSHARE INTEGER UNIQUE, " +
                                "ZUSERID INTEGER, " +
                                "ZPOI INTEGER, " +
                                "ZPOIIDSHARE INTEGER, " +
                                "ZPOIIDLOCAL INTEGER, " +
                                "ZCREATEDAT TIMESTAMP, " +
                                "  " +
                                "ZRATING FLOAT, " +
                                "ZSHAREDAT TIMESTAMP, " +
                                "ZUPDATEDAT TIMESTAMP, " +
                                "ZIDLOCAL VARCHAR, " +
                                "ZLANGUAGE VARCHAR, " +
                                "ZNAME VARCHAR, " +
                                "ZTEXT VARCHAR " +
                                ", ZVOYAGEID INTEGER , " +
                                "UNIQUE(ZUSERID,ZVOYAGEID,ZPOI,ZIDMTRIP) ON CONFLICT REPLACE, " +
                                "UNIQUE(ZUSERID,ZVOYAGEID,ZPOIIDSHARE,ZIDMTRIP) ON CONFLICT REPLACE, " +
                                "UNIQUE(ZUSERID,ZVOYAGEID,ZPOIIDLOCAL,ZIDMTRIP) ON CONFLICT REPLACE " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZGUIDESCREENITEM ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE, " +
                                "ZPOSITION INTEGER, " +
                                "ZSCREENITEMCONF INTEGER, " +
                                "ZANCILLARY INTEGER, " +
                                "ZARTICLECATEGORY INTEGER, " +
                                "ZCATEGORY INTEGER, " +
                                "ZGUIDE INTEGER, " +
                                "ZSUBJECT INTEGER, " +
                                "ZSPECIFIC VARCHAR " +
                                ")");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSORTKEY ( ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "   ZNAME VARCHAR, ZSORTKEY VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSORTKEYCONFITEM ( ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "  " +
                                "ZASCEND INTEGER, ZDEFAULTKEY INTEGER , " +
                                "ZSORTKEYCONF INTEGER, " +
                                "ZSORTKEY INTEGER " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSOURCECONFITEM ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "   ZPOSITION INTEGER, " +
                                "ZSEND_TO_MOBILE INTEGER, " +
                                "ZSOURCECONF INTEGER, " +
                                "ZVISIBLE INTEGER, " +
                                "ZSOURCETYPE INTEGER " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSOURCETYPE ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "  ZISACTIVE INTEGER , ZVISIBLE INTEGER, " +
                                "ZANCILLARY INTEGER, " +
                                "ZNAME VARCHAR " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSUBJECT ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZSORTKEYCONF INTEGER, " +
                                "ZANCILLARY INTEGER, " +
                                "ZCOLOR VARCHAR, " +
                                "ZNAME VARCHAR, " +
                                "ZSYMBOL VARCHAR, " +
                                "ZTYPE VARCHAR, ZISACTIVE INTEGER," +
                                "ZISSELECTEDBYUSER INTEGER," +
                                "ZAGEOFENCEACTIVE INTEGER  " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSUBJECTCONFCATEGORYITEM ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "   ZIS_IN_GENIUS INTEGER, " +
                                "ZMAX_NUM_GENIUS INTEGER, " +
                                "ZPOSITION INTEGER, " +
                                "ZSUBJECTCONF INTEGER, " +
                                "ZCATEGORY INTEGER, " +
                                "ZSUBJECTCONFITEM INTEGER, " +
                                "ZDURATION FLOAT, " +
                                "ZINTENSITY_WEIGHT FLOAT " +
                                ")  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSUBJECTCONFITEM ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "   ZIS_IN_GENIUS_FAV INTEGER, " +
                                "ZPOSITION INTEGER, " +
                                "ZSHOW_ON_MAP INTEGER, " +
                                "ZSHOW_PICTURE INTEGER, " +
                                "ZSHOW_RATING INTEGER, " +
                                "ZSUBJECTCONF INTEGER, " +
                                "ZSUBJECT INTEGER " +
                                ")");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPERIODTYPESUBJECT ( " +
                                "ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE, " +
                                "ZPERIODTYPE INTEGER, " +
                                "ZSUBJECT INTEGER " +
                                ")");


        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRANSLATION ( " +
                                "ZIDMTRIP INTEGER , ZMODELTYPE VARCHAR NOT NULL, " +
                                "ZMODELID INTEGER,ZMODELIDSHARE INTEGER, ZLANGUAGE VARCHAR, " +
                                "ZNAME VARCHAR,ZNAME_NFD VARCHAR, UNIQUE(ZMODELTYPE, ZMODELID," +
                                "ZLANGUAGE,ZMODELIDSHARE) ON CONFLICT REPLACE ," +
                                "PRIMARY KEY (ZIDMTRIP, ZMODELTYPE, ZLANGUAGE  " +
                                ") ON CONFLICT REPLACE )  ");


        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTAG ( " +
                                " ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "ZNAME VARCHAR, " +
                                "ZSKU VARCHAR, " +
                                "ZVISIBLE INTEGER  , " +
                                "ZIDSHARE INTEGER , " +
                                "ZISSELECTED INTEGER  not null default 1 " +
                                ")  ");

        // Both ZIDMTRIP and ZIDSHARE are NOT NULL with default -1, so rows inserted without them
        // still hold -1 and take part in the UNIQUE check instead of being exempt as NULLs would
        // be.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTAGTRAVEL ( " +
                                "ZIDMTRIP INTEGER  NOT NULL  DEFAULT -1  , " +
                                "ZNAME VARCHAR, " +
                                "ZSKU VARCHAR " +
                                " , ZVISIBLE INTEGER DEFAULT 1 , " +
                                "ZIDSHARE INTEGER  NOT NULL  DEFAULT -1, " +
                                "UNIQUE( ZNAME  , ZSKU  ," +
                                "ZIDMTRIP   , ZSKU  , " +
                                "ZIDSHARE  " +
                                ") ON CONFLICT REPLACE)  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTAGCONFITEM ( ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE , " +
                                "  " +
                                " ZTAGCONF INTEGER, ZTAG INTEGER " +
                                ")  ");

        // ZMODELTAG links a tag to a model; model type, id and share id are required, and
        // repeating the (type, id, tag, share id) tuple replaces the row.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZMODELTAG " +
                                "( ZIDMTRIP INTEGER PRIMARY KEY  UNIQUE, ZMODELTYPE VARCHAR NOT NULL," +
                                " ZMODELID INTEGER not null, ZMODELIDSHARE INTEGER not null, " +
                                "ZTAG INTEGER,UNIQUE(ZMODELTYPE, ZMODELID,ZTAG,ZMODELIDSHARE) ON CONFLICT REPLACE  )");


        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZMODELTRAVELTAG " +
                                "( ZDESTINATIONID INTEGER  , ZMODELTYPE VARCHAR NOT NULL , " +
                                "ZMODELID INTEGER not null, ZMODELIDSHARE INTEGER not null, " +
                                "ZTAG INTEGER,UNIQUE(ZDESTINATIONID,ZMODELTYPE,  ZTAG,ZMODELID," +
                                "ZMODELIDSHARE) ON CONFLICT REPLACE )");


        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRANSLATION ( " +
                                "ZIDMTRIP INTEGER , ZMODELTYPE VARCHAR NOT NULL, " +
                                "ZMODELID INTEGER,ZMODELIDSHARE INTEGER, " +
                                "ZLANGUAGE VARCHAR, ZNAME VARCHAR,ZNAME_NFD VARCHAR," +
                                " UNIQUE(ZMODELTYPE, ZMODELID,ZLANGUAGE,ZMODELIDSHARE)" +
                                " ON CONFLICT REPLACE ,PRIMARY KEY (ZIDMTRIP, ZMODELTYPE, " +
                                "ZLANGUAGE  ) ON CONFLICT REPLACE )  ");


        // ZVISIT uses three UNIQUE sets with REPLACE over day number, order in period, period type
        // and trip, each with a different point reference, so placing the same point again at the
        // same day, slot, period and trip replaces the earlier visit.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZVISIT ( " +
                                "Z_PK INTEGER PRIMARY KEY," +
                                "   ZDAYNUMBER INTEGER, " +
                                "ZLOCKED INTEGER, " +
                                "ZORDERINPERIOD INTEGER, " +
                                "ZVISIT_DURATION INTEGER, " +
                                "ZPOI INTEGER, " +
                                "ZPOIIDLOCAL INTEGER, " +
                                "ZPOIIDSHARE INTEGER, " +
                                "ZPERIODTYPE INTEGER, " +
                                "ZTRIP INTEGER, " +
                                "ZCREATEDAT TIMESTAMP, " +
                                "ZUPDATEDAT TIMESTAMP, " +
                                "ZCOMMENTS VARCHAR, " +
                                "ZRESERVATION_CODE VARCHAR, " +
                                "ZSTART_TIME VARCHAR, " +
                                "ZTYPE_OF_ROOM VARCHAR, " +
                                "ZBOOKING_URL VARCHAR, " +
                                "ZREMINDER VARCHAR, " +
                                "ZISOPTIONEL INTEGER " +
                                ", ZCREATORID INTEGER " +
                                ", UNIQUE( ZDAYNUMBER  , ZORDERINPERIOD  ,   ZPOI  " +
                                " , ZPERIODTYPE  , ZTRIP   " +
                                "  ) ON CONFLICT REPLACE , UNIQUE( ZDAYNUMBER  , ZORDERINPERIOD  " +
                                " ,  ZPOIIDSHARE  , ZPERIODTYPE  , ZTRIP   " +
                                "  ) ON CONFLICT REPLACE , UNIQUE( ZDAYNUMBER  , ZORDERINPERIOD   " +
                                " , ZPOIIDLOCAL   , ZPERIODTYPE  , ZTRIP   " +
                                "  ) ON CONFLICT REPLACE   )");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZPOIVISIT ( " +
                                "Z_PK INTEGER PRIMARY KEY,  " +
                                "ZIDSHARE INTEGER, " +
                                "ZUSERID INTEGER, " +
                                "ZVISITED INTEGER, " +
                                "ZPOI INTEGER, " +
                                "ZTRIP INTEGER, " +
                                "ZCREATEDAT TIMESTAMP, " +
                                "ZDATE TIMESTAMP, " +
                                "ZSHAREDAT TIMESTAMP, " +
                                "ZUPDATEDAT TIMESTAMP, " +
                                "ZIDLOCAL VARCHAR " +
                                ")");

        // ZTRIPINFO declares no primary key, so SQLite gives it a hidden rowid; UNIQUE(ZIDSHARE)
        // with REPLACE keeps one row per non-NULL share id, while rows with a NULL ZIDSHARE
        // accumulate.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRIPINFO ( " +
                                " " +
                                "ZIDSHARE INTEGER, ZTRIPIDSHARE INTEGER, ZDESC VARCHAR, " +
                                "ZLANGUAGE VARCHAR, ZNAME VARCHAR, ZTHEME VARCHAR " +
                                ", UNIQUE(ZIDSHARE) ON CONFLICT REPLACE ) ");


        // ZTRIP replaces a row that repeats the (ZIDSHARE, ZUSERID, ZGUIDE) triple; ZISTEMPLATE
        // defaults to 0.
        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRIP " +
                                "( Z_PK INTEGER PRIMARY KEY, " +
                                "ZCURRENTDAYNUMBER INTEGER, " +
                                "ZCURRENTPERIOD INTEGER, " +
                                "ZDURATION INTEGER, " +
                                "ZENDONAFTERNOON INTEGER, " +
                                "ZIDSHARE INTEGER, " +
                                "ZISACTIVE INTEGER, " +
                                "ZISMAIN INTEGER, " +
                                "ZISTEMPLATE INTEGER default 0, " +
                                "ZLOCKED INTEGER, " +
                                "ZSHAREINCLUDENOTES INTEGER, " +
                                "ZSHAREINCLUDEPICTURES INTEGER, " +
                                "ZSHOULDPUBLISH INTEGER, " +
                                "ZSHOULDSHARE INTEGER, " +
                                "ZSTARTONMORNING INTEGER, " +
                                "ZUSERID INTEGER, " +
                                "ZGUIDE INTEGER, " +
                                "ZCREATEDAT TIMESTAMP, " +
                                "ZENDDATE TIMESTAMP, " +
                                "ZSHAREDAT TIMESTAMP, " +
                                "ZSTARTDATE TIMESTAMP, " +
                                "ZUPDATEDAT TIMESTAMP, " +
                                "ZIDLOCAL VARCHAR, " +
                                "ZNAME VARCHAR, " +
                                "ZWEBPAGE VARCHAR" +
                                ", UNIQUE(ZIDSHARE,ZUSERID,ZGUIDE) ON CONFLICT REPLACE  )");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSUGGESTPOICORRECTION ( " +
                                "Z_PK INTEGER PRIMARY KEY, " +
                                "Z_ENT INTEGER, " +
                                "Z_OPT INTEGER, " +
                                "ZIDMTRIP INTEGER, " +
                                "ZCREATEDAT TIMESTAMP, " +
                                "ZCONTACTINFOS VARCHAR, " +
                                "ZIDPOIIPHONE VARCHAR, " +
                                "ZINFO VARCHAR, " +
                                "ZOPENINGHOURS VARCHAR, " +
                                "ZPRICINGINFOS VARCHAR, " +
                                "ZTRANSPORTINFOS VARCHAR, " +
                                "ZTYPE VARCHAR " +
                                ")");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZUSERRATING ( " +
                                "Z_PK INTEGER PRIMARY KEY, " +
                                "Z_ENT INTEGER, " +
                                "Z_OPT INTEGER, " +
                                "ZALREADYSUGGESTED INTEGER, " +
                                "ZIDSHARE INTEGER, " +
                                "ZRATING INTEGER, " +
                                "ZUSERID INTEGER, " +
                                "ZPOI INTEGER, " +
                                "ZCREATEDAT TIMESTAMP, " +
                                "ZSHAREDAT TIMESTAMP, " +
                                "ZUPDATEDAT TIMESTAMP, " +
                                "ZIDLOCAL VARCHAR " +
                                ")   ");

        statement
                .execute(
                        "CREATE TABLE  IF NOT EXISTS  ZPOSTCARD ( " +
                                "Z_PK INTEGER PRIMARY KEY, " +
                                "ZCREATEDAT TIMESTAMP, " +
                                "ZPICTURE VARCHAR " +
                                ") ");

        statement
                .execute(" CREATE TABLE IF NOT EXISTS ZUSER_POI_RELATIONS (" +
                        " ZPOI_SHARE_ID INTEGER NOT NULL , " +
                        "ZPOI_ID_MTRIP_RELATION INTEGER NOT NULL ," +
                        "ZPOSITION INTEGER," +
                        "UNIQUE(ZPOI_SHARE_ID , ZPOI_ID_MTRIP_RELATION) ON CONFLICT REPLACE ) ");


        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZTRANSLATION ( ZIDMTRIP INTEGER , ZMODELTYPE VARCHAR" +
                                " NOT NULL, ZMODELID INTEGER,ZMODELIDSHARE INTEGER, ZLANGUAGE VARCHAR, ZNAME VARCHAR," +
                                "ZNAME_NFD VARCHAR, UNIQUE(ZMODELTYPE, ZMODELID,ZLANGUAGE,ZMODELIDSHARE) " +
                                "ON CONFLICT REPLACE ," +
                                "PRIMARY KEY (ZIDMTRIP, ZMODELTYPE, ZLANGUAGE  ) ON CONFLICT REPLACE )  ");

        statement
                .execute(
                        "CREATE TABLE IF NOT EXISTS ZSTATIONNAME (Z_PK INTEGER PRIMARY KEY NOT NULL, " +
                                "ZKEY INTEGER, " +
                                "ZCITY INTEGER, " +
                                "ZNAME VARCHAR," +
                                "UNIQUE(ZKEY,ZCITY) on conflict replace" +
                                ")");

        statement
                .execute(
                        " CREATE TABLE IF NOT EXISTS ZSTREETNAME (Z_PK INTEGER PRIMARY KEY NOT NULL, " +
                                "ZKEY INTEGER, " +
                                "ZCITY INTEGER, " +
                                "ZNAME VARCHAR," +
                                "UNIQUE(ZKEY,ZCITY) on conflict replace" +
                                ")");

        // ZAIRLINECOMPANIES replaces rows that repeat an IATA and ICAO code pair, while ZFS has a
        // plain UNIQUE with the default ABORT behaviour; ZRECENT defaults to 0.
        statement
                .execute(
                        "CREATE TABLE  IF NOT EXISTS   ZAIRLINECOMPANIES (" +
                                "Z_PK INTEGER PRIMARY KEY NOT NULL UNIQUE , " +
                                "zidmtrip INTEGER  ," +
                                "ZIATA VARCHAR ," +
                                "ZICAO VARCHAR," +
                                "ZPHONE_NUMBER VARCHAR," +
                                "ZFS VARCHAR UNIQUE," +
                                "ZAIRLINE_NAME VARCHAR," +
                                "ZRECENT INTEGER DEFAULT 0 ," +
                                "ZCATEGORY VARCHAR," +
                                "ZISACTIVE INTEGER, " +
                                "UNIQUE(ZIATA,ZICAO) ON CONFLICT REPLACE " +
                                ")");

        statement
                .execute(
                        "CREATE TABLE  IF NOT EXISTS   ZAIRLINECOMPANY (" +
                                "Z_PK INTEGER PRIMARY KEY NOT NULL UNIQUE , zidmtrip INTEGER, " +
                                "ZLANGUAGE VARCHAR," +
                                "ZURL VARCHAR," +
                                "ZDESTINATIONS INTEGER, " +
                                "UNIQUE(ZLANGUAGE,ZDESTINATIONS) ON CONFLICT REPLACE )");

        statement
                .execute(
                        "CREATE TABLE  IF NOT EXISTS   ZDESTINATIONS (" +
                                "Z_PK INTEGER PRIMARY KEY NOT NULL UNIQUE , " +
                                "ZCREATEDAT TIMESTAMP, " +
                                "ZENDDATE TIMESTAMP, " +
                                "ZGUIDEID INTEGER, " +
                                "ZGUIDENAME VARCHAR , " +
                                "ZGUIDESKU VARCHAR, " +
                                "ZIDMTRIP INTEGER, " +
                                "ZIDLOCAL VARCHAR, " +
                                "ZIDENTIFIER VARCHAR , " +
                                "ZISACTIVE INTEGER, " +
                                "ZISTEMPLATE INTEGER, " +
                                "ZNAME VARCHAR, " +
                                "ZNBDAYS INTEGER , " +
                                "ZNBHOURS INTEGER, ZNBMINUTES INTEGER, " +
                                "ZSTARTDATE TIMESTAMP, " +
                                "ZUSERID INTEGER , " +
                                "ZVOYAGEID INTEGER, ZVISITS VARCHAR," +
                                " ZPOI_ID INTEGER, " +
                                "ZUSER_POI INTEGER, " +
                                "zismain INTEGER , ZARRIVAL_CITY VARCHAR , " +
                                "ZDEPARTURE_CITY VARCHAR," +
                                " ZTRANSPORT_TYPE VARCHAR," +
                                " ZARRIVAL_IATA VARCHAR , ZDEPARTURE_IATA VARCHAR," +
                                " ZDEPARTURE_HAS_TIME INTEGER, ZAIRLINE_COMPANY VARCHAR ," +
                                " ZSTARTDATE_TZR TIMESTAMP  , zhasacco INTEGER," +
                                " zhasbookairport INTEGER, zhaschecking INTEGER  , " +
                                "ZTO_LAYOVER_REMAINING_TIME INTEGER, " +
                                "Z_IS_CHECKING_HIDDEN INTEGER, " +
                                "Z_IS_AIRPORT_TRANSFER_HIDDEN INTEGER, " +
                                "ZUPDATEDAT TIMESTAMP, " +
                                "ZDAY INTEGER, " +
                                "ZDAYDESTINATION INTEGER, " +
                                "ZDAYINTRIP INTEGER  DEFAULT 0 , " +
                                "ZGUIDESSKU VARCHAR, ZMAINTRIP INTEGER," +
                                " ZSHOWINDESTINATION INTEGER DEFAULT 1 , " +
                                "ZTRIPLOCAL VARCHAR, ZISACCOMMODATION INTEGER " +
                                "DEFAULT 0, ZCRUISEID INTEGER DEFAULT 0, ZSTARTTIME VARCHAR," +
                                " ZENDTIME VARCHAR , ZVIEWDAY INTEGER DEFAULT 0, ZLATITUDE FLOAT," +
                                " ZLONGITUDE FLOAT, ZTRIPGEOPOINT VARCHAR , ZPICTUREURI VARCHAR " +
                                ", ZDOWNLOADSTATUS INTEGER not null DEFAULT 2, ZSKPKG VARCHAR " +
                                ", ZIDMTRIPACCOMMODATION INTEGER , ZISLINKED INTEGER )");


        // ZGROUPID is the rowid primary key; zidshare is NOT NULL and takes 0 when an insert omits
        // it.
        statement
                .execute(" CREATE TABLE   IF NOT EXISTS  ZGROUPINFO ( ZGROUPID INTEGER PRIMARY KEY NOT NULL UNIQUE , zaddress1 VARCHAR," +
                        " zaddress2 VARCHAR, zidshare INTEGER not null default 0, ZUSER INTEGER," +
                        " zcity VARCHAR, zcountry VARCHAR, zdescription VARCHAR, zemail VARCHAR," +
                        " zfb_page VARCHAR, zlanguage VARCHAR, zname VARCHAR, zphone VARCHAR," +
                        " zpicture_app VARCHAR, zpicture_app_x2 VARCHAR, zpicture_big VARCHAR," +
                        " zpicture_big_x2 VARCHAR, zwebsite VARCHAR, zzip VARCHAR, ztwpage VARCHAR" +
                        ", zforward_email VARCHAR , ZHAS_REVIEW_ACTIVITIES INTEGER," +
                        " ZGROUPCONTACTS VARCHAR, ZOFFICEID VARCHAR, ZCORPORATEID VARCHAR," +
                        " UNIQUE(ZGROUPID) ON CONFLICT REPLACE ) ");

        // ZGROUPANCILLARY has no key or UNIQUE constraint, so inserting the same group and
        // ancillary pair twice stores two rows; ZGROUPID and ZANCILLARYPK are required.
        statement
                .execute(" CREATE TABLE IF NOT EXISTS ZGROUPANCILLARY ( " +
                        "ZGROUPID INTEGER NOT NULL  , " +
                        "ZANCILLARYPK INTEGER NOT NULL , " +
                        "ZAFFILIATEID VARCHAR , ZAFFILIATESUBID VARCHAR ) ");


        // ZVOYAGE uses ZIDMTRIP as rowid, and its defaults let an insert name little else:
        // ZISMAIN, zhas_acco_checkin, zhas_uber and ZISOFFLINE default to 0, ZSHOULDUPDATE to 1,
        // ZGROUPID to -1 and zrole to a fixed text value.
        statement
                .execute(
                        "CREATE TABLE  IF NOT EXISTS   ZVOYAGE (" +
                                " ZIDMTRIP INTEGER PRIMARY KEY NOT NULL UNIQUE , " +
                                "ZDESCRIPTION VARCHAR , ZENDDATE TIMESTAMP , ZNAME VARCHAR ," +
                                " ZSTARTDATE TIMESTAMP , ZISMAIN INTEGER DEFAULT 0 ," +
                                " ZSHOULDUPDATE INTEGER DEFAULT 1 , zhas_acco_checkin INTEGER DEFAULT 0 ," +
                                " zfirst_product_sku VARCHAR , zrole VARCHAR  not null default 'traveler' ," +
                                " ZDATA VARCHAR , zhas_uber INTEGER DEFAULT 0 , zjson VARCHAR , ZTRAVELTYPE VARCHAR ," +
                                " ZAIRPORT VARCHAR , ZMAINTRIP INTEGER , ZUSERSHIPSTOPLAT FLOAT ," +
                                " ZUSERSHIPSTOPLON FLOAT , ZUSERSHIPSTOPEXPIRATION TIMESTAMP , ZTIMESTAMP TIMESTAMP , ZUSERUPDATE TIMESTAMP ," +
                                " ZHEADERURL VARCHAR , ZGROUPID INTEGER not null default -1 , ZCREATORID INTEGER , " +
                                "ZISOFFLINE INTEGER not null default 0 )");


        // ZPMCRELATION stores payment mode and expense category as -1 when omitted, and both are
        // NOT NULL, so the REPLACE on the three-column tuple also applies to rows that set only
        // ZVOYAGEID; ZACTIVE defaults to 1.
        statement
                .execute("CREATE TABLE IF NOT EXISTS ZPMCRELATION (" +
                        "Z_PK INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " +
                        "ZPAYMENTMODES INTEGER NOT NULL DEFAULT -1 ," +
                        " ZVOYAGEID INTEGER NOT NULL ," +
                        " ZEXPENSECATEGORY  INTEGER NOT NULL DEFAULT -1, " +
                        "ZACTIVE INTEGER DEFAULT 1, unique(ZPAYMENTMODES,ZEXPENSECATEGORY," +
                        "ZVOYAGEID) on CONFLICT REPLACE); ");


        statement
                .execute("CREATE TABLE IF NOT EXISTS ZPAYMENTMODES  ( " +
                        "Z_PK INTEGER PRIMARY KEY,  ZIDMTRIP INTEGER UNIQUE , " +
                        " ZACTIVE INTEGER, zname VARCHAR, zsymbol VARCHAR );");

        statement
                .execute("CREATE TABLE IF NOT EXISTS ZEXPENSECATEGORIES " +
                        "(Z_PK INTEGER PRIMARY KEY NOT NULL , " +
                        " ZIDMTRIP INTEGER UNIQUE, " +
                        " ZACTIVE INTEGER, zname VARCHAR, zsymbol VARCHAR );");
        // ZEXPENSE requires date, amount, voyage, user, currency and local id. ZIDMTRIP is
        // declared UNIQUE on the column and again in a table-level UNIQUE with ON CONFLICT
        // REPLACE; NULL ZIDMTRIP values are exempt from both.
        statement
                .execute("CREATE TABLE IF NOT EXISTS ZEXPENSE " +
                        "(Z_PK INTEGER PRIMARY KEY autoincrement," +
                        "ZDATE TIMESTAMP NOT NULL," +
                        "ZAMOUNT FLOAT NOT NULL," +
                        "ZVOYAGEID INTEGER NOT NULL," +
                        "ZUSERID INTEGER NOT NULL," +
                        "ZEXPENSECATEGORYID INTEGER ," +
                        "ZEXPENSEPAYMENTMODEID INTEGER ," +
                        "  ZIDMTRIP INTEGER UNIQUE, " +
                        "ZUPDATEAT TIMESTAMP, " +
                        "ZCURRENCYID INTEGER NOT NULL," +
                        "ZVENDOR VARCHAR ," +
                        "ZIMAGEURL VARCHAR ," +
                        "ZIMAGEFILENAME VARCHAR ," +
                        "ZLOCALID VARCHAR NOT NULL," +
                        "ZNOTE VARCHAR, " +
                        "UNIQUE (zidmtrip) on conflict replace " +
                        ");");

        // ZACCOMMODATION uses ZIDMTRIP as rowid and is indexed by isOpen on (ZVOYAGEID, ZTRIP).
        statement
                .execute("CREATE TABLE IF NOT EXISTS ZACCOMMODATION ( " +
                        "ZIDMTRIP INTEGER PRIMARY KEY UNIQUE, " +
                        "ZPOI INTEGER, " +
                        "ZPOIIDLOCAL VARCHAR, " +
                        "ZPOIIDSHARE INTEGER, " +
                        "ZTRIP INTEGER, " +
                        "ZCREATEDAT TIMESTAMP, " +
                        "ZUPDATEDAT TIMESTAMP, " +
                        "ZSTARTDAY INTEGER, " +
                        "ZENDDAY INTEGER, " +
                        "ZENDDATE TIMESTAMP, " +
                        "ZSTARTDATE TIMESTAMP, " +
                        "ZRESERVATION_CODE VARCHAR, " +
                        "ZTYPE_OF_ROOM VARCHAR, " +
                        "ZCHECKINTIME VARCHAR, " +
                        "ZCHECKOUTTIME VARCHAR, " +
                        "ZVOYAGEID INTEGER, " +
                        "ZCREATORID INTEGER, " +
                        "ZNAME VARCHAR," +
                        "ZCOMMENTS VARCHAR " +
                        "  " +
                        ")");

        // ZTRANSPORTOPTION replaces a row with the same accommodation, departure transport,
        // position and ZKING value; Z_PK grows through AUTOINCREMENT, so ids of replaced rows are
        // not reused.
        statement
                .execute("CREATE TABLE IF NOT EXISTS ZTRANSPORTOPTION ( " +
                        "Z_PK INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , " +
                        "ZACCOMMODATIONID INTEGER, " +
                        "ZDEPTRANSPORTID INTEGER, " +
                        "ZPOSITION INTEGER, " +
                        "ZSYMBOL VARCHAR, " +
                        "ZCOLOR VARCHAR, " +
                        "ZTITLE VARCHAR, " +
                        "ZTOTALDURATION FLOAT, " +
                        "ZPRICE FLOAT, " +
                        "ZPRICELOW FLOAT, " +
                        "ZPRICEHIGH FLOAT, " +
                        "ZKING VARCHAR " +
                        ", UNIQUE(ZACCOMMODATIONID,ZDEPTRANSPORTID,ZPOSITION,ZKING) ON CONFLICT REPLACE   )");


        // ZJOURNAL is keyed by the text ZIDLOCAL, and without a conflict clause a second insert
        // with the same local id fails. Defaults: ZIDSHARE and ZVOYAGEID -1, ZISMAIN and ZREMOVED
        // 0, ZISACTIVE and ZISSYNC 1, ZTRIPJOURNALPRIVACY 2.
        statement
                .execute(" CREATE TABLE  IF NOT EXISTS ZJOURNAL ( " +
                        " ZIDLOCAL VARCHAR  PRIMARY KEY NOT NULL UNIQUE , " +
                        "ZIDSHARE INTEGER not null default -1 , " +
                        "ZCREATEDAT TIMESTAMP , " +
                        "ZSHAREDAT TIMESTAMP , " +
                        "ZUPDATEDAT TIMESTAMP , " +
                        "ZNAME VARCHAR , " +
                        "ZISMAIN INTEGER  not null default 0 , " +
                        "ZTRIPJOURNALPRIVACY INTEGER DEFAULT  2, " +
                        "ZUSERID INTEGER , " +
                        "ZISACTIVE INTEGER not null default 1 , " +
                        "ZVOYAGEID INTEGER not null default -1 , " +
                        "ZREMOVED INTEGER DEFAULT 0 , " +
                        "ZISSYNC INTEGER DEFAULT 1 , " +
                        "ZFIRSTPICTUREURL VARCHAR , " +
                        "ZENTRIESCOUNT VARCHAR  ) ");

        // ZJOURNALENTRY is keyed by its text ZIDLOCAL and requires ZJOURNALIDLOCAL and ZTYPE;
        // isOpen indexes ZJOURNALIDLOCAL for per-journal lookups. ZISSYNC and ZISUPLOADED default
        // to 1 and ZREMOVED to 0.
        statement
                .execute(" CREATE TABLE  IF NOT EXISTS ZJOURNALENTRY ( " +
                        "ZIDLOCAL VARCHAR  PRIMARY KEY NOT NULL UNIQUE , " +
                        "ZIDSHARE INTEGER , " +
                        "ZPOIIDMTRIP INTEGER , " +
                        "ZSHOULDSHAREONFACEBOOK INTEGER , " +
                        "ZALREADYSHAREONFACEBOOK INTEGER DEFAULT 0 , " +
                        "ZJOURNALIDSHARE INTEGER , " +
                        "ZJOURNALIDLOCAL VARCHAR NOT NULL , " +
                        "ZCREATEDAT TIMESTAMP , " +
                        "ZDATE VARCHAR , " +
                        "ZTIME TIMESTAMP , " +
                        "ZLATITUDE FLOAT , " +
                        "ZLONGITUDE FLOAT , " +
                        "ZSHAREDAT TIMESTAMP , " +
                        "ZUPDATEDAT TIMESTAMP , " +
                        "ZIMAGEFILENAME VARCHAR , " +
                        "ZPOIIDLOCAL VARCHAR , " +
                        "ZTEXT VARCHAR , " +
                        "ZTYPE VARCHAR NOT NULL , " +
                        "ZPOIIDSHARE INTEGER , " +
                        "ZISSYNC INTEGER NOT NULL DEFAULT 1 , " +
                        "ZISUPLOADED INTEGER NOT NULL DEFAULT 1 , " +
                        "ZREMOVED INTEGER DEFAULT 0  " +
                        ", ZSUBJECTIDMTRIP INTEGER  " +
                        ", ZPOINAME VARCHAR  " +
                        ", ZCATEGORYNAME VARCHAR  " +
                        ", ZCATEGORYIDMTRIP INTEGER  " +
                        ")  ");

        // Reached only when every CREATE TABLE succeeded; openConnection does not look at the
        // value.
        return true;
    }


    /**
     * Writes every pending batch in one transaction: auto-commit is turned off, each cached
     * statement runs executeInsert and then clearBindings, and the connection commits and returns
     * to auto-commit. Statements stay cached for the next rows. The insert methods call it at
     * their threshold, and callers call it to write the remainder; it returns true once the commit
     * succeeds.
     */
    @Override
    public final boolean clearCache() throws Exception {

        final Iterator<BindableStatement> statements = statementCache.values()
                .iterator();

        // Turning auto-commit off before any batch runs puts all batches into one transaction
        // instead of an implicit transaction per row, and the commit below makes them visible
        // together. Calling openConnection here also ensures the connection field used afterwards
        // is set.
        openConnection().setAutoCommit(false);

        // An exception from one statement's batch or clearBindings is swallowed and the loop moves
        // on to the next statement, so the commit below still runs and keeps what the other
        // batches wrote.
        while (statements.hasNext()) {
            try {
                final BindableStatement st = statements.next();
                st.executeInsert();
                st.clearBindings();
            } catch (Exception e) {

            }
        }


        // If commit throws, the exception leaves auto-commit off; flushDatabase checks for exactly
        // that state and rolls the open transaction back.
        connection.commit();
        connection.setAutoCommit(true);

        return true;
    }


    /**
     * Sets ZPOI.ZHIDDEN for points in the cities of the guide whose zsku equals sku, using filter
     * as a comma-separated list of ZIDMTRIP values. With all set, every point with a positive id
     * in those cities is hidden and then the listed ones are shown; otherwise only unlisted points
     * are hidden and listed points keep their current flag. A blank filter changes nothing, and
     * SQL errors are printed instead of thrown.
     */
    @Override
    public final void refreshServices(final String sku, final String filter,
                                        final boolean all) {

        try {
            if (!CommonUtils.isBlank(filter)) {

                // Appended to each update; its single placeholder is always bound first with sku,
                // which is why the id placeholders start at index 2. For a guide without cities
                // the LEFT JOIN yields a NULL zcity.zidmtrip, and zcity IN a set holding only NULL
                // matches no row.
                final String subQuery = " and zcity in ( select zcity.zidmtrip from zguide  left join zcity on zcity.zguide=zguide.zidmtrip  where zguide.zsku=?)";

                // For filter "12, 15" the pieces are "12" and " 15" and marks becomes "?,?"; split
                // drops trailing empty pieces, so "12,15," also gives two ids, and the spaces are
                // removed later by bindIds.
                final String[] ids = filter.split(",");
                final String marks = placeholders(ids.length);

                if (all) {

                    // First pass of the all mode: hides every not-yet-hidden point with zidmtrip
                    // above 0 in the guide's cities, leaving points with zidmtrip 0 or below
                    // untouched. The ZHIDDEN!=1 test skips rows that already hold 1, so they are
                    // not rewritten.
                    final PreparedStatement hideAll = openConnection().prepareStatement("update ZPOI set  ZHIDDEN=1  " +
                            "where   zidmtrip>0 and ZHIDDEN!=1 "
                            + subQuery);
                    hideAll.setString(1, sku);
                    hideAll.executeUpdate();

                    // Second pass: unhides the listed ids within the same cities, so after both
                    // updates, among points with positive ids in those cities, only the listed
                    // ones are visible.
                    final PreparedStatement showListed = openConnection().prepareStatement(
                            "update ZPOI set  ZHIDDEN=0 where  ZHIDDEN!=0 " + subQuery + " and zidmtrip in ("
                                    + marks + ") ");
                    showListed.setString(1, sku);
                    // Parameter 1 is sku, then one per id from index 2; for filter "12, 15" that
                    // gives sku, "12", "15".
                    bindIds(showListed, 2, ids);
                    showListed.executeUpdate();

                } else {
                    // Partial mode hides every point in the guide's cities whose id is not listed,
                    // with no zidmtrip>0 condition, and unhides nothing, so listed points that
                    // were already hidden stay hidden.
                    final PreparedStatement hideOthers = openConnection().prepareStatement(
                            "update ZPOI set  ZHIDDEN=1 where  ZHIDDEN!=1 " + subQuery + " and zidmtrip not in (" + marks + ") ");
                    hideOthers.setString(1, sku);
                    bindIds(hideOthers, 2, ids);
                    hideOthers.executeUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the comma-separated placeholder list for an IN clause: count 3 gives "?,?,?", count 1
     * gives "?", and count 0 gives an empty string.
     */
    private static String placeholders(final int count) {
        final StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }

    /**
     * Binds each id as text from parameter index start upward, trimmed so " 15" binds as "15";
     * start must be the first index after the parameters already placed in the SQL, which is 2 in
     * refreshServices.
     */
    private static void bindIds(final PreparedStatement statement, final int start,
                                final String[] ids) throws SQLException {
        for (int i = 0; i < ids.length; i++) {
            statement.setString(start + i, ids[i].trim());
        }
    }

    /**
     * Runs the guide query from GuideSyncTasks and checks the first row. It returns true only when that
     * row exists and all its columns equal 1. Any exception or an empty result gives false.
     */
    @Override
    public final boolean syncRegion(final String sku,
                                      final boolean checkUpdateWithZero, final boolean skipFirstGuide) {

        // The driver class is loaded by name so that a missing driver surfaces as an exception
        // inside this try, which the catch turns into false.
        try {
            Class.forName("org.sqlite.JDBC");

            // GuideSyncTasks returns the SQL text, built from the sku and the flags, which is run
            // as-is on a plain Statement.
            final String query = GuideSyncTasks.loadGuideWithStats(sku,
                    checkUpdateWithZero, skipFirstGuide, true);

            Statement statement = openConnection().createStatement();
            final ResultSet rs = statement.executeQuery(query);
            final ResultSetMetaData mmeta = rs.getMetaData();

            if (rs.next()) {
                final int count = mmeta.getColumnCount();
                // Seeding with count > 0 makes a row with no columns count as false instead of a
                // vacuous true.
                boolean failed = count > 0;
                for (int i = 1; i <= count; i++) {
                    // The &= keeps false once any column differs from 1; for a row (1, 1, 0) the
                    // value goes true, true, false. getInt reads SQL NULL as 0, so a NULL column
                    // also gives false.
                    failed &= rs.getInt(i) == 1;
                }
                // Only the first row is examined; any further rows are ignored.
                return failed;
            }

        } catch (Exception e) {

        }
        // Reached when the result has no row or after any exception, including a failed driver
        // load or invalid SQL.
        return false;
    }

    /**
     * Returns the distinct subject ids configured for the guide with the given zsku whose subject
     * is active, in the order SQLite yields them. On an error the list gathered so far is
     * returned, possibly empty, and the result set is closed in finally.
     */
    @Override
    public final ArrayList<Integer> loadTripIds(final String sku,
                                                  final boolean checkUpdateWithZero) {

        ResultSet rs = null;
        final ArrayList<Integer> ids = new ArrayList<Integer>();

        try {
            Class.forName("org.sqlite.JDBC");

            // The zsubject.zisactive=1 test in WHERE discards rows where the LEFT JOIN found no
            // subject, since NULL never equals 1, so that join filters like an inner join;
            // DISTINCT removes ids listed by several config items.
            final String query = " select distinct ZSUBJECTCONFITEM.zsubject  from zguide  left join ZSUBJECTCONFITEM on ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF   left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject  where ZGUIDE.zsku=?  and zsubject.zisactive=1 ";

            final PreparedStatement statement = openConnection().prepareStatement(query);
            statement.setString(1, sku);

            rs = statement.executeQuery();

            while (rs.next()) {
                ids.add(rs.getInt(1));
            }

        } catch (Exception e) {


        } finally {
            // rs stays null when preparing or executing failed, so the check avoids closing a
            // result set that was never created; errors from close are ignored and the collected
            // ids are still returned.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {

            }
        }

        return ids;
    }

    /**
     * Reports success for every key without changing any row.
     */
    @Override
    public final boolean deleteDownload(final String key) {

        return true;
    }

    /**
     * Discards an unfinished transaction: when auto-commit is off, as after a failed commit in
     * clearCache, the pending work is rolled back, and auto-commit is then turned back on. The
     * connection field is read before openConnection runs, so the connection must already be open.
     */
    @Override
    public final void flushDatabase() throws Exception {
        if (!connection.getAutoCommit()) {
            openConnection().rollback();
        }
        connection.setAutoCommit(true);

    }

    /**
     * Every call throws, so this store cannot supply popularity data and callers must not send
     * that request here.
     */
    @Override
    public final ArrayList<Popularity> loadTripItems(final String sku)
            throws Exception {

        throw new Exception("No need to call that in local");
    }

    /**
     * Has no effect; the database is opened and the schema created lazily by openConnection on
     * first access.
     */
    @Override
    public final void prepareDatabase() throws Exception {

    }

    /**
     * Returns the same array object it receives, so changes a caller makes to the result also
     * change the input.
     */
    @Override
    public final String[] queryIds(final String[] ids, final String switchType)
            throws Exception {

        return ids;
    }

    /**
     * Returns two strings for the sku given in bytes: a street-name file and a station-name file,
     * each formed from a fixed base prefix, a sku and a file name, with the first slot null when
     * isJpg is true. It uses values computed by the query over ZCITY or falls back to building
     * both from bytes; an exception gives an empty array.
     */
    @Override
    public final String[] querySkus(final String bytes, final boolean isJpg)
            throws Exception {

        final String base = "https://guides.example/Guides_data_android/";

        // The query joins the prefix to zcity.zsku for each city of the guide whose zsku equals
        // bytes; DISTINCT folds cities with the same sku, and for a guide without cities the LEFT
        // JOIN yields NULL, which makes each joined string NULL as well.
        final String body = "SELECT distinct 'https://guides.example/Guides_data_android/'||zcity.zsku||'/transportNameStreet.json.zip' ," +
                "'https://guides.example/Guides_data_android/'||zcity.zsku||'/transportNameStation.json.zip'  " +
                "FROM zguide  LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip WHERE  zguide.zsku= ? ";

        PreparedStatement statement = null;

        ResultSet rs = null;

        try {
            Class.forName("org.sqlite.JDBC");

            statement = openConnection().prepareStatement(body);

            statement.setString(1, bytes);

            rs = statement.executeQuery();

            // The fallback branch runs when the query returns no row or when the result set's
            // reported fetch size is not 1, and builds both strings from base and bytes without
            // reading the row; the other branch reads the two columns of the first row.
            if (!rs.next() || rs.getFetchSize() != 1) {

                // For bytes "abc" and isJpg false, the array holds base, "abc" and the street file
                // name, then base, "abc" and the station file name; with isJpg true the first slot
                // is null.
                return new String[]{!isJpg ? base + bytes + "/transportNameStreet.json.zip" : null,
                        base + bytes + "/transportNameStation.json.zip"};

            } else {
                // A NULL column, as produced for a guide without a matching city, comes back from
                // getString as null.
                return new String[]{!isJpg ? rs.getString(1) : null, rs.getString(2)};
            }

        } catch (Exception e) {

        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {

            }
        }

        // Reached only when an exception was caught above; callers get a zero-length array instead
        // of null, so they must check the length before reading either slot.
        return new String[]{};
    }

    /**
     * Executes the given text as one update statement on the shared connection and reports
     * success; any exception, including invalid SQL, is swallowed and becomes false. The text runs
     * exactly as passed, so the caller supplies complete SQL.
     */
    @Override
    public final boolean clearSku(final String query) {
        try {
            Class.forName("org.sqlite.JDBC");
            final Statement statement = openConnection().createStatement();
            statement.executeUpdate(query);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lazily opens the single connection to a fixed database file and creates the schema the first
     * time; later calls return the same connection. Every database access in the class passes
     * through here, so the first call of any such method also pays for opening the file and
     * creating the tables.
     */
    private Connection openConnection() throws Exception {
        Class.forName("org.sqlite.JDBC");
        if (connection == null) {
            // The field is assigned before createTables runs because createTables calls
            // openConnection itself; with the field already set, that nested call returns this
            // connection instead of opening another one in an endless recursion.
            connection = DriverManager
                    .getConnection("jdbc:sqlite:/Users/developer/Documents/Guide_Development/Android_Development/temp//resources/full_main.sqlite");
            // If createTables throws, the exception propagates but the connection stays stored, so
            // later calls skip table creation and work with whatever tables were made before the
            // failure.
            createTables();
        }
        return connection;
    }

    /**
     * Has no effect; openConnection opens the connection on the first database access instead.
     */
    @Override
    public final void ensureOpen() throws Exception {

    }

    // runs each ';'-separated statement of the script on its own
    private boolean runScript(final Statement statement, final String script)
            throws Exception {

        // Trimming before splitting means a final ';' leaves an empty last piece, which split
        // drops; "a; b; " becomes "a; b;" and runs as "a" and "b". Each piece is trimmed again
        // before execution.
        final String[] statements = script.trim().split(";");

        // split returns at least one element for any string, so this branch is taken for every
        // script: the method returns true after running all pieces, or throws at the first failing
        // one and leaves the rest unexecuted.
        if (statements.length > 0) {
            for (String st : statements) {
                statement.execute(st.trim());
            }
            return true;
        }

        final Statement st = openConnection().createStatement();
        return st.execute(script.trim());
    }
}
