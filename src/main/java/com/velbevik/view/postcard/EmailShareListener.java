/*
 * Click handler that starts the postcard email share, but only when logIn with request code 21
 * reports storage permission already granted.
 */
package com.velbevik.view.postcard;

import android.view.View;

final class EmailShareListener implements View.OnClickListener {

	private final PostCardJournalActivity activity;
	public EmailShareListener( PostCardJournalActivity act )
	{
		activity = act;
	}
	@Override
	public final void onClick(final View v) 
	{
		if ( activity.logIn(21) ) 
		{
			activity.startEmailShare();
		} 
	}
}
