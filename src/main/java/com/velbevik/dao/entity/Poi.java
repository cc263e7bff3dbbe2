/*
 * Builds the statement that writes one point of interest into ZPOI and adds two timestamps to the
 * values bound by the parent Filters. getSql picks one identifying column and inserts or replaces
 * on it. The user flags already suggested, favorite, manually deleted, user rating and visited are
 * carried over from the existing row by sub-selects on that same column. bindFields binds its two
 * timestamps right after the slots the parent filled.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.databind.ServerDateGmtApiSerializer;

public final class Poi
        extends Filters {
    @JsonProperty("description")
    public String description;
    /**
     * Both timestamps are parsed from server date strings by ServerDateGmtApiSerializer into
     * longs, and bindFields stores them without the toSeconds conversion that Review applies.
     */
    @JsonProperty("created_at")
    @JsonDeserialize (using = ServerDateGmtApiSerializer.class)
    public long createdAt;
    @JsonProperty("updated_at")
    @JsonDeserialize (using = ServerDateGmtApiSerializer.class)
    public long updatedAt;

    @Override
    public final String getSql() {
        // The unique column is chosen in the same order, poiIdShare then poiIdLocal then ZIDMTRIP, for
        // the insert column and every sub-select below, so the existing row's user flags are
        // looked up by the same key it is replaced on.
        String uniqueSql;
        // For example, a row with poiIdShare 0 and poiIdLocal "abc" is keyed on ZIDLOCAL, and a
        // row with neither set falls back to ZIDMTRIP.
        if (poiIdShare > 0)
            uniqueSql = "ZIDSHARE";
        else if (!CommonUtils.isBlank(poiIdLocal))
            uniqueSql = "ZIDLOCAL";
        else
            uniqueSql = "ZIDMTRIP";
        String s = "insert or replace into ZPOI ( " +
                "ZFEATURED,ZDURATION,ZNUMBEROFROOMS," +
                "ZLATITUDE,ZMUNICIPALITY,ZRATING,ZBOOKINGID,ZSTREET," +
                "ZPOPULARITYRANK,ZHOUSENO," + uniqueSql + ",ZEMAIL," +
                "ZLONGITUDE,ZZIP,ZCITYAREA,ZNUMBEROFVOTES,ZPHONE," +
                "ZNAME,ZPRICERANGE,ZCATEGORY,ZHOMEPAGE,ZSUBJECT,ZCITY" +
                ",ZADDRESS," +
                "ZALREADYSUGGESTED,ZFAVORITE,ZMANUALLYDELETEDFROMTRIP," +
                "ZUSERRATING," + "ZVISITED," + "ZISACTIVE," + "ZHIDDEN," +
                "ZPICTURE," + "ZSINLAT,ZSINLON " + ",ZCOSLAT ,ZCOSLON" +
                ",ZNAME_NFD," +
                "ZREVIEWABLE " + ",ZISPRIVATE" + ",ZUSERID" +
                ",ZISTRACKING" + ",ZISCRUISE " +
                ",ZSQUAREFOOTAGE " + ",ZCREATEDAT " + ",ZSHAREDAT ) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
        // When subject is positive it is bound directly. Otherwise the column is filled with
        // ZCATEGORY's ZSUBJECT for the category whose ZIDMTRIP equals the bound value, so the
        // statement text depends on subject.
        if (subject > 0)
            s += ",?";
        else
            s += ",(SELECT ZSUBJECT FROM  ZCATEGORY WHERE ZIDMTRIP  = ?)";
        // The coalesce keeps the existing row's ZALREADYSUGGESTED and ZFAVORITE and falls back to
        // the bound value when no row has that key. The next three sub-selects have no fallback,
        // so a new row gets NULL there. Each sub-select has its own placeholder, so the key must
        // be bound once per sub-select.
        s += ",?,?,coalesce((SELECT ZALREADYSUGGESTED FROM ZPOI WHERE " +
                uniqueSql + "  = ?),?)," +
                "coalesce((SELECT ZFAVORITE FROM ZPOI WHERE " + uniqueSql +
                "  = ?),?),(SELECT ZMANUALLYDELETEDFROMTRIP FROM ZPOI WHERE " +
                uniqueSql + "  = ?)," + "(SELECT ZUSERRATING FROM ZPOI WHERE " +
                uniqueSql + "  = ?)," + "(SELECT ZVISITED FROM ZPOI WHERE " +
                uniqueSql + "  = ?)," + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        return s;
    }

    @Override
    protected final int bindFields(BindableStatement ps, int pictid, int offset)
            throws Exception {
        // The parent binds first and returns the next free index. The two timestamps take the
        // slots after it, and the returned offset points past them.
        offset = super.bindFields(ps, pictid, offset);
        ps.bindLong(offset, createdAt);
        offset++;
        ps.bindLong(offset, updatedAt);
        offset++;
        return offset;
    }
}
