package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.Filters;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

/**
 * Imports downloaded POI data while reporting progress.
 */
final class ImportPoiDataContinuation implements Continuation<String, Task<String>> {
	private final EmptyHolder holder;
	private final Integer subjectId;
	private final Integer poiId;
	private final String name;
	private final CatalogDao catalog;
	private final ProgressCallback progress;

	public ImportPoiDataContinuation(final EmptyHolder holder, final String name,
							 final Integer poiId, final Integer subjectId, final CatalogDao
									 catalog, final ProgressCallback progress) {
		this.holder = holder;
		this.name = name;
		this.poiId = poiId;
		this.subjectId = subjectId;
		this.catalog = catalog;
		this.progress = progress;
	}

	@Override
	public Task<String> then(final Task<String> task) throws Exception {
		final String name = this.name;
		final Integer poiId = this.poiId;
		final Integer subjectId = this.subjectId;
		final CatalogDao catalog = this.catalog;
		final ProgressCallback progress = this.progress;
		// A blank name sends -1 as the POI id. A null poiId with a non-blank name would throw on
		// unboxing.
		final int poiIdJ = !CommonUtils.isBlank(name) ? poiId : -1;
		Filters.importDataPoi(poiIdJ, subjectId, task.getResult(), catalog, progress);
		return null;
	}
}
