package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Passes the url, the catalog and the completed task to a GuideConfig step.
 */
final class ImportArticlesContinuation implements Continuation {
	private final String url;
	private final CatalogDao catalog;

	public ImportArticlesContinuation(final String url, final CatalogDao catalog) {
		this.url = url;
		this.catalog = catalog;
	}

	@Override
	public Object then(final Task stringTask) throws Exception {
		return GuideConfig.importArticles(url, catalog, stringTask);
	}
}
