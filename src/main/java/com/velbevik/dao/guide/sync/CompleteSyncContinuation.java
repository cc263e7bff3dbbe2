/*
 * A Bolts continuation that, when the chained task finishes, calls GuideConfig.completeSync with
 * the catalog and sku captured at construction and the finished task, and returns that call's
 * result.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Passes the catalog, the guide sku and the completed task to a GuideConfig step.
 */
final class CompleteSyncContinuation implements Continuation {
	private final String guideSku;
	private final CatalogDao catalog;

	public CompleteSyncContinuation(final CatalogDao catalog, final String guideSku) {
		this.catalog = catalog;
		this.guideSku = guideSku;
	}

	@Override
	public Object then(final Task task) {
		return GuideConfig.completeSync(catalog, guideSku, task);
	}
}
