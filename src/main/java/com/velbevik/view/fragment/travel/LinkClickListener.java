/*
 * Click listener that captures a TransportOptionsTask, a string key, a links JSONObject and a
 * Context, and forwards all four unchanged to TransportOptionsTask.requestUberRide on each click.
 * The Context stays referenced for as long as the listener lives.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/** Forwards link clicks to {@link TransportOptionsTask}. */
final class LinkClickListener implements View.OnClickListener {
	private final TransportOptionsTask task;
	private final String key;
	private final JSONObject links;
	private final Context context;

	public LinkClickListener(
			TransportOptionsTask task,
			String key,
			JSONObject links,
			Context context) {

		this.task = task;
		this.key = key;
		this.links = links;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		TransportOptionsTask.requestUberRide(task, key, links, context);
	}
}
