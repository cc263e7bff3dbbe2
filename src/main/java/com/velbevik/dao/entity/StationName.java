/*
 * Stores station names for a city in ZSTATIONNAME, one row per key of a JSON object.
 * importStationNames builds a StationName for each key from the key's string value and the given
 * city, and passes each one to the DAO. The insert does not store the city text. It looks up the
 * city row id through the guide whose SKU equals that text.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.EmptyHolder;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * StationName.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class StationName extends BaseDbEntity {

    @JsonProperty("key")
    public String key;
    @JsonProperty("value")
    public String name;

    /**
     * Holds a guide SKU rather than a city id, because bind places it in the subselect that
     * matches zguide.ZSKU.
     */
    public String city;

    /**
     * Import station names.
     *
     * @param jsonObject json Object
     * @param city       city
     * @param dao        catalog Dao
     */
    public static void importStationNames(final JSONObject jsonObject, final String city,
                                          final CatalogDao dao) {
        final EmptyHolder holderStation = new EmptyHolder();
        try {
            // Any exception, including one from a null jsonObject, is caught and dropped. The keys
            // after the failing one are then not imported, and the caller sees no error.
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                StationName stationName = new StationName();
                stationName.key = key;
                stationName.name = jsonObject.optString(key);
                stationName.city = city;
                dao.importItem(stationName, -1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String getSql() {
        // If no guide matches the SKU, the scalar subselect gives NULL for zcity. If several rows
        // match, SQLite uses the first one it finds.
        return " insert or replace into ZSTATIONNAME ( zkey,zcity,zname) " + "VALUES (?,(SELECT ZCITY.ZIDMTRIP FROM zguide left join zcity on zcity.zguide=zguide.zidmtrip " +
                " WHERE zguide.ZSKU = ?),?) ";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        statement.bindString(1, key);
        statement.bindString(2, city);
        statement.bindString(3, name);
    }
    /*
    Station name city sku value
     */
}
