/*
 * After a download task finishes, clears the stored translations for the city, subject and
 * language, then imports the downloaded categories into the catalog through Filters. City, subject
 * and language are fixed at construction, so one instance serves one request.
 */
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
final class ImportCategoryPoisContinuation implements Continuation<String, Task<String>> {
	private final EmptyHolder holder;
	private final Integer subjectId;
	private final Integer cityIdInt;
	private final String language;
	private final String cityId;
	private final CatalogDao catalog;

	public ImportCategoryPoisContinuation(final EmptyHolder holder, final String cityId,
							final Integer cityIdInt, final Integer subjectId, final
							String language,
							final CatalogDao catalog) {
		this.holder = holder;
		this.cityId = cityId;
		this.cityIdInt = cityIdInt;
		this.subjectId = subjectId;
		this.language = language;
		this.catalog = catalog;
	}

	@Override
	public Task<String> then(final Task<String> task) throws Exception {
		// The downloaded text; it is read once and used for both the blank check and the import.
		final String result = task.getResult();
		// Preparation runs only for a non-blank result, but importCategoryPois runs regardless.
		if (!CommonUtils.isBlank(result)) {
			// Without a cityId, -1 is passed as the city.
			final int city = !CommonUtils.isBlank(cityId) ? cityIdInt : -1;
			// Called before importCategoryPois, so within this method the order is always delete,
			// then import.
			Filters.deleteTranslations(city, subjectId, language, catalog);
		}
		// The result goes to the import unchecked, even when it is blank.
		Filters.importCategoryPois(result, catalog);
		// Returns null rather than a task, so no further work is chained from here.
		return null;
	}
}
