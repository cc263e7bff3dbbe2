package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Passes the download key, its UrlEntry and the completed task to a GuideConfig step.
 */
final class ImportStreetNamesContinuation implements Continuation {
	private final String key;
	private final UrlEntry entry;
	private final CatalogDao catalog;

	public ImportStreetNamesContinuation(final String key, final CatalogDao catalog,
								final UrlEntry entry) {
		this.key = key;
		this.catalog = catalog;
		this.entry = entry;
	}

	@Override
	public Object then(final Task task) {
		return GuideConfig.importStreetNames(key, catalog, entry, task);
	}
}
