/*
 * When the preceding task completes, calls GuideConfig.importArticleCategoryConf with the catalog
 * fixed at construction and that task, and returns its value to the chain.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Hands the completed task and the catalog on to a GuideConfig step.
 */
final class ImportArticleCategoryConfContinuation implements Continuation {
	private final CatalogDao catalog;

	public ImportArticleCategoryConfContinuation(final CatalogDao catalog) {
		this.catalog = catalog;
	}

	@Override
	public Object then(final Task task) {
		return GuideConfig.importArticleCategoryConf(catalog, task);
	}
}
