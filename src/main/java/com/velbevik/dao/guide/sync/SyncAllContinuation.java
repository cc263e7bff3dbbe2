package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.ProgressCallback;

import java.util.HashMap;

/**
 * Restarts a full sync with the given names once the previous task completes.
 */
final class SyncAllContinuation implements Continuation {
	private final double[] values;
	private final String name;
	private final GuideState state;
	private final boolean forced;
	private final String[] names;
	private final boolean hasGps;
	private final GuideConfig guide;
	private final ProgressCallback progress;
	private final String language;
	private final String guideId;
	private final boolean ipFiltered;
	private final boolean hasWeather;
	private final boolean hasOffline;
	private final CatalogDao catalog;
	private final HashMap map;

	public SyncAllContinuation(final GuideConfig guide, final HashMap map,
								 final String[] names, final String guideId,
								 final String language, final CatalogDao catalog,
								 final boolean ipFiltered, final boolean forced,
								 final boolean hasGps,
								 final boolean hasWeather,
								 final boolean hasOffline,
								 final ProgressCallback progress, final
									GuideState state, final String name,
								 final double[] values) {
		this.guide = guide;
		this.map = map;
		this.names = names;
		this.guideId = guideId;
		this.language = language;
		this.catalog = catalog;
		this.ipFiltered = ipFiltered;
		// Unlike SubjectsContinuation, this class keeps forced and hasOffline as passed in.
		this.forced = forced;
		this.hasGps = hasGps;
		this.hasWeather = hasWeather;
		this.hasOffline = hasOffline;
		this.progress = progress;
		this.state = state;
		this.name = name;
		this.values = values;
	}

	@Override
	public Object then(final Task task) throws Exception {
		// The previous task's result is ignored. Only its completion triggers syncAll.
		return guide.syncAll(map, names,
				guideId, language, catalog, ipFiltered,
				forced, hasGps, hasWeather, hasOffline, progress, state,
				name, values);
	}
}
