package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * After the task completes, updates active flags for the subject. The task's result is ignored.
 */
final class UpdateActiveFlagsContinuation implements Continuation {
	private final String subject;
	private final boolean main;
	private final boolean active;
	private final CatalogDao catalog;

	public UpdateActiveFlagsContinuation(final CatalogDao catalog, final boolean active,
							final boolean main, final String subject) {
		this.catalog = catalog;
		this.active = active;
		this.main = main;
		this.subject = subject;
	}

	@Override
	public Object then(final Task task) throws Exception {
		return GuideConfig.updateActiveFlags(catalog, active, main,
				subject);
	}
}
