/*
 * Click handler that forwards every click to the static PostCardFragment.shareByEmail, passing the
 * fragment given at construction.
 */
package com.velbevik.view.postcard;

import android.view.View;

final class FragmentQuaternaryClickListener implements View.OnClickListener {

	private final PostCardFragment fragment;
	public FragmentQuaternaryClickListener( final PostCardFragment pa )
	{
		fragment = pa;
	}
	@Override
	public final void onClick(final View v) 
	{
		PostCardFragment.shareByEmail(fragment);
	}
}
