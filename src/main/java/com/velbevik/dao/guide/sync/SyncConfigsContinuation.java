/*
 * Defers the static GuideConfig.syncConfigs until the preceding bolts task completes, passing the
 * GuideConfig instance, map, key, catalog, progress callback, state, base name and values captured
 * at construction. Its then declares no checked exception, so syncConfigs cannot throw one either.
 * Whatever syncConfigs returns becomes the continuation's result.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.ProgressCallback;

import java.util.HashMap;

/**
 * Carries the guide, the subjects map, the progress callback, the state and the values into a
 * GuideConfig step after the task completes.
 */
final class SyncConfigsContinuation implements Continuation {
	private final double[] values;
	private final GuideState state;
	private final GuideConfig guide;
	private final ProgressCallback progress;
	private final String baseName;
	private final CatalogDao catalog;
	private final String guideKey;
	private final HashMap map;

	/**
	 * The map and values are stored by reference, so changes made to them before the task
	 * completes are seen by syncConfigs.
	 */
	public SyncConfigsContinuation(final GuideConfig guide, final HashMap map,
								 final String guideKey, final CatalogDao catalog, final
								 ProgressCallback progress,
								 final GuideState state, final String
										 baseName,
								 final double[] values) {
		this.guide = guide;
		this.map = map;
		this.guideKey = guideKey;
		this.catalog = catalog;
		this.progress = progress;
		this.state = state;
		this.baseName = baseName;
		this.values = values;
	}

	@Override
	public Object then(final Task task) {
		// The argument order must match the GuideConfig method exactly. The task comes last.
		return GuideConfig.syncConfigs(guide, map, guideKey, catalog, progress,
				state, baseName, values
				, task);
	}
}
