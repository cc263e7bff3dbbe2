/*
 * Click listener that holds one TransportOptionsTask and, on any click, passes it to
 * TransportOptionsTask.requestLocationForRoute; the clicked view is not used.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/** Forwards clicks to {@link TransportOptionsTask}. */
final class ActionClickListener implements View.OnClickListener {
	private final TransportOptionsTask task;

	public ActionClickListener(TransportOptionsTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view) {
		TransportOptionsTask.requestLocationForRoute(task);
	}
}
