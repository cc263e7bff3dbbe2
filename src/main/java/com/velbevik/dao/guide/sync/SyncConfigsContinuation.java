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
	private final String language;
	private final CatalogDao catalog;
	private final String guideId;
	private final HashMap map;

	public SyncConfigsContinuation(final GuideConfig guide, final HashMap map,
								 final String guideId, final CatalogDao catalog, final
								 ProgressCallback progress,
								 final GuideState state, final String
										 language,
								 final double[] values) {
		this.guide = guide;
		this.map = map;
		this.guideId = guideId;
		this.catalog = catalog;
		this.progress = progress;
		this.state = state;
		this.language = language;
		this.values = values;
	}

	@Override
	public Object then(final Task task) {
		// The argument order must match the GuideConfig method exactly. The task comes last.
		return GuideConfig.syncConfigs(guide, map, guideId, catalog, progress,
				state, language, values
				, task);
	}
}
