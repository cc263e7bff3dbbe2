/*
 * Forwards a view click to AppUtils.handleAction with the action name, activity and extra string
 * fixed at construction, so each listener instance always fires the same action.
 */
package com.velbevik.tools;

import android.view.View;

import com.velbevik.view.BaseMainMtripActivity;

final class ActionClickListener implements View.OnClickListener {

	private final String actionName;
	private final BaseMainMtripActivity activity;
	private final String extra;

	public ActionClickListener(String actionName, BaseMainMtripActivity activity, String extra) {

		this.actionName = actionName;
		this.activity = activity;
		this.extra = extra;
	}

	@Override
	public final void onClick(View v) {
		AppUtils.handleAction(actionName, activity, extra);
	}
}
