/*
 * Static helpers read, write and soft-delete journal entries in the ZJOURNALENTRY table through a
 * BaseDao. Cursor-returning methods hand an open cursor to the caller, who must close it; methods
 * that build objects close their own cursors and map rows through readEntry. Most reads keep only
 * entries of the journal flagged zismain=1. Day queries share one window: the given time is
 * truncated to its day, then bounds 23 hours 59 minutes apart are passed through
 * getUtcEpochTimestamp. Saving turns a JournalPlace into a JournalEntry for DownloadDao, and
 * deletion sets zremoved rather than dropping rows.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.DataRepository;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.entity.journal.JournalEntry;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.ActivityCallback;

import org.mapsforge.android.maps.c.g;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every member is static, so nothing inherited from TimestampedPoint is used through an instance
 * of this class.
 */
public final class JournalEntryQueries extends TimestampedPoint {

    /**
     * Yields one row per journal date from the main journal, skipping removed entries and rows
     * whose ztime is null or not positive. The share id column prefers the entry's own
     * ZJOURNALIDSHARE: nullif turns -1 into null, and coalesce then falls back to the journal's
     * zidshare. For example, entry -1 and journal 42 give 42, while entry 7 gives 7. Any failure
     * is logged and null is returned, so callers must null-check.
     */
    public static Cursor getJournalDateCursor(BaseDao dao) {
        Cursor c = null;
        try {
            c = dao.queryGrouped(
                    "ZJOURNALENTRY", "left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL ",
                    new String[] { "ZJOURNALENTRY.zdate  as date_journal ,'' as date_journal_title , coalesce(  nullif(ZJOURNALENTRY.ZJOURNALIDSHARE,-1) ,zjournal.zidshare)  as ZJOURNALENTRY_ZJOURNALIDSHARE " },
                    "zjournal.zismain=1  and ifnull(ZJOURNALENTRY.ztime,-1) >0  and ifnull(zjournalentry.ZREMOVED,0)=0  group by ZJOURNALENTRY.zdate ",
                    null, " ZJOURNALENTRY.ztime asc ");
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            c = null;
        }
        return c;
    }

    /**
     * Selects picture entries of the main journal that have a non-empty image file name and a
     * ZISUPLOADED that is not 1; ifnull counts a null flag as not uploaded. There is no try block
     * here, so a query failure reaches the caller.
     */
    public static Cursor getPicturesToUploadCursor(BaseDao dao) {
        Cursor c = null;
        c = dao.queryGrouped("ZJOURNALENTRY",
                "left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL  left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                PoiQueryColumns.journalEntryColumns,
                " ifnull(ZJOURNALENTRY.ZIMAGEFILENAME,'')!=''  and ZJOURNAL.ZISMAIN=1  and ZJOURNALENTRY.ZTYPE = ?  and ifnull(ZJOURNALENTRY.ZISUPLOADED,0)!=1 ",
                new String[] { "picture" },
                null);
        return c;
    }

    /**
     * Returns the main journal's entries for the day containing timeMilli, oldest first, or null
     * after a logged failure.
     */
    public static Cursor getDayEntriesExcluding(long timeMilli, String exceptIds, BaseDao dao) {
        Cursor c = null;
        try {
            StringBuilder sb = new StringBuilder();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeMilli);
            // Truncating first makes the lower bound the start of the day, whatever time of day
            // timeMilli carries.
            CommonUtils.truncateCalendarToDay(cal);
            long startTimestampUtc = CommonUtils
                    .getUtcEpochTimestamp(cal.getTimeInMillis());

            // The upper bound is 23 hours and 59 minutes after the start, e.g. 00:00 gives 23:59
            // of the same day; BETWEEN includes both ends.
            cal.add(Calendar.HOUR, 23);
            cal.add(Calendar.MINUTE, 59);
            long endTimestampUtc = CommonUtils
                    .getUtcEpochTimestamp(cal.getTimeInMillis());

            sb.append("select  ").append(PoiQueryColumns.joinColumns(PoiQueryColumns.journalEntryColumns));
            sb.append(" from ZJOURNALENTRY left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL  left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip  where  ZJOURNAL.ZISMAIN=1 ");

            // exceptIds is placed verbatim inside not in (...), so it must already be a
            // comma-separated SQL value list; a blank value drops the exclusion entirely.
            if (!CommonUtils.isBlank(exceptIds)) {
                sb.append("  and ZJOURNALENTRY.zidlocal not in ("
                        + exceptIds + ")   ");
            }

            sb.append(" and  ZJOURNALENTRY.ztime BETWEEN ").append(startTimestampUtc).append(" AND ")
                    .append(endTimestampUtc);
            sb.append(" order by  ZJOURNALENTRY.ztime asc ");
            c = dao.rawQuery(sb.toString(), (String[]) null);
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            c = null;
        }
        return c;
    }

    /**
     * Builds one map marker per positioned entry of the day and appends it to the caller's
     * overlays list, which is also the return value. On failure the list keeps the markers added
     * before the error, and the cursor is closed in every case.
     */
    public static List<g> loadMapEntries(long timeMilli, List<g> overlays, BaseMapView mapView, BaseDao dao) {
        Cursor c = null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeMilli);
            CommonUtils.truncateCalendarToDay(cal);
            long startTimestampUtc = CommonUtils
                    .getUtcEpochTimestamp(cal.getTimeInMillis());

            cal.add(Calendar.HOUR, 23);
            cal.add(Calendar.MINUTE, 59);
            long endTimestampUtc = CommonUtils
                    .getUtcEpochTimestamp(cal.getTimeInMillis());

            c = dao.queryGrouped(
                    "ZJOURNALENTRY",
                    "left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL  left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    PoiQueryColumns.journalEntryColumns,
                    " ZJOURNAL.ZISMAIN=1  and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0 and ZJOURNALENTRY.ztime BETWEEN "
                            + startTimestampUtc + " AND " + endTimestampUtc,
                    null,
                    "ZJOURNALENTRY.ztime asc");
            while (c != null && c.moveToNext()) {
                JournalPlace jp = readEntry(c);
                g fis = mapView.createMarker(new AirportPoi(jp));
                overlays.add(fis);
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return overlays;
    }

    /**
     * Maps the current cursor row to a JournalPlace by alias name, so the projection must supply
     * the ZTRIPJOURNALENTRY_ and ZJOURNAL_ aliases read here, as
     * PoiQueryColumns.journalEntryColumns is used to do. The cursor is neither moved nor closed.
     */
    public static JournalPlace readEntry(Cursor c) {
        int type = c
                .getInt(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZTYPE"));
        String journalIdLocal = c.getString(c
                .getColumnIndex("ZJOURNAL_IDLOCAL"));
        JournalPlace jp = new JournalPlace(type, journalIdLocal);
        // The image file name goes into source, which saveEntry and the delete methods later use
        // to locate the picture file.
        jp.source = c
                .getString(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME"));
        jp.description = c
                .getString(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT"));
        jp.groupName = c
                .getString(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZPOINAME"));
        jp.routeId = c
                .getInt(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDMTRIP"));
        jp.serverId = c
                .getInt(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE"));
        jp.sortIndex = c
                .getInt(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDSHARE"));
        jp.selected = c
                .getInt(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK")) == 1;

        // priority holds the owning journal's share id, and saveEntry writes it back as
        // journalIdShare.
        jp.priority = c
                .getInt(c
                        .getColumnIndex("ZJOURNAL_ZIDSHARE"));
        jp.serverId = c
                .getInt(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE"));
        // ZTIME feeds both the point timestamp and localTimestamp; the single-entry lookups later
        // convert only localTimestamp with convertTimeZone.
        jp.setTimestamp(c
                .getLong(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZTIME")));
        jp.setLatitude(c
                .getDouble(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZLATITUDE")));
        jp.setLongitude(c
                .getDouble(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZLONGITUDE")));
        jp.dateLabel = c
                .getString(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZDATE"));
        jp.localTimestamp = c.getLong(c
                .getColumnIndex("ZTRIPJOURNALENTRY_ZTIME"));
        // remoteVersion carries ZUPDATEDAT and localVersion carries ZCREATEDAT; saveEntry reuses
        // localVersion as createdAt when it is above 1.
        jp.remoteVersion = c.getLong(c
                .getColumnIndex("ZTRIPJOURNALENTRY_ZUPDATEDAT"));
        jp.localVersion = c.getLong(c
                .getColumnIndex("ZTRIPJOURNALENTRY_ZCREATEDAT"));
        jp.iconName = c
                .getString(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDLOCAL"));
        jp.category = c
                .getInt(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP"));
        jp.notes = c
                .getString(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB"));
        // The ZSBJMC text is turned into an int by AppUtils.parseColor before it is stored in
        // flags.
        jp.flags = AppUtils
                .parseColor(
                        c.getString(c
                                .getColumnIndex("ZTRIPJOURNALENTRY_ZSBJMC")));
        jp.subtitle = c
                .getString(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZCATEGORYNAME"));
        jp.uid = c
                .getString(c
                        .getColumnIndex("_id"));
        // title keeps the raw type text, and the final type below is derived from it.
        jp.title = c
                .getString(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZTYPE"));

        // 1 = picture entry, 2 = note entry
        jp.type = !"picture".equalsIgnoreCase(jp.title) ? 2 : 1;
        // Whatever integer the constructor got from ZTYPE, type ends up as 1 only for "picture" in
        // any case; "note", other text and null all give 2.
        return jp;
    }

    /**
     * Loads the day's journal entries together with their POI data.
     */
    public static Cursor getDayPoiEntriesCursor(long timeMilli, BaseDao dao) {
        // Returns null if building or running the query throws, after logging it.
        Cursor c = null;
        try {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeMilli);
            CommonUtils.truncateCalendarToDay(cal);
            long startTimestampUtc = CommonUtils
                    .getUtcEpochTimestamp(cal.getTimeInMillis());

            cal.add(Calendar.HOUR, 23);
            cal.add(Calendar.MINUTE, 59);
            long endTimestampUtc = CommonUtils
                    .getUtcEpochTimestamp(cal.getTimeInMillis());

            // Each entry is tied to a POI by the first id it has: ZPOIIDMTRIP when above 0,
            // otherwise ZPOIIDSHARE when above 0, otherwise a non-empty ZPOIIDLOCAL. AND binds
            // tighter than OR, so the three groups are exclusive alternatives. LANGUAGEDEFAULT is
            // the default language of the app guide's language configuration. LANGUAGE becomes the
            // user language when a language flagged ZUSERLANGUAGE=1 has a code in that
            // configuration; otherwise it falls back to LANGUAGEDEFAULT. The translation join keys
            // on ZPOI.ZIDMTRIP, and removed entries are filtered out.
            c = dao.queryGrouped(
                    "ZJOURNALENTRY",
                    "left join zguide on zguide.zguidetype = 'app'  left join zpoi on  ifnull(ZJOURNALENTRY.zpoiidmtrip,-1)>0 and zpoi.zidmtrip = ZJOURNALENTRY.zpoiidmtrip  OR ifnull(ZJOURNALENTRY.zpoiidshare, - 1) > 0    AND ifnull(ZJOURNALENTRY.zpoiidmtrip, - 1) < 1     AND zpoi.zidshare = ZJOURNALENTRY.zpoiidshare  or ifnull(ZJOURNALENTRY.zpoiidshare, - 1) < 1  and ifnull(ZJOURNALENTRY.zpoiidmtrip,-1)<1  and ifnull(ZJOURNALENTRY.ZPOIIDLOCAL,'')!=''  and zpoi.zidlocal = ZJOURNALENTRY.ZPOIIDLOCAL  left join zcategory on zcategory.zidmtrip=zpoi.zcategory  left join zpicture on zpicture.zidmtrip=zpoi.zpicture  left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                            + SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
                            + " LEFT JOIN  zsubject ON zpoi.zsubject = zsubject.zidmtrip ",
                    PoiQueryColumns.journalEntryPoiColumns,
                    "ZJOURNAL.zismain=1  and ZJOURNALENTRY.ztime BETWEEN " + startTimestampUtc + " AND "
                            + endTimestampUtc + " and ifnull(zjournalentry.ZREMOVED,0)=0 ",
                    null, "ZJOURNALENTRY.ztime asc");
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            c = null;
        }
        return c;
    }

    /**
     * Loads the picture behind imageUri into journalEntry.image at half size, turned upright by
     * its EXIF orientation, then stores everything through saveEntry. A null URI saves the entry
     * with its current image unchanged. A null stream returns the entry unsaved. Any throw before
     * saveEntry is reached is logged, and the entry comes back unsaved but possibly already
     * changed.
     */
    public static JournalPlace saveEntryWithImage(JournalPlace journalEntry, Uri imageUri, Context context, ActivityCallback callback, BaseDao dao) {
        JournalPlace updatedEntry = journalEntry;
        try {
            String imagePath = imageUri != null ? AppUtils.getFilePathFromUri(imageUri, context) : null;
            // When the URI resolves to no file path, orientation stays 0 and the image is not
            // rotated.
            int orientation = imagePath != null
                    ? new android.media.ExifInterface(imagePath).getAttributeInt("Orientation", 0) : 0;
            int rotate = 0;
            // EXIF orientation 6 needs a 90 degree turn, 3 needs 180 and 8 needs 270; any other
            // value, including 0, leaves the rotation at 0.
            switch (orientation) {
                case 8:
                    rotate = 270;
                    break;
                case 3:
                    rotate = 180;
                    break;
                case 6:
                    rotate = 90;
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            if (imageUri != null) {
                InputStream stream = context.getContentResolver()
                        .openInputStream(
                                imageUri);
                if (stream == null) {
                    return updatedEntry;
                }
                BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
                decodeOpts.inJustDecodeBounds = true;
                // This bounds-only pass reads the stream without producing a bitmap, which is why
                // the stream is closed and opened again before the real decode.
                BitmapFactory.decodeStream(stream, null, decodeOpts);
                decodeOpts.inTempStorage = new byte[16 * 1024];
                // A sample size of 2 halves each side, so a 4000x3000 photo decodes as 2000x1500,
                // a quarter of the pixels.
                decodeOpts.inSampleSize = 2;
                decodeOpts.inPurgeable = true;
                decodeOpts.inInputShareable = true;
                decodeOpts.inJustDecodeBounds = false;
                decodeOpts.inDither = true;
                stream.close();
                stream = context.getContentResolver().openInputStream(
                        imageUri);
                updatedEntry.image = BitmapFactory
                        .decodeStream(stream, null, decodeOpts);
                // createBitmap with the rotation matrix gives the upright copy; for 90 or 270
                // degrees, width and height swap, e.g. 2000x1500 becomes 1500x2000.
                updatedEntry.image = Bitmap
                        .createBitmap(updatedEntry.image, 0, 0,
                                updatedEntry.image.getWidth(),
                                updatedEntry.image.getHeight(), matrix, true);
                if (stream != null) {
                    stream.close();
                }
            }
            // saveEntry receives the same object, so the caller's JournalPlace now holds the
            // decoded bitmap.
            return saveEntry(updatedEntry, callback, dao);
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return updatedEntry;
    }

    /**
     * Writes the entry's bitmap to the journal picture path named by source, then upserts the
     * matching row through DownloadDao.save. On success it may start auto sync and, only when a
     * callback is given, sends an "add" tracking event. It always returns the object it was
     * passed, so a generated id or time is kept only in the stored row. Failures are logged, not
     * thrown.
     */
    public static JournalPlace saveEntry(JournalPlace journalEntry, ActivityCallback callback, BaseDao dao) {
        JournalPlace updatedEntry = journalEntry;
        try {
            Context cxt = dao.appContext;
            JournalBitmapStore.saveBitmap(updatedEntry.image,
                    new File(AppPaths.getInstance(cxt)
                            .getJournalPicPath(journalEntry.source)));
            // Auto sync is considered only for an entry whose journal has a share id, and only
            // when the preference enables it; the ask flag is set before the save is attempted.
            boolean askSync = journalEntry.priority > 0 && AppPreferences.isAutoSyncEnabled(cxt);
            if (askSync) {
                AppPreferences.setUserAskSyncJ(cxt, true);
            }
            DownloadDao downloadDao = DownloadDao.getInstance(cxt);
            JournalEntry dbJournalEntry = new JournalEntry();
            dbJournalEntry.idShare = updatedEntry.serverId;
            dbJournalEntry.journalIdLocal = updatedEntry.tag;
            dbJournalEntry.journalIdShare = updatedEntry.priority;
            dbJournalEntry.entryType = updatedEntry.type == 1
                    ? "picture"
                    : "note";
            dbJournalEntry.longitude = updatedEntry.getLongitude();
            dbJournalEntry.latitude = updatedEntry.getLatitude();
            dbJournalEntry.text = updatedEntry.description;
            dbJournalEntry.imageFileName = updatedEntry.source;
            long now = System.currentTimeMillis();
            // Values of 1 or less count as unset, so a new entry takes the current time for both
            // time and createdAt.
            dbJournalEntry.time = updatedEntry.localTimestamp > 1 ? updatedEntry.localTimestamp
                    : now;
            // A blank dateLabel is filled from the current time through the UTC date format.
            dbJournalEntry.date = !CommonUtils.isBlank(updatedEntry.dateLabel)
                    ? updatedEntry.dateLabel
                    : DateFormats.getUtcDateFormat().format(Long.valueOf(now));
            // Reusing uid keeps an existing row's id so the save updates it; a blank uid gets a
            // fresh random local token, which inserts a new row.
            dbJournalEntry.idLocal = !CommonUtils.isBlank(updatedEntry.uid)
                    ? updatedEntry.uid : CommonUtils.randomLocalToken();
            dbJournalEntry.createdAt = updatedEntry.localVersion > 1 ? updatedEntry.localVersion
                    : now;
            dbJournalEntry.updatedAt = now;
            dbJournalEntry.synced = false;
            // Notes are stored as already uploaded, while pictures start as not uploaded so the
            // upload query above picks them up.
            dbJournalEntry.uploaded = updatedEntry.type != 1;
            dbJournalEntry.poiId = updatedEntry.routeId;
            dbJournalEntry.userPoiId = updatedEntry.sortIndex;
            dbJournalEntry.poiIdLocal = updatedEntry.iconName;
            boolean addOrUpdate = downloadDao.save(dbJournalEntry, true);
            if (addOrUpdate) {
                if (askSync) {
                    AutoSyncLauncher.startAutoSync(cxt);
                }
                if (callback != null) {
                    String action = "add";
                    String label = "";
                    // A POI id above 0 labels the event as a check-in regardless of type;
                    // otherwise type 2 gives "Note", type 1 gives "Picture" and any other type
                    // leaves the label empty.
                    if (journalEntry.routeId > 0) {
                        label = "Check-in";
                        new EventParamsBuilder().putString("type",
                                "checkin").putString("item_category", "journal");
                    } else {
                        switch (updatedEntry.type) {
                            case 2:
                                label = "Note";
                                new EventParamsBuilder().putString("type",
                                        "note").putString("item_category", "journal");
                                break;
                            case 1:
                                label = "Picture";
                                new EventParamsBuilder().putString("type",
                                        "picture").putString("item_category", "journal");
                                break;
                        }
                    }
                    TrackingHelper.sendEvent(action, label, null, true,  false,cxt);

                }
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return updatedEntry;
    }

    /**
     * Collects the day's non-removed picture entries from the main journal, oldest first. The list
     * is empty when nothing matches or the query fails, and the cursor is always closed.
     */
    public static ArrayList<JournalPlace> getPictureEntriesForDay(long timeMilli, BaseDao dao) {
        ArrayList<JournalPlace> images = new ArrayList<JournalPlace>();
        Cursor c = null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeMilli);
            CommonUtils.truncateCalendarToDay(cal);
            // As in the other day queries, these bounds are passed through
            // getUtcEpochTimestamp so the window matches the stored UTC times.
            long startTimestampUtc = CommonUtils
                    .getUtcEpochTimestamp(cal.getTimeInMillis());

            cal.add(Calendar.HOUR, 23);
            cal.add(Calendar.MINUTE, 59);
            long endTimestampUtc = CommonUtils
                    .getUtcEpochTimestamp(cal.getTimeInMillis());

            c = dao.queryGrouped("ZJOURNALENTRY",
                    "left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL  left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    PoiQueryColumns.journalEntryColumns,
                    "ZJOURNAL.zismain=1  and ZJOURNALENTRY.ztype= ?  and ZJOURNALENTRY.ztime BETWEEN " + startTimestampUtc
                            + " AND " + endTimestampUtc + " and ifnull(zjournalentry.ZREMOVED,0)=0 ",
                    new String[] { "picture" },
                    "ZJOURNALENTRY.ztime asc");
            while (c != null && c.moveToNext()) {
                images.add(readEntry(c));
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return images;
    }

    /**
     * Finds the oldest note of the main journal whose resolved POI has row id poiRowId. The POI is
     * matched by the same three-way id fallback used for the day POI query. Returns null when none
     * is found or on failure.
     */
    public static JournalPlace getFirstNoteByPoiRowId(int poiRowId, BaseDao dao) {
        Cursor c = null;
        JournalPlace journalEntry = null;
        try {
            c = dao.queryGrouped(
                    "ZJOURNALENTRY",
                    "left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL  left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip   LEFT JOIN zpoi ON ifnull(ZJOURNALENTRY.zpoiidmtrip, - 1) > 0 AND                zpoi.zidmtrip = ZJOURNALENTRY.zpoiidmtrip OR                ifnull(ZJOURNALENTRY.zpoiidshare, - 1) > 0               AND    ifnull(ZJOURNALENTRY.zpoiidmtrip, - 1) < 1               AND   zpoi.zidshare = ZJOURNALENTRY.zpoiidshare  OR                 ifnull(ZJOURNALENTRY.zpoiidshare, - 1) < 1                AND  ifnull(ZJOURNALENTRY.zpoiidmtrip, - 1) < 1                 AND  ifnull(ZJOURNALENTRY.ZPOIIDLOCAL, '') != ''               AND zpoi.zidlocal = ZJOURNALENTRY.ZPOIIDLOCAL ",
                    PoiQueryColumns.journalEntryColumns,
                    "ZJOURNAL.ZISMAIN=1  and zpoi.z_pk = "
                            + poiRowId + " and zjournalentry.ztype= ? ",
                    new String[] { "note" },
                    "ZJOURNALENTRY.ztime asc");
            if (c != null && c.moveToFirst()) {
                JournalPlace entry = readEntry(c);
                // Only positive times are passed through convertTimeZone, so 0 or a missing time
                // stays as read.
                if (entry.localTimestamp > 0) {
                    entry.localTimestamp = CommonUtils.convertTimeZone(entry.localTimestamp,
                            true);
                }
                journalEntry = entry;
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return journalEntry;
    }

    /**
     * Unlike the row-id variant, this one compares the entry's own ZPOIIDMTRIP with poiId, so no
     * POI join is needed.
     */
    public static JournalPlace getFirstNoteByPoiId(int poiId, BaseDao dao) {
        Cursor c = null;
        JournalPlace journalEntry = null;
        try {
            c = dao.queryGrouped(
                    "ZJOURNALENTRY",
                    "left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL  left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    PoiQueryColumns.journalEntryColumns,
                    "ZJOURNAL.ZISMAIN=1  and ZJOURNALENTRY.ZPOIIDMTRIP = "
                            + poiId + " and zjournalentry.ztype= ? ",
                    new String[] { "note" },
                    "ZJOURNALENTRY.ztime asc");
            if (c != null && c.moveToFirst()) {
                JournalPlace entry = readEntry(c);
                if (entry.localTimestamp > 0) {
                    entry.localTimestamp = CommonUtils.convertTimeZone(entry.localTimestamp,
                            true);
                }
                journalEntry = entry;
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return journalEntry;
    }

    /**
     * Returns a cursor of local id (as _id) and image file name for the given local ids, oldest
     * first. The caller closes it.
     */
    public static Cursor getEntryImageNames(String[] idsLocal, BaseDao dao) {
        String strIdLocal = toQuotedList(idsLocal);
        Cursor c = dao.queryOrdered(
                "ZJOURNALENTRY",
                new String[] { "ZIDLOCAL as _id", "ZIMAGEFILENAME" },
                "ZIDLOCAL in (" + strIdLocal + ")",
                null, "ZJOURNALENTRY.ztime asc");
        return c;
    }

    /**
     * Builds an SQL value list by quoting each value and doubling any single quotes inside it;
     * e.g. {"a","b'c"} gives "'a','b''c',", which is then passed to trimFromLastOccurrence with
     * ",". A null element becomes 'null' through String.valueOf. A throw in the loop is logged and
     * whatever was built so far is still used.
     */
    private static String toQuotedList(String[] source) {
        StringBuffer km = new StringBuffer();
        try {
            for (String value : source) {
                km.append("'").append(String.valueOf(value).replace("'", "''")).append("'").append(",");
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return CommonUtils.trimFromLastOccurrence(",", km.toString());
    }

    /**
     * Same quoting as toQuotedList, but for a list, and callable from other classes.
     */
    public static String toQuotedJoinedList(ArrayList<String> source) {
        StringBuffer km = new StringBuffer();
        try {
            for (String value : source) {
                km.append("'").append(String.valueOf(value).replace("'", "''")).append("'").append(",");
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return CommonUtils.trimFromLastOccurrence(",", km.toString());
    }

    /**
     * Rewrites an entry's time, date text and text column, then clears ZISSYNC and stamps
     * ZUPDATEDAT so the row reads as changed. The parameter named image is the value stored in
     * ztext. Returns true only when at least one row with that local id was updated; a blank id or
     * a failure returns false.
     */
    public static boolean updateEntryText(String idLocal, String image, long updatedTime, BaseDao dao) {
        if (CommonUtils.isBlank(idLocal)) {
            return false;
        }
        long time = updatedTime;
        try {
            ContentValues values = new ContentValues();
            values.put("ZTIME", time);
            // ZDATE is formatted from the same updatedTime as ZTIME, so the two columns always
            // describe the same moment.
            values.put("ZDATE", DateFormats.newDateOnlyFormat().format(Long.valueOf(time)));
            values.put("ztext", image);
            values.put("ZISSYNC", 0);
            values.put("ZUPDATEDAT", System.currentTimeMillis());
            int update = dao.updateWithArgs(
                    "ZJOURNALENTRY", "zidlocal = ? ",
                    values, new String[] { idLocal });
            return update > 0;
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return false;
    }

    /**
     * Sets ZISUPLOADED to 1 for the given local id, which removes the row from the upload query's
     * results. Returns false for a blank id, for no match, or after a logged failure.
     */
    public static boolean markUploaded(String idLocal, BaseDao dao) {
        if (CommonUtils.isBlank(idLocal)) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("ZISUPLOADED", 1);
            int updated = dao.updateWithArgs(
                    "ZJOURNALENTRY", "zidlocal = ? ",
                    values, new String[] { idLocal });
            return updated > 0;
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return false;
    }

    /**
     * Lists main-journal entries whose resolved POI has row id poiId, oldest first, using the
     * three-way POI id fallback. Only _id, type and image name carry the aliases readEntry looks
     * up, so rows from this cursor are read by their plain column names. Returns null after a
     * logged failure.
     */
    public static Cursor getPoiEntriesCursor(int poiId, BaseDao dao) {
        Cursor c = null;
        try {

            c = dao.queryGrouped(
                    "ZJOURNALENTRY",
                    "left join zjournal on zjournal.zidlocal=ZJOURNALENTRY.ZJOURNALIDLOCAL  left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip   LEFT JOIN zpoi ON ifnull(ZJOURNALENTRY.zpoiidmtrip, - 1) > 0 AND                zpoi.zidmtrip = ZJOURNALENTRY.zpoiidmtrip OR                ifnull(ZJOURNALENTRY.zpoiidshare, - 1) > 0               AND    ifnull(ZJOURNALENTRY.zpoiidmtrip, - 1) < 1               AND   zpoi.zidshare = ZJOURNALENTRY.zpoiidshare  OR                 ifnull(ZJOURNALENTRY.zpoiidshare, - 1) < 1                AND  ifnull(ZJOURNALENTRY.zpoiidmtrip, - 1) < 1                 AND  ifnull(ZJOURNALENTRY.ZPOIIDLOCAL, '') != ''               AND zpoi.zidlocal = ZJOURNALENTRY.ZPOIIDLOCAL ",
                    new String[] {
                            "ZJOURNALENTRY.ZIDLOCAL  as _id",
                            "ZJOURNALENTRY.ztime",
                            "ZJOURNALENTRY.ZTYPE  as ZTRIPJOURNALENTRY_ZTYPE",
                            "ZJOURNALENTRY.ZIMAGEFILENAME as ZTRIPJOURNALENTRY_ZIMAGEFILENAME",
                            "ZJOURNALENTRY.ZTEXT",
                            "ZJOURNALENTRY.ZPOINAME",
                            "ZJOURNALENTRY.ZPOIIDMTRIP",
                            "ZJOURNALENTRY.ZIDSHARE",
                            "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK",
                            "ZJOURNALENTRY.ZJOURNALIDLOCAL",
                            "ZJOURNALENTRY.ZLATITUDE",
                            "ZJOURNALENTRY.ZLONGITUDE",
                            "ZJOURNALENTRY.ZSHAREDAT",
                            "ZJOURNALENTRY.ZUPDATEDAT",
                            "ZJOURNALENTRY.ZPOIIDLOCAL",
                            "ZJOURNALENTRY.ZSUBJECTIDMTRIP"
                    },

                    "ZJOURNAL.zismain=1  and zpoi.z_pk= "
                            + poiId,
                    null,
                    "ZJOURNALENTRY.ztime asc");
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            c = null;
        }
        return c;
    }

    /**
     * Builds a Picture from the first row whose image file name matches, or returns null. As the
     * code stands, the local id (_id) is stored in the language field and the time-zone-converted
     * ZTIME is stored in date. Any failure yields null, and the cursor is always closed.
     */
    public static Picture getEntryByImageName(String imageName, BaseDao dao) {
        Cursor c = null;
        Picture jp = null;
        try {

            c = dao.queryOrdered("ZJOURNALENTRY",
                    new String[] {
                            "ZJOURNALENTRY.ZIDLOCAL as _id",
                            "ZJOURNALENTRY.ZLONGITUDE as ZTRIPJOURNALENTRY_ZLONGITUDE",
                            "ZJOURNALENTRY.ZLATITUDE as ZTRIPJOURNALENTRY_ZLATITUDE",
                            "ZJOURNALENTRY.ZCREATEDAT as ZTRIPJOURNALENTRY_ZCREATEDAT",
                            "ZJOURNALENTRY.ZIMAGEFILENAME as ZTRIPJOURNALENTRY_ZIMAGEFILENAME",
                            "ZJOURNALENTRY.ZTEXT as ZTRIPJOURNALENTRY_ZTEXT",
                            "ZJOURNALENTRY.ZTIME as ZTRIPJOURNALENTRY_ZTIME",
                            "ZJOURNALENTRY.ZIDSHARE as ZTRIPJOURNALENTRY_ZIDSHARE" },
                    "ZJOURNALENTRY.ZIMAGEFILENAME = ? ",
                    new String[] { imageName }, null);
            if (c != null && c.moveToFirst()) {

                jp = new Picture();
                jp.language = c.getString(c.getColumnIndex("_id"));
                jp.imageFileName = c
                        .getString(c
                                .getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME"));
                jp.setLatitude(c
                        .getDouble(c
                                .getColumnIndex("ZTRIPJOURNALENTRY_ZLATITUDE")));
                jp.setLongitude(c
                        .getDouble(c
                                .getColumnIndex("ZTRIPJOURNALENTRY_ZLONGITUDE")));
                jp.createdAt = c.getLong(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZCREATEDAT"));
                long utcTimestamp = c.getLong(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZTIME"));
                jp.date = CommonUtils.convertTimeZone(utcTimestamp, true);
                jp.caption = c.getString(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT"));
                jp.shareId = c.getInt(c
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE"));
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            jp = null;
        } finally {
            AppUtils.closeCursor(c);
        }
        return jp;
    }

    /**
     * Soft-deletes the entry found by image name: its picture file is removed first, then zremoved
     * is set and ZUPDATEDAT stamped. Returns the entry's local id when a row was updated,
     * otherwise null. If several rows share the image name, only the oldest one is touched.
     */
    public static String deleteEntry(String image, BaseDao dao) {
        String removedPicId = null;
        JournalPlace entry = getEntryByImage(image, dao);
        if (entry != null) {
            deleteImageFile(dao.appContext, entry.source);
            ContentValues values = new ContentValues();
            values.put("zremoved", "1");
            values.put("ZUPDATEDAT", System.currentTimeMillis());
            int updated = dao.updateWithArgs("ZJOURNALENTRY", "ZJOURNALENTRY.zidlocal=?", values, new
                    String[] { entry.uid });
            if (updated > 0) {
                removedPicId = entry.uid;
            }
        }
        return removedPicId;
    }

    /**
     * Returns the oldest entry with this image file name, mapped by readEntry, or null when none
     * is found or on failure.
     */
    public static JournalPlace getEntryByImage(String image, BaseDao dao) {
        Cursor c = null;
        JournalPlace jp = null;
        try {
            c = dao.queryGrouped("ZJOURNALENTRY", "left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    PoiQueryColumns.journalEntryColumns,
                    "ZJOURNALENTRY.ZIMAGEFILENAME = ? ", new String[] { image },
                    "ZJOURNALENTRY.ztime asc ");
            if (c != null && c.moveToFirst()) {
                jp = readEntry(c);
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return jp;
    }

    /**
     * Resolves the name under the journal picture path. Returns true when the file is absent or
     * was deleted, and false for a blank name, a failed delete or a thrown error.
     */
    public static boolean deleteImageFile(Context cxt, String imgName) {
        if (CommonUtils.isBlank(imgName)) {
            return false;
        }
        try {
            File img = new File(AppPaths.getInstance(cxt)
                    .getJournalPicPath(imgName));
            return !img.exists() || img.delete();
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return false;
    }

    /**
     * Deletes the entry's picture file when the entry can be loaded, then soft-deletes the row by
     * local id in every case. The result reports only whether some row was updated.
     */
    public static boolean removeEntry(String jourNalIdLocal, BaseDao dao) {
        JournalPlace entry = getEntryById(jourNalIdLocal, dao);
        if (entry != null) {
            deleteImageFile(dao.appContext, entry.source);
        }
        ContentValues values = new ContentValues();
        values.put("zremoved", "1");
        values.put("ZUPDATEDAT", System.currentTimeMillis());
        int upd = dao.updateWithArgs("ZJOURNALENTRY", " ZJOURNALENTRY.zidlocal=? ", values, new String[] {
                jourNalIdLocal });
        return upd > 0;
    }

    /**
     * A blank id returns null without querying. A found row's positive localTimestamp is passed
     * through convertTimeZone, as in the note lookups.
     */
    public static JournalPlace getEntryById(String jourNalIdLocal, BaseDao dao) {
        Cursor c = null;
        JournalPlace jp = null;
        try {
            if (CommonUtils.isBlank(jourNalIdLocal)) {
                return null;
            }
            c = dao.queryGrouped("ZJOURNALENTRY", "left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    PoiQueryColumns.journalEntryColumns,
                    "ZJOURNALENTRY.zidlocal = ? ", new String[] {
                            jourNalIdLocal }, "ZJOURNALENTRY.ztime asc");
            if (c != null && c.moveToFirst()) {
                jp = readEntry(c);
                if (jp.localTimestamp > 0) {
                    jp.localTimestamp = CommonUtils.convertTimeZone(jp.localTimestamp, true);
                }
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            jp = null;
        } finally {
            AppUtils.closeCursor(c);
        }
        return jp;
    }

    /**
     * Sets the already-shared flag and ZUPDATEDAT on every entry with this ZPOIIDMTRIP, not just
     * one. Returns true when any row changed and false after a logged failure.
     */
    public static boolean markSharedOnFacebook(int poiId, BaseDao dao) {
        try {
            ContentValues values = new ContentValues();
            values.put("ZALREADYSHAREONFACEBOOK", 1);
            values.put("ZUPDATEDAT", System.currentTimeMillis());
            int updated = dao.updateWithArgs("ZJOURNALENTRY", "ZPOIIDMTRIP=" + poiId, values, null);
            return (updated > 0);
        } catch (Throwable tr) {
            AppUtils.logThrowable(tr, false);
        }
        return false;
    }

    /**
     * poiId values of 0 or below return false without a query. The "limit 1" is appended to the
     * where text, so only the first matching row's flag decides the answer.
     */
    public static boolean isSharedOnFacebook(int poiId, BaseDao dao) {
        if (poiId <= 0) {
            return false;
        }
        Cursor c = null;
        try {
            c = dao.queryOrdered(
                    "ZJOURNALENTRY",
                    new String[] { "ZALREADYSHAREONFACEBOOK" },
                    "ZPOIIDMTRIP=" + poiId + " limit 1 ",
                    null, null);
            if (c != null && c.moveToFirst()) {
                int isShared = c.getInt(0);
                return isShared == 1;
            }
        } catch (Throwable tr) {
            AppUtils.logThrowable(tr, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return false;
    }

    /**
     * Writes the coordinates to every entry with this image file name. The user-ask-sync
     * preference is cleared before the update runs, so it stays cleared even when nothing matches;
     * a failure returns false.
     */
    public static boolean updateLocation(String imageName, double lat, double lon,
                                         BaseDao dao) {
        int updated = 0;
        try {
            AppPreferences.setUserAskSyncJ(dao.appContext, false);
            ContentValues values = new ContentValues();
            values.put("ZLATITUDE", lat);
            values.put("ZLONGITUDE", lon);
            updated = dao.updateWithArgs("ZJOURNALENTRY", " ZIMAGEFILENAME = ? ", values, new String[] { imageName });
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            return false;
        }
        return updated > 0;
    }

}
