/*
 * Click handler that forwards every click to the static PostCardFragment.shareOnFacebook, passing
 * the fragment given at construction.
 */
package com.velbevik.view.postcard;

import android.view.View;

final class FragmentTertiaryClickListener implements View.OnClickListener {

	private final PostCardFragment fragment;
	public FragmentTertiaryClickListener( final PostCardFragment frag )
	{
		fragment = frag;
	}
	@Override
	public final void onClick(final View v) 
	{
		PostCardFragment.shareOnFacebook(fragment);
	}
}
