/*
 * Writes one picture row to ZPICTURE in one of three forms, chosen by how the owning POI is
 * identified. A positive poiIdShare wins and fills ZPOIIDSHARE; otherwise a non-blank poiIdLocal
 * fills ZPOIIDLOCAL; otherwise poi fills ZPOI. getEntityName, getSql and bind all test in that
 * same order, so the name, column list and bound value agree. bind first imports the nested
 * Source, with its picture set to this id, and then fills the 12 placeholders.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.databind.ServerDateSerializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Picture extends BaseDbEntity {

    @JsonProperty("copyright")
    public String copyright;

    @JsonProperty("copyright_owner")
    public String copyrightOwner;

    @JsonProperty("id")
    public int id;

    @JsonProperty("image_file_name")
    public String imageFileName;

    @JsonProperty("image_path")
    public String imagePath;

    @JsonProperty("image_updated_at")
    @JsonDeserialize(using = ServerDateSerializer.class)
    public long imageUpdatedAt;

    @JsonProperty("lang")
    public String lang;

    @JsonProperty("ModelSource")
    public Source modelSource;

    @JsonProperty("position")
    public int position;

    @JsonProperty("uri")
    public String uri;

    @JsonProperty("attraction")
    public int poi;

    /**
     * poiIdLocal and poiIdShare select the owner column and default to null and 0, which selects
     * the ZPOI form.
     */
    public String poiIdLocal;
    public int poiIdShare;

    /**
     * Stored as given, so a picture without coordinates writes 0 and 0.
     */
    public double latitude = 0;
    public double longitude = 0;

    @Override
    public final String getEntityName() {
        // Appends a suffix per variant. For example, poiIdShare 7 gives the class name plus "3";
        // poiIdShare 0 with poiIdLocal "abc" gives "4"; with neither set it gives "5".
        return getClass().getName() + (poiIdShare > 0 ? "3" : (!CommonUtils.isBlank(poiIdLocal) ? "4" : "5")) ;
    }

    @Override
    public final String getSql() {
        // Only the fourth column differs between the three statements. The other eleven keep the
        // same positions so bind can use fixed indexes.
        if (poiIdShare > 0) {
            return "insert or replace into ZPICTURE ( "
                    + "ZUPDATEDAT,"
                    + "ZCOPYRIGHT,"
                    + "ZCOPYRIGHTOWNER,"
                    + "ZPOIIDSHARE, "
                    + "ZIMAGEFILENAME,"
                    + "ZIDMTRIP,"
                    + "ZPOSITION,"
                    + "ZLANGUAGE,"
                    + "ZURI,"
                    + "ZLATITUDE,"
                    + "ZLONGITUDE,"
                    + "ZISSYNC"
                    + ") VALUES "
                    + "(?,?,?,?,?,?,?,?,?,?,?,?)";
        } else if (!CommonUtils.isBlank(poiIdLocal)) {
            return "insert or replace into ZPICTURE ( "
                    + "ZUPDATEDAT,"
                    + "ZCOPYRIGHT,"
                    + "ZCOPYRIGHTOWNER,"
                    + "ZPOIIDLOCAL, "
                    + "ZIMAGEFILENAME,"
                    + "ZIDMTRIP,"
                    + "ZPOSITION,"
                    + "ZLANGUAGE,"
                    + "ZURI,"
                    + "ZLATITUDE,"
                    + "ZLONGITUDE,"
                    + "ZISSYNC"
                    + ") VALUES "
                    + "(?,?,?,?,?,?,?,?,?,?,?,?)";

        } else {
            return "insert or replace into ZPICTURE ( "
                    + "ZUPDATEDAT,"
                    + "ZCOPYRIGHT,"
                    + "ZCOPYRIGHTOWNER,"
                    + "ZPOI, "
                    + "ZIMAGEFILENAME,"
                    + "ZIDMTRIP,"
                    + "ZPOSITION,"
                    + "ZLANGUAGE,"
                    + "ZURI,"
                    + "ZLATITUDE,"
                    + "ZLONGITUDE,"
                    + "ZISSYNC"
                    + ") VALUES "
                    + "(?,?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    @Override
    public final void bind(BindableStatement stmt, int doSync, CatalogDao dao) throws Exception {
        // The Source is linked to this picture's id and imported before the picture row is bound.
        if (modelSource != null) {
            modelSource.picture = id;
            dao.importItem(modelSource, id);
        }

        // The timestamp is converted with CommonUtils.toSeconds before storing.
        stmt.bindLong(1, CommonUtils.toSeconds(imageUpdatedAt));
        stmt.bindString(2, copyright);
        stmt.bindString(3, copyrightOwner);
        // Placeholder 4 is typed per variant: int for the share id, string for the local id, int
        // for poi.
        if(poiIdShare > 0) {
            stmt.bindInt(4, poiIdShare);
        } else if(!CommonUtils.isBlank(poiIdLocal)) {
            stmt.bindString(4, poiIdLocal);
        } else {
            stmt.bindInt(4, poi);
        }
        stmt.bindString(5, imageFileName);
        stmt.bindInt(6, id);
        stmt.bindInt(7, position);
        // lang passes through CommonUtils.orEmpty before binding.
        stmt.bindString(8, CommonUtils.orEmpty(lang));
        stmt.bindString(9, uri);
        stmt.bindDouble(10, latitude);
        stmt.bindDouble(11, longitude);
        // ZISSYNC is written as 0 for every picture stored here.
        stmt.bindInt(12, 0);
    }

    @Override
    public final void setPoi(int poi) {
        // Only affects the ZPOI form, which is used when poiIdShare is not positive and poiIdLocal
        // is blank.
        this.poi = poi;
    }
}
