/*
 * Defers the static GuideConfig.syncMain until the preceding bolts task completes, passing the
 * GuideConfig instance, the sync settings captured at construction and, last, the completed task.
 * syncMain's return value becomes the continuation's result. Its then declares no checked
 * exception, so syncMain cannot throw one. The map and values array are stored by reference, not
 * copied.
 */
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
final class SyncMainContinuation implements Continuation {
	private final double[] values;
	private final String guideSku;
	private final boolean skipPhotos;
	private final String baseName;
	private final GuideConfig guide;
	private final ProgressCallback progress;
	private final boolean postAnalytics;
	private final boolean skipMediaUpdate;
	private final String guideKey;
	private final GuideState state;
	private final boolean preview;
	private final boolean updateAll;
	private final CatalogDao catalog;
	private final HashMap map;
	private final boolean forcePreview;

	/**
	 * Parameters follow syncMain's order minus the trailing task, so the constructor call and the
	 * syncMain call can be checked side by side.
	 */
	public SyncMainContinuation(final GuideConfig guide, final ProgressCallback progress,
								final HashMap map, final String guideSku, final
								String guideKey,
								final CatalogDao catalog, final boolean preview, final boolean
								updateAll, final boolean skipMediaUpdate, final boolean forcePreview,
								final boolean
								skipPhotos, final boolean postAnalytics, final GuideState state, final
								String baseName,
								final double[] values) {
		this.guide = guide;
		this.progress = progress;
		this.map = map;
		this.guideSku = guideSku;
		this.guideKey = guideKey;
		this.catalog = catalog;
		// preview, skipMediaUpdate and forcePreview are the only boolean settings kept as the
		// caller gave them.
		this.preview = preview;
		// updateAll, skipPhotos and postAnalytics are always passed on as false
		this.updateAll = false;
		this.skipMediaUpdate = skipMediaUpdate;
		this.forcePreview = forcePreview;
		this.skipPhotos = false;
		this.postAnalytics = false;
		this.state = state;
		this.baseName = baseName;
		this.values = values;
	}

	@Override
	public Object then(final Task task) {
		// Arguments must match the GuideConfig method's parameter order exactly. Several are
		// same-typed booleans, so swapping two would still compile.
		return GuideConfig.syncMain(guide, progress, map, guideSku, guideKey,
				catalog, preview, updateAll, skipMediaUpdate, forcePreview, skipPhotos, postAnalytics, state, baseName,
				values, task);
	}
}
