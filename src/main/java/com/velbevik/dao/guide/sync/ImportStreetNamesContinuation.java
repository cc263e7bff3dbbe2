/*
 * Holds the sku, the catalog and a UrlEntry from construction. Once the previous task is done, it
 * calls GuideConfig.importStreetNames with them and that task, and returns the step's result.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Passes the guide sku, the UrlEntry and the completed task to a GuideConfig step.
 */
final class ImportStreetNamesContinuation implements Continuation {
	private final String guideSku;
	private final UrlEntry entry;
	private final CatalogDao catalog;

	public ImportStreetNamesContinuation(final String guideSku, final CatalogDao catalog,
								final UrlEntry entry) {
		this.guideSku = guideSku;
		this.catalog = catalog;
		this.entry = entry;
	}

	@Override
	public Object then(final Task task) {
		return GuideConfig.importStreetNames(guideSku, catalog, entry, task);
	}
}
