/*
 * Builds one ZLEGAL row from constructor arguments rather than JSON, binding language, model type,
 * model id and link in SQL column order.
 */
package com.velbevik.dao.entity;

import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

public class Legal extends BaseDbEntity {

    public int modelId;
    public String language;
    public String modelType;
    public String link;

    public Legal(int modelId, String language, String modelType, String link) {
        this.modelId = modelId;
        this.language = language;
        this.modelType = modelType;
        this.link = link;
    }


    @Override
    public final String getEntityName() {
        // CachingDataStore hashes this fully qualified class name to find the cached compiled
        // statement, so it has to differ from every other entity's name.
        return this.getClass().getName();
    }

    @Override
    public final String getSql() {
        return "insert or replace into ZLEGAL ( ZLANGUAGE,ZMODELTYPE,ZMODELID,ZLINK) VALUES (?,?,?,?)";
    }


    @Override
    public final void bind(BindableStatement bindableStatement, int ownerId, CatalogDao catalog) throws Exception {

        int index = 1;
        bindableStatement.bindString(index++, this.language);
        bindableStatement.bindString(index++, this.modelType);
        bindableStatement.bindInt(index++, this.modelId);
        bindableStatement.bindString(index, this.link);

    }
}
