/*
 * Reads and writes travel journals and their entries in the local ZJOURNAL and ZJOURNALENTRY
 * tables through a BaseDao. Data flows in two directions: server data arrives through mergeJournal
 * and syncJournals, and the main journal goes back out as JSON through toJson. Most reads and
 * updates target the one row flagged zismain=1. For that reason, clearMain runs before any journal
 * is flagged main. An idShare above zero marks a row as known to the server, and reconciliation
 * uses that to decide what it may overwrite. Deletions by the user are soft (ZREMOVED=1) so that
 * they can still be reported, while the removeBy and deleteBy methods remove rows outright.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DataRepository;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.entity.journal.Journal;
import com.velbevik.dao.entity.journal.JournalEntry;
import com.velbevik.dao.entity.journal.JournalsResponse;
import com.velbevik.dao.services.download.ContentSyncTasks;
import com.velbevik.model.b.TimeKey;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.EventParamsBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances carry only the lightweight view of the main journal built by loadMainJournal and
 * getMainJournalSettings; every static method works on the database rows directly and never on an
 * instance.
 */
public final class TripJournal extends TimestampedPoint {

    /**
     * Each new instance gets a fresh local key, which becomes the row's zidlocal when
     * saveJournalRecord persists it.
     */
    public String idLocal = CommonUtils.randomLocalKey();
    /**
     * Stays -1 until the server assigns an id; checks elsewhere in this class treat only values
     * above zero as shared.
     */
    public int idShare = -1;
    public String name = "";
    public long createdAt = System.currentTimeMillis();
    public int userId = -1;
    /**
     * Defaults to 2, the same value getMainJournalSettings substitutes when the stored privacy is
     * null.
     */
    public int privacy = 2;
    /**
     * When true, saveJournalRecord clears the main flag on every other journal and saves this
     * record as the main one.
     */
    public boolean isLocal;

    /**
     * Reconciles a journal received from the server with the stored copy, first entry by entry and
     * then for the journal row itself. The same input object is returned. When the journal row is
     * saved, that object comes back with journalEntries set to null and isMain set to true.
     * Failures are logged and swallowed, so the caller always gets the input back.
     */
    public static Journal mergeJournal(Journal input, BaseDao dao) {
        // This flag is set whenever any entry row is saved or the cleanup statement reports
        // success. The finally block reads it to decide whether the cached PDF is now stale.
        boolean touchedEntries = false;
        try {
            // The voyageId of -1 selects the plain lookup by zidlocal, and false means the stored
            // journal is found whether or not it is main.
            Journal stored = loadJournal(input.idLocal, -1, false, dao);
            // Collects every incoming entry id so the cleanup statement below can leave those rows
            // alone.
            ArrayList<String> keptLocalIds = new ArrayList<>();

            if (input.journalEntries != null) {
                // The map is null when nothing is stored, which makes every incoming entry count
                // as new.
                HashMap<String, JournalEntry> storedEntries = stored != null
                        ? stored.getJournalEntriesByIdLocal()
                        : null;
                for (JournalEntry incoming : input.journalEntries) {
                    keptLocalIds.add(incoming.idLocal);
                    JournalEntry existing = storedEntries != null
                            ? storedEntries.get(incoming.idLocal)
                            : null;

                    // An incoming entry is skipped only when the stored one has a share id above
                    // zero and is not older. For example, a stored entry with idShare 7 and
                    // converted updatedAt 1000 keeps its data against an incoming updatedAt of
                    // 900, but is replaced at 1100. A stored entry with idShare 0 or -1 is always
                    // overwritten. The stored time was read through readTimestamp with the true
                    // direction, and the false direction is applied to it here before the
                    // comparison.
                    boolean shouldStore = existing == null
                            || (existing.idShare > 0 && incoming.updatedAt > CommonUtils.convertTimeZone(existing.updatedAt, false))
                            || existing.idShare <= 0;

                    if (shouldStore) {
                        // Ties each saved entry to its parent journal's local id, since the
                        // incoming entry may not carry it.
                        incoming.journalIdLocal = input.idLocal;
                        DownloadDao.getInstance(dao.appContext).save(incoming, false);
                        touchedEntries = true;
                    }
                }
            }

            // reset is called once the batch of entry saves is finished and before the journal row
            // is looked up again.
            DownloadDao.getInstance(dao.appContext).reset();
            if (stored == null) {
                // This second lookup passes the input's voyageId and restricts the result to main
                // journals. With a voyageId above zero, it finds the main journal of that voyage
                // whose local id differs from the input's. With a voyageId of zero or less, it
                // falls back to matching the input's own id, but only if that journal is main.
                stored = loadJournal(input.idLocal, input.voyageId, true, dao);
            }

            // The clause covers entries of this journal that have a share id above zero and were
            // absent from the incoming list. Entries that exist only locally (no share id) never
            // match.
            StringBuilder removeClause = new StringBuilder();
            removeClause.append(" ZJOURNALIDLOCAL = ? ");
            removeClause.append(" and ifnull(ZIDSHARE,-1)>0 ");
            // When the incoming list is empty, "-10" fills the parentheses so the SQL stays valid
            // and the not-in test excludes nothing.
            removeClause.append(" and ZIDLOCAL not in ( ")
                    .append(keptLocalIds.size() > 0
                            ? JournalEntryQueries.toQuotedJoinedList(keptLocalIds)
                            : "-10")
                    .append(") ");
            String whereClause = removeClause.toString();
            // Only the journal id is bound as an argument; the id list is already written into the
            // clause text.
            if (dao.executeSql("ZJOURNALENTRY", whereClause, new String[]{input.idLocal})) {
                touchedEntries = true;
            }

            DownloadDao.getInstance(dao.appContext).reset();
            // Places the user created are synced only when the array is non-empty.
            if (input.user_pois != null && input.user_pois.length > 0) {
                ContentSyncTasks.syncPoiArray(input.user_pois, dao, input.user_pois.length);
            }

            // The save is skipped only when all of the following hold: a main journal with a share
            // id above zero is stored, the input is not newer (or has no share id), and the stored
            // main share id equals the input's id. Any other case rewrites the row and makes it
            // main.
            boolean shouldCommitSave = stored == null
                    || stored.id <= 0
                    || !stored.isMain
                    || (input.id > 0 && input.updatedAt > stored.updatedAt)
                    || getMainShareId(dao) != input.id;

            if (shouldCommitSave) {
                // The main flag is cleared on all rows first, so the saved input ends up as the
                // only journal flagged main.
                clearMain(dao);
                // The entries were already saved one by one above, so they are detached before the
                // journal row is saved.
                input.journalEntries = null;
                input.isMain = true;
                DownloadDao.getInstance(dao.appContext).save(input, true);
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            // The guards repeat the null checks because the try block may have failed on a null
            // input or dao before the flag could be set.
            if (touchedEntries && input != null && dao != null && dao.appContext != null) {
                deleteJournalPdf(input.id, dao.appContext);
            }
        }
        return input;
    }

    /**
     * Builds a Journal and its entries from one LEFT JOIN query, one cursor row per entry. The
     * parameters choose between two WHERE shapes, as traced in mergeJournal. It returns null when
     * no row matches or when any error occurs.
     */
    private static Journal loadJournal(String localId, int voyageId, boolean mainOnly, BaseDao dao) {
        Journal result = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            // For journals whose zvoyageid is null or below 1, the CASE takes the zidmtrip of the
            // main voyage as the journal's voyage id.
            sql.append("select  zjournal.ZTRIPJOURNALPRIVACY as zjournal_ZTRIPJOURNALPRIVACY,zjournal.zname as zjournal_zname,zjournal.zsharedat as zjournal_zsharedat,zjournal.zupdatedat as zjournal_zupdatedat,zjournal.zcreatedat as zjournal_zcreatedat,zjournal.zidlocal as zjournal_zidlocal,zjournal.zuserid as zjournal_zuserid,zjournal.zismain as zjournal_zismain, case when  ifnull(zvoyageid,-1)<1 then  (select zvoyage.zidmtrip from zvoyage where zismain=1 limit 1) else zvoyageid end as zjournal_zvoyageid ,zjournal.zidshare as zjournal_zidshare,zjournal.zissync as zjournal_zissync,ZJOURNALENTRY.zdate as zjournalentry_zdate,ZJOURNALENTRY.ztime as zjournalentry_ztime,ZJOURNALENTRY.zcreatedat as zjournalentry_zcreatedat,ZJOURNALENTRY.zupdatedat as zjournalentry_zupdatedat,ZJOURNALENTRY.zsharedat as zjournalentry_zsharedat,ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK as zjournalentry_ZSHOULDSHAREONFACEBOOK,ZJOURNALENTRY.zidshare as zjournalentry_zidshare,ZJOURNALENTRY.zidlocal as zjournalentry_zidlocal,ZJOURNALENTRY.zimagefilename as zjournalentry_zimagefilename,ZJOURNALENTRY.zlatitude as zjournalentry_zlatitude,ZJOURNALENTRY.zlongitude  as zjournalentry_zlongitude,ZJOURNALENTRY.ztext as zjournalentry_ztext,ZJOURNALENTRY.ztype as zjournalentry_ztype,ZJOURNALENTRY.ZPOIIDMTRIP as zjournalentry_ZPOIIDMTRIP,ZJOURNALENTRY.ZCATEGORYIDMTRIP as zjournalentry_ZCATEGORYIDMTRIP");
            sql.append("  from zjournal ");
            sql.append(" LEFT JOIN ZJOURNALENTRY ON zjournal.zidlocal = ZJOURNALENTRY.ZJOURNALIDLOCAL ");
            sql.append(" where ");
            // The only placeholder is the local id. The voyage id is an int and is appended into
            // the SQL as a number.
            if (voyageId > 0) {
                sql.append(" zjournal.zidlocal != ? ");
                sql.append(" and zjournal.zvoyageid=").append(voyageId);
            } else {
                sql.append("zjournal.zidlocal= ? ");
            }
            if (mainOnly) {
                sql.append(" and zjournal.zismain=1 ");
            }
            // Ordering by entry creation time makes the result's entry array run oldest first.
            sql.append(" ORDER BY  ZJOURNALENTRY.ZCREATEDAT asc ");

            cursor = dao.rawQuery(sql.toString(), new String[]{localId});
            JSONArray array = new JSONArray();

            while (cursor != null && cursor.moveToNext()) {
                // The journal columns repeat on every joined row, so they are copied only from the
                // first row.
                if (cursor.getPosition() == 0) {
                    result = new Journal();
                    result.id = cursor.getInt(cursor.getColumnIndex("zjournal_zidshare"));
                    result.privacy = cursor.getInt(cursor.getColumnIndex("zjournal_ZTRIPJOURNALPRIVACY"));
                    result.name = cursor.getString(cursor.getColumnIndex("zjournal_zname"));
                    result.userId = cursor.getInt(cursor.getColumnIndex("zjournal_zuserid"));
                    result.voyageId = cursor.getInt(cursor.getColumnIndex("zjournal_zvoyageid"));
                    result.updatedAt = cursor.getLong(cursor.getColumnIndex("zjournal_zupdatedat"));
                    result.createdAt = cursor.getLong(cursor.getColumnIndex("zjournal_zcreatedat"));
                    result.idLocal = cursor.getString(cursor.getColumnIndex("zjournal_zidlocal"));
                    result.isMain = cursor.getInt(cursor.getColumnIndex("zjournal_zismain"))==1;
                    // The array is sized to the row count, and each row fills the slot at its own
                    // cursor position. For example, three rows fill slots 0, 1 and 2. A journal
                    // with no entries still produces one joined row, so the array gets a single
                    // entry built from empty columns.
                    result.journalEntries = new JournalEntry[Math.max(0, cursor.getCount())];
                }

                JournalEntry entry = new JournalEntry();
                entry.idLocal = cursor.getString(cursor.getColumnIndex("zjournalentry_zidlocal"));
                entry.text = cursor.getString(cursor.getColumnIndex("zjournalentry_ztext"));
                entry.entryType = cursor.getString(cursor.getColumnIndex("zjournalentry_ztype"));
                entry.poiId = cursor.getInt(cursor.getColumnIndex("zjournalentry_ZPOIIDMTRIP"));
                entry.latitude = cursor.getDouble(cursor.getColumnIndex("zjournalentry_zlatitude"));
                entry.longitude = cursor.getDouble(cursor.getColumnIndex("zjournalentry_zlongitude"));
                // Entry creation time, update time and time of day go through readTimestamp, while
                // the journal's own times are read raw.
                entry.createdAt = readTimestamp(cursor, "zjournalentry_zcreatedat");
                entry.updatedAt = readTimestamp(cursor, "zjournalentry_zupdatedat");
                entry.date = cursor.getString(cursor.getColumnIndex("zjournalentry_zdate"));
                entry.time = readTimestamp(cursor, "zjournalentry_ztime");
                entry.poiId = cursor.getInt(cursor.getColumnIndex("zjournalentry_ZPOIIDMTRIP"));
                entry.idShare = cursor.getInt(cursor.getColumnIndex("zjournalentry_zidshare"));
                entry.imageFileName = cursor.getString(cursor.getColumnIndex("zjournalentry_zimagefilename"));

                // The JSON array is filled alongside the entry array but is not read after the
                // loop.
                array.put(entry);
                result.journalEntries[cursor.getPosition()] = entry;
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            // Returning null on error makes mergeJournal treat the journal as not stored and take
            // the overwrite path.
            return null;
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns the server id of the main journal. It returns -1 when no journal is main or the
     * query fails; a main journal that was never shared yields whatever ZIDSHARE holds.
     */
    public static int getMainShareId(BaseDao dao) {
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery("select  ZIDSHARE  from ZJOURNAL  where  zjournal.zismain=1  limit 1 ", null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getInt(0);
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Clears the main flag on every row. The result is true only when at least one row changed, so
     * it is false when no journal was main and also on error.
     */
    public static boolean clearMain(BaseDao dao) {
        try {
            ContentValues values = new ContentValues();
            values.put("zismain", 0);
            return dao.updateWithArgs("ZJOURNAL", "zismain!=0", values, null) > 0;
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        }
        return false;
    }

    /**
     * Deletes the cached PDF for a shared journal. For example, share id 42 maps to the file
     * journals/42.pdf under the graphics directory. Id -1 skips the file step and returns true.
     * Otherwise the result is what File.delete returns, which is false when the file does not
     * exist.
     */
    private static boolean deleteJournalPdf(int journalShareId, Context ctx) {
        if (journalShareId != -1) {
            return new File(String.format("%s/journals/%d.pdf", AppPaths.getInstance(ctx).getGraphicsDir(), journalShareId)).delete();
        }
        return true;
    }

    /**
     * Wraps CommonUtils.convertTimeZone in the true direction. mergeJournal applies the false
     * direction to values read this way before comparing them with server times.
     */
    private static long readTimestamp(Cursor cursor, String column) {
        return CommonUtils.convertTimeZone(cursor.getLong(cursor.getColumnIndex(column)), true);
    }

    /**
     * Returns the zidlocal of the main journal, or null when there is none or the query fails.
     */
    public static String getMainIdLocal(BaseDao dao) {
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery("select  ZJOURNAL.ZIDLOCAL  from ZJOURNAL  where  zjournal.zismain=1  limit 1 ", null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Looks up one journal's share id by its local id, returning -1 when the id is not found or on
     * error.
     */
    public static int getIdShareByLocal(String localId, BaseDao dao) {
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery("select  ZIDSHARE  from ZJOURNAL  where  zjournal.zidlocal = ?  limit 1 ", new String[]{localId});
            if (cursor != null && cursor.moveToFirst()) return cursor.getInt(0);
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Reconciles the full server list of journals with local rows, then leaves no journal marked
     * main. The keep rule matches the one for entries in mergeJournal, except that updatedAt is
     * compared as stored, with no time-zone conversion.
     */
    public static void syncJournals(JournalsResponse response, BaseDao dao) {
        try {
            // If this load fails, the map is empty and every incoming journal is saved as new.
            HashMap<String, Journal> existing = loadJournalMap(dao);
            ArrayList<String> keptLocalIds = new ArrayList<>();

            if (response != null) {
                // A response whose journals field is null throws here; the outer catch logs it and
                // the cleanup below is skipped.
                for (Journal incoming : response.journals) {
                    keptLocalIds.add(incoming.idLocal);
                    Journal current = existing.get(incoming.idLocal);
                    // A stored journal with a share id above zero keeps its data unless the
                    // incoming updatedAt is strictly greater. A stored journal with no share id is
                    // always overwritten.
                    if (current == null
                            || (current.id > 0 && incoming.updatedAt > current.updatedAt)
                            || current.id <= 0) {
                        DownloadDao.getInstance(dao.appContext).save(incoming, false);
                    }
                }
            }

            DownloadDao.getInstance(dao.appContext).reset();
            // An empty kept list can come from a null response or from an empty journals array. In
            // either case the statement covers every journal with a share id above zero. Rows that
            // exist only locally are never matched.
            if (keptLocalIds.isEmpty()) {
                dao.executeSql("ZJOURNAL", " ifnull(ZIDSHARE,-1)>0 ", null);
            } else {
                // The id list is written directly into the clause, so no arguments are bound.
                String where = " ".concat(" ifnull(ZIDSHARE,-1)>0 ")
                        .concat(" and ZIDLOCAL not in ( ")
                        .concat(JournalEntryQueries.toQuotedJoinedList(keptLocalIds))
                        .concat(") ");
                dao.executeSql("ZJOURNAL", where, null);
            }
            // Syncing ends with no journal flagged main. A later call such as setMainVoyage or
            // setMainJournal has to pick one.
            clearMain(dao);
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
    }

    /**
     * Maps each journal's zidlocal to a Journal built from the journal row alone, with no entries
     * and no voyage. Rows are read oldest first, so if two rows share a local id, the later one
     * wins. On error the map holds whatever rows were read before the failure.
     */
    private static HashMap<String, Journal> loadJournalMap(BaseDao dao) {
        HashMap<String, Journal> map = new HashMap<>();
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select  zjournal.ZTRIPJOURNALPRIVACY as zjournal_ZTRIPJOURNALPRIVACY,zjournal.zname as zjournal_zname,zjournal.zsharedat as zjournal_zsharedat,zjournal.zupdatedat as zjournal_zupdatedat,zjournal.zcreatedat as zjournal_zcreatedat,zjournal.zuserid as zjournal_zuserid,zjournal.zidshare as zjournal_zidshare,zjournal.zidlocal as zjournal_zidlocal");
            sql.append("  from zjournal ");
            sql.append(" ORDER BY  zjournal.ZCREATEDAT asc ");

            cursor = dao.rawQuery(sql.toString(), null);
            while (cursor != null && cursor.moveToNext()) {
                Journal journal = new Journal();
                journal.id = cursor.getInt(cursor.getColumnIndex("zjournal_zidshare"));
                journal.privacy = cursor.getInt(cursor.getColumnIndex("zjournal_ZTRIPJOURNALPRIVACY"));
                journal.name = cursor.getString(cursor.getColumnIndex("zjournal_zname"));
                journal.userId = cursor.getInt(cursor.getColumnIndex("zjournal_zuserid"));
                journal.updatedAt = cursor.getLong(cursor.getColumnIndex("zjournal_zupdatedat"));
                journal.createdAt = cursor.getLong(cursor.getColumnIndex("zjournal_zcreatedat"));
                journal.idLocal = cursor.getString(cursor.getColumnIndex("zjournal_zidlocal"));
                map.put(journal.idLocal, journal);
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return map;
    }

    /**
     * Marks the given journal as main and saves it, then syncs its user places and drops its
     * cached PDF. Unlike mergeJournal, it does not call clearMain first. The same object is
     * returned even if a step fails.
     */
    public static Journal saveMainJournal(Journal journal, BaseDao dao) {
        try {
            journal.isMain = true;
            DownloadDao.getInstance(dao.appContext).save(journal, true);
            // Only a null array is skipped here; an empty array is passed through with a length of
            // 0.
            if (journal.user_pois != null) {
                ContentSyncTasks.syncPoiArray(journal.user_pois, dao, journal.user_pois.length);
            }
            // The PDF is removed after every save, because any save can change what it shows.
            deleteJournalPdf(journal.id, dao.appContext);
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        return journal;
    }

    /**
     * Serializes the main journal and its entries into the upload payload, with "journal" and
     * "user_pois" keys. Times are sent in seconds. An exception leaves a partial payload, which is
     * still returned.
     */
    public static JSONObject toJson(BaseDao dao) {
        JSONObject payload = new JSONObject();
        JSONObject journalJson = new JSONObject();
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select  zjournal.ZTRIPJOURNALPRIVACY as zjournal_ZTRIPJOURNALPRIVACY, zjournal.zname as zjournal_zname,zjournal.zsharedat as zjournal_zsharedat,zjournal.zupdatedat as zjournal_zupdatedat,zjournal.ZCREATEDAT as zjournal_ZCREATEDAT,zjournal.zuserid as zjournal_zuserid, case when  ifnull(zvoyageid,-1)<1 then  (select zvoyage.zidmtrip from zvoyage where zismain=1 limit 1) else zvoyageid end as zjournal_zvoyageid ,zjournal.zidshare as zjournal_zidshare,zjournal.ZISMAIN as zjournal_ZISMAIN,zjournal.ZIDLOCAL as zjournal_ZIDLOCAL,ZJOURNALENTRY.zdate as zjournalentry_zdate,ZJOURNALENTRY.ztime as zjournalentry_ztime,ZJOURNALENTRY.zcreatedat as zjournalentry_zcreatedat,ZJOURNALENTRY.zupdatedat as zjournalentry_zupdatedat,ZJOURNALENTRY.zsharedat as zjournalentry_zsharedat,ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK as zjournalentry_ZSHOULDSHAREONFACEBOOK,ZJOURNALENTRY.zidshare as zjournalentry_zidshare,ZJOURNALENTRY.zidlocal as zjournalentry_zidlocal,ZJOURNALENTRY.zimagefilename as zjournalentry_zimagefilename,ZJOURNALENTRY.zlatitude as zjournalentry_zlatitude,ZJOURNALENTRY.zlongitude  as zjournalentry_zlongitude,ZJOURNALENTRY.ztext as zjournalentry_ztext,ZJOURNALENTRY.ztype as zjournalentry_ztype,ZJOURNALENTRY.ZPOIIDMTRIP as zjournalentry_ZPOIIDMTRIP,ZJOURNALENTRY.ZPOIIDLOCAL as zjournalentry_ZPOIIDLOCAL,ZJOURNALENTRY.ZPOIIDSHARE as zjournalentry_ZPOIIDSHARE,ZJOURNALENTRY.ZCATEGORYIDMTRIP as zjournalentry_ZCATEGORYIDMTRIP,ZJOURNALENTRY.ZREMOVED as zjournalentry_ZREMOVED ");
            sql.append(" from ZJOURNALENTRY ");
            sql.append("left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL ");
            // The query starts from the entries table, so a main journal with no entries returns
            // no rows. In that case the journal object carries only an empty "journal_entries"
            // array.
            sql.append(" where  zjournal.zismain=1 ");
            sql.append(" ORDER BY  ZJOURNALENTRY.ZCREATEDAT asc ");

            cursor = dao.rawQuery(sql.toString(), null);
            JSONArray entries = new JSONArray();

            while (cursor != null && cursor.moveToNext()) {
                // The journal-level keys come from the first row only, since they repeat on every
                // joined row.
                if (cursor.getPosition() == 0) {
                    journalJson.put("journal_privacy", cursor.getInt(cursor.getColumnIndex("zjournal_ZTRIPJOURNALPRIVACY")));
                    journalJson.put("name", cursor.getString(cursor.getColumnIndex("zjournal_zname")));
                    journalJson.put("id_local", cursor.getString(cursor.getColumnIndex("zjournal_ZIDLOCAL")));
                    journalJson.put("user_id", cursor.getInt(cursor.getColumnIndex("zjournal_zuserid")));
                    journalJson.put("id", cursor.getInt(cursor.getColumnIndex("zjournal_zidshare")));
                    journalJson.put("isMain", cursor.getInt(cursor.getColumnIndex("zjournal_ZISMAIN")));
                    int voyageId = cursor.getInt(cursor.getColumnIndex("zjournal_zvoyageid"));
                    // A voyage id of zero or less is left out of the JSON rather than sent.
                    if (voyageId > 0) {
                        journalJson.put("voyage_id", voyageId);
                    }
                    // readSeconds divides milliseconds by 1000 and truncates, so 5999 ms is sent
                    // as 5.
                    journalJson.put("shared_at", readSeconds(cursor, "zjournal_zsharedat"));
                    journalJson.put("updated_at", readSeconds(cursor, "zjournal_zupdatedat"));
                    journalJson.put("created_at", readSeconds(cursor, "zjournal_ZCREATEDAT"));
                }

                JSONObject entryJson = new JSONObject();
                entryJson.put("removed", cursor.getInt(cursor.getColumnIndex("zjournalentry_ZREMOVED")) == 1);
                entryJson.put("id_local", cursor.getString(cursor.getColumnIndex("zjournalentry_zidlocal")));
                entryJson.put("text", cursor.getString(cursor.getColumnIndex("zjournalentry_ztext")));
                entryJson.put("type", cursor.getString(cursor.getColumnIndex("zjournalentry_ztype")));

                // At most one place reference is sent, in this order of precedence: a catalog
                // poi_id above zero, then a user_poi_id above zero, then a non-blank
                // user_poi_local_id.
                int poiId = cursor.getInt(cursor.getColumnIndex("zjournalentry_ZPOIIDMTRIP"));
                if (poiId > 0) {
                    entryJson.put("poi_id", poiId);
                } else {
                    int userPoiId = cursor.getInt(cursor.getColumnIndex("zjournalentry_ZPOIIDSHARE"));
                    if (userPoiId > 0) {
                        entryJson.put("user_poi_id", userPoiId);
                    } else {
                        String userPoiLocalId = cursor.getString(cursor.getColumnIndex("zjournalentry_ZPOIIDLOCAL"));
                        if (!CommonUtils.isBlank(userPoiLocalId)) {
                            entryJson.put("user_poi_local_id", userPoiLocalId);
                        }
                    }
                }

                entryJson.put("latitude", cursor.getDouble(cursor.getColumnIndex("zjournalentry_zlatitude")));
                entryJson.put("longitude", cursor.getDouble(cursor.getColumnIndex("zjournalentry_zlongitude")));
                entryJson.put("created_at", readSeconds(cursor, "zjournalentry_zcreatedat"));
                entryJson.put("updated_at", readSeconds(cursor, "zjournalentry_zupdatedat"));
                entryJson.put("shared_at", readSeconds(cursor, "zjournalentry_zsharedat"));
                // Both "date" and "day_date" carry ztime in seconds; the zdate column is not sent.
                entryJson.put("date", cursor.getLong(cursor.getColumnIndex("zjournalentry_ztime")) / 1000);
                entryJson.put("day_date", cursor.getLong(cursor.getColumnIndex("zjournalentry_ztime")) / 1000);

                // The entry "id" key appears only for entries the server already knows, meaning a
                // share id above zero.
                int shareId = cursor.getInt(cursor.getColumnIndex("zjournalentry_zidshare"));
                if (shareId > 0) {
                    entryJson.put("id", shareId);
                }
                // The parent's share id is sent on every entry, even when it is -1 or 0.
                entryJson.put("journal_id", cursor.getInt(cursor.getColumnIndex("zjournal_zidshare")));
                entryJson.put("image_file_name", cursor.getString(cursor.getColumnIndex("zjournalentry_zimagefilename")));
                entries.put(entryJson);
            }

            // These keys are written after the loop, so they appear even when the cursor had no
            // rows.
            journalJson.put("journal_entries", entries);
            payload.put("journal", journalJson);
            // User places are fetched separately and do not depend on the journal query.
            payload.put("user_pois", Poi.getPoiJsonArray(dao));
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return payload;
    }

    /**
     * Turns a millisecond column into whole seconds by integer division.
     */
    private static long readSeconds(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column)) / 1000;
    }

    /**
     * Returns a TripJournal for the main journal, filled from the row if one exists. Otherwise it
     * returns a fresh default, which is also saved as the new main journal when createIfMissing is
     * set. Privacy and createdAt are never read from the row, so they keep their field defaults.
     */
    public static TripJournal loadMainJournal(boolean createIfMissing, BaseDao dao) {
        Context ctx = dao.appContext;
        // isLocal is set before any save, so saveJournalRecord will clear other main flags and
        // store this record as main.
        TripJournal journal = new TripJournal();
        journal.isLocal = true;
        // A new instance starts with a blank name, so this assigns the localized title for new
        // journals. For a stored main journal, the row's name replaces it below.
        if (CommonUtils.isBlank(journal.name)) {
            journal.name = ctx.getString(R.string.My_Trip_Journal);
        }

        // Unregistered users get userId -1.
        boolean isRegistered = AppPreferences.isUserRegistered(ctx);
        journal.userId = isRegistered
                ? AppPreferences.getInstance(ctx).loadUserData(ctx).userId
                : -1;

        Cursor cursor = null;
        try {
            cursor = dao.rawQuery("select  zidlocal ,ZNAME,zidshare  from zjournal  where  zjournal.zismain=1  limit 1", null);
            // A null cursor counts as "no main journal", so a failed query can lead to a new
            // default journal being saved.
            if (cursor == null || !cursor.moveToFirst()) {
                if (createIfMissing) saveJournalRecord(journal, dao);
            } else {
                // Only the id, name and share id come from the row; the remaining fields keep the
                // defaults set above.
                journal.idLocal = cursor.getString(0);
                journal.name = cursor.getString(1);
                journal.idShare = cursor.getInt(2);
            }
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return journal;
    }

    /**
     * Copies a TripJournal into a Journal record and saves it as a full row. voyageId is -1 and
     * updatedAt is now. The method returns false on every path, including after a successful save.
     */
    private static boolean saveJournalRecord(TripJournal journal, BaseDao dao) {
        try {
            // Only local records clear the existing main flag, which matches isMain being set from
            // isLocal below.
            if (journal.isLocal) {
                clearMain(dao);
            }

            DataRepository repository = DownloadDao.getInstance(dao.appContext);
            Journal record = new Journal();
            record.name = journal.name;
            record.id = journal.idShare;
            record.idLocal = journal.idLocal;
            record.userId = journal.userId;
            record.isMain = journal.isLocal;
            record.updatedAt = System.currentTimeMillis();
            record.createdAt = journal.createdAt;
            record.privacy = journal.privacy;
            // A voyage id of -1 makes readers in this class, such as the CASE in loadJournal and
            // toJson, substitute the main voyage.
            record.voyageId = -1;

            repository.save(record, true);

            if (journal.idShare <= 0) {
                EventParamsBuilder params = new EventParamsBuilder();
                params.putString("item_category", "journal");
            }
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        }
        return false;
    }

    /**
     * Makes the given journal the only main one. clearMain runs first, so an unknown local id
     * returns false and leaves no journal main.
     */
    public static boolean setMainJournal(String localId, BaseDao dao) {
        try {
            // Clearing must precede setting, or the target row would lose the flag it just got.
            clearMain(dao);
            ContentValues values = new ContentValues();
            values.put("zismain", 1);
            return dao.updateWithArgs("ZJOURNAL", "zidlocal=?", values, new String[]{localId}) > 0;
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        }
        return false;
    }

    /**
     * Same steps as setMainJournal: clear every main flag, then flag the row with this local id.
     * The result is true only when that row exists.
     */
    public static boolean selectMainJournal(String localId, BaseDao dao) {
        try {
            clearMain(dao);
            ContentValues values = new ContentValues();
            values.put("zismain", 1);
            return dao.updateWithArgs("ZJOURNAL", "zidlocal=?", values, new String[]{localId}) > 0;
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        }
        return false;
    }

    /**
     * Sets the privacy of the main journal and marks it as needing sync. It returns false when no
     * journal is main or the update fails.
     */
    public static boolean setPrivacy(int privacyValue, BaseDao dao) {
        try {
            ContentValues values = new ContentValues();
            values.put("ZTRIPJOURNALPRIVACY", privacyValue);
            values.put("ZUPDATEDAT", System.currentTimeMillis());
            // ZISSYNC=0 is one of the conditions hasUnsyncedChanges looks for, so the change gets
            // picked up for upload.
            values.put("ZISSYNC", 0);
            return dao.updateWithArgs("ZJOURNAL", "zismain=1", values, null) > 0;
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        }
        return false;
    }

    /**
     * Renames the main journal and marks it unsynced. A blank name is rejected before any write.
     */
    public static boolean updateName(String newName, int shareId, BaseDao dao) {
        if (CommonUtils.isBlank(newName)) return false;
        try {
            // The sync prompt is requested only for journals already on the server (share id above
            // zero) and only when auto sync is on.
            boolean askSync = shareId > 0 && AppPreferences.isAutoSyncEnabled(dao.appContext);
            ContentValues values = new ContentValues();
            values.put("zname", newName);
            values.put("ZUPDATEDAT", System.currentTimeMillis());
            values.put("ZISSYNC", 0);
            // The preference is written before the update runs, so it is stored even if no main
            // row exists.
            AppPreferences.setUserAskSyncJ(dao.appContext, askSync);
            return dao.updateWithArgs("ZJOURNAL", "zismain=1", values, null) > 0;
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        }
        return false;
    }

    /**
     * Returns name, share id and privacy of the main journal, or null when no journal is main or
     * the query fails. Other fields keep the TripJournal defaults, including a freshly generated
     * idLocal.
     */
    public static TripJournal getMainJournalSettings(BaseDao dao) {
        Cursor cursor = null;
        try {
            TripJournal journal = new TripJournal();
            StringBuilder sql = new StringBuilder();
            sql.append("select ").append("ZNAME,ZIDSHARE,ZTRIPJOURNALPRIVACY")
                    .append("  from ZJOURNAL ");
            sql.append(" where  zjournal.zismain=1  limit 1 ");

            cursor = dao.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                journal.name = cursor.getString(0);
                journal.idShare = cursor.getInt(1);
                // 0 is public and 2 private; a null privacy reads as 2, the field default.
                journal.privacy = cursor.isNull(2) ? 2 : cursor.getInt(2);
                return journal;
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Builds the distinct day keys of the journal from the entry date cursor. Each TimeKey holds
     * the parsed day and its title, with the entry's journal share id set as its index. Duplicates
     * are dropped through TimeKey's own equality.
     */
    public static ArrayList<TimeKey> getJournalDates(BaseDao dao) {
        String title = "";
        ArrayList<TimeKey> dates = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The cursor comes from JournalEntryQueries and must expose date_journal,
            // date_journal_title and ZJOURNALENTRY_ZJOURNALIDSHARE.
            cursor = JournalEntryQueries.getJournalDateCursor(dao);
            // Rows that fail to parse are all collapsed into this one key for the start of today
            // with the blank title.
            TimeKey fallback = new TimeKey(CommonUtils.startOfDayDate(new Date()), title);
            // The same formatter is reused for every row; it parses only the date part of
            // date_journal.
            SimpleDateFormat sdf = DateFormats.newDateOnlyFormat();

            while (cursor != null && cursor.moveToNext()) {
                try {
                    // A null or malformed date_journal throws inside this inner try, so one bad
                    // row does not end the loop.
                    TimeKey time = new TimeKey(sdf.parse(cursor.getString(cursor.getColumnIndex("date_journal"))), cursor.getString(cursor.getColumnIndex("date_journal_title")));
                    time.setIndex(cursor.getInt(cursor.getColumnIndex("ZJOURNALENTRY_ZJOURNALIDSHARE")));
                    if (!dates.contains(time)) {
                        dates.add(time);
                    }
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                    // The fallback is added at most once, however many rows fail.
                    if (!dates.contains(fallback)) {
                        dates.add(fallback);
                    }
                }
            }
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return dates;
    }

    /**
     * Removes a journal on behalf of the user. Entry image files are deleted, entry rows are
     * passed to executeWithArgs, and the journal row is kept but marked removed and not main. A
     * blank local id returns false without touching anything.
     */
    public static boolean deleteJournal(String localId, BaseDao dao) {
        if (CommonUtils.isBlank(localId)) return false;

        Cursor imageCursor = null;
        try {
            // File names are read before the entry rows are acted on, because they are only
            // reachable through those rows.
            imageCursor = dao.rawQuery("select ZIMAGEFILENAME  from ZJOURNALENTRY  where  ZJOURNALIDLOCAL=? ", new String[]{localId});
            while (imageCursor != null && imageCursor.moveToNext()) {
                JournalEntryQueries.deleteImageFile(dao.appContext, imageCursor.getString(0));
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(imageCursor);
        }

        // This call is outside the try block, so an exception from it propagates to the caller.
        dao.executeWithArgs("ZJOURNALENTRY", " ZJOURNALIDLOCAL=?", new String[]{localId});

        // The journal row is kept with zremoved=1 so getRemovedShareIds can still report its share
        // id, and it is unflagged as main.
        ContentValues values = new ContentValues();
        values.put("zremoved", "1");
        values.put("zismain", "0");
        return dao.updateWithArgs("ZJOURNAL", " ZIDLOCAL=? ", values, new String[]{localId}) > 0;
    }

    /**
     * Reports whether the main journal has at least one entry not marked removed.
     */
    public static boolean hasActiveEntries(BaseDao dao) {
        boolean hasEntries = false;
        Cursor cursor = null;
        try {
            StringBuilder selection = new StringBuilder();
            selection.append("zjournal.zismain=1");
            // A null ZREMOVED counts as not removed.
            selection.append(" and ifnull(zjournalentry.ZREMOVED,0)=0 ");

            cursor = dao.queryGrouped(
                    "ZJOURNALENTRY",
                    "left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL ",
                    new String[]{"ZJOURNALENTRY.zidlocal"},
                    selection.toString(),
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                hasEntries = true;
            }
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return hasEntries;
    }

    /**
     * Reports whether a journal is flagged main and not marked removed. A journal soft-deleted by
     * deleteJournal fails on both counts.
     */
    public static boolean hasMainJournal(BaseDao dao) {
        boolean hasMain = false;
        Cursor cursor = null;
        try {
            StringBuilder selection = new StringBuilder();
            selection.append("zjournal.zismain=1");
            selection.append("  and ifnull(zjournal.ZREMOVED,0)=0 ");

            cursor = dao.queryGrouped(
                    "zjournal",
                    "",
                    new String[]{"zjournal.zidlocal"},
                    selection.toString(),
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                hasMain = true;
            }
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return hasMain;
    }

    /**
     * True only when the main journal has a share id above zero; a missing main journal gives -1,
     * so false.
     */
    public static boolean hasMainShare(BaseDao dao) {
        return getMainShareId(dao) > 0;
    }

    /**
     * Returns one summary row per journal, with entry counts, the date range and the latest
     * picture file. The caller owns the returned cursor and must close it. The _id alias gives the
     * cursor the column name that Android cursor adapters require.
     */
    public static Cursor queryJournalSummaries(BaseDao dao) {
        StringBuilder sql = new StringBuilder();
        // The four placeholders are bound in the order they appear: notes with text ("note"),
        // pictures ("picture"), the latest picture file ("picture"), and notes tied to a catalog
        // place ("note"). The place count and ZJOURNAL_HASENTRIES do not filter out removed
        // entries, while the other subqueries do. Only journals with no voyage, or belonging to
        // the main voyage, are listed, newest first.
        sql.append("SELECT DISTINCT ")
                .append(" (ZJOURNAL.zidlocal) AS _id ")
                .append(" , ZJOURNAL.zname AS ZJOURNAL_zname ")
                .append(" , (")
                .append(" SELECT count()")
                .append(" FROM zjournalentry ")
                .append(" WHERE zjournalentry.ZJOURNALIDLOCAL = zjournal.zidlocal ")
                .append("  AND zjournalentry.ztype = ? ")
                .append(" AND ifnull(zjournalentry.ztext, '') != '' ")
                .append(" AND ifnull(ZJOURNALENTRY.zidlocal,'')!='' ")
                .append(" AND ifnull(zjournalentry.ZREMOVED,0)=0 ")
                .append(" ) ")

                .append(" AS journal_numberNote ")
                .append(" , (")
                .append(" SELECT count()")
                .append(" FROM zjournalentry ")
                .append(" WHERE zjournalentry.ZJOURNALIDLOCAL = zjournal.zidlocal ")
                .append(" AND zjournalentry.ztype = ? ")
                .append(" AND ifnull(ZJOURNALENTRY.zidlocal,'')!='' ")
                .append(" AND ifnull(zjournalentry.ZREMOVED,0)=0 ")
                .append(" ) ")

                .append(" AS journal_numberNotePicture ")
                .append(" , (")
                .append(" SELECT min(zjournalentry.ztime) ")
                .append(" FROM zjournalentry ")
                .append(" WHERE  zjournalentry.ZJOURNALIDLOCAL = zjournal.zidlocal ")
                .append(" AND ifnull(ZJOURNALENTRY.zidlocal,'')!='' ")
                .append(" AND ifnull(zjournalentry.ZREMOVED,0)=0 ")
                .append(" ) ")

                .append(" AS journal_minDate ")
                .append(" , (")
                .append(" SELECT max(zjournalentry.ztime)")
                .append(" FROM zjournalentry ")
                .append(" WHERE  zjournalentry.ZJOURNALIDLOCAL = zjournal.zidlocal ")
                .append(" AND ifnull(ZJOURNALENTRY.zidlocal,'')!='' ")
                .append(" AND ifnull(zjournalentry.ZREMOVED,0)=0 ")
                .append(" ) ")

                .append(" AS journal_maxDate ")
                .append(" , (")
                .append(" SELECT zjournalentry.ZIMAGEFILENAME")
                .append(" FROM zjournalentry ")
                .append(" WHERE  zjournalentry.ZJOURNALIDLOCAL = zjournal.zidlocal ")
                .append("  AND zjournalentry.ztype = ? ")
                .append("  AND ifnull(zjournalentry.ZIMAGEFILENAME, '') != ''")
                .append(" AND ifnull(ZJOURNALENTRY.zidlocal,'')!='' ")
                .append(" AND ifnull(zjournalentry.ZREMOVED,0)=0 ")
                .append(" ORDER BY zjournalentry.ztime DESC")
                .append(" LIMIT 1")
                .append(" ) ")

                .append(" AS journal_picture ")

                .append(" , (")
                .append(" SELECT count()")
                .append(" FROM zjournalentry ")
                .append(" WHERE zjournalentry.ZJOURNALIDLOCAL = zjournal.zidlocal")
                .append(" AND  zjournalentry.ZPOIIDMTRIP > 0")
                .append(" AND  zjournalentry.ztype = ? ")
                .append(" ) ")

                .append(" AS journal_numberNotePlace ")

                .append(" , (")
                .append(" SELECT count()")
                .append(" FROM zjournalentry ")
                .append(" WHERE zjournalentry.ZJOURNALIDLOCAL = zjournal.zidlocal")
                .append(" ) ")

                .append(" AS ZJOURNAL_HASENTRIES ")

                .append(" , ZJOURNAL.ZFIRSTPICTUREURL AS ZJOURNAL_ZFIRSTPICTUREURL ")
                .append(" , ZJOURNAL.ZISSYNC AS ZJOURNAL_ZISSYNC ")
                .append(" , ZJOURNAL.ZENTRIESCOUNT AS ZJOURNAL_ZENTRIESCOUNT ")
                .append(" , ZJOURNAL.ZVOYAGEID AS ZJOURNAL_ZVOYAGEID ")
                .append(" FROM ZJOURNAL WHERE")

                .append(" ifnull(ZJOURNAL.zvoyageid,-1)<1 ")
                .append(" or ZJOURNAL.zvoyageid=(select zidmtrip from zvoyage where zismain=1) ")
                .append("  GROUP BY ZJOURNAL.zidlocal ")

                .append("  ORDER BY ")
                .append(" zjournal.zcreatedat DESC, ")
                .append("   zjournal.zidshare DESC  ");
        // Reordering the subqueries means reordering these arguments too, since they bind by
        // position.
        return dao.rawQuery(sql.toString(), new String[]{
                "note",
                "picture",
                "picture",
                "note"
        });
    }

    /**
     * Counts the main journal's entries on the day containing timestamp. It returns {notes with a
     * place, pictures, notes with text} in that order, and {0, 0, 0} when no journal is main or
     * the query fails.
     */
    public static int[] getEntryCounts(long timestamp, BaseDao dao) {
        Cursor cursor = null;
        try {
            // The default Calendar uses the device time zone, so day boundaries are local.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            CommonUtils.truncateCalendarToDay(calendar);

            // Start is local midnight. End adds 23 hours and 59 minutes, so an entry at
            // 23:59:00.000 is counted but one at 23:59:30 is not, because BETWEEN is inclusive at
            // both ends.
            long start = calendar.getTimeInMillis();
            calendar.add(Calendar.HOUR, 23);
            calendar.add(Calendar.MINUTE, 59);
            long end = calendar.getTimeInMillis();

            // The fragment starts with " and", so it has to follow an existing condition in each
            // subquery below.
            StringBuilder selection = new StringBuilder();
            selection.append(" ");
            selection.append(" and ifnull(ZJOURNALENTRY.zidlocal,'')!='' ");
            selection.append("and ZJOURNALENTRY.ztime ");
            selection.append(" BETWEEN ").append(start).append(" AND ").append(end);
            selection.append(" and ifnull(zjournalentry.ZREMOVED,0)=0 ");

            // Every count requires a location. Latitude and longitude may not both be 0.0, and a
            // null coordinate becomes -500.0 via ifnull, which the != test then rejects. The place
            // count additionally needs a catalog place id above zero and a non-empty place name.
            cursor = dao.queryGrouped(
                    "ZJOURNAL",
                    null,
                    new String[]{
                            "(select count(*) "
                                    + "from zjournalentry "
                                    + " where "
                                    + " ZJOURNALENTRY.ZJOURNALIDLOCAL=zjournal.zidlocal "
                                    + " and zjournalentry.ZPOIIDMTRIP >0 "
                                    + " and zjournalentry.ztype='note' "
                                    + selection
                                    + " and ifnull(zjournalentry.ztext,'')!='' "
                                    + " and ifnull(zjournalentry.zpoiname,'')!='' "
                                    + " and (zjournalentry.zlatitude !=0.0 OR " +
                                    "zjournalentry.zlongitude !=0.0 )  and " +
                                    "ifnull(zjournalentry.ZLATITUDE,-500.0) !=-500.0 and " +
                                    "ifnull(zjournalentry.ZLONGITUDE,-500.0) !=-500.0) "
                                    + "as numberNotePlace ",
                            "(select count(*) "
                                    + "from zjournalentry "
                                    + " where "
                                    + " zjournalentry.ZJOURNALIDLOCAL=zjournal.zidlocal "
                                    + " and zjournalentry.ztype='picture' "
                                    + selection
                                    + " and  (zjournalentry.zlatitude !=0.0 OR " +
                                    "zjournalentry.zlongitude !=0.0 )  and " +
                                    "ifnull(zjournalentry.ZLATITUDE,-500.0) !=-500.0 and " +
                                    "ifnull(zjournalentry.ZLONGITUDE,-500.0) !=-500.0) "
                                    + "as numberNotePicture"
                            ,
                            "(select count(*) "
                                    + "from zjournalentry "
                                    + " where "
                                    + " zjournalentry.ZJOURNALIDLOCAL=zjournal.zidlocal "
                                    + " and zjournalentry.ztype='note' "
                                    + selection
                                    + " and ifnull(zjournalentry.ztext,'')!='' "
                                    + " and (zjournalentry.zlatitude !=0.0 OR " +
                                    "zjournalentry.zlongitude !=0.0 )  and " +
                                    "ifnull(zjournalentry.ZLATITUDE,-500.0) !=-500.0 and " +
                                    "ifnull(zjournalentry.ZLONGITUDE,-500.0) !=-500.0) "
                                    + "as numberNote"
                    },
                    "  ZJOURNAL.zismain=1",
                    null,
                    "zjournal.zcreatedat"
            );

            // Only the first journal row is read; the values follow the column order of the array
            // above.
            if (cursor != null && cursor.moveToFirst()) {
                return new int[]{
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2)
                };
            }
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return new int[]{0, 0, 0};
    }

    /**
     * Returns true when the main journal has any pending work, checked against entries and then
     * against the journal row. An entry is pending when it has no share id, is marked removed, or
     * is not synced or not uploaded. The journal row is pending when it is not removed and not
     * synced, or when it has no share id above zero.
     */
    public static boolean hasUnsyncedChanges(BaseDao dao) {
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select ")
                    .append(" ZJOURNALENTRY.zidlocal");
            sql.append(" from ZJOURNALENTRY ");
            sql.append(" left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL ");
            sql.append(" where ")
                    .append(" zjournal.zismain=1 ");

            sql.append(" and  ( ")
                    .append(" ifnull(ZJOURNALENTRY.ZIDSHARE,-1) =-1 ")
                    .append(" or ifnull(zjournalentry.ZREMOVED,0)=1 ")
                    .append(" or ifnull(zjournalentry.ZISSYNC,0)=0 ")
                    .append(" or ifnull(zjournalentry.ZISUPLOADED,0)=0 ")
                    .append(" ) ");

            // UNION ALL keeps both halves, and the single limit at the end stops at the first
            // pending row from either side.
            sql.append(" union all ");

            sql.append(" select ")
                    .append(" zjournal.zidlocal");
            sql.append(" from zjournal ");
            sql.append(" where ")
                    .append("  ")
                    .append(" zjournal.zismain=1 ");

            sql.append(" and  ( ")
                    .append(" (ifnull(zjournal.ZREMOVED,0)=0 ")
                    .append(" and ifnull(zjournal.ZISSYNC,0)=0 ")
                    .append(" ) ")
                    .append(" or ifnull(zjournal.zidshare,-1)<1 ")
                    .append(" ) ");

            sql.append(" limit 1");
            cursor = dao.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                // A returned row whose local id is blank does not count as a change.
                return !CommonUtils.isBlank(cursor.getString(0));
            }
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return false;
    }

    /**
     * Lists server ids of journals marked removed, such as those soft-deleted by deleteJournal,
     * skipping rows that never got a share id above zero. The list is empty on error.
     */
    public static ArrayList<Integer> getRemovedShareIds(BaseDao dao) {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery("select  ZJOURNAL.zidshare  from Zjournal  " + " where " + " " + " ifnull(ZJOURNAL.zidshare,-1)>0  and " + "ifnull(Zjournal.ZREMOVED,0)=1 ", null);
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return ids;
    }

    /**
     * Moves the main flag to a journal of the given voyage. Among that voyage's journals, the one
     * with the lowest ifnull(zidshare,-1) wins, and ties go to the latest ZUPDATEDAT. For example,
     * an unshared journal (-1) beats one with share id 12. If the voyage has no journals, no
     * journal is left main.
     */
    public static void setMainVoyage(int voyageId, BaseDao dao) {
        // Every flag is cleared first, so at most one row ends up main.
        dao.execSql(" update ZJOURNAL  set  ZISMAIN=0  where  ZJOURNAL.ZISMAIN!=0 ");

        // The voyage id is an int and is written into the SQL as a number.
        dao.execSql(" update ZJOURNAL  set  ZISMAIN=1  where "
                + "ZVOYAGEID=" + voyageId + " and "
                + "zidlocal = (select zidlocal from zjournal where zvoyageid=" + voyageId + " order by " +
                " " + " ifnull(zjournal.zidshare,-1) asc , ZUPDATEDAT desc" + "  " + "limit 1 " + ")");
    }

    /**
     * Returns the main journal's zidshare, or -1 when none exists or the query fails. It reads the
     * same column as getMainShareId.
     */
    public static int getMainIdShare(BaseDao dao) {
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery("select  zidshare  from zjournal  where  zismain=1  limit 1", null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getInt(0);
        } catch (Throwable ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Passes the row with this local id to executeWithArgs without touching its entries or image
     * files.
     */
    public static void removeByLocalId(String localId, BaseDao dao) {
        dao.executeWithArgs("ZJOURNAL", " ZIDLOCAL=?", new String[]{localId});
    }

    /**
     * The share id is an int and is appended into the clause, so no arguments are bound.
     */
    public static void removeByShareId(int shareId, BaseDao dao) {
        dao.executeWithArgs("ZJOURNAL", " zidshare= " + shareId, null);
    }

    /**
     * Removes a journal and its entries by server id, deleting entry image files first. Share ids
     * of zero or less are rejected, since unshared journals do not have a usable id.
     */
    public static boolean deleteByShareId(int shareId, BaseDao dao) {
        if (shareId <= 0) return false;

        Cursor imageCursor = null;
        try {
            // Image names are collected while the entry rows and the journal row still exist,
            // because the join needs both.
            imageCursor = dao.rawQuery("select ZIMAGEFILENAME  from ZJOURNALENTRY  left join zjournal" +
                    " on " +
                    "zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL  where  zjournal.ZIDSHARE = " + shareId, null);
            while (imageCursor != null && imageCursor.moveToNext()) {
                JournalEntryQueries.deleteImageFile(dao.appContext, imageCursor.getString(0));
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(imageCursor);
        }

        // Entries are handled before the journal row, because their subquery finds the local id
        // through that row.
        dao.executeWithArgs("ZJOURNALENTRY", " ZJOURNALIDLOCAL in ( select zjournal.zidlocal  from zjournal  where  zjournal.ZIDSHARE=" + shareId + ")", null);
        // The result reflects only the journal-row statement.
        return dao.execute("ZJOURNAL", "ZIDSHARE=" + shareId);
    }

}
