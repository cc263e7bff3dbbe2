/*
 * Click handler that forwards every click to the static PostCardFragment.editMessage, passing the
 * fragment given at construction.
 */
package com.velbevik.view.postcard;

import android.view.View;

final class FragmentQuinaryClickListener implements View.OnClickListener {

	private final PostCardFragment fragment;
	public FragmentQuinaryClickListener( final PostCardFragment pa )
	{
		fragment = pa;
	}
	@Override
	public final void onClick(final View v) 
	{
		PostCardFragment.editMessage(fragment);
	}
}
