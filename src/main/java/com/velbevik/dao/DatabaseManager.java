/*
 * Opens one SQLite database through an SQLiteOpenHelper and gives the rest of the app thin
 * wrappers for queries, writes and transactions on it. A fresh file gets its tables from a raw SQL
 * resource. An older file is migrated in onUpgrade by a cascade of version-gated blocks, and one
 * of those blocks also imports journals and entries from an archive database file. getInstance
 * lazily builds a single shared manager for the schema database. The public three-argument
 * constructor wraps any named database without creating or migrating it. Every wrapper calls
 * getWritableDatabase() on the dbHelper field. close() sets that field to null, and the instance
 * field keeps pointing at the closed manager.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.entity.journal.Journal;
import com.velbevik.dao.entity.journal.JournalEntry;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.AsyncJournal;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.EmptyHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Singleton wrapper around one SQLiteOpenHelper. Every query, update and transaction method goes
 * through getWritableDatabase() on that helper. After close() the helper is null: the transaction
 * and compileStatement methods then do nothing or return null, while the query and write methods
 * would throw.
 */
public final class DatabaseManager {
    /**
     * Set on the first getInstance call and never cleared here, so it outlives close(). After
     * close(), getInstance keeps returning the same manager with a null helper.
     */
    private static DatabaseManager        instance;
    /**
     * Not final because close() sets it to null. The transaction and compileStatement methods
     * check it for null; the query and write methods do not.
     */
    private        SQLiteOpenHelper dbHelper;

    /**
     * The helper is built on the application context, so it does not hold on to the caller's
     * Activity or Service. Version 109 is the schema version. When the file on disk reports a
     * lower version, the first getWritableDatabase() call runs onUpgrade with that old number. A
     * missing file goes through onCreate instead.
     */
    private DatabaseManager(final Context context) {
        this.dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), AppPaths.getSchemaDbName(context),
                null, 109) {

            // A database file that was not copied from the bundled guide gets the guide tables
            // from res/raw/guide_schema.sql, one statement a line.
            @Override
            public final void onCreate(final SQLiteDatabase database) {
                // try-with-resources closes the reader and the raw resource stream even when
                // execSQL throws, and the stream is decoded as UTF-8.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(R.raw.guide_schema), "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The test is case-sensitive and anchored at column zero. Lowercase
                        // "create", indented statements, SQL comments and blank lines are all
                        // skipped.
                        if (line.startsWith("CREATE")) {
                            // Unlike the execSql helper below, this call is not wrapped in its own
                            // catch. The surrounding catch only handles IOException, so an SQL
                            // error here leaves onCreate as an unchecked exception.
                            database.execSQL(line);
                        }
                    }
                } catch (final IOException e) {
                    // A read failure is only logged. onCreate then returns normally with whatever
                    // tables were created before the failure.
                    AppUtils.logThrowable(e, false);
                }
            }

            // The blocks are independent ifs, not else-ifs, so every block whose threshold is at
            // or above oldVersion runs, in file order. For example, oldVersion 50 skips every
            // block up to "<= 49" and then runs 50, 52, 53 and so on through 107. Later blocks can
            // rely on earlier ones: the ZREVIEWABLE index in the first block needs the column
            // added at its top. Android runs onUpgrade inside a transaction together with the
            // version bump. Because execSql swallows errors, that transaction still commits when
            // individual statements fail.
            @Override
            public final void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
                // Only databases at version 9 or older run this block. It adds review columns,
                // builds the ZUSERREVIEW table and creates indexes on ZUSERREVIEW, ZPOI and
                // ZGROUPINFO.
                if (oldVersion <= 9) {
                    // ALTER TABLE ADD COLUMN fails when the column already exists. execSql logs
                    // that failure and moves on, so rerunning this on a table that already has the
                    // column is harmless.
                    execSql(" ALTER TABLE ZPOI ADD COLUMN ZREVIEWABLE INTEGER ", database);
                    execSql(" ALTER TABLE ZGROUPINFO ADD COLUMN ZHAS_REVIEW_ACTIVITIES INTEGER ", database);

                    execSql(" ALTER TABLE ZUSERRATING ADD COLUMN ZPOIIDSHARE INTEGER ", database);

                    // Each of the three UNIQUE ... ON CONFLICT REPLACE groups makes a conflicting
                    // insert delete the older row and keep the new one. In SQLite, NULLs in a
                    // unique column never equal each other. A row with, say, a NULL ZPOIIDSHARE
                    // therefore never conflicts through the second group.
                    execSql("CREATE TABLE IF NOT EXISTS ZUSERREVIEW ( Z_PK INTEGER PRIMARY KEY, ZIDMTRIP INTEGER UNIQUE " +
                            ",   ZALREADYSUGGESTED INTEGER not null default 0, ZIDSHARE INTEGER UNIQUE," +
                            " ZUSERID INTEGER, ZPOI INTEGER, ZPOIIDSHARE INTEGER, ZPOIIDLOCAL INTEGER," +
                            " ZCREATEDAT TIMESTAMP,  " +
                            " ZRATING FLOAT, ZSHAREDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZIDLOCAL VARCHAR, ZLANGUAGE VARCHAR," +
                            " ZNAME VARCHAR, ZTEXT VARCHAR " +
                            ", ZVOYAGEID INTEGER " +
                            ", UNIQUE(ZUSERID,ZVOYAGEID,ZPOI,ZIDMTRIP) ON CONFLICT REPLACE, UNIQUE(ZUSERID,ZVOYAGEID,ZPOIIDSHARE,ZIDMTRIP) ON " +
                            "CONFLICT REPLACE, UNIQUE(ZUSERID,ZVOYAGEID,ZPOIIDLOCAL,ZIDMTRIP) ON CONFLICT REPLACE )  ", database);
                    // Several CREATE INDEX statements are passed in one string, and execSql runs
                    // them one by one. Each one is guarded by IF NOT EXISTS, so repeating any of
                    // them is harmless.
                    execSql(" CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZUSERID_ZVOYAGEID_ZPOIIDSHARE_INDEX  ON  ZUSERREVIEW " +
                            "(ZUSERID,ZVOYAGEID,ZPOIIDSHARE);  " +
                            "CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZUSERID_INDEX  ON  ZUSERREVIEW (ZUSERID);  " +
                            "CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZPOIIDSHARE_INDEX  ON  ZUSERREVIEW (ZPOIIDSHARE);  " +
                            "CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZPOIIDLOCAL_INDEX  ON  ZUSERREVIEW (ZPOIIDLOCAL);  " +
                            "CREATE INDEX IF NOT EXISTS   ZUSERREVIEW_ZPOI_ZLANGUAGE_INDEX  ON ZUSERREVIEW (ZLANGUAGE);  " +
                            "CREATE INDEX IF NOT EXISTS  ZUSERREVIEW_ZNAME_ZLANGUAGE_INDEX  ON ZUSERREVIEW (ZLANGUAGE,ZNAME);  " +
                            "CREATE INDEX IF NOT EXISTS  ZUSERREVIEW_ZPOI_ZNAME_ZLANGUAGE_INDEX  ON ZUSERREVIEW (ZPOI,ZNAME,ZLANGUAGE); " +
                            "", database);

                    // Some fragments end in ";" with no space before the next "CREATE". That is
                    // fine because execSql splits on the semicolon, not on whitespace. The last
                    // index uses ZREVIEWABLE, added a few statements earlier in this same block.
                    execSql("CREATE INDEX IF NOT EXISTS index_poi_subject_active_hidden_featured " +
                            " ON ZPOI (zsubject,ZISACTIVE,ZHIDDEN,ZFEATURED,ZNAME,ZCATEGORY); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZCATEGORY_INDEX ON ZPOI (ZCATEGORY); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZBOOKINGID_INDEX ON ZPOI (ZBOOKINGID); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZCITY_INDEX ON ZPOI (ZCITY); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_INDEX ON ZPOI (ZSUBJECT); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZFEATURED_INDEX ON ZPOI (ZFEATURED); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZPICTURE_INDEX ON ZPOI (ZPICTURE); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZFAVORITE_INDEX ON ZPOI (ZFAVORITE); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZCITYAREA_INDEX ON ZPOI (ZCITYAREA); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZGEOFENCE_POSITION_INDEX ON ZPOI (ZGEOFENCE_POSITION); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZISACTIVE_INDEX ON ZPOI (ZISACTIVE); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZISACTIVE_ZHIDDEN_ZIDMTRIP_ZIDSHARE_ZIDLOCAL_INDEX ON ZPOI " +
                            "( ZISACTIVE,ZHIDDEN,zidmtrip,zidshare,zidlocal);" +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZHIDDEN_INDEX ON ZPOI (ZHIDDEN); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZIDSHARE_INDEX ON ZPOI (ZIDSHARE);" +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZIDLOCAL_INDEX ON ZPOI (ZIDLOCAL);" +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZIDMTRIP_INDEX ON ZPOI (ZIDMTRIP);" +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZNAME_NFD_INDEX ON ZPOI (ZNAME_NFD);" +

                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZNAME_INDEX ON ZPOI (ZNAME);" +

                            "CREATE INDEX IF NOT EXISTS  ZPOI_zcity_zsubject_ZGEOFENCE_POSITION_zisactive_ZHIDDEN_INDEX " +
                            "ON ZPOI (zcity,zsubject,ZGEOFENCE_POSITION,zisactive,ZHIDDEN); " +

                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZPOPULARITYRANK_INDEX ON ZPOI (ZPOPULARITYRANK); " +

                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZCITY_ZSUBJECT_ZIDMTRIP_INDEX ON ZPOI (ZCITY,ZSUBJECT,ZIDMTRIP); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZCITY_ZSUBJECT_INDEX ON ZPOI (ZCITY,ZSUBJECT); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_zsubject_ZISACTIVE_ZHIDDEN_ZFEATURED_ZPOPULARITYRANK_INDEX " +
                            "ON ZPOI ( zsubject,ZISACTIVE,ZHIDDEN,ZFEATURED,ZPOPULARITYRANK ); " +

                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZFAVORITE_ZSUBJECT_ISACTIVE_ZHIDDEN_INDEX " +
                            "ON ZPOI (zfavorite,zsubject,ZISACTIVE,ZHIDDEN );  " +

                            " CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_ZISACTIVE_ZCITY_INDEX " +
                            "ON ZPOI ( zsubject,ZISACTIVE,zcity ); " +

                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_ZISACTIVE_ZCITY_INDEX11 " +
                            "ON ZPOI ( zcity,ZISACTIVE,ZHIDDEN ,zidmtrip); " +

                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_ZISACTIVE_ZCITY_INDEX21 " +
                            "ON ZPOI ( zcity,ZISACTIVE,ZHIDDEN ,zidshare); " +

                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZSUBJECT_ZISACTIVE_ZCITY_INDEX31 " +
                            "ON ZPOI ( zcity,ZISACTIVE,ZHIDDEN ,zidlocal); " +

                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZIDMTRIP_ZISACTIVE_ZIDLOCAL " +
                            "ON ZPOI ( ZIDMTRIP,ZISACTIVE ,zidlocal); " +
                            "CREATE INDEX IF NOT EXISTS  ZPOI_ZREVIEWABLE " +
                            "ON ZPOI ( ZREVIEWABLE); " +
                            "", database);


                    // Indexes the ZHAS_REVIEW_ACTIVITIES column added at the top of this block.
                    // The "<= 73" block repeats the same statement after rebuilding ZGROUPINFO.
                    execSql(" CREATE INDEX IF NOT EXISTS ZGROUPINFO_ZHAS_REVIEW_ACTIVITIES_INDEX ON ZGROUPINFO (ZHAS_REVIEW_ACTIVITIES); ", database);
                }
                if (oldVersion <= 12) {
                    // DEFAULT 1 fills the new column with 1 for every existing ZDESTINATIONS row,
                    // not NULL.
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZSHOWINDESTINATION INTEGER DEFAULT 1 ", database);
                }
                if (oldVersion <= 13) {
                    // Removes only translation rows of the two named model types. Every other
                    // ZTRANSLATION row is kept.
                    execSql(" delete from ZTRANSLATION where ZMODELTYPE='expense_categories' or ZMODELTYPE='payment_modes' ", database);
                }
                if (oldVersion <= 14) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZTRIPLOCAL VARCHAR ", database);
                }
                if (oldVersion <= 15) {
                    execSql(" ALTER TABLE ZVISIT ADD COLUMN ZBOOKING_URL VARCHAR ", database);
                    execSql(" ALTER TABLE ZVISIT ADD COLUMN ZISOPTIONEL INTEGER ", database);
                }
                if (oldVersion <= 16) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZISACCOMMODATION INTEGER DEFAULT 0 ", database);
                }
                if (oldVersion <= 21) {
                    // ifnull turns a NULL ZLANGUAGE into '', so a row with no language never
                    // matches the first branch. That branch matches a non-empty language on any
                    // file other than 'cities'. The other branches match the 'articles', 'main'
                    // and 'article_category_conf' rows whatever their language.
                    execSql(" delete from ZDATADOWNLOAD where ( ifnull(ZLANGUAGE,'')!='' and zfile !='cities') or zfile = 'articles' or zfile = 'main'  or zfile = 'article_category_conf' ", database);
                    // Drops translation rows whose ZMODELIDSHARE or ZNAME_NFD is NULL or empty.
                    // ifnull folds both cases into the comparison with ''.
                    execSql(" delete from ZTRANSLATION  where ifnull(ZMODELIDSHARE,'')==''  or ifnull(ZNAME_NFD,'')=='' ", database);
                }
                if (oldVersion <= 22) {
                    // Dropping and recreating discards every existing ZACTIVEITEM row. If the
                    // table does not exist, the drop fails, the error is logged, and the CREATE
                    // below still runs.
                    execSql(" drop table ZACTIVEITEM ", database);
                    // UNIQUE(ZIDMTRIP, ZVOYAGEID, ZACTIVEITEMTYPE) with REPLACE keeps one row per
                    // item, voyage and type combination. A later insert of the same triple
                    // overwrites the earlier row.
                    execSql(
                            "CREATE TABLE IF NOT EXISTS ZACTIVEITEM ( Z_PK INTEGER PRIMARY KEY UNIQUE , ZIDMTRIP INTEGER , ZVOYAGEID INTEGER , ZACTIVEITEMNAME VARCHAR , " +
                                    " ZACTIVEITEMTYPE VARCHAR , ZAFFILIATEID VARCHAR, ZAFFILIATESUBID VARCHAR,  ZANCILLARYTYPE VARCHAR ," +
                                    " ZISACTIVE INTEGER , ZPROVIDERNAME VARCHAR ," +
                                    "ZDATA VARCHAR , UNIQUE(ZIDMTRIP, ZVOYAGEID,ZACTIVEITEMTYPE) ON CONFLICT REPLACE )", database);
                    execSql(" CREATE INDEX IF NOT EXISTS  ZACTIVEITEM_ZVOYAGEID_INDEX ON ZACTIVEITEM (ZVOYAGEID); CREATE INDEX " +
                            "IF NOT EXISTS  ZACTIVEITEM_ZIDMTRIP_INDEX ON ZACTIVEITEM (ZIDMTRIP); ", database);

                }
                if (oldVersion <= 25) {
                    // Same drop-and-recreate pattern as ZACTIVEITEM. The new ZTRIPINFO has no
                    // primary key, and its only constraint is UNIQUE(ZIDSHARE) with REPLACE.
                    execSql(" drop table ZTRIPINFO ", database);
                    execSql("CREATE TABLE IF NOT EXISTS ZTRIPINFO ( " +
                            " ZIDSHARE INTEGER, ZTRIPIDSHARE INTEGER, ZDESC VARCHAR, ZLANGUAGE VARCHAR, ZNAME VARCHAR, ZTHEME VARCHAR " +
                            ", UNIQUE(ZIDSHARE) ON CONFLICT REPLACE ) ",
                            database);
                    execSql(" CREATE INDEX IF NOT EXISTS  ZTRIPINFO_ZIDSHARE_ZLANGUAGE_INDEX ON ZTRIPINFO (ZIDSHARE,ZLANGUAGE);  " +
                            "CREATE INDEX IF NOT EXISTS  ZTRIPINFO_ZTRIP_INDEX ON ZTRIPINFO (ZTRIPIDSHARE); ", database);

                    // Removes every trip flagged as a template. Rows with a NULL or 0 flag stay.
                    execSql("delete from ztrip where ztrip.zistemplate=1", database);
                }
                if (oldVersion <= 26) {
                    execSql(" ALTER TABLE ZPOI ADD COLUMN ZGEOFENCE_NOTIFIED INTEGER ", database);
                }
                if (oldVersion <= 27) {
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZAIRPORT VARCHAR ", database);
                }
                if (oldVersion <= 28) {
                    execSql(" delete from ZDATADOWNLOAD where zfile = 'tag_conf' ", database);
                    execSql(" delete from ZTRANSLATION where zmodeltype='tag' ", database);
                }
                if (oldVersion <= 29) {
                    execSql(" delete from ZDATADOWNLOAD where zfile = 'subject_conf' ", database);
                    // Empties ZCATEGORY completely, and deletes the 'subject_conf' download row in
                    // the statement just before.
                    execSql(" delete from ZCATEGORY ", database);
                }
                if (oldVersion <= 31) {
                    execSql(" ALTER TABLE ZVISIT ADD COLUMN ZREMINDER VARCHAR ", database);
                }

                if (oldVersion <= 34) {
                    execSql(" delete from ZDATADOWNLOAD where zfile = 'article_category_conf' ", database);
                    // Mirrors the "<= 29" block for article categories: the download row goes
                    // first, then every ZARTICLECATEGORY row.
                    execSql(" delete from ZARTICLECATEGORY ", database);
                }

                if (oldVersion <= 36) {
                    execSql(" ALTER TABLE ZPOI ADD COLUMN ZISTRACKING INTEGER ", database);
                }

                if (oldVersion <= 37) {
                    execSql(" ALTER TABLE ZGROUPINFO ADD COLUMN ZDATA VARCHAR ", database);
                }

                if (oldVersion <= 41) {
                    // Rebuilds ZREVIEW with one five-column UNIQUE REPLACE key, and every existing
                    // review row is dropped with the old table.
                    execSql(" drop table ZREVIEW ", database);
                    execSql("CREATE TABLE IF NOT EXISTS ZREVIEW ( Z_PK INTEGER PRIMARY KEY, ZIDMTRIP INTEGER   " +
                            ",   ZALREADYSUGGESTED INTEGER not null default 0, ZIDSHARE INTEGER, " +
                            "ZUSERID INTEGER, ZPOI INTEGER, ZPOIIDSHARE INTEGER,ZPOIIDLOCAL INTEGER, ZCREATEDAT" +
                            " TIMESTAMP, ZPOSTONFACEBOOKAT TIMESTAMP, ZRATING FLOAT, ZSHAREDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP," +
                            " ZIDLOCAL VARCHAR, ZLANGUAGE VARCHAR, ZNAME VARCHAR, ZTEXT VARCHAR " +
                            ", ZUSERASKTOPOSTONFACEBOOK INTEGER, UNIQUE(ZIDMTRIP,ZPOI,ZPOIIDSHARE,ZPOIIDLOCAL,ZLANGUAGE) ON CONFLICT REPLACE )  ",
                            database);

                    execSql(" CREATE INDEX IF NOT EXISTS  ZREVIEW_ZIDSHARE_INDEX  ON ZREVIEW (ZIDSHARE);  " +
                            "CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOI_INDEX  ON ZREVIEW (ZPOI);  " +
                            "CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOIIDSHARE_INDEX  ON ZREVIEW (ZPOIIDSHARE);  " +
                            "CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOIIDLOCAL_INDEX  ON ZREVIEW (ZPOIIDLOCAL);  " +
                            "CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOI_ZLANGUAGE_INDEX  ON ZREVIEW (ZLANGUAGE);  " +
                            "CREATE INDEX IF NOT EXISTS  ZREVIEW_ZNAME_ZLANGUAGE_INDEX  ON ZREVIEW (ZNAME);  " +
                            "CREATE INDEX IF NOT EXISTS  ZREVIEW_ZPOI_ZNAME_ZLANGUAGE_INDEX  ON ZREVIEW (ZPOI,ZNAME); " +
                            "", database);

                    execSql(" delete from ZDATADOWNLOAD where zfile = 'cities' ", database);
                }
                if (oldVersion <= 42) {
                    // SQLite only accepts ADD COLUMN ... NOT NULL when a non-null default is
                    // given. With default 1, every existing category starts out selected.
                    execSql(" ALTER TABLE ZCATEGORY ADD COLUMN ZISSELECTED INTEGER not null default 1 ", database);
                }

                if (oldVersion <= 43) {
                    execSql(" ALTER TABLE ZTAG ADD COLUMN ZISSELECTED INTEGER not null default 1 ", database);
                }

                if (oldVersion <= 44) {
                    // The rebuilt ZDESCRIPTION has ZLANGUAGE NOT NULL. An insert with no language
                    // fails instead of storing a NULL.
                    execSql(" drop table ZDESCRIPTION ", database);
                    // UNIQUE(ZPOIIDLOCAL, ZLANGUAGE) with REPLACE keeps at most one description
                    // per local POI id and language, as long as ZPOIIDLOCAL is not NULL.
                    execSql("CREATE TABLE IF NOT EXISTS ZDESCRIPTION ( Z_PK INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL, " +
                            "ZIDMTRIP INTEGER UNIQUE , ZIDSHARE INTEGER , " +
                            "ZARTICLE INTEGER , ZPOI INTEGER, ZPOIIDSHARE INTEGER ,ZPOIIDLOCAL VARCHAR ,  ZCREATEDAT " +
                            "TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZEXTERNALLINK VARCHAR, ZLANGUAGE VARCHAR NOT NULL, ZSUBJECT VARCHAR, ZTEXTHTML VARCHAR" +
                            ", UNIQUE(ZIDMTRIP,ZIDSHARE,ZARTICLE,ZPOI ,ZLANGUAGE) ON CONFLICT REPLACE, UNIQUE(ZIDMTRIP,ZIDSHARE,ZARTICLE, ZPOIIDSHARE ," +
                            "ZLANGUAGE) ON CONFLICT REPLACE, UNIQUE(ZIDMTRIP,ZIDSHARE,ZARTICLE, ZPOIIDLOCAL,ZLANGUAGE) ON CONFLICT REPLACE, UNIQUE( " +
                            "ZPOIIDLOCAL,ZLANGUAGE) ON CONFLICT REPLACE )  ", database);
                    execSql(" CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOI_INDEX  ON ZDESCRIPTION (ZPOI);  " +
                            "CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOIIDLOCAL_INDEX  ON ZDESCRIPTION (ZPOIIDLOCAL);  " +
                            "CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZLANGUAGE_INDEX  ON ZDESCRIPTION (ZLANGUAGE);  " +
                            "CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZIDSHARE_INDEX  ON ZDESCRIPTION (ZIDSHARE); " +
                            "CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZARTICLE_INDEX ON ZDESCRIPTION (ZARTICLE); " +
                            "CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZARTICLE_ZTEXTHTML_INDEX ON ZDESCRIPTION (ZARTICLE,ZTEXTHTML); " +
                            "CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOI_ZLANGUAGE_INDEX ON ZDESCRIPTION (ZPOI,ZLANGUAGE);  " +
                            "CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOIIDLOCAL_ZLANGUAGE_INDEX ON ZDESCRIPTION (ZPOIIDLOCAL,ZLANGUAGE);  " +
                            "CREATE INDEX IF NOT EXISTS  ZDESCRIPTION_ZPOIIDSHARE_ZLANGUAGE_INDEX ON ZDESCRIPTION (ZPOIIDSHARE," +
                            "ZLANGUAGE); " +
                            "", database);

                    execSql(" delete from ZDATADOWNLOAD where  ( ifnull(ZLANGUAGE,'')!='' and zfile ='cities') " +
                            " or zfile = 'articles'  or zfile = 'languages'  or zfile = 'guide_pois'  or zfile = 'languages' ", database);
                }

                if (oldVersion <= 45) {
                    // This keeps only the 'poi_pictures', 'station_names' and 'street_names'
                    // download rows. Because zfile != 'x' is NULL when zfile is NULL, rows with a
                    // NULL zfile are kept as well.
                    execSql(" delete from ZDATADOWNLOAD where  " +
                            "zfile !='poi_pictures'  and zfile !='station_names'  and zfile !='street_names' ", database);
                }
                if (oldVersion <= 47) {
                    // ZLEGAL keys rows on model type, model id and language, and REPLACE
                    // overwrites the link for the same triple.
                    execSql("CREATE TABLE IF NOT EXISTS ZLEGAL (z_pk INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                            "ZLANGUAGE VARCHAR NOT NULL , " +
                            "ZMODELTYPE VARCHAR NOT NULL, " +
                            "ZMODELID INTEGER NOT NULL , ZLINK VARCHAR   NOT NULL  , ZDATA VARCHAR, " +
                            "UNIQUE(ZMODELTYPE, ZMODELID,ZLANGUAGE ) ON CONFLICT REPLACE )",
                            database);
                    execSql(" CREATE INDEX IF NOT EXISTS index_modeltype_languages ON ZLEGAL (ZMODELTYPE,ZLANGUAGE,ZMODELID);", database);
                    // Deletes 'main' download rows only for SKUs whose guide has zguidetype 'app'.
                    // The IN subquery supplies those SKUs.
                    execSql("delete from ZDATADOWNLOAD where zsku in ( select zguide.zsku from zguide where zguidetype='app'  ) " +
                            "and zfile='main'", database);
                }
                if (oldVersion <= 48) {
                    execSql(" ALTER TABLE ZPOI ADD COLUMN ZISCRUISE INTEGER not null default 0 ", database);
                }

                if (oldVersion <= 49) {
                    // In SQLite, '==' is the same equality operator as '='.
                    execSql(" delete from ZDATADOWNLOAD where  zfile =='poi_pictures' ", database);
                }

                if (oldVersion <= 50) {
                    execSql(" CREATE INDEX IF NOT EXISTS index_modeltype_languages ON ZTRANSLATION (ZMODELTYPE,ZLANGUAGE,ZMODELID); " +
                            "CREATE INDEX IF NOT EXISTS  ZTRANSLATION_ZMODELTYPE_INDEX ON ZTRANSLATION (ZMODELTYPE); " +
                            "CREATE INDEX IF NOT EXISTS  ZTRANSLATION_ZMODELID_INDEX ON ZTRANSLATION (ZMODELID); " +
                            "CREATE INDEX IF NOT EXISTS  ZTRANSLATION_ZNAME_INDEX ON ZTRANSLATION (ZNAME); " +
                            "CREATE INDEX IF NOT EXISTS  ZTRANSLATION_ZNAME_NFD_INDEX ON ZTRANSLATION (ZNAME_NFD); " +
                            "CREATE INDEX IF NOT EXISTS  ZTRANSLATION_ZLANGUAGE_INDEX ON ZTRANSLATION (ZLANGUAGE);  " +
                            "CREATE INDEX IF NOT EXISTS index_modeltype_languages_modelidshare ON ZTRANSLATION (ZMODELTYPE,ZLANGUAGE,ZMODELIDSHARE); ", database);
                }

                if (oldVersion <= 52) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZCRUISEID INTEGER not null default 0 ", database);
                }

                if (oldVersion <= 53) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZENDTIME VARCHAR ", database);
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZSTARTTIME VARCHAR ", database);
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZVIEWDAY INTEGER not null default 0 ", database);
                }

                if (oldVersion <= 55) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZLATITUDE FLOAT ", database);
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZLONGITUDE FLOAT ", database);
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZTRIPGEOPOINT VARCHAR ", database);
                }

                if (oldVersion <= 56) {
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZUSERSHIPSTOPLAT FLOAT ", database);
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZUSERSHIPSTOPLON FLOAT ", database);
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZUSERSHIPSTOPEXPIRATION TIMESTAMP ", database);
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZTIMESTAMP TIMESTAMP ", database);
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZUSERUPDATE TIMESTAMP ", database);
                    execSql(" ALTER TABLE ZGUIDE ADD COLUMN ZUSERUPDATE TIMESTAMP ", database);
                    execSql(" ALTER TABLE ZGUIDE ADD COLUMN ZTRAVELUPDATE TIMESTAMP ", database);

                }

                if (oldVersion <= 57) {
                    // Dropping ZVOYAGE loses every voyage row. The recreated table already has
                    // columns that later blocks add with ALTER (ZHEADERURL, ZGROUPID, ZCREATORID,
                    // ZISOFFLINE, ZROLE, ZDATA), so those ALTERs fail and are only logged.
                    execSql(" drop table ZVOYAGE ", database);
                    execSql("CREATE TABLE  IF NOT EXISTS   ZVOYAGE ( ZIDMTRIP INTEGER PRIMARY KEY NOT NULL UNIQUE , ZDESCRIPTION VARCHAR , ZENDDATE TIMESTAMP , ZNAME VARCHAR , ZSTARTDATE TIMESTAMP , ZISMAIN INTEGER DEFAULT 0 , ZSHOULDUPDATE INTEGER DEFAULT 1 , zhas_acco_checkin INTEGER DEFAULT 0 , zfirst_product_sku VARCHAR , zrole VARCHAR  not null default 'traveler' , ZDATA VARCHAR , zhas_uber INTEGER DEFAULT 0 , zjson VARCHAR , ZTRAVELTYPE VARCHAR , ZAIRPORT VARCHAR , ZMAINTRIP INTEGER , ZUSERSHIPSTOPLAT FLOAT , ZUSERSHIPSTOPLON FLOAT , ZUSERSHIPSTOPEXPIRATION TIMESTAMP , ZTIMESTAMP TIMESTAMP , ZUSERUPDATE TIMESTAMP , ZHEADERURL VARCHAR , ZGROUPID INTEGER not null default -1 , ZCREATORID INTEGER , ZISOFFLINE INTEGER not null default 0 )",
                            database);
                    execSql("CREATE INDEX IF NOT EXISTS  ZVOYAGE_ZISMAIN_INDEX ON ZVOYAGE (ZISMAIN);" +
                            "CREATE INDEX IF NOT EXISTS  ZVOYAGE_ZHAS_ACCO_CHECKIN_INDEX ON ZVOYAGE (ZHAS_ACCO_CHECKIN);" +
                            "CREATE INDEX IF NOT EXISTS  ZVOYAGE_ZHAS_UBER_INDEX ON ZVOYAGE (ZHAS_UBER);" +
                            "CREATE INDEX IF NOT EXISTS  ZVOYAGE_ZMAINTRIP_INDEX ON ZVOYAGE (ZMAINTRIP);", database);
                }


                if (oldVersion <= 58) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZPICTUREURI VARCHAR ", database);
                }


                if (oldVersion <= 59) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZDOWNLOADSTATUS INTEGER not null default 2", database);
                }

                if (oldVersion <= 60) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZSKPKG VARCHAR ", database);
                }

                if (oldVersion <= 61) {
                    execSql(" ALTER TABLE ZPICTURE ADD COLUMN ZISSYNC INTEGER not null default 0 ", database);
                    execSql(" ALTER TABLE ZGRAPHIC ADD COLUMN ZISSYNC INTEGER not null default 0 ", database);
                }

                if (oldVersion <= 62) {

                    // The preference write goes through the Context captured by the enclosing
                    // constructor. It happens during the upgrade whether or not the SQL below
                    // succeeds.
                    AppPreferences.getInstance(context).putBoolean("DISPLAY_ALL_PARAM", true);
                    // Marks every subject as selected by the user, with no WHERE clause.
                    execSql(" update zsubject set ZISSELECTEDBYUSER=1 ", database);
                }

                if (oldVersion <= 63) {
                    execSql(" ALTER TABLE ZGUIDE ADD COLUMN ZDOWNLOADSTATUS INTEGER not null default 2", database);
                    // The new column defaults to 2 for rows inserted later, but this update sets
                    // every guide that already exists to 10.
                    execSql(" update ZGUIDE set ZDOWNLOADSTATUS= 10", database);
                }

                if (oldVersion <= 64) {
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZHEADERURL VARCHAR ", database);
                }

                if (oldVersion <= 65) {
                    // Turns NULL picture languages into ''. Lookups that compare zlanguage with ''
                    // then match these rows, which they could not do while the value was NULL.
                    execSql(" update zpicture set zlanguage='' where zlanguage is null ", database);
                }

                if (oldVersion <= 70) {
                    execSql(" delete from ZOPERATIONHOURS ", database);
                    // Deletes the download rows for 'cities' and 'poi_popularities'. Together with
                    // the emptied ZOPERATIONHOURS, this removes that data from the database.
                    execSql(" delete from ZDATADOWNLOAD  where  zfile = 'cities' or zfile='poi_popularities' ", database);
                }

                if (oldVersion <= 73) {
                    // ZANCILLARY is rebuilt and its rows are lost. UNIQUE(ZIDMTRIP, ZISCUSTOM)
                    // with REPLACE keeps one row per id and custom flag.
                    execSql(" drop table ZANCILLARY ", database);
                    execSql("CREATE TABLE IF NOT EXISTS ZANCILLARY (  Z_PK INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL , ZURLISTEMPLATE INTEGER " +
                            ", ZSOURCETYPE INTEGER , " +
                            "ZSUBJECT INTEGER , ZIDMTRIP INTEGER , ZAFFILIATE_ID VARCHAR , ZAFFILIATE_SUB_ID VARCHAR , " +
                            "ZCOLOR VARCHAR , " +
                            "ZNAME VARCHAR , " +
                            "ZPRODUCT_SKU VARCHAR , ZSYMBOL VARCHAR , ZURL VARCHAR , ZISCUSTOM INTEGER , ZTYPE VARCHAR " +
                            ", ZURLTRANSLATIONS VARCHAR , " +
                            "ZTRANSLATIONS VARCHAR , ZAFFILIATEFIELDLABEL VARCHAR, ZISACTIVE INTEGER  , UNIQUE(ZIDMTRIP,ZISCUSTOM) ON CONFLICT REPLACE  )  ",
                            database);

                    // The rebuilt ZGROUPINFO already has ZHAS_REVIEW_ACTIVITIES, ZDATA, ZOFFICEID
                    // and ZCORPORATEID. The ALTERs in the "<= 75" block then fail and are only
                    // logged.
                    execSql(" drop table ZGROUPINFO ", database);
                    execSql(" CREATE TABLE   IF NOT EXISTS  ZGROUPINFO ( ZGROUPID INTEGER PRIMARY KEY NOT NULL UNIQUE ," +
                                    " zaddress1 VARCHAR, zaddress2 VARCHAR, zidshare INTEGER not null default 0, ZUSER INTEGER, zcity VARCHAR, zcountry VARCHAR," +
                                    " zdescription VARCHAR, zemail VARCHAR, zfb_page VARCHAR, zlanguage VARCHAR, zname VARCHAR, zphone VARCHAR, " +
                                    "zpicture_app VARCHAR, zpicture_app_x2 VARCHAR, zpicture_big VARCHAR, zpicture_big_x2 VARCHAR, " +
                                    "zwebsite VARCHAR, zzip VARCHAR, ztwpage VARCHAR, zforward_email VARCHAR " +
                                    ", ZHAS_REVIEW_ACTIVITIES INTEGER, ZGROUPCONTACTS VARCHAR, ZDATA VARCHAR" +
                                    ", ZOFFICEID VARCHAR, ZCORPORATEID VARCHAR" +
                                    ", UNIQUE(ZGROUPID) ON CONFLICT REPLACE ) ",
                            database);

                    execSql(" CREATE INDEX IF NOT EXISTS ZGROUPINFO_ZHAS_REVIEW_ACTIVITIES_INDEX ON ZGROUPINFO (ZHAS_REVIEW_ACTIVITIES); ", database);


                    execSql(" CREATE TABLE IF NOT EXISTS ZGROUPANCILLARY ( ZGROUPID INTEGER NOT NULL  , " +
                            "ZANCILLARYPK INTEGER NOT NULL , ZAFFILIATEID VARCHAR , ZAFFILIATESUBID VARCHAR ) ", database);
                    execSql(" CREATE INDEX IF NOT EXISTS ZGROUPANCILLARY_ZGROUPID_INDEX ON ZGROUPINFO (ZGROUPID); ", database);

                    // IF NOT EXISTS leaves an existing ZDESTINATIONS table untouched. This
                    // statement only builds the full-column table when the table is missing. When
                    // it does create it, the later ALTERs for ZIDMTRIPACCOMMODATION, ZISLINKED,
                    // ZDAYDESTINATION and ZDAYINTRIP fail as duplicates and are logged.
                    execSql("CREATE TABLE  IF NOT EXISTS   ZDESTINATIONS (Z_PK INTEGER PRIMARY KEY NOT NULL UNIQUE ," +
                            " ZCREATEDAT TIMESTAMP, ZENDDATE TIMESTAMP, ZGUIDEID INTEGER, ZGUIDENAME VARCHAR " +
                            ", ZGUIDESKU VARCHAR, ZIDMTRIP INTEGER, ZIDLOCAL VARCHAR, ZIDENTIFIER VARCHAR " +
                            ", ZISACTIVE INTEGER, ZISTEMPLATE INTEGER, ZNAME VARCHAR, ZNBDAYS INTEGER " +
                            ", ZNBHOURS INTEGER, ZNBMINUTES INTEGER, ZSTARTDATE TIMESTAMP, ZUSERID INTEGER " +
                            ", ZVOYAGEID INTEGER, ZVISITS VARCHAR, ZPOI_ID INTEGER, ZUSER_POI INTEGER" +
                            ", zismain INTEGER " +
                            ", ZARRIVAL_CITY VARCHAR " +
                            ", ZDEPARTURE_CITY VARCHAR" +
                            ", ZTRANSPORT_TYPE VARCHAR" +
                            ", ZARRIVAL_IATA VARCHAR " +
                            ", ZDEPARTURE_IATA VARCHAR" +
                            ", ZDEPARTURE_HAS_TIME INTEGER" +
                            ", ZAIRLINE_COMPANY VARCHAR " +
                            ", ZSTARTDATE_TZR TIMESTAMP  " +
                            ", zhasacco INTEGER" +
                            ", zhasbookairport INTEGER" +
                            ", zhaschecking INTEGER  " +
                            ", ZTO_LAYOVER_REMAINING_TIME INTEGER" +
                            ", Z_IS_CHECKING_HIDDEN INTEGER" +
                            ", Z_IS_AIRPORT_TRANSFER_HIDDEN INTEGER" +
                            ", ZUPDATEDAT TIMESTAMP, ZDAY INTEGER, ZDAYDESTINATION INTEGER, ZDAYINTRIP INTEGER  DEFAULT 0 " +
                            ", ZGUIDESSKU VARCHAR, ZMAINTRIP INTEGER, ZSHOWINDESTINATION INTEGER DEFAULT 1 " +
                            ", ZTRIPLOCAL VARCHAR, ZISACCOMMODATION INTEGER DEFAULT 0" +
                            ", ZCRUISEID INTEGER DEFAULT 0, ZSTARTTIME VARCHAR, ZENDTIME VARCHAR " +
                            ", ZVIEWDAY INTEGER DEFAULT 0, ZLATITUDE FLOAT, ZLONGITUDE FLOAT, ZTRIPGEOPOINT VARCHAR " +
                            ", ZPICTUREURI VARCHAR " +
                            ", ZDOWNLOADSTATUS INTEGER not null DEFAULT 2" +
                            ", ZSKPKG VARCHAR " +
                            ", ZIDMTRIPACCOMMODATION INTEGER " +
                            ", ZISLINKED INTEGER )",
                            database);
                    // Each index is guarded by IF NOT EXISTS. On an existing ZDESTINATIONS table
                    // this adds only the indexes that are still missing.
                    execSql("CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_INDEX  ON ZDESTINATIONS (ZVOYAGEID);" +

                            "CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZGUIDENAME_INDEX  ON ZDESTINATIONS (ZGUIDENAME);" +
                            "CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_zguidesku_INDEX  ON ZDESTINATIONS (zguidesku);" +
                            "CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_zZMAINTRIP_INDEX  ON ZDESTINATIONS (ZMAINTRIP);" +
                            "CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZDAY_INDEX  ON ZDESTINATIONS (ZVOYAGEID,ZDAY); " +
                            "CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZDAYDESTINATION_INDEX  ON ZDESTINATIONS (ZVOYAGEID," +
                            "ZDAYDESTINATION); " +
                            "CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZCRUISEID_ZTRANSPORT_TYPE_INDEX  ON ZDESTINATIONS (ZVOYAGEID,ZCRUISEID,Ztransport_type);" +
                            "" +
                            "CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZSHOWINDESTINATION_ZISACCOMMODATION_ZSTARTDATE_INDEX  " +
                            "ON ZDESTINATIONS (ZVOYAGEID,ZSHOWINDESTINATION,ZISACCOMMODATION,zstartdate ); " +
                            "" +
                            "CREATE INDEX IF NOT EXISTS  ZDESTINATIONS_ZVOYAGEID_ZSHOWINDESTINATION_ZISACCOMMODATION_TYPE_ZIDMTRIP_INDEX  " +
                            "ON ZDESTINATIONS (ZVOYAGEID,ZSHOWINDESTINATION,ZISACCOMMODATION,ZIDMTRIP ); " +
                            "" +
                            "", database);


                    // If the "<= 57" block rebuilt ZVOYAGE in the same upgrade, ZGROUPID already
                    // exists and this ALTER only logs an error. Otherwise every existing voyage
                    // gets -1.
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZGROUPID INTEGER not null default -1 ", database);

                    // Flags every voyage for update. Rows that already hold 1 are left alone by
                    // the WHERE clause.
                    execSql(" update ZVOYAGE set ZSHOULDUPDATE=1 where ZSHOULDUPDATE !=1 ", database);

                    execSql(" delete from ZDATADOWNLOAD  where  zfile='main' " +
                            "and zsku in (select zsku from zguide where zguidetype='app')", database);
                }


                if (oldVersion <= 74) {
                    // A database at 73 or below already built ZGROUPANCILLARY in the block above,
                    // so it is dropped and rebuilt again here. Anything written between the two
                    // steps is lost.
                    execSql(" drop table ZGROUPANCILLARY ", database);
                    execSql(" CREATE TABLE IF NOT EXISTS ZGROUPANCILLARY ( ZGROUPID INTEGER NOT NULL  , ZANCILLARYPK INTEGER NOT NULL , ZAFFILIATEID VARCHAR , ZAFFILIATESUBID VARCHAR ) ", database);
                    execSql(" CREATE INDEX IF NOT EXISTS ZGROUPANCILLARY_ZGROUPID_INDEX ON ZGROUPINFO (ZGROUPID); ", database);
                }

                if (oldVersion <= 75) {
                    execSql(" ALTER TABLE ZGROUPINFO ADD COLUMN ZOFFICEID VARCHAR ", database);
                    execSql(" ALTER TABLE ZGROUPINFO ADD COLUMN ZCORPORATEID VARCHAR ", database);
                }

                if (oldVersion <= 76) {
                    // The same delete as in the "<= 73" block. Databases at 74, 75 or 76 run only
                    // this copy, and older ones run both.
                    execSql(" delete from ZDATADOWNLOAD  where  zfile='main' " +
                            "and zsku in (select zsku from zguide where zguidetype='app')", database);
                }

                if (oldVersion <= 77) {
                    // The outer WHERE picks POIs with no positive zidmtrip, zidshare, zcity or
                    // zcityarea, and ifnull counts a NULL as -1, so as unset. Lower bounds are
                    // exclusive and upper bounds inclusive: latitude 10 falls inside a box from 9
                    // to 10 but not inside one from 10 to 11. The left join leaves the ZGUIDE
                    // columns NULL when no guide is selected. Both CASE tests then fail and the
                    // box type falls back to 'guide'. LIMIT 1 has no ORDER BY, so when boxes
                    // overlap, the row SQLite returns first wins. If no box matches, zcity becomes
                    // NULL.
                    execSql("update zpoi set zcity=(" +
                            "  select ZBOUNDINGBOX.zmodelid from ZBOUNDINGBOX " +
                            " left join zguide on zguide.zisselected=1 " +
                            " where " +
                            " ZBOUNDINGBOX.ZMODELID > 0 " +

                            " AND zpoi.zlatitude > ZBOUNDINGBOX.ZMINLATITUDE " +
                            " AND zpoi.zlatitude <= ZBOUNDINGBOX.ZMAXLATITUDE " +

                            " AND zpoi.zlongitude > ZBOUNDINGBOX.ZMINLONGITUDE " +
                            " AND zpoi.zlongitude <= ZBOUNDINGBOX.ZMAXLONGITUDE " +

                            " AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 " +
                            " THEN ZBOUNDINGBOX.zmodeltype ='city_area' " +
                            " ELSE " +
                            " CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 " +
                            " THEN ZBOUNDINGBOX.zmodeltype = 'city' " +
                            " ELSE ZBOUNDINGBOX.zmodeltype = 'guide' " +
                            " END" +
                            " END)" +

                            " limit 1 ) " +
                            " where  ifnull(zpoi.zidmtrip,-1)<1 " +
                            " and ifnull(zpoi.zidshare,-1)<1 " +
                            " and ifnull(zpoi.zcity,-1)<1 " +
                            " and ifnull(zpoi.zcityarea,-1)<1 ", database);

                    // This pass has the same outer WHERE but drops the coordinate checks. A POI
                    // that got a positive zcity in the first pass no longer matches. A POI left at
                    // NULL because no box contained it gets the first box of the chosen type
                    // anywhere.
                    execSql("update zpoi set zcity=(" +
                            "  select ZBOUNDINGBOX.zmodelid from ZBOUNDINGBOX " +
                            " left join zguide on zguide.zisselected=1 " +
                            " where " +
                            " ZBOUNDINGBOX.ZMODELID > 0 " +
                            " AND (" +
                            "CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 " +
                            " THEN ZBOUNDINGBOX.zmodeltype ='city_area' " +
                            " ELSE " +
                            " CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 " +
                            " THEN ZBOUNDINGBOX.zmodeltype = 'city' " +
                            " ELSE ZBOUNDINGBOX.zmodeltype = 'guide' " +
                            " END" +
                            " END)" +
                            " limit 1 ) " +
                            " where  ifnull(zpoi.zidmtrip,-1)<1 " +
                            " and ifnull(zpoi.zidshare,-1)<1 " +
                            " and ifnull(zpoi.zcity,-1)<1 " +
                            " and ifnull(zpoi.zcityarea,-1)<1 ", database);
                }

                if (oldVersion <= 78) {
                    // Rewrites status 2, the column's default, to 1. Other status values are not
                    // touched.
                    execSql(" update ZDESTINATIONS  set ZDOWNLOADSTATUS=1 " +
                            "where  ZDOWNLOADSTATUS=2", database);
                }
                if (oldVersion <= 79) {
                    // ZACCOMMODATION is keyed on ZIDMTRIP, and its index on (ZVOYAGEID, ZTRIP)
                    // serves lookups by voyage and trip.
                    execSql("CREATE TABLE IF NOT EXISTS ZACCOMMODATION ( ZIDMTRIP INTEGER PRIMARY KEY UNIQUE, ZPOI INTEGER, ZPOIIDLOCAL VARCHAR, " +
                            "ZPOIIDSHARE INTEGER, ZTRIP INTEGER, ZCREATEDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZSTARTDAY INTEGER, ZENDDAY INTEGER, " +
                            "ZENDDATE TIMESTAMP, ZSTARTDATE TIMESTAMP, ZRESERVATION_CODE VARCHAR, ZTYPE_OF_ROOM VARCHAR, ZCHECKINTIME VARCHAR, ZCHECKOUTTIME VARCHAR, " +
                            "ZVOYAGEID INTEGER, ZCREATORID INTEGER, ZNAME VARCHAR,ZCOMMENTS VARCHAR   )",
                            database);
                    execSql("CREATE INDEX IF NOT EXISTS  ZACCOMMODATION_ZVOYAGEID_ZTRIP_INDEX ON ZACCOMMODATION (ZVOYAGEID,ZTRIP);", database);
                }

                if (oldVersion <= 81) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZIDMTRIPACCOMMODATION INTEGER ", database);
                    // Adds the accommodation link column on ZDESTINATIONS and builds
                    // ZTRANSPORTOPTION. Its four-column UNIQUE REPLACE key overwrites an option
                    // with the same accommodation, departure, position and ZKING value.
                    execSql("CREATE TABLE IF NOT EXISTS ZTRANSPORTOPTION ( Z_PK INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
                            " ZACCOMMODATIONID INTEGER, ZDEPTRANSPORTID INTEGER, ZPOSITION INTEGER, ZSYMBOL VARCHAR, ZCOLOR VARCHAR," +
                            " ZTITLE VARCHAR, ZTOTALDURATION FLOAT, ZPRICE FLOAT, ZPRICELOW FLOAT, ZPRICEHIGH FLOAT, ZKING VARCHAR " +
                            ", UNIQUE(ZACCOMMODATIONID,ZDEPTRANSPORTID,ZPOSITION,ZKING) ON CONFLICT REPLACE   )",
                            database);
                    execSql("CREATE INDEX IF NOT EXISTS  ZTRANSPORTOPTION_ZACCOMMODATIONID_INDEX ON ZTRANSPORTOPTION (ZACCOMMODATIONID);", database);
                }

                if (oldVersion <= 82) {
                    execSql(" ALTER TABLE ZVISIT ADD COLUMN ZCREATORID INTEGER ", database);
                }
                if (oldVersion <= 83) {
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZCREATORID INTEGER ", database);
                }

                if (oldVersion <= 84) {
                    // Rebuilds ZACCOMMODATION with the same definition as the "<= 79" block, so
                    // its rows are dropped. A database at 79 or below runs both blocks and ends up
                    // with an empty table.
                    execSql(" drop table ZACCOMMODATION ", database);
                    execSql("CREATE TABLE IF NOT EXISTS ZACCOMMODATION ( ZIDMTRIP INTEGER PRIMARY KEY UNIQUE, ZPOI INTEGER, ZPOIIDLOCAL VARCHAR, " +
                            "ZPOIIDSHARE INTEGER, ZTRIP INTEGER, ZCREATEDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZSTARTDAY INTEGER, ZENDDAY INTEGER, " +
                            "ZENDDATE TIMESTAMP, ZSTARTDATE TIMESTAMP, ZRESERVATION_CODE VARCHAR, ZTYPE_OF_ROOM VARCHAR, ZCHECKINTIME VARCHAR, ZCHECKOUTTIME VARCHAR, " +
                            "ZVOYAGEID INTEGER, ZCREATORID INTEGER, ZNAME VARCHAR,ZCOMMENTS VARCHAR   )",
                            database);
                    execSql("CREATE INDEX IF NOT EXISTS  ZACCOMMODATION_ZVOYAGEID_ZTRIP_INDEX ON ZACCOMMODATION (ZVOYAGEID,ZTRIP);", database);
                }


                if (oldVersion <= 85) {
                    // POIs whose zsubject is 900000 become favorites and take the subject of the
                    // category whose zidmtrip equals their zcategory. If no category matches, the
                    // subquery yields NULL and zsubject becomes NULL.
                    execSql(" update zpoi set  zfavorite=1,  " +
                            "zsubject = " +
                            "(" +
                            " select  zcategory.zsubject " +
                            " from zcategory " +
                            " where " + " zcategory.zidmtrip=zpoi.zcategory " +
                            " limit 1)" +
                            " where  zpoi.zsubject= 900000", database);
                }


                if (oldVersion <= 88) {
                    // Same rebuild of ZTRANSPORTOPTION as the "<= 81" block. Its rows are
                    // discarded and the index is recreated.
                    execSql(" drop table ZTRANSPORTOPTION ", database);
                    execSql("CREATE TABLE IF NOT EXISTS ZTRANSPORTOPTION ( Z_PK INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
                            " ZACCOMMODATIONID INTEGER, ZDEPTRANSPORTID INTEGER, ZPOSITION INTEGER, ZSYMBOL VARCHAR, ZCOLOR VARCHAR," +
                            " ZTITLE VARCHAR, ZTOTALDURATION FLOAT, ZPRICE FLOAT, ZPRICELOW FLOAT, ZPRICEHIGH FLOAT, ZKING VARCHAR " +
                            ", UNIQUE(ZACCOMMODATIONID,ZDEPTRANSPORTID,ZPOSITION,ZKING) ON CONFLICT REPLACE   )",
                            database);
                    execSql("CREATE INDEX IF NOT EXISTS  ZTRANSPORTOPTION_ZACCOMMODATIONID_INDEX ON ZTRANSPORTOPTION (ZACCOMMODATIONID);", database);
                }

                if (oldVersion <= 89) {
                    // NOT NULL DEFAULT 0 gives every existing POI 0, which satisfies SQLite's rule
                    // for adding a NOT NULL column.
                    execSql(" ALTER TABLE ZPOI ADD COLUMN ZSQUAREFOOTAGE INTEGER not null DEFAULT 0 ", database);
                }

                // This test uses equality rather than <=, so it only runs for a database at
                // exactly version 92. Older databases skip it.
                if (oldVersion == 92) {
                    execSql(" delete from ZDATADOWNLOAD where    zfile  ='street_names' ", database);
                    execSql(" drop table ZSTREETNAME ", database);
                    // UNIQUE(ZKEY, ZCITY) on conflict replace keeps one street name per key and
                    // city pair.
                    execSql(" CREATE TABLE IF NOT EXISTS ZSTREETNAME (Z_PK INTEGER PRIMARY KEY NOT NULL, ZKEY INTEGER, ZCITY INTEGER, ZNAME VARCHAR,UNIQUE(ZKEY,ZCITY) on conflict replace)", database);
                    execSql(" CREATE INDEX IF NOT EXISTS ZSTREETNAME_ZCITY_ZKEY_INDEX ON ZSTREETNAME (ZCITY,ZKEY) ", database);
                }
                if (oldVersion <= 94) {
                    // Rewrites a zidmtrip of 0 to -1, so those download rows hold the same value
                    // as others stored with -1.
                    execSql(" update ZDATADOWNLOAD  set zidmtrip=-1  where  zidmtrip=0 ", database);
                }

                if (oldVersion <= 95) {
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZISOFFLINE INTEGER not null DEFAULT 0 ", database);
                }

                if (oldVersion <= 97) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZISLINKED INTEGER ", database);
                }

                if (oldVersion <= 98) {
                    // ZJOURNAL is created with ZREMOVED, ZISSYNC, ZFIRSTPICTUREURL and
                    // ZENTRIESCOUNT already present, so the ALTERs in the "<= 99" to "<= 101"
                    // blocks fail and are only logged. ZIDLOCAL is the text primary key that the
                    // journal import below matches on.
                    execSql(" CREATE TABLE  IF NOT EXISTS ZJOURNAL (" +
                            "  ZIDLOCAL VARCHAR  PRIMARY KEY NOT NULL UNIQUE , " +
                            "ZIDSHARE INTEGER not null default -1 , " +
                            "ZCREATEDAT TIMESTAMP , " +
                            "ZSHAREDAT TIMESTAMP , " +
                            "ZUPDATEDAT TIMESTAMP , " +
                            "ZNAME VARCHAR , " +
                            "ZISMAIN INTEGER  not null default 0 , " +
                            "ZTRIPJOURNALPRIVACY INTEGER DEFAULT " +
                            " 2, " +
                            "ZUSERID INTEGER , " +
                            "ZISACTIVE INTEGER not null default 1 , " +
                            "ZVOYAGEID INTEGER not null default -1 , " +
                            "ZREMOVED INTEGER DEFAULT 0 , " +
                            "ZISSYNC INTEGER DEFAULT 1 , " +
                            "ZFIRSTPICTUREURL VARCHAR , " +
                            "ZENTRIESCOUNT VARCHAR  " +
                            ") ", database);
                    // ZJOURNALIDLOCAL and ZTYPE are NOT NULL. An entry row missing either one
                    // cannot be inserted.
                    execSql(" CREATE TABLE  IF NOT EXISTS ZJOURNALENTRY (" +
                            " ZIDLOCAL VARCHAR  PRIMARY KEY NOT NULL UNIQUE , " +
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
                            "ZREMOVED INTEGER DEFAULT 0  , " +
                            "ZSUBJECTIDMTRIP INTEGER  , " +
                            "ZPOINAME VARCHAR  , " +
                            "ZCATEGORYNAME VARCHAR  , ZCATEGORYIDMTRIP INTEGER  )  ", database);
                    execSql(" CREATE INDEX IF NOT EXISTS   ZJOURNAL_ZUSERID_INDEX " +
                            " ON  ZJOURNAL (ZUSERID); ", database);

                    execSql(" CREATE INDEX IF NOT EXISTS   ZJOURNALENTRY_ZJOURNALIDLOCAL_INDEX " +
                            " ON  ZJOURNALENTRY (ZJOURNALIDLOCAL); ", database);

                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZJOURNALIDLOCAL VARCHAR ", database);

                    // The import only runs if a users_article file exists in the app data
                    // directory. Without it the journal tables stay empty.
                    if (new File(AppPaths.getInstance(context).getDataDir()
                            + "/users_article").exists()) {
                        SqlDatabase archiveDatabase = null;
                        Cursor cursor = null;
                        try {
                            // Opens the archive file as a separate database. It is closed in the
                            // finally block at the end, and the file itself is left on disk.
                            archiveDatabase = new SqlDatabase(context,
                                    AppPaths.getInstance(context).getDataDir() + "/users_article", 100);
                            // Newest first by ZCREATEDAT, so the first row the loop reads is the
                            // most recent journal, and that one becomes the main journal.
                            cursor = archiveDatabase.rawQuery("select "
                                    + " zjournal.zidshare as zjournal_zidshare "
                                    + ",zjournal.ZTRIPJOURNALPRIVACY as zjournal_ZTRIPJOURNALPRIVACY "
                                    + ",zjournal.zidlocal as zjournal_zidlocal "
                                    + ",zjournal.ZNAME as zjournal_zname "
                                    + ",zjournal.ZUSERID as zjournal_zuserid "
                                    + ",zjournal.ZCREATEDAT as zjournal_zcreatedat "
                                    + ",zjournal.ZUPDATEDAT as zjournal_zupdatedat "
                                    + "from "
                                    + "ZJOURNAL "
                                    + " order by "
                                    + "zjournal.ZCREATEDAT desc ", null);
                            // Entries are only imported inside this branch. An archive with no
                            // journals imports nothing at all.
                            if (cursor != null && cursor.getCount() > 0) {
                                AsyncJournal.destroyMainJournal();
                                Journal mainJournal = null;
                                ContentValues contentValues = new ContentValues();
                                String mainJournalIdLocal = null;
                                while (cursor.moveToNext()) {
                                    mainJournal = new Journal();
                                    mainJournal.id = cursor.getInt(cursor.getColumnIndex("zjournal_zidshare"));
                                    mainJournal.privacy = cursor.getInt(cursor.getColumnIndex("zjournal_ZTRIPJOURNALPRIVACY"));
                                    mainJournal.name = cursor.getString(cursor.getColumnIndex("zjournal_zname"));
                                    mainJournal.idLocal = cursor.getString(cursor.getColumnIndex("zjournal_zidlocal"));
                                    mainJournal.userId = cursor.getInt(cursor.getColumnIndex("zjournal_zuserid"));
                                    // Every imported journal gets voyage -1, the same value as
                                    // ZJOURNAL's column default. isActive is not set here, so its
                                    // ZISACTIVE value is whatever a new Journal holds.
                                    mainJournal.voyageId = -1;
                                    mainJournal.updatedAt = cursor.getLong(cursor.getColumnIndex("zjournal_zupdatedat"));
                                    mainJournal.createdAt = cursor.getLong(cursor.getColumnIndex("zjournal_zcreatedat"));
                                    // Only the first row, the newest journal, gets isMain. Every
                                    // later row keeps the Journal default.
                                    if (mainJournalIdLocal == null) {
                                        mainJournalIdLocal = mainJournal.idLocal;
                                        mainJournal.isMain = true;
                                    }

                                    try {
                                        contentValues.clear();
                                        contentValues.put("ZIDSHARE", mainJournal.id);

                                        contentValues.put("ZUSERID", mainJournal.userId);
                                        contentValues.put("ZNAME", mainJournal.name);
                                        contentValues.put("ZIDLOCAL", mainJournal.idLocal);
                                        contentValues.put("ZISACTIVE", mainJournal.isActive ? 1 : 0);
                                        contentValues.put("ZTRIPJOURNALPRIVACY", mainJournal.privacy);
                                        contentValues.put("ZVOYAGEID", mainJournal.voyageId);
                                        contentValues.put("ZCREATEDAT", mainJournal.createdAt);
                                        contentValues.put("ZUPDATEDAT", mainJournal.updatedAt);

                                        contentValues.put("ZISMAIN", mainJournal.isMain ? 1 : 0);

                                        // Update by zidlocal, then insert when no row changed,
                                        // works as an upsert keyed on ZJOURNAL's primary key. A
                                        // failure on one journal is logged and the loop goes on to
                                        // the next.
                                        int nbModifiedRows = database.update("zjournal"
                                                , contentValues
                                                , "zidlocal=?"
                                                , new String[]{mainJournal.idLocal});
                                        if (nbModifiedRows <= 0) {
                                            // on doit l inserer
                                            database.insert("zjournal", null, contentValues);
                                        }
                                    } catch (final Exception e) {
                                        AppUtils.logThrowable(e, false);
                                    }
                                }

                                // only the most recent archived journal stays the main one
                                contentValues.clear();
                                // Clearing every other flag first and then setting it on the saved
                                // id leaves exactly one main journal when that id exists.
                                // ContentValues is reused, so the put of 1 overwrites the 0 for
                                // the second update.
                                contentValues.put("zismain", 0);
                                database.update("ZJOURNAL", contentValues, "zismain!=0", null);
                                contentValues.put("zismain", 1);
                                database.update("ZJOURNAL", contentValues, "zidlocal=?", new String[]{mainJournalIdLocal});
                                AppUtils.closeCursor(cursor);

                                // The left join keeps entries whose archive journal row is
                                // missing. Their journal columns come back NULL, and
                                // ZJOURNALENTRY's NOT NULL ZJOURNALIDLOCAL then keeps such a row
                                // from being inserted.
                                cursor = archiveDatabase.rawQuery("select "
                                        + "ZJOURNALENTRY.ZIDSHARE as ZJOURNALENTRY_ZIDSHARE"
                                        + ", zjournal.ZIDLOCAL as ZJOURNAL_ZIDLOCAL "
                                        + ", zjournal.zidshare as ZJOURNAL_ZIDSHARE "
                                        + ",ZJOURNALENTRY.ZTYPE as ZJOURNAL_ZTYPE "
                                        + ",ZJOURNALENTRY.ZLATITUDE as ZJOURNALENTRY_ZLATITUDE "
                                        + ",ZJOURNALENTRY.ZLONGITUDE as ZJOURNALENTRY_ZLONGITUDE "
                                        + ",ZJOURNALENTRY.ZTEXT as ZJOURNALENTRY_ZTEXT "
                                        + ",ZJOURNALENTRY.ZIMAGEFILENAME as ZJOURNALENTRY_ZIMAGEFILENAME "
                                        + ",ZJOURNALENTRY.ZDATE as ZJOURNALENTRY_ZDATE "
                                        + ",ZJOURNALENTRY.ZPOIIDMTRIP as ZJOURNALENTRY_ZPOIIDMTRIP "
                                        + ",ZJOURNALENTRY.ZIDLOCAL as ZJOURNALENTRY_ZIDLOCAL "
                                        + ",ZJOURNALENTRY.ZCREATEDAT as ZJOURNALENTRY_ZCREATEDAT  "
                                        + "from "
                                        + "ZJOURNALENTRY "
                                        + " left join zjournal on zjournal.z_pk=ZJOURNALENTRY.zjournal ", null
                                );
                                JournalEntry journalEntry = null;
                                // The null test also covers a rawQuery that returned no cursor.
                                // The loop then simply does not run.
                                while (cursor != null && cursor.moveToNext()) {
                                    try {
                                        journalEntry = new JournalEntry();
                                        journalEntry.idShare = cursor.getInt(cursor.getColumnIndex("ZJOURNALENTRY_ZIDSHARE"));
                                        journalEntry.journalIdLocal = cursor.getString(cursor.getColumnIndex("ZJOURNAL_ZIDLOCAL"));
                                        journalEntry.journalIdShare = cursor.getInt(cursor.getColumnIndex("ZJOURNAL_ZIDSHARE"));
                                        int type = cursor.getInt(cursor.getColumnIndex("ZJOURNAL_ZTYPE"));
                                        // Only type 1 maps to "picture". Any other value,
                                        // including 0 read from NULL, maps to "note".
                                        journalEntry.entryType = (type == 1)
                                                ? "picture"
                                                : "note";
                                        journalEntry.latitude = cursor.getDouble(cursor.getColumnIndex("ZJOURNALENTRY_ZLATITUDE"));
                                        journalEntry.longitude = cursor.getDouble(cursor.getColumnIndex("ZJOURNALENTRY_ZLONGITUDE"));
                                        journalEntry.text = cursor.getString(cursor.getColumnIndex("ZJOURNALENTRY_ZTEXT"));
                                        journalEntry.imageFileName = cursor.getString(cursor.getColumnIndex("ZJOURNALENTRY_ZIMAGEFILENAME"));

                                        // The current time is taken once per row, so a row's
                                        // fallback time, fallback creation date and updatedAt all
                                        // share one value.
                                        long defaultTime = System.currentTimeMillis();
                                        // getLong returns 0 for NULL. Any value of 1 or less falls
                                        // back to the import time, so an entry with no date is
                                        // stamped with when the upgrade ran.
                                        long time = cursor.getLong(cursor.getColumnIndex("ZJOURNALENTRY_ZDATE"));
                                        if (time <= 1) {
                                            time = defaultTime;
                                        }

                                        journalEntry.time = time;
                                        // The ZDATE text is derived from the resolved time through
                                        // the shared UTC formatter, so it always agrees with
                                        // ZTIME.
                                        journalEntry.date = DateFormats.getUtcDateFormat().format(journalEntry.time);

                                        // The archive's POI id is kept in userPoiId and written to
                                        // ZPOIIDSHARE below. poiId is not assigned in this loop,
                                        // so ZPOIIDMTRIP gets JournalEntry's initial value.
                                        journalEntry.userPoiId = cursor.getInt(cursor.getColumnIndex("ZJOURNALENTRY_ZPOIIDMTRIP"));

                                        journalEntry.idLocal = cursor.getString(cursor.getColumnIndex("ZJOURNALENTRY_ZIDLOCAL"));
                                        long createdAt = cursor.getLong(cursor.getColumnIndex("ZJOURNALENTRY_ZCREATEDAT"));
                                        if (createdAt <= 1) {
                                            createdAt = defaultTime;
                                        }
                                        journalEntry.createdAt = createdAt;
                                        // Imported entries are marked unsynced. Notes count as
                                        // uploaded and pictures do not, since uploaded is false
                                        // only for type 1.
                                        journalEntry.updatedAt = defaultTime;
                                        journalEntry.synced = false;
                                        journalEntry.uploaded = !(type == 1);

                                        if (!CommonUtils.isBlank(journalEntry.imageFileName)) {
                                            // move the archived picture, stored without extension, to its journal picture path
                                            String imageFileName = journalEntry.imageFileName;

                                            // The archive keeps the picture under its name without
                                            // extension. For "a.jpg" the source becomes "a", and
                                            // the destination is built from the full "a.jpg". The
                                            // > 0 test leaves a name that starts with its only
                                            // dot, such as ".jpg", unchanged.
                                            if (imageFileName.lastIndexOf(".") > 0) {
                                                imageFileName = imageFileName.substring(0, imageFileName.lastIndexOf("."));
                                            }

                                            File picSrc = new File(AppPaths.getInstance(context).getJournalPicDir() + "/" + imageFileName);
                                            File picDestination = new File(AppPaths.getInstance(context).
                                                    getJournalPicPath(journalEntry.imageFileName));
                                            // The rename result is not checked. The entry row
                                            // below is written whether or not the picture file
                                            // moved.
                                            picSrc.renameTo(picDestination);
                                        }

                                        contentValues.clear();

                                        contentValues.put("ZIDSHARE", journalEntry.idShare);
                                        contentValues.put("ZIDLOCAL", journalEntry.idLocal);
                                        contentValues.put("ZPOIIDMTRIP", journalEntry.poiId);
                                        contentValues.put("ZPOIIDSHARE", journalEntry.userPoiId);
                                        // ZPOIIDLOCAL is written as an empty string rather than
                                        // NULL for every imported entry.
                                        contentValues.put("ZPOIIDLOCAL", "");
                                        contentValues.put("ZJOURNALIDSHARE", journalEntry.journalIdShare);
                                        contentValues.put("ZJOURNALIDLOCAL", journalEntry.journalIdLocal);
                                        contentValues.put("ZCREATEDAT", journalEntry.createdAt);
                                        contentValues.put("ZUPDATEDAT", journalEntry.updatedAt);
                                        contentValues.put("ZDATE", journalEntry.date);
                                        contentValues.put("ZTIME", journalEntry.time);
                                        contentValues.put("ZIMAGEFILENAME", journalEntry.imageFileName);
                                        contentValues.put("ZTEXT", journalEntry.text);
                                        contentValues.put("ZTYPE", journalEntry.entryType);
                                        contentValues.put("ZLATITUDE", journalEntry.latitude);
                                        contentValues.put("ZLONGITUDE", journalEntry.longitude);
                                        contentValues.put("ZISUPLOADED", journalEntry.uploaded ? 1 : 0);
                                        contentValues.put("ZISSYNC", journalEntry.synced ? 1 : 0);

                                        // The same upsert as for journals, keyed on the entry's
                                        // zidlocal. A per-row exception is logged and the loop
                                        // moves to the next entry.
                                        int nbModifiedRows = database.update("ZJOURNALENTRY"
                                                , contentValues
                                                , "zidlocal=?"
                                                , new String[]{journalEntry.idLocal});

                                        if (nbModifiedRows <= 0) {
                                            // on doit l inserer
                                            database.insert("ZJOURNALENTRY", null, contentValues);
                                        }

                                    } catch (Exception e) {
                                        AppUtils.logThrowable(e, false);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Failing to open or query the archive is logged, and onUpgrade
                            // continues with the later blocks.
                            AppUtils.logThrowable(e, false);
                        } finally {
                            // Runs on every path, so the last cursor and the archive database are
                            // both closed even after an exception.
                            AppUtils.closeCursor(cursor);
                            if (archiveDatabase != null) {
                                archiveDatabase.close();
                            }
                        }
                    }
                }

                if (oldVersion <= 99) {
                    execSql(" ALTER TABLE ZJOURNAL ADD COLUMN ZREMOVED INTEGER DEFAULT 0 ", database);
                }
                if (oldVersion <= 100) {
                    execSql(" ALTER TABLE ZJOURNAL ADD COLUMN ZISSYNC INTEGER DEFAULT 1 ", database);
                }
                if (oldVersion <= 101) {
                    execSql(" ALTER TABLE ZJOURNAL ADD COLUMN ZFIRSTPICTUREURL VARCHAR ", database);
                    execSql(" ALTER TABLE ZJOURNAL ADD COLUMN ZENTRIESCOUNT VARCHAR ", database);
                }
                if (oldVersion <= 102) {
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZDAYDESTINATION INTEGER ", database);
                    execSql(" ALTER TABLE ZDESTINATIONS ADD COLUMN ZDAYINTRIP INTEGER  not null DEFAULT 0  ", database);
                }
                if (oldVersion <= 103) {
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZROLE VARCHAR not null default 'traveler' ", database);
                }

                if (oldVersion <= 104) {
                    execSql(" ALTER TABLE ZVOYAGE ADD COLUMN ZDATA VARCHAR   ", database);
                }

                if (oldVersion <= 105) {
                    // NULL or 0 privacy becomes 2, and then 1 becomes 0. The order matters: old 0
                    // ends as 2, old 1 as 0, and old 2 stays 2. Run the other way round, old 1
                    // would first become 0 and then 2.
                    execSql(" update zjournal set ZTRIPJOURNALPRIVACY=2 where ifnull(ZTRIPJOURNALPRIVACY,0)=0   ", database);
                    execSql(" update zjournal set ZTRIPJOURNALPRIVACY=0 where ZTRIPJOURNALPRIVACY=1   ", database);
                }

                if (oldVersion <= 107) {
                    // The same index the "<= 9" block creates. IF NOT EXISTS makes this a no-op
                    // where it already exists and adds it for databases that missed it.
                    execSql("CREATE INDEX IF NOT EXISTS  ZPOI_ZISACTIVE_ZHIDDEN_ZIDMTRIP_ZIDSHARE_ZIDLOCAL_INDEX ON ZPOI ( ZISACTIVE,ZHIDDEN,zidmtrip,zidshare,zidlocal);", database);
                }
            }

            // Runs each semicolon-separated migration statement and logs any error without
            // rethrowing. That is what lets onUpgrade keep going past duplicate-column and
            // missing-table errors. The drawback is that a failure is only visible in the log.
            private static void execSql(final String sql, final SQLiteDatabase database) {
                // Splitting on every semicolon assumes no statement contains one inside a string
                // literal, which holds for all statements passed in this file. A trailing ";" or a
                // run of spaces leaves an empty fragment, which is skipped.
                for (final String statement : sql.split(";")) {
                    if (statement.trim().isEmpty()) {
                        continue;
                    }
                    try {
                        database.execSQL(statement);
                    } catch (final Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                }
            }
        };
    }

    /**
     * Wraps any named database file at a version chosen by the caller. onCreate and onUpgrade do
     * nothing, so the schema must already be in the file: a missing file opens as an empty
     * database, and a version mismatch changes no tables. The result is not stored in instance, so
     * the caller owns it.
     */
    public DatabaseManager(final Context context, final String databaseName, final int databaseVersion) {
        this.dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), databaseName, null, databaseVersion) {

            @Override
            public final void onCreate(final SQLiteDatabase db) {
                // NOP
            }

            @Override
            public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
                // NOP
            }
        };
    }

    /**
     * The Context is only used on the first call. Later calls return the stored instance and
     * ignore their argument, even after close().
     */
    public static DatabaseManager getInstance(final Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /**
     * Only args are bound, into "?" placeholders inside selection. The table, join, columns and
     * sortBy strings are pasted into the SQL as given. The caller must close the returned cursor.
     */
    public final Cursor query(final String table, final String join, final String[] columns,
                               final String selection, final String[] args, final String sortBy, final boolean distinct) {

        final String sql = buildQuery(table, join, columns, selection, sortBy, distinct);

        new EmptyHolder();
        return this.dbHelper.getWritableDatabase().rawQuery(sql, args);
    }

    /**
     * Builds "select [distinct] cols from table [join] [where selection] [ORDER BY sortBy]",
     * adding each optional part only when its argument is not null. columns must not be null,
     * because its length is read directly.
     */
    private static String buildQuery(final String table, final String join, final String[] columns,
                                     final String selection, final String sortBy, final boolean distinct) {

        final StringBuilder sql = new StringBuilder();
        sql.append("select ");
        if (distinct) {
            sql.append(" distinct ");
        }

        final int len = columns.length;

        for (int i = 0; i < len; i++) {

            // A blank column is skipped, and a comma is added only when the next column is not
            // blank. For {"a", "b", ""} the trace is: "a" plus a comma because "b" follows, "b"
            // with no comma because "" follows, then "" skipped, giving "a,b".
            if (!CommonUtils.isBlank(columns[i])) {
                sql.append(columns[i]);
                if (i != len - 1) {
                    if (!CommonUtils.isBlank(columns[i + 1])) {
                        sql.append(",");
                    }
                }
            }
        }

        sql.append(" from ");
        sql.append(table);

        // The join text follows the table name after one space, so it must carry its own JOIN
        // keyword and ON clause.
        if (join != null) {
            sql.append(" ");
            sql.append(join);
        }

        // selection is appended after "where" unchanged, so it must not start with "where" itself.
        if (selection != null) {
            sql.append(" where ");
            sql.append(selection);
        }

        if (sortBy != null) {
            sql.append(" ORDER BY ");
            sql.append(sortBy);
        }

        return sql.toString();
    }

    /**
     * Package-private. It uses SQLiteDatabase.query with no group-by or having. A null selection
     * returns every row and a null sortBy leaves the order to SQLite.
     */
    final Cursor queryWithOrder(final String table, final String[] columns, final String selection,
                                final String[] selectionArgs, final String sortBy) {
        new EmptyHolder((short) 0);
        return this.dbHelper.getWritableDatabase()
                .query(table, columns, selection, selectionArgs, null, null, sortBy);
    }

    /**
     * Same as query without distinct.
     */
    final Cursor queryRaw(final String table, final String join, final String[] columns, final String selection,
                          final String[] args, final String sortBy) {
        // Builds the same SQL as query with distinct false, so duplicate rows are kept.
        final String sql = buildQuery(table, join, columns, selection, sortBy, false);
        new EmptyHolder();
        return this.dbHelper.getWritableDatabase().rawQuery(sql, args);
    }

    /**
     * Runs the caller's full SQL, binding args to its "?" placeholders, and returns a cursor the
     * caller must close.
     */
    public final Cursor rawQuery(final String sql, final String[] args) {
        new EmptyHolder();
        return this.dbHelper.getWritableDatabase().rawQuery(sql, args);
    }

    /**
     * Null args takes the plain execSQL path. Otherwise each element binds to one "?" in sql.
     * Neither path returns a result, so this suits statements that change data or schema.
     */
    public final void execute(final String sql, final String[] args) {
        new EmptyHolder();
        if (args == null) {
            this.dbHelper.getWritableDatabase().execSQL(sql);
        } else {
            this.dbHelper.getWritableDatabase().execSQL(sql, args);
        }
    }

    /**
     * distinct is true and the limit is "1", so at most one row comes back. moveToFirst positions
     * the cursor on that row. On an empty result moveToFirst fails and the cursor is returned
     * anyway, so callers check getCount() or the position before reading. The caller closes the
     * cursor.
     */
    public final Cursor queryFirst(final String table, final String[] columns, final String selection, final String[] args) {

        new EmptyHolder((short) 0);

        Cursor cursor;

        cursor = this.dbHelper.getWritableDatabase()
                .query(true, table, columns, selection, args, null, null, null, "1");

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * -1 means "nothing to write" and is returned before the database is opened. 0 means no row
     * matched where. A null where updates every row of the table.
     */
    public final int update(final String table, final String where, final ContentValues values) {
        if (values == null || values.size() == 0) {
            return -1;
        }
        new EmptyHolder((short) 0);
        return this.dbHelper.getWritableDatabase().update(table, values, where, null);
    }

    /**
     * Same -1 rule as the update without args, with args bound into where.
     */
    public final int update(final String table, final String where, final ContentValues values, final String[]
            args) {
        if (values == null || values.size() == 0) {
            return -1;
        }
        new EmptyHolder((short) 0);
        return this.dbHelper.getWritableDatabase().update(table, values, where, args);
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing on a failed insert, such as a
     * constraint violation, so callers test for -1.
     */
    public final long insert(final String table, final ContentValues values) {

        long rowID;

        new EmptyHolder();
        rowID = this.dbHelper.getWritableDatabase().insert(table, null, values);

        return rowID;
    }

    /**
     * REPLACE deletes any row that conflicts on a unique key and then inserts values. The returned
     * id is the new row's, or -1 on failure.
     */
    public final long replace(final String table, final ContentValues values) {

        long rowID;

        new EmptyHolder();
        rowID = this.dbHelper.getWritableDatabase().replace(table, null, values);
        return rowID;
    }

    /**
     * True only when at least one row was removed. A null where deletes every row, and false then
     * means the table was already empty.
     */
    public final boolean delete(final String table, final String where, final String[] args) {
        new EmptyHolder((short) 0);
        return (this.dbHelper.getWritableDatabase().delete(table, where, args) > 0);
    }

    @SuppressWarnings("CyclicClassDependency")
    public final void beginTransaction() {
        // Only one level is opened, so one endTransaction always ends it.
        if (this.dbHelper != null && !this.dbHelper.getWritableDatabase().inTransaction()) {
            this.dbHelper.getWritableDatabase().beginTransaction();
        }
    }

    /**
     * endTransaction commits only if setTransactionSuccessful was called since beginTransaction.
     * Otherwise everything since beginTransaction is rolled back. Outside a transaction, or after
     * close(), this does nothing.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "CyclicClassDependency"})
    public final void endTransaction() {
        if (this.dbHelper != null) {
            SQLiteDatabase sqlDb;
            sqlDb = this.dbHelper.getWritableDatabase();
            if (sqlDb.inTransaction()) {
                sqlDb.endTransaction();
            }
        }
    }

    /**
     * The expected order is beginTransaction, the writes, setTransactionSuccessful, then
     * endTransaction. Writes made after this call but before endTransaction are committed too.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "CyclicClassDependency"})
    public final void setTransactionSuccessful() {
        if (this.dbHelper != null) {
            SQLiteDatabase sqlDb;

            sqlDb = this.dbHelper.getWritableDatabase();
            if (sqlDb.inTransaction()) {
                sqlDb.setTransactionSuccessful();
            }
        }
    }

    /**
     * The caller owns the returned statement and must close it. After close() this returns null
     * instead of reopening the database.
     */
    public final SQLiteStatement compileStatement(final String sql) {

        if (this.dbHelper != null) {
            return this.dbHelper.getWritableDatabase().compileStatement(sql);
        }
        return null;
    }

    /**
     * Package-private. getWritableDatabase() may open the database just so it can be closed. After
     * the helper is closed, dbHelper is set to null and releaseMemory asks SQLite to free cached
     * memory. Any exception along the way is logged, not thrown.
     */
    final void close() {
        try {
            if (this.dbHelper != null) {
                final SQLiteDatabase sqlDb = this.dbHelper.getWritableDatabase();
                if (sqlDb != null) {
                    try {
                        sqlDb.close();
                    } catch (final Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                }
                this.dbHelper.close();
                // From here on, the transaction methods and compileStatement become no-ops, while
                // query, insert, update and delete would throw on the null helper.
                this.dbHelper = null;

                SQLiteDatabase.releaseMemory();
            }
        } catch (final Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }
}
