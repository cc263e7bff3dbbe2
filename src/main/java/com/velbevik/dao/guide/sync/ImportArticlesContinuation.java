/*
 * When the download task completes, calls GuideConfig.importArticles with the sku, the catalog and
 * that task. Any exception it throws is passed up to Bolts, which faults the task this
 * continuation produces.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Passes the guide sku, the catalog and the completed task to a GuideConfig step.
 */
final class ImportArticlesContinuation implements Continuation {
	private final String guideSku;
	private final CatalogDao catalog;

	public ImportArticlesContinuation(final String guideSku, final CatalogDao catalog) {
		this.guideSku = guideSku;
		this.catalog = catalog;
	}

	@Override
	public Object then(final Task stringTask) throws Exception {
		return GuideConfig.importArticles(guideSku, catalog, stringTask);
	}
}
