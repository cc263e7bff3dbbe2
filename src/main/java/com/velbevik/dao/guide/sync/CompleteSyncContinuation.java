package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Passes the catalog, the name and the completed task to a GuideConfig step.
 */
final class CompleteSyncContinuation implements Continuation {
	private final String name;
	private final CatalogDao catalog;

	public CompleteSyncContinuation(final CatalogDao catalog, final String name) {
		this.catalog = catalog;
		this.name = name;
	}

	@Override
	public Object then(final Task task) {
		return GuideConfig.completeSync(catalog, name, task);
	}
}
