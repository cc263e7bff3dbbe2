/*
 * Click handler for the back button: every click finishes the PostCardJournalActivity it was built
 * with, ignoring the clicked view.
 */
package com.velbevik.view.postcard;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {

	private final PostCardJournalActivity activity;
	public BackButtonListener( final PostCardJournalActivity act )
	{
		activity = act;
	}
	@Override
	public final void onClick(final View v) 
	{
		activity.finish();
	}
}
