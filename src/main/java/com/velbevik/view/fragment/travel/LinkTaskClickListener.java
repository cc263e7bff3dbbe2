/*
 * Click listener that LinkVisibilityTask attaches once the ride link is enabled; it holds that
 * task, a title and an info JSONObject, and passes them to LinkVisibilityTask.requestUberRide when
 * clicked.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import org.json.JSONObject;

/** Forwards ride link clicks to {@link LinkVisibilityTask}. */
final class LinkTaskClickListener implements View.OnClickListener {
	private final LinkVisibilityTask task;
	private final String title;
	private final JSONObject info;

	public LinkTaskClickListener(
			LinkVisibilityTask task,
			String title,
			JSONObject info) {

		this.task = task;
		this.title = title;
		this.info = info;
	}

	@Override
	public final void onClick(View view) {
		LinkVisibilityTask.requestUberRide(task, title, info);
	}
}
