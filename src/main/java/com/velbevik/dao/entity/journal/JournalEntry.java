/*
 * Maps one journal entry from server JSON and writes it as a ZJOURNALENTRY row. The owning
 * journal's local id has no JSON name; it arrives through setSku into journalIdLocal. bind passes
 * that field to bindWithSku, which fills all eighteen placeholders in the column order of getSql.
 * The uploaded and synced flags default to true, so an entry built from server data is stored as
 * already uploaded and synced unless a caller clears them.
 */
package com.velbevik.dao.entity.journal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.databind.ServerDateGmtApiSerializer;
import com.velbevik.tools.databind.ServerDateOnlyApiSerializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class JournalEntry extends BaseDbEntity {
    /**
     * Filled by setSku rather than from a named JSON key; bind writes it into ZJOURNALIDLOCAL.
     */
    public String journalIdLocal;
    @JsonProperty("created_at")
    @JsonDeserialize(using = ServerDateGmtApiSerializer.class)
    public long createdAt;
    @JsonProperty("time")
    @JsonDeserialize(using = ServerDateGmtApiSerializer.class)
    public long time;
    /**
     * Unlike created_at and time, which become longs, the date is kept as the text produced by
     * ServerDateOnlyApiSerializer.
     */
    @JsonProperty("date")
    @JsonDeserialize(using = ServerDateOnlyApiSerializer.class)
    public String date;
    @JsonProperty("longitude")
    public double longitude;
    @JsonProperty("poi_id")
    public int poiId;
    @JsonProperty("user_poi_id")
    public int userPoiId;
    /**
     * Local id of the linked point of interest; like journalIdLocal it has no JsonProperty name
     * and is bound into ZPOIIDLOCAL.
     */
    public String poiIdLocal;
    @JsonProperty("image_file_name")
    public String imageFileName;
    @JsonProperty("text")
    public String text;
    @JsonProperty("id")
    public int idShare;
    @JsonProperty("id_local")
    public String idLocal;
    @JsonProperty("entry_type")
    public String entryType;
    @JsonProperty("journal_id")
    public int journalIdShare;
    @JsonProperty("latitude")
    public double latitude;
    @JsonProperty("updated_at")
    @JsonDeserialize(using = ServerDateGmtApiSerializer.class)
    public long updatedAt;

    public boolean uploaded = true;
    public boolean synced = true;

    @Override
    public final String getSql() {
        // Eighteen columns that match the indexes in bindWithSku one to one; poiId goes to
        // ZPOIIDMTRIP and userPoiId goes to ZPOIIDSHARE.
        return "insert  or replace into ZJOURNALENTRY " +
                "(  ZIDSHARE," +
                "ZIDLOCAL," +
                "ZPOIIDMTRIP," +
                "ZPOIIDSHARE," +
                "ZPOIIDLOCAL," +
                "ZJOURNALIDSHARE," +
                "ZJOURNALIDLOCAL," +
                "ZCREATEDAT," +
                "ZUPDATEDAT," +
                "ZDATE," +
                "ZTIME," +
                "ZIMAGEFILENAME," +
                "ZTEXT," +
                "ZTYPE," +
                "ZLATITUDE," +
                "ZLONGITUDE," +
                "ZISUPLOADED," +
                "ZISSYNC) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(BindableStatement bindableStatement, int position, CatalogDao catalogDao) throws Exception {
        // Column 7 takes journalIdLocal, so setSku must have run first for the entry to carry its
        // journal's key.
        bindWithSku(bindableStatement, journalIdLocal);
    }

    @Override
    public final void bindWithSku(BindableStatement bindableStatement, String sku) throws Exception {

        bindableStatement.bindInt(1, idShare);
        bindableStatement.bindString(2, idLocal);
        bindableStatement.bindInt(3, poiId);
        bindableStatement.bindInt(4, userPoiId);
        bindableStatement.bindString(5, poiIdLocal);
        bindableStatement.bindInt(6, journalIdShare);
        // The sku argument, not the field, is written here, so a caller can bind an entry under a
        // given journal id without setting journalIdLocal.
        bindableStatement.bindString(7, sku);
        bindableStatement.bindLong(8, createdAt);
        bindableStatement.bindLong(9, updatedAt);
        bindableStatement.bindString(10, date);
        bindableStatement.bindLong(11, time);
        bindableStatement.bindString(12, imageFileName);
        bindableStatement.bindString(13, text);
        bindableStatement.bindString(14, entryType);
        bindableStatement.bindDouble(15, latitude);
        bindableStatement.bindDouble(16, longitude);

        // Booleans are stored as 1 or 0.
        bindableStatement.bindInt(17, uploaded ? 1 : 0);
        bindableStatement.bindInt(18, synced ? 1 : 0);
    }

    @Override
    public final void setSku(String sku) {
        this.journalIdLocal = sku;
    }
}
