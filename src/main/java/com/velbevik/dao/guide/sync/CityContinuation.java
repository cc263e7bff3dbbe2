package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.Filters;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

/**
 * Imports POI data from the downloaded string once the task completes.
 */
final class CityContinuation implements Continuation<String, Task<String>> {
	private final EmptyHolder holder;
	private final Integer subjectId;
	private final Integer poiId;
	private final String language;
	private final String name;
	private final CatalogDao catalog;

	public CityContinuation(final EmptyHolder holder, final String name,
							final Integer poiId, final Integer subjectId, final
							String language,
							final CatalogDao catalog) {
		this.holder = holder;
		this.name = name;
		this.poiId = poiId;
		this.subjectId = subjectId;
		this.language = language;
		this.catalog = catalog;
	}

	@Override
	public Task<String> then(final Task<String> task) throws Exception {
		final String name = this.name;
		final Integer poiId = this.poiId;
		final Integer subjectId = this.subjectId;
		final String language = this.language;
		final CatalogDao catalog = this.catalog;
		final String result = task.getResult();
		// Preparation runs only for a non-blank result, but importResult runs regardless.
		if (!CommonUtils.isBlank(result)) {
			// Without a name, -1 is passed instead of the POI id.
			final int poiIdJ = !CommonUtils.isBlank(name) ? poiId : -1;
			Filters.deleteTranslations(poiIdJ, subjectId, language, catalog);
		}
		Filters.importCategoryPois(result, catalog);
		return null;
	}
}
