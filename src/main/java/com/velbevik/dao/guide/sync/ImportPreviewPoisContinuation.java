/*
 * Carries the sku, the catalog and the preview flag into GuideConfig.importPreviewPois along with
 * the finished task. The flag is fixed when the continuation is built. Exceptions from that step
 * pass to Bolts, which faults the next task.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Passes the guide sku, the flag and the finished task on to GuideConfig when the task completes.
 */
final class ImportPreviewPoisContinuation implements Continuation {
	private final boolean preview;
	private final String guideSku;
	private final CatalogDao catalog;

	public ImportPreviewPoisContinuation(final String guideSku,
							   final CatalogDao catalog, final boolean preview) {
		this.guideSku = guideSku;
		this.catalog = catalog;
		this.preview = preview;
	}

	@Override
	public Object then(final Task
							 task)
			throws Exception {
		return GuideConfig.importPreviewPois(guideSku, catalog, preview, task);
	}
}
