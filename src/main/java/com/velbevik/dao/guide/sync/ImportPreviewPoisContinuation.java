package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Passes the url, the flag and the finished task on to GuideConfig when the task completes.
 */
final class ImportPreviewPoisContinuation implements Continuation {
	private final boolean flag;
	private final String url;
	private final CatalogDao catalog;

	public ImportPreviewPoisContinuation(final String url,
							   final CatalogDao catalog, final boolean flag) {
		this.url = url;
		this.catalog = catalog;
		this.flag = flag;
	}

	@Override
	public Object then(final Task
							 task)
			throws Exception {
		return GuideConfig.importPreviewPois(url, catalog, flag, task);
	}
}
