/*
 * When the preceding bolts task completes, hands that task, with the catalog held since
 * construction, to GuideConfig.storeResult and returns whatever that call returns as the
 * continuation's result.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Stores the completed task's result into the catalog through GuideConfig.storeResult.
 */
final class StoreResultContinuation implements Continuation {
	private final CatalogDao catalog;

	public StoreResultContinuation(final CatalogDao catalog) {
		this.catalog = catalog;
	}

	@Override
	public Object then(final Task task) throws Exception {
		return GuideConfig.storeResult(catalog, task);
	}
}
