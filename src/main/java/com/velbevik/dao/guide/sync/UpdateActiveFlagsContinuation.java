/*
 * Waits for the preceding bolts task, then calls GuideConfig.updateActiveFlags with the catalog,
 * the active and set flags and the guide sku fixed at construction. Its return value becomes the
 * continuation's result, and an exception from it leaves then.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * After the task completes, updates active flags for the guide sku. The task's result is ignored.
 */
final class UpdateActiveFlagsContinuation implements Continuation {
	private final String guideSku;
	private final boolean set;
	private final boolean active;
	private final CatalogDao catalog;

	public UpdateActiveFlagsContinuation(final CatalogDao catalog, final boolean active,
							final boolean set, final String guideSku) {
		this.catalog = catalog;
		this.active = active;
		this.set = set;
		this.guideSku = guideSku;
	}

	@Override
	public Object then(final Task task) throws Exception {
		return GuideConfig.updateActiveFlags(catalog, active, set,
				guideSku);
	}
}
