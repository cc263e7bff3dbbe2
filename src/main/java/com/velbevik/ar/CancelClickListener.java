/*
 * Finishes the AR activity it was built with on any click of its view, holding that activity until
 * the listener is dropped.
 */
package com.velbevik.ar;

import android.view.View;

/**
 * Closes the AR screen.
 */
final class CancelClickListener implements View.OnClickListener
{
	private final AugmentedRealityActivity activity;

	CancelClickListener(AugmentedRealityActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.finish();
	}
}
