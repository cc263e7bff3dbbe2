/*
 * Once the chain reaches it, calls GuideConfig.setDefaultLanguage with the catalog and sku
 * captured at construction. It passes nothing from the finished task, so its only tie to the
 * previous step is that it runs after it.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Runs a GuideConfig step for the guide sku. The completed task's result is not passed on.
 */
final class SetDefaultLanguageContinuation implements Continuation {
	private final String guideSku;
	private final CatalogDao catalog;

	public SetDefaultLanguageContinuation(final CatalogDao catalog, final String guideSku) {
		this.catalog = catalog;
		this.guideSku = guideSku;
	}

	@Override
	public Object then(final Task task) {
		return GuideConfig.setDefaultLanguage(catalog, guideSku);
	}
}
