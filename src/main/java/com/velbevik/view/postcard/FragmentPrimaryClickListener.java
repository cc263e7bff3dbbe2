/*
 * Click handler that forwards every click to the static PostCardFragment.goBack, passing the
 * fragment given at construction.
 */
package com.velbevik.view.postcard;

import android.view.View;

final class FragmentPrimaryClickListener implements View.OnClickListener {

	private final PostCardFragment fragment;
	public FragmentPrimaryClickListener( PostCardFragment fr )
	{
		fragment = fr;
	}
	@Override
	public final void onClick(final View v) 
	{
		PostCardFragment.goBack(fragment);
	}
}
