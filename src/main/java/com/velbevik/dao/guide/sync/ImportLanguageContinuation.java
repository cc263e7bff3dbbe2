/*
 * Captures the catalog and the progress callback at construction. When the chained task completes,
 * it forwards them with that task to GuideConfig.importLanguage and returns the result as this
 * step's value.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.services.ProgressCallback;

/**
 * Runs the GuideConfig step that needs both the catalog and the progress callback once the task
 * completes.
 */
final class ImportLanguageContinuation implements Continuation {
	private final ProgressCallback progress;
	private final CatalogDao catalog;

	public ImportLanguageContinuation(final CatalogDao catalog, final
							   ProgressCallback progress) {
		this.catalog = catalog;
		this.progress = progress;
	}

	@Override
	public Object then(final Task task) {
		return GuideConfig.importLanguage(catalog, progress,
				task);
	}
}
