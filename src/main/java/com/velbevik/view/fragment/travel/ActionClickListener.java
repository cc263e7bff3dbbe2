package com.velbevik.view.fragment.travel;

import android.view.View;

/** Forwards clicks to {@link FlightDetailDialog.TransportOptionsTask}. */
final class ActionClickListener implements View.OnClickListener {
	private final FlightDetailDialog.TransportOptionsTask task;

	public ActionClickListener(FlightDetailDialog.TransportOptionsTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view) {
		// Carries only the task; every click makes the same call.
		FlightDetailDialog.TransportOptionsTask.access$5400(task);
	}
}
