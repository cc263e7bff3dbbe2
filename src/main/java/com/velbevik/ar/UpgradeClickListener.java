/*
 * Forwards every click to the activity's onUpgradeRequested, whatever view it came from; the
 * listener keeps no state of its own.
 */
package com.velbevik.ar;

import android.view.View;

/**
 * Opens the upgrade screen.
 */
final class UpgradeClickListener implements View.OnClickListener
{
	private final AugmentedRealityActivity activity;

	UpgradeClickListener(AugmentedRealityActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.onUpgradeRequested();
	}
}
