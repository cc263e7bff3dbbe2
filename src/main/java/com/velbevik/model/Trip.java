/*
 * Maps ZTRIP rows to Trip objects and runs the queries and updates on trips, their visits and the
 * POIs those visits use. Trip reads go through loadWhere, which selects COLUMNS (three visit
 * counts included) and passes the newest matching row to fromCursor. The main trip is kept in the
 * static current field by getCurrent, and by loadMainTripWithFlags when cache is set. Every method
 * here that writes ZTRIP, ZVISIT or ZPOI clears that field, so the next getCurrent reads the row
 * again. Day math uses calendar days in the default time zone.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * A trip (ZTRIP row): its dates, current day and period, and the queries on the main trip and its
 * visits. The main trip is cached until clearCache().
 */
public class Trip {

    /**
     * One day in milliseconds. getDayCount rounds by it, so a 23-hour or 25-hour day at a clock
     * change still counts as one day.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * fromCursor reads these columns by position, so the order here must match its indexes. The
     * seventeen plain columns come first (0 to 16). Then come the count of all visits (17), the
     * count of visits whose period type is not accommodation (18), and the count of visits whose
     * matched POI has a non-zero coordinate (19).
     */
    private static final String COLUMNS = "Z_PK, ZIDSHARE, ZIDLOCAL, ZNAME, ZCURRENTDAYNUMBER, ZCURRENTPERIOD,"
            + " ZDURATION, ZISACTIVE, ZISMAIN, ZISTEMPLATE, ZUSERID, ZGUIDE, ZCREATEDAT, ZUPDATEDAT,"
            + " ZSTARTDATE, ZENDDATE, ZWEBPAGE, (SELECT count(*) FROM ZVISIT WHERE ZVISIT.ZTRIP=ZTRIP.Z_PK),"
            + " (SELECT count(*) FROM ZVISIT JOIN ZPERIODTYPE ON ZPERIODTYPE.ZIDMTRIP=ZVISIT.ZPERIODTYPE"
            + " WHERE ZVISIT.ZTRIP=ZTRIP.Z_PK AND ifnull(ZPERIODTYPE.ZISACCOMMODATION,0)!=1),"
            + " (SELECT count(*) FROM ZVISIT JOIN ZPOI ON ZPOI.Z_PK=(SELECT Z_PK FROM ZPOI P WHERE"
            + " (ZVISIT.ZPOI>0 AND P.ZIDMTRIP=ZVISIT.ZPOI) OR (ZVISIT.ZPOIIDSHARE>0 AND P.ZIDSHARE=ZVISIT.ZPOIIDSHARE)"
            + " OR (ifnull(ZVISIT.ZPOIIDLOCAL,'')!='' AND P.ZIDLOCAL=ZVISIT.ZPOIIDLOCAL) LIMIT 1)"
            + " WHERE ZVISIT.ZTRIP=ZTRIP.Z_PK AND (ifnull(ZPOI.ZLATITUDE,0)!=0 OR ifnull(ZPOI.ZLONGITUDE,0)!=0))";

    /**
     * The cached main trip. It is static, so one copy is shared by every caller and kept until
     * clearCache.
     */
    private static Trip current;

    public int rowId;
    public int shareId;
    public int serverId;
    public String localId;
    public String name;
    public int currentDayNumber = 1;
    public int currentPeriod = 1;
    public long duration;
    public boolean isActive;
    public boolean active;
    public boolean isMain;
    public boolean isTemplate;
    public boolean isTraveler;
    public boolean readOnly;
    public String tripType;
    public int userId;
    public int guideId;
    public int mainGuideMtripId;
    public long createdAt;
    public long updatedAt;
    public String webPage;
    /** The trip has visits; hasVisitOnly: visits of places, not only the nights' accommodation. */
    public boolean hasVisit;
    /** Visits of places that have a position in the city. */
    public boolean hasVisitInCity;
    public boolean hasVisitOnly;
    /**
     * Set only by fromCursor, so a new Trip() reports false; this separates an empty result from a
     * stored row.
     */
    public boolean valid;
    public String errorMessage;

    /**
     * Stored in milliseconds; 0 means no date, and hasDates needs both values to be positive.
     */
    private long startDate;
    private long endDate;

    public final long getStartDate() {
        return startDate;
    }

    public final long getEndDate() {
        return endDate;
    }

    public final void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public final void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public final boolean hasDates() {
        return startDate > 0 && endDate > 0;
    }

    public final boolean isActive() {
        return isActive;
    }

    /** Midnight at the start of the first day. */
    public final long startDayMillis() {
        // Uses the default time zone, so the same stored value can fall on a different day on a
        // device set to another zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The last millisecond of the last day. */
    public final long endDayMillis() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(endDate);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    public final long getStartDayMillis() {
        return startDayMillis();
    }

    public final long getEndDayMillis() {
        return endDayMillis();
    }

    public final long getStartTime() {
        return startDayMillis();
    }

    /** Days of the trip, first and last included; without dates, the duration in days (at least 1). */
    public final double getDayCount() {
        if (hasDates()) {
            // Example: a start on day 1 at 10:00 and an end on day 3 at 08:00 give midnight of day
            // 1 and 23:59:59.999 of day 3. Adding 1 ms gives midnight of day 4, a span of 3 days,
            // so 3 is returned.
            return Math.round((endDayMillis() + 1 - startDayMillis()) / (double) DAY_MILLIS);
        }
        // Without dates, a duration of 36 hours gives ceil(1.5) = 2 days, and a duration of 0
        // still gives 1.
        return Math.max(1, Math.ceil(duration / (double) DAY_MILLIS));
    }

    public final double computeDayCount() {
        return getDayCount();
    }

    /** The date of the current day, or null for a trip without dates. */
    public final Date getCurrentDayDate() {
        if (!hasDates()) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startDayMillis());
        // Day 1 is the start day itself, and a day number of 0 or less is clamped to the start
        // day; day 3 is two days after it.
        cal.add(Calendar.DAY_OF_MONTH, Math.max(0, currentDayNumber - 1));
        return cal.getTime();
    }

    private static Trip fromCursor(Cursor c) {
        Trip trip = new Trip();
        trip.rowId = c.getInt(0);
        trip.shareId = c.getInt(1);
        trip.serverId = trip.shareId;
        trip.localId = c.getString(2);
        trip.name = c.getString(3);
        // A null current day or period reads as 1, the same default a new Trip has.
        trip.currentDayNumber = c.isNull(4) ? 1 : c.getInt(4);
        trip.currentPeriod = c.isNull(5) ? 1 : c.getInt(5);
        trip.duration = c.getLong(6);
        trip.isActive = c.getInt(7) == 1;
        trip.active = trip.isActive;
        trip.isMain = c.getInt(8) == 1;
        trip.isTemplate = c.getInt(9) == 1;
        trip.userId = c.getInt(10);
        trip.guideId = c.getInt(11);
        trip.createdAt = c.getLong(12);
        trip.updatedAt = c.getLong(13);
        trip.startDate = c.getLong(14);
        trip.endDate = c.getLong(15);
        trip.webPage = c.getString(16);
        trip.hasVisit = c.getInt(17) > 0;
        trip.hasVisitOnly = c.getInt(18) > 0;
        trip.hasVisitInCity = c.getInt(19) > 0;
        trip.valid = true;
        return trip;
    }

    private static Trip loadWhere(String where, String[] args, BaseDao dao) {
        Cursor c = null;
        try {
            // The where text is joined into the SQL as it stands; the callers here pass fixed
            // clauses and bind their values through args. When several rows match, the one with
            // the highest Z_PK is used.
            c = dao.rawQuery("SELECT " + COLUMNS + " FROM ZTRIP WHERE " + where + " ORDER BY Z_PK DESC LIMIT 1", args);
            if (c != null && c.moveToFirst()) {
                return fromCursor(c);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            if (c != null) c.close();
        }
        // Null covers both no match and a failed query, so callers cannot tell the two apart.
        return null;
    }

    /** The cached main trip; an empty trip (rowId 0) when there is none. */
    public static Trip getCurrent(BaseDao dao) {
        Trip trip = current;
        if (trip == null) {
            // The load caches its result, but a missing main trip leaves the cache empty, so every
            // call queries again.
            trip = loadMainTripWithFlags(dao, true, true, true);
        }
        // The placeholder has rowId 0 and valid false, and it is not cached.
        return trip != null ? trip : new Trip();
    }

    public static Trip loadCurrent(BaseDao dao, boolean cached) {
        // With cached false, the database is read and the result still replaces the cache. A
        // missing trip then returns null here instead of an empty Trip.
        return cached ? getCurrent(dao) : loadMainTripWithFlags(dao, true, true, true);
    }

    /** The main trip as stored now, templates included. */
    public static Trip getCurrentTemplate(BaseDao dao) {
        // This load does not cache, so it never replaces the stored main trip.
        return loadMainTripWithFlags(dao, true, true, false);
    }

    /**
     * Loads the main trip, leaving out template or inactive trips unless asked for, and caches it
     * when cache is set. Null when there is none.
     */
    public static Trip loadMainTripWithFlags(BaseDao dao, boolean withTemplates, boolean withInactive, boolean cache) {
        // Example: with withTemplates and withInactive both false, the clause is ZISMAIN=1 AND
        // ifnull(ZISTEMPLATE,0)=0 AND ZISACTIVE=1, where a null template flag counts as not a
        // template.
        String where = "ZISMAIN=1"
                + (withTemplates ? "" : " AND ifnull(ZISTEMPLATE,0)=0")
                + (withInactive ? "" : " AND ZISACTIVE=1");
        Trip trip = loadWhere(where, null, dao);
        // A null result leaves any earlier cached trip in place.
        if (cache && trip != null) {
            current = trip;
        }
        return trip;
    }

    public static void clearCache() {
        current = null;
    }

    public static void refresh(BaseDao dao) {
        clearCache();
        getCurrent(dao);
    }

    public static void refreshState(BaseDao dao, boolean touch) {
        if (touch) {
            touchMainTrips(dao);
        }
        refresh(dao);
    }

    /** Marks the main trips as changed now, so the next sync uploads them. */
    public static void touchMainTrips(BaseDao dao) {
        dao.execSqlWithArgs("UPDATE ZTRIP SET ZUPDATEDAT=? WHERE ZISMAIN=1",
                new String[]{String.valueOf(System.currentTimeMillis())});
        // The cached trip would still hold the old update time, so it is dropped.
        clearCache();
    }

    /**
     * A visit matches a POI by any of three ids: the POI's ZIDMTRIP, its share id or its local id.
     * Zero ids and empty local ids never match. Callers add their ordering or filters after the
     * WHERE.
     */
    private static final String ACCOMMODATION_POI_SQL = "SELECT ZPOI.Z_PK FROM ZVISIT"
            + " JOIN ZTRIP ON ZTRIP.Z_PK=ZVISIT.ZTRIP AND ZTRIP.ZISMAIN=1"
            + " JOIN ZPOI ON (ZVISIT.ZPOI>0 AND ZPOI.ZIDMTRIP=ZVISIT.ZPOI)"
            + " OR (ZVISIT.ZPOIIDSHARE>0 AND ZPOI.ZIDSHARE=ZVISIT.ZPOIIDSHARE)"
            + " OR (ifnull(ZVISIT.ZPOIIDLOCAL,'')!='' AND ZPOI.ZIDLOCAL=ZVISIT.ZPOIIDLOCAL)"
            + " WHERE ZVISIT.ZPERIODTYPE=?";

    private static int queryInt(String sql, String[] args, BaseDao dao) {
        Cursor c = null;
        try {
            c = dao.rawQuery(sql, args);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            if (c != null) c.close();
        }
        // -1 means no row or a failed query; a count query always returns a row.
        return -1;
    }

    /** The POI (Z_PK) of the main trip's accommodation, or -1. */
    public static int currentPoiId(BaseDao dao) {
        // The visit with the lowest day number wins, so the accommodation of the first night is
        // returned.
        return queryInt(ACCOMMODATION_POI_SQL + " ORDER BY ZVISIT.ZDAYNUMBER LIMIT 1",
                new String[]{String.valueOf(PeriodTypeQueries.getAccommodationPeriodTypeId(dao))}, dao);
    }

    /** Like currentPoiId, for an accommodation that has coordinates. */
    public static int currentPoiIdWithCoords(BaseDao dao) {
        // Here both coordinates must be non-zero, while COLUMNS accepts a POI with either one.
        return queryInt(ACCOMMODATION_POI_SQL + " AND ifnull(ZPOI.ZLATITUDE,0)!=0 AND ifnull(ZPOI.ZLONGITUDE,0)!=0"
                        + " ORDER BY ZVISIT.ZDAYNUMBER LIMIT 1",
                new String[]{String.valueOf(PeriodTypeQueries.getAccommodationPeriodTypeId(dao))}, dao);
    }

    public static Integer getPendingPoiId(BaseDao dao) {
        return currentPoiId(dao);
    }

    public static boolean hasVisitForPoi(Poi poi, BaseDao dao) {
        if (poi == null) return false;
        String pk = String.valueOf(poi.dbId);
        // The POI's Z_PK is bound three times so each subquery can look up one of its ids. A visit
        // Z_PK of at least 1 counts as found, and the -1 returned for no match fails the test.
        return queryInt("SELECT ZVISIT.Z_PK FROM ZVISIT JOIN ZTRIP ON ZTRIP.Z_PK=ZVISIT.ZTRIP AND ZTRIP.ZISMAIN=1"
                + " WHERE (ZVISIT.ZPOI>0 AND ZVISIT.ZPOI=(SELECT ZIDMTRIP FROM ZPOI WHERE Z_PK=?))"
                + " OR (ZVISIT.ZPOIIDSHARE>0 AND ZVISIT.ZPOIIDSHARE=(SELECT ZIDSHARE FROM ZPOI WHERE Z_PK=?))"
                + " OR (ifnull(ZVISIT.ZPOIIDLOCAL,'')!='' AND ZVISIT.ZPOIIDLOCAL=(SELECT ZIDLOCAL FROM ZPOI WHERE Z_PK=?))"
                + " LIMIT 1", new String[]{pk, pk, pk}, dao) > 0;
    }

    /** True when there is a trip that is not a template. */
    public static Boolean hasDisplayableTrips(BaseDao dao) {
        // A failed query gives -1, which reads as no trips.
        return queryInt("SELECT count(*) FROM ZTRIP WHERE ifnull(ZISTEMPLATE,0)=0", null, dao) > 0;
    }

    private static boolean updateTrip(ContentValues values, int rowId, int shareId, BaseDao dao) {
        // Matches the row id, and also any row with the same positive share id; a share id of 0
        // limits the update to the Z_PK match. The cache is cleared even when no row changed.
        int n = dao.updateWithArgs("ZTRIP", "Z_PK=? OR (ZIDSHARE>0 AND ZIDSHARE=?)", values,
                new String[]{String.valueOf(rowId), String.valueOf(shareId)});
        clearCache();
        return n > 0;
    }

    public static boolean updateDayNumber(BaseDao dao, int dayNumber, int rowId, int shareId) {
        ContentValues values = new ContentValues();
        values.put("ZCURRENTDAYNUMBER", dayNumber);
        return updateTrip(values, rowId, shareId, dao);
    }

    public static boolean updatePeriod(int period, int rowId, int shareId, BaseDao dao) {
        ContentValues values = new ContentValues();
        values.put("ZCURRENTPERIOD", period);
        return updateTrip(values, rowId, shareId, dao);
    }

    public static boolean updateDayAndPeriod(int dayNumber, int period, int rowId, int shareId, BaseDao dao) {
        ContentValues values = new ContentValues();
        values.put("ZCURRENTDAYNUMBER", dayNumber);
        values.put("ZCURRENTPERIOD", period);
        return updateTrip(values, rowId, shareId, dao);
    }

    public static boolean renameTrip(BaseDao dao, String name, int rowId, int shareId) {
        ContentValues values = new ContentValues();
        values.put("ZNAME", name);
        values.put("ZUPDATEDAT", System.currentTimeMillis());
        return updateTrip(values, rowId, shareId, dao);
    }

    /** Swaps the visits of two days of the main trip. */
    public static void swapDayNumbers(int day1, int day2, BaseDao dao) {
        // Uses the cached main trip. With no main trip the row id is 0, and no visit matches.
        String trip = String.valueOf(getCurrent(dao).rowId);
        String sql = "UPDATE ZVISIT SET ZDAYNUMBER=? WHERE ZTRIP=? AND ZDAYNUMBER=?";
        // day1's visits first move to -1, so the second step, which moves day2 onto day1, does not
        // pick them up; the third step moves them from -1 to day2. For example, swapping 2 and 5
        // moves day 2 to -1, day 5 to 2, then -1 to 5.
        dao.execSqlWithArgs(sql, new String[]{"-1", trip, String.valueOf(day1)});
        dao.execSqlWithArgs(sql, new String[]{String.valueOf(day1), trip, String.valueOf(day2)});
        dao.execSqlWithArgs(sql, new String[]{String.valueOf(day2), trip, "-1"});
        touchMainTrips(dao);
    }

    public static void setVisitPeriodType(int visitId, int periodType, BaseDao dao) {
        dao.execSqlWithArgs("UPDATE ZVISIT SET ZPERIODTYPE=?, ZUPDATEDAT=? WHERE Z_PK=?",
                new String[]{String.valueOf(periodType), String.valueOf(System.currentTimeMillis()), String.valueOf(visitId)});
        touchMainTrips(dao);
    }

    /** Sets each POI's used-in-trip flag from the visits of the main trip. */
    public static void refreshVisitUsage(BaseDao dao) {
        // Rewrites ZUSEDINTRIP on every POI row: 1 for POIs with a visit in the main trip and 0
        // for all others, using the same three-id match as ACCOMMODATION_POI_SQL.
        dao.execSql("UPDATE ZPOI SET ZUSEDINTRIP=CASE WHEN EXISTS (SELECT 1 FROM ZVISIT"
                + " JOIN ZTRIP ON ZTRIP.Z_PK=ZVISIT.ZTRIP AND ZTRIP.ZISMAIN=1"
                + " WHERE (ZVISIT.ZPOI>0 AND ZVISIT.ZPOI=ZPOI.ZIDMTRIP)"
                + " OR (ZVISIT.ZPOIIDSHARE>0 AND ZVISIT.ZPOIIDSHARE=ZPOI.ZIDSHARE)"
                + " OR (ifnull(ZVISIT.ZPOIIDLOCAL,'')!='' AND ZVISIT.ZPOIIDLOCAL=ZPOI.ZIDLOCAL)) THEN 1 ELSE 0 END");
        clearCache();
    }

    private ContentValues toValues(boolean withMain) {
        ContentValues values = new ContentValues();
        // Zero ids, null texts and non-positive times are left out, so an update keeps what is
        // stored. The day, period, flags, update time and both dates are always written, so a date
        // of 0 clears the stored one.
        if (shareId > 0) values.put("ZIDSHARE", shareId);
        if (localId != null) values.put("ZIDLOCAL", localId);
        if (name != null) values.put("ZNAME", name);
        values.put("ZCURRENTDAYNUMBER", currentDayNumber);
        values.put("ZCURRENTPERIOD", currentPeriod);
        if (duration > 0) values.put("ZDURATION", duration);
        values.put("ZISACTIVE", isActive ? 1 : 0);
        values.put("ZISTEMPLATE", isTemplate ? 1 : 0);
        if (userId > 0) values.put("ZUSERID", userId);
        if (guideId > 0) values.put("ZGUIDE", guideId);
        if (createdAt > 0) values.put("ZCREATEDAT", createdAt);
        values.put("ZUPDATEDAT", updatedAt);
        values.put("ZSTARTDATE", startDate);
        values.put("ZENDDATE", endDate);
        if (webPage != null) values.put("ZWEBPAGE", webPage);
        if (withMain) values.put("ZISMAIN", isMain ? 1 : 0);
        return values;
    }

    /**
     * Stores the trip: a new row when asNew is set or the trip has no row yet, else an update of
     * its row, leaving unknown values (no name, ids of 0) as stored. withMain also stores the main
     * flag; a main trip then takes it from the others.
     */
    public static boolean saveTrip(Trip trip, boolean asNew, boolean withMain, BaseDao dao) {
        try {
            if (withMain && trip.isMain) {
                // For a trip without a row yet, rowId 0 excludes no row, so every existing trip
                // loses its main flag before the insert.
                dao.execSqlWithArgs("UPDATE ZTRIP SET ZISMAIN=0 WHERE Z_PK!=?", new String[]{String.valueOf(trip.rowId)});
            }
            ContentValues values = trip.toValues(withMain);
            boolean saved;
            if (asNew || trip.rowId <= 0) {
                if (!values.containsKey("ZCREATEDAT")) values.put("ZCREATEDAT", System.currentTimeMillis());
                long pk = dao.replace("ZTRIP", values);
                // A key above 0 counts as stored and becomes the trip's rowId; otherwise rowId is
                // left as it was.
                saved = pk > 0;
                if (saved) trip.rowId = (int) pk;
            } else {
                saved = dao.updateWithArgs("ZTRIP", "Z_PK=?", values, new String[]{String.valueOf(trip.rowId)}) > 0;
            }
            return saved;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return false;
        } finally {
            // Runs on both success and failure, so the next getCurrent always reads the main trip
            // again.
            clearCache();
        }
    }

    /** Stores the trip as the main trip; touch stamps it as changed now. */
    public static boolean saveAsMain(Trip trip, boolean touch, BaseDao dao) {
        trip.isMain = true;
        if (touch) trip.updatedAt = System.currentTimeMillis();
        // asNew is false, so a trip without a row is inserted and a trip with a row is updated.
        return saveTrip(trip, false, true, dao);
    }

    public static void setAsMain(int rowId, BaseDao dao) {
        // One statement sets the flag on this row and clears it on all others; a row id that
        // matches nothing leaves no main trip.
        dao.execSqlWithArgs("UPDATE ZTRIP SET ZISMAIN=CASE WHEN Z_PK=? THEN 1 ELSE 0 END", new String[]{String.valueOf(rowId)});
        clearCache();
    }

    /** The trip with this share id, or a new one carrying it. */
    public static Trip loadByShareId(int shareId, BaseDao dao) {
        Trip trip = loadWhere("ZIDSHARE=?", new String[]{String.valueOf(shareId)}, dao);
        if (trip == null) {
            trip = new Trip();
            trip.shareId = shareId;
        }
        return trip;
    }

    /** The trip with this share id; a new active row with a local id is stored when there is none. */
    public static Trip createForShareId(int shareId, BaseDao dao) {
        Trip trip = loadByShareId(shareId, dao);
        // A stored trip without a local id is also given one, marked active and updated in place.
        if (trip.rowId <= 0 || trip.localId == null) {
            trip.localId = UUID.randomUUID().toString();
            trip.isActive = true;
            saveTrip(trip, false, false, dao);
        }
        return trip;
    }

    /** Deletes the visits whose trip row is gone. */
    public static void deleteOrphanVisits(BaseDao dao) {
        dao.execute("ZVISIT", "ZTRIP NOT IN (SELECT Z_PK FROM ZTRIP)");
    }

    /** Deletes the trips of the guide with this SKU, and their visits. */
    public static void deleteTripsByGuideSku(String sku, BaseDao dao) {
        String[] args = new String[]{sku};
        // Visits are deleted first because their filter finds the trips through ZTRIP rows that
        // the next statement deletes.
        dao.executeWithArgs("ZVISIT", "ZTRIP IN (SELECT Z_PK FROM ZTRIP WHERE ZGUIDE IN (SELECT ZIDMTRIP FROM ZGUIDE WHERE ZSKU=?))", args);
        dao.executeWithArgs("ZTRIP", "ZGUIDE IN (SELECT ZIDMTRIP FROM ZGUIDE WHERE ZSKU=?)", args);
        // The main trip may have been among those deleted, so the cache is dropped.
        clearCache();
    }
}
