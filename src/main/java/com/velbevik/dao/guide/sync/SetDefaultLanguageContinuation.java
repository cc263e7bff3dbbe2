package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Runs a GuideConfig step for the url. The completed task's result is not passed on.
 */
final class SetDefaultLanguageContinuation implements Continuation {
	private final String url;
	private final CatalogDao catalog;

	public SetDefaultLanguageContinuation(final CatalogDao catalog, final String url) {
		this.catalog = catalog;
		this.url = url;
	}

	@Override
	public Object then(final Task task) {
		return GuideConfig.setDefaultLanguage(catalog, url);
	}
}
