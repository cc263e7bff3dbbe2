/*
 * Maps one accommodation record onto a row of ZACCOMMODATION. Jackson fills the public fields and
 * ignores unknown JSON keys. The data store asks getSql for the statement text and then calls bind
 * to fill its placeholders before running it. The bound values come only from the object's own
 * fields; ownerId and catalog are not used.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Accommodation extends BaseDbEntity {
    public int mtripId;
    public int poiId;
    public int poiIdShare;
    public String poiIdLocal;
    public int tripId;
    public long createdAt;
    public long updatedAt;
    public int startDay;
    public int endDay;
    public long startDate;
    public long endDate;
    public String reservationCode;
    public String roomType;
    public String checkInTime;
    public String checkOutTime;
    public int voyageId;
    public String name;
    public int creatorId;
    public String comments;

    @Override
    public final String getSql() {
        // Nineteen columns and nineteen placeholders. With insert or replace, SQLite deletes any
        // row that clashes on a unique or primary key and inserts this one in its place.
        return " insert or replace into ZACCOMMODATION " +
                "( ZIDMTRIP , ZPOI , ZPOIIDSHARE , ZPOIIDLOCAL , ZTRIP , ZCREATEDAT , ZUPDATEDAT , ZSTARTDAY , ZENDDAY , " +
                "ZSTARTDATE , ZENDDATE , ZRESERVATION_CODE , ZTYPE_OF_ROOM , ZCHECKINTIME , ZCHECKOUTTIME , ZVOYAGEID ," +
                "ZCREATORID,ZNAME,ZCOMMENTS ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(BindableStatement bindableStatement, int ownerId, CatalogDao catalog) throws Exception {
        // Placeholders are 1-based and are bound in column-list order, not field order: creatorId
        // goes before name to match ZCREATORID,ZNAME. Adding a column means changing the SQL list,
        // the placeholder count and this sequence together.
        int index = 1;
        bindableStatement.bindInt(index++, mtripId);
        bindableStatement.bindInt(index++, poiId);
        bindableStatement.bindInt(index++, poiIdShare);
        bindableStatement.bindString(index++, poiIdLocal);
        bindableStatement.bindInt(index++, tripId);
        bindableStatement.bindLong(index++, createdAt);
        bindableStatement.bindLong(index++, updatedAt);
        bindableStatement.bindInt(index++, startDay);
        bindableStatement.bindInt(index++, endDay);
        bindableStatement.bindLong(index++, startDate);
        bindableStatement.bindLong(index++, endDate);
        bindableStatement.bindString(index++, reservationCode);
        bindableStatement.bindString(index++, roomType);
        bindableStatement.bindString(index++, checkInTime);
        bindableStatement.bindString(index++, checkOutTime);
        bindableStatement.bindInt(index++,voyageId);
        bindableStatement.bindInt(index++,creatorId);
        bindableStatement.bindString(index++,name);
        bindableStatement.bindString(index++,comments);
    }
}
