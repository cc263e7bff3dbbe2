/*
 * Once the download task finishes, hands its text, the resolved city id, the subject, the catalog
 * and the progress callback to Filters.importDataPoi. The import can then report its progress
 * while it runs. The continuation itself always returns null.
 */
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
	private final Integer cityIdInt;
	private final String cityId;
	private final CatalogDao catalog;
	private final ProgressCallback progress;

	public ImportPoiDataContinuation(final EmptyHolder holder, final String cityId,
							 final Integer cityIdInt, final Integer subjectId, final CatalogDao
									 catalog, final ProgressCallback progress) {
		this.holder = holder;
		this.cityId = cityId;
		this.cityIdInt = cityIdInt;
		this.subjectId = subjectId;
		this.catalog = catalog;
		this.progress = progress;
	}

	@Override
	public Task<String> then(final Task<String> task) throws Exception {
		// A blank cityId sends -1 as the city. A null cityIdInt with a non-blank cityId would throw on
		// unboxing.
		final int city = !CommonUtils.isBlank(cityId) ? cityIdInt : -1;
		// The task result goes in unchecked; unlike ImportCategoryPoisContinuation, nothing is
		// deleted here before the import.
		Filters.importDataPoi(city, subjectId, task.getResult(), catalog, progress);
		return null;
	}
}
