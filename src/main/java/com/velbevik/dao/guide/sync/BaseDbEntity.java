/*
 * Gives SqlEntity implementers no-op setSku, setPoi and bindWithSku, leaving bind and getSql to
 * subclasses; the entity name defaults to the runtime class name.
 */
package com.velbevik.dao.guide.sync;

import com.velbevik.dao.entity.SqlEntity;
import com.velbevik.dao.sqlite.BindableStatement;

public abstract class BaseDbEntity implements SqlEntity {
	@Override
	public void setSku(final String sku) {
	}

	@Override
	public void setPoi(final int poiId) {
	}

	@Override
	public void bindWithSku(BindableStatement statement, String sku) throws
			Exception {
	}

	@Override
	public String getEntityName() {
		return this.getClass().getName();
	}
}
