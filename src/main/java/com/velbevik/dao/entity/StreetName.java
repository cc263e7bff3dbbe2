/*
 * Stores street names for a city in ZSTREETNAME, one row per key of a JSON object. Unlike station
 * names, the city text goes into zcity directly with no lookup. importStreetNames creates a
 * StreetName for each key and passes it to the DAO, and getSql and bind supply the three-column
 * insert.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.EmptyHolder;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * StreetName.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class StreetName extends BaseDbEntity {

    /**
     * These fields have no JSON annotations; importStreetNames fills them by hand.
     */
    public String key;
    public String name;
    private String city;

    /**
     * import street names.
     *
     * @param jsonObject jsonObject
     * @param city       city
     * @param dao        catalog dao
     */
    public static void importStreetNames(final JSONObject jsonObject, final String city, final CatalogDao dao) {
        final EmptyHolder holderStreet = new EmptyHolder();
        try {
            // The first exception ends the loop and is swallowed, so later keys are not imported
            // and no error reaches the caller.
            final Iterator<String> keysIt = jsonObject.keys();
            while (keysIt.hasNext()) {
                final String skey = keysIt.next();
                final StreetName streetName = new StreetName();
                streetName.key = skey;
                streetName.name = jsonObject.optString(skey);
                streetName.city = city;
                dao.importItem(streetName, -1);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public String getSql() {
        // zcity receives the city string exactly as it was passed to importStreetNames.
        return " insert or replace into ZSTREETNAME ( zkey,zcity,zname) VALUES (?,?,?) ";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        statement.bindString(1, key);
        statement.bindString(2, city);
        statement.bindString(3, name);
    }
}
