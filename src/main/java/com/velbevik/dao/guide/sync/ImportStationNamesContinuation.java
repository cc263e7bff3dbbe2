/*
 * Captures the sku, the catalog and one UrlEntry at construction. When the chained task completes,
 * it hands all three, with that task, to GuideConfig.importStationNames and returns its value.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Passes the guide sku, the UrlEntry and the completed task to a second GuideConfig step.
 */
final class ImportStationNamesContinuation implements Continuation {
	private final String guideSku;
	private final UrlEntry entry;
	private final CatalogDao catalog;

	public ImportStationNamesContinuation(final String guideSku, final CatalogDao catalog, final UrlEntry entry) {
		this.guideSku = guideSku;
		this.catalog = catalog;
		this.entry = entry;
	}

	@Override
	public Object then(final Task task) {
		return GuideConfig.importStationNames(guideSku, catalog, entry, task);
	}
}
