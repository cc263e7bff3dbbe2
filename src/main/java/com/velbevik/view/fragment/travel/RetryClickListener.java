package com.velbevik.view.fragment.travel;

import android.view.View;

/** Forwards clicks to {@link FlightDetailDialog.TransportOptionsTask}. */
final class RetryClickListener implements View.OnClickListener {
	private final FlightDetailDialog.TransportOptionsTask task;

	public RetryClickListener(FlightDetailDialog.TransportOptionsTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view) {
		// Carries only the task; every click makes the same call on it.
		FlightDetailDialog.TransportOptionsTask.access$5500(task);
	}
}
