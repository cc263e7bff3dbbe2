/*
 * Flips the activity's description scroll between visible and gone on each click; the view is read
 * from the activity at click time, and a null one is ignored.
 */
package com.velbevik.ar;

import android.view.View;

/**
 * Shows or hides the full description of the selected point.
 */
final class DescriptionClickListener implements View.OnClickListener
{
	private final AugmentedRealityActivity activity;

	DescriptionClickListener(AugmentedRealityActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		final View scroll = activity.descriptionScroll;
		if (scroll != null)
			scroll.setVisibility(scroll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
