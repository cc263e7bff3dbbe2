/*
 * Contract for a row the data store can write: its SQL, how it binds values, optional poi and sku
 * setters, and the name that keys its cached statement.
 */
package com.velbevik.dao.entity;

import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.sqlite.BindableStatement;

public interface SqlEntity {
    String getSql();

    void setPoi(int poi);

    void bind(BindableStatement bindableStatement, int mtripId, CatalogDao catalog) throws Exception;

    void bindWithSku(BindableStatement bindableStatement, String sku) throws Exception;

    void setSku(String sku);

    String getEntityName();

}
