/*
 * Holds every argument of GuideConfig.syncAll from construction and replays them unchanged on the
 * guide instance once the preceding bolts task completes, so the full sync starts only after that
 * task. The fields are final and set once, so every then call repeats the same call. The map,
 * languages and values are held by reference, not copied, so changes made to them elsewhere before
 * then runs reach syncAll. The syncAll return value becomes the continuation's result.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.ProgressCallback;

import java.util.HashMap;

/**
 * Restarts a full sync with the given languages once the previous task completes.
 */
final class SyncAllContinuation implements Continuation {
	private final double[] values;
	private final String baseName;
	private final GuideState state;
	private final boolean updateAll;
	private final String[] languages;
	private final boolean skipMainUpdate;
	private final GuideConfig guide;
	private final ProgressCallback progress;
	private final String guideKey;
	private final String guideSku;
	private final boolean update;
	private final boolean skipPhotos;
	private final boolean postAnalytics;
	private final CatalogDao catalog;
	private final HashMap map;

	/**
	 * Parameters follow syncAll's own order, with the GuideConfig instance in front. The adjacent
	 * booleans update, updateAll, skipMainUpdate, skipPhotos and postAnalytics would still compile
	 * if swapped, so call sites must keep the order.
	 */
	public SyncAllContinuation(final GuideConfig guide, final HashMap map,
								 final String[] languages, final String guideSku,
								 final String guideKey, final CatalogDao catalog,
								 final boolean update, final boolean updateAll,
								 final boolean skipMainUpdate,
								 final boolean skipPhotos,
								 final boolean postAnalytics,
								 final ProgressCallback progress, final
									GuideState state, final String baseName,
								 final double[] values) {
		this.guide = guide;
		this.map = map;
		this.languages = languages;
		this.guideSku = guideSku;
		this.guideKey = guideKey;
		this.catalog = catalog;
		this.update = update;
		// Unlike SyncMainContinuation, this class keeps updateAll and postAnalytics as passed in.
		this.updateAll = updateAll;
		this.skipMainUpdate = skipMainUpdate;
		this.skipPhotos = skipPhotos;
		this.postAnalytics = postAnalytics;
		this.progress = progress;
		this.state = state;
		this.baseName = baseName;
		this.values = values;
	}

	@Override
	public Object then(final Task task) throws Exception {
		// The previous task's result is ignored. Only its completion triggers syncAll.
		return guide.syncAll(map, languages,
				guideSku, guideKey, catalog, update,
				updateAll, skipMainUpdate, skipPhotos, postAnalytics, progress, state,
				baseName, values);
	}
}
