/*
 * Click listener holding a TransportOptionsTask; every click passes it to
 * TransportOptionsTask.openLyftRide, whichever view was clicked.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

/** Forwards clicks to {@link TransportOptionsTask}. */
final class RetryClickListener implements View.OnClickListener {
	private final TransportOptionsTask task;

	public RetryClickListener(TransportOptionsTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view) {
		TransportOptionsTask.openLyftRide(task);
	}
}
