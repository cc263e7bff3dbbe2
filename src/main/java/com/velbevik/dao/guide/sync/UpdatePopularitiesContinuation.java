/*
 * Typed continuation on a Task<String>: when the task completes, its string result and the catalog
 * go to PoiPopularity.updatePopularities, and then returns null instead of a follow-up task.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.PoiPopularity;
import com.velbevik.tools.EmptyHolder;

/**
 * Applies downloaded POI popularity data to the catalog.
 */
final class UpdatePopularitiesContinuation implements Continuation<String, Task<String>> {
	private final EmptyHolder holder;
	private final CatalogDao catalog;

	public UpdatePopularitiesContinuation(final EmptyHolder holder, final CatalogDao catalog) {
		this.holder = holder;
		this.catalog = catalog;
	}

	@Override
	public Task<String> then(final Task<String> task) throws Exception {
		PoiPopularity.updatePopularities(task.getResult(), this.catalog);
		return null;
	}
}
