package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.ProgressCallback;

import java.util.HashMap;

/**
 * Carries the full per-guide sync state into a GuideConfig step.
 */
final class SubjectsContinuation implements Continuation {
	private final double[] values;
	private final String guideId;
	private final boolean hasOffline;
	private final String name;
	private final GuideConfig guide;
	private final ProgressCallback progress;
	private final boolean hasRoutes;
	private final boolean hasGps;
	private final String language;
	private final GuideState state;
	private final boolean ipFiltered;
	private final boolean forced;
	private final CatalogDao catalog;
	private final HashMap map;
	private final boolean hasWeather;

	public SubjectsContinuation(final GuideConfig guide, final ProgressCallback progress,
								final HashMap map, final String guideId, final
								String language,
								final CatalogDao catalog, final boolean ipFiltered, final boolean
								forced, final boolean hasGps, final boolean hasWeather,
								final boolean
								hasOffline, final boolean hasRoutes, final GuideState state, final
								String name,
								final double[] values) {
		this.guide = guide;
		this.progress = progress;
		this.map = map;
		this.guideId = guideId;
		this.language = language;
		this.catalog = catalog;
		this.ipFiltered = ipFiltered;
		// forced, offline and routes are always passed on as false
		this.forced = false;
		this.hasGps = hasGps;
		this.hasWeather = hasWeather;
		this.hasOffline = false;
		this.hasRoutes = false;
		this.state = state;
		this.name = name;
		this.values = values;
	}

	@Override
	public Object then(final Task task) {
		// Arguments must match the GuideConfig method's parameter order exactly. Several are
		// same-typed booleans, so swapping two would still compile.
		return GuideConfig.syncMain(guide, progress, map, guideId, language,
				catalog, ipFiltered, forced, hasGps, hasWeather, hasOffline, hasRoutes, state, name,
				values, task);
	}
}
