/*
 * On click, calls onNoPoiTouched on the AR activity, the same path taken when a touch hits no
 * point.
 */
package com.velbevik.ar;

import android.view.View;

/**
 * Closes the info panel of the selected point.
 */
final class CloseInfoClickListener implements View.OnClickListener
{
	private final AugmentedRealityActivity activity;

	CloseInfoClickListener(AugmentedRealityActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.onNoPoiTouched();
	}
}
