/*
 * Click handler that forwards every click to the static PostCardFragment.showPhotoSourceDialog,
 * passing the fragment given at construction; the view is ignored.
 */
package com.velbevik.view.postcard;

import android.view.View;

final class FragmentSecondaryClickListener implements View.OnClickListener {

	private final PostCardFragment fragment;
	public FragmentSecondaryClickListener( final PostCardFragment frag )
	{
		fragment = frag;
	}
	@Override
	public final void onClick(final View v) 
	{
		PostCardFragment.showPhotoSourceDialog(fragment);
	}
}
